/*
 * Binds animals to rows that show the user number and a selection tick. Tapping a row flips the
 * animal's selected flag and updates that row's tick straight away, without refreshing the list.
 * The activity uses this adapter for both the full list and the filtered list.
 */
package nl.ralvetec.mobile.cowlocator.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import eu.triodor.adapters.BaseListAdapter;

import java.util.List;

import nl.ralvetec.mobile.cowlocator.R;
import nl.ralvetec.mobile.cowlocator.models.AnimalListModel;

public class SearchCowAdapter extends BaseListAdapter<AnimalListModel>
{
	public SearchCowAdapter(Context context, List<AnimalListModel> items) {
		super(context, items);
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// A new row is inflated only when none is recycled, and its holder is kept under the same
		// tag key that the else branch reads back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_cow_list_item, null);
			holder = new ViewHolder();
			holder.UserNumber = (TextView)convertView.findViewById(R.id.user_number);
			holder.SelectedIcon = (ImageView)convertView.findViewById(R.id.selected_icon);
			convertView.setTag(72797668, holder);
		} else {
			holder = (ViewHolder) convertView.getTag(72797668);
		}

		final AnimalListModel animal = getItem(position);
		holder.UserNumber.setText(String.valueOf(animal.UserNumber));
		// INVISIBLE keeps the tick's space, so user numbers stay aligned.
		holder.SelectedIcon.setVisibility(animal.isSelected() ? View.VISIBLE : View.INVISIBLE);

		// Replaced on every bind so that a recycled row toggles the animal it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Changes the shared model object and this row's icon; the full list rebuilds its
				// rows when a search is cleared, so a tick made in the results shows there too.
				animal.setSelected(!animal.isSelected());
				// Looked up from the tapped row itself, which is the same view whose holder icon
				// was bound above.
				ImageView selectedIcon = (ImageView)v.findViewById(R.id.selected_icon);
				selectedIcon.setVisibility((animal.isSelected()) ? View.VISIBLE : View.INVISIBLE);
			}
		});

		return convertView;
	}

	private static class ViewHolder
	{
		TextView UserNumber;
		ImageView SelectedIcon;
	}
}
