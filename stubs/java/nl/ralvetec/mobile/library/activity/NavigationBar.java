/*
 * Stand-in for the navigation bar of the library the app was built on, which can't be had: a bar
 * above the screen's own layout with a title, buttons on both sides and a progress indicator.
 */
package nl.ralvetec.mobile.library.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class NavigationBar extends LinearLayout {

    private final LinearLayout mLeft;
    private final TextView mTitle;
    private final ProgressBar mProgress;
    private final LinearLayout mRight;

    public NavigationBar(Context context) {
        super(context);
        setBackgroundColor(0xFF2E7D32);
        setGravity(Gravity.CENTER_VERTICAL);
        mLeft = new LinearLayout(context);
        addView(mLeft);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(18);
        mTitle.setPadding(16, 16, 16, 16);
        addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(GONE);
        addView(mProgress);
        mRight = new LinearLayout(context);
        addView(mRight);
    }

    public TextView getTitle() {
        return mTitle;
    }

    /** The screen's layout below this bar. */
    View wrap(View content) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(VERTICAL);
        root.addView(this);
        root.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    Button addButton(boolean left, int textId) {
        Button button = new Button(getContext());
        button.setText(textId);
        (left ? mLeft : mRight).addView(button);
        return button;
    }

    ImageButton addImageButton(int drawableId) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(drawableId);
        button.setBackgroundColor(Color.TRANSPARENT);
        mRight.addView(button);
        return button;
    }

    AppMenuButton addMenuButton(View content) {
        AppMenuButton button = new AppMenuButton(getContext(), content);
        mLeft.addView(button, 0);
        return button;
    }

    void setProgressVisible(boolean visible) {
        mProgress.setVisibility(visible ? VISIBLE : GONE);
    }
}
