/*
 * Shows each store as a two-line row, name above address. ArrayAdapter builds or reuses the stock
 * two-line row, and getView then writes over both of its text views.
 */
package valrara.cms.base.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import valrara.cms.base.models.Stores;

/** The store picker's rows: each store's name and address. */
public class RegistrationStoresAdapter extends ArrayAdapter<Stores> {

    public RegistrationStoresAdapter(Context context, List<Stores> stores) {
        // text1 is given as the view that ArrayAdapter fills from each item's toString(). getView
        // replaces that text, so Stores needs no toString of its own.
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, stores);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        ((TextView) row.findViewById(android.R.id.text1)).setText(getItem(position).name);
        ((TextView) row.findViewById(android.R.id.text2)).setText(getItem(position).address);
        return row;
    }
}
