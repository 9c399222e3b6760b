/*
 * Binds animals to list rows that show the user number and an LED indicator, and reuses inflated
 * rows through a holder stored as a view tag. The LED button in each row flips the animal's LED
 * flag and refreshes the whole list, which redraws the indicator and the button icon. The menu
 * icon and menu layout are hidden on every bind.
 */
package nl.ralvetec.mobile.cowlocator.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import eu.triodor.adapters.BaseListViewAdapter;

import java.util.List;

import nl.ralvetec.mobile.cowlocator.R;
import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;

public class AnimalListAdapter extends BaseListViewAdapter<AnimalListModel>
{
	/**
	 * Used from inside the click listener, where this would mean the listener and not the adapter.
	 */
	private AnimalListAdapter mAdapter = this;

	public AnimalListAdapter(Context context, ListView listView, List<AnimalListModel> items) {
		super(context, listView, items);
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null) {
			// A new row is inflated only when none is recycled, and its holder is stored under the
			// same tag key that the else branch reads.
			convertView = mInflater.inflate(R.layout.animal_list_item, null);

			holder = new ViewHolder();
			holder.ItemLayout = (RelativeLayout)convertView.findViewById(R.id.item);
			holder.CowNumber = (TextView)convertView.findViewById(R.id.cow_no);
			holder.LedOnIcon = (ImageView)convertView.findViewById(R.id.led_on);
			holder.MenuLayout = (LinearLayout)convertView.findViewById(R.id.menu);
			holder.MenuItem_LedOn = (Button)convertView.findViewById(R.id.menu_led_on);
			holder.MenuIcon = (ImageView)convertView.findViewById(R.id.item_menu_icon);
			convertView.setTag(72797668, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(72797668);
		}

		final AnimalListModel animal = getItem(position);

		holder.CowNumber.setText(String.valueOf(animal.UserNumber));

		// INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not the
		// LED is on.
		holder.LedOnIcon.setVisibility(animal.isLedOn() ? View.VISIBLE : View.INVISIBLE);

		holder.MenuItem_LedOn.setCompoundDrawablesWithIntrinsicBounds(null, mContext.getResources().getDrawable(
				(animal.isLedOn()) ? R.drawable.ic_bim_orange : R.drawable.ic_bim_white), null, null);
		// Set again on every bind because a recycled row may now show a different animal, and the
		// listener must toggle that one.
		holder.MenuItem_LedOn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				animal.setLedOn(!animal.isLedOn());

				mAdapter.notifyDataSetChanged();
			}
		});

		// Both are hidden each time, whatever state a recycled row had.
		holder.MenuIcon.setVisibility(View.GONE);
		holder.MenuLayout.setVisibility(View.GONE);

		return convertView;
	}

	private static class ViewHolder
	{
		RelativeLayout ItemLayout;
		TextView CowNumber;
		ImageView LedOnIcon;
		LinearLayout MenuLayout;
		Button MenuItem_LedOn;
		ImageView MenuIcon;
	}
}
