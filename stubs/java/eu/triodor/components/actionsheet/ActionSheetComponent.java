/*
 * Stand-in for the action sheet of the library the app was built on, which can't be had: a column
 * of buttons shown over the screen; a tap runs the button's listener and closes the sheet.
 */
package eu.triodor.components.actionsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionSheetComponent extends LinearLayout {

    public ActionSheetComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xEE424242);
        setVisibility(GONE);
    }

    public void addButton(String text, final OnClickListener listener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setVisibility(GONE);
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        });
        addView(button);
    }

    public void addCancelButton(String text) {
        addButton(text, null);
    }

    public void show() {
        setVisibility(VISIBLE);
        bringToFront();
    }
}
