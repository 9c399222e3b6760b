package nl.ralvetec.mobile.cowlocatormap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.ralvetec.mobile.cowlocator.R;

public class UserView extends TextView {

    private ViewData mViewData;

    public UserView(Context context) {
        super(context);
        initializeStyle();
        initializeViewData();
    }

    public void setPosition(int x, int y) {
        // Relies on the RelativeLayout params set in initializeStyle; any other params type throws
        // ClassCastException.
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) getLayoutParams();
        // Left and top margins place the view at (x, y); the negative right and bottom margins
        // keep the parent's edges from squeezing it. Before the first layout, width and height are
        // 0, so these margins are 0 too.
        rl.setMargins(x, y, getWidth() * -2, getHeight() * -2);
        requestLayout();
    }

    public void redraw() {
        requestLayout();
    }

    /**
     * Initialize the style of the view
     */
    private void initializeStyle() {
        setBackgroundResource(R.drawable.user_blue_background);
        setTextColor(Color.WHITE);
        setText("U");
        setTypeface(null, Typeface.BOLD);
        // WRAP_CONTENT sizes the view to the "U" label and its background.
        setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Initialize the view data of the view
     */
    private void initializeViewData() {
        // If the view data does not yet exist, create new view data
        if (mViewData == null) {
            mViewData = new ViewData();
        }
    }

    /**
     * The view data for a view
     */
    private static class ViewData {
    }
}
