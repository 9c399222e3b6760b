/*
 * Stand-in for the list view component of the library the app was built on, which can't be had: a
 * ListView that keeps the date format its rows are to use.
 */
package eu.triodor.components.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class CustomListViewComponent extends ListView {

    private String mDateFormat;

    public CustomListViewComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDateFormat(String dateFormat) {
        mDateFormat = dateFormat;
    }
}
