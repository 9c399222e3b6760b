/*
 * Stand-in for the list-view adapter base of the library the app was built on, which can't be
 * had: an adapter made for one list view.
 */
package eu.triodor.adapters;

import android.content.Context;
import android.widget.ListView;

import java.util.List;

public abstract class BaseListViewAdapter<T> extends BaseListAdapter<T> {

    public BaseListViewAdapter(Context context, ListView listView, List<T> items) {
        super(context, items);
    }
}
