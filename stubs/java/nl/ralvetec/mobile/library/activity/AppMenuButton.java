/*
 * Stand-in for the app menu button of the library the app was built on, which can't be had. The
 * menu of the suite's other apps is not rebuilt: the button slides the screen aside and back.
 */
package nl.ralvetec.mobile.library.activity;

import android.content.Context;
import android.view.View;
import android.widget.Button;

public class AppMenuButton extends Button {

    private final View mContent;

    AppMenuButton(Context context, View content) {
        super(context);
        mContent = content;
        setText("Menu");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mContent.setTranslationX(mContent.getTranslationX() == 0 ? mContent.getWidth() * 0.75f : 0);
            }
        });
    }

    public void closeAppMenu() {
        mContent.setTranslationX(0);
    }
}
