/*
 * Lists circulars as two-line rows, with the group title on top and the span they run below. Each
 * row is the stock two-line row that ArrayAdapter inflates or recycles, with both texts written
 * over.
 */
package valrara.cms.base.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import valrara.cms.base.models.ShopToCookCircular;

/** The circular chooser's rows: each circular's group title and the dates it runs. */
public class STCFlyerListAdapter extends ArrayAdapter<ShopToCookCircular> {

    public STCFlyerListAdapter(Context context, List<ShopToCookCircular> circulars) {
        super(context, android.R.layout.simple_list_item_2, android.R.id.text1, circulars);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super fills text1 from toString() and may reuse convertView, so both lines are always
        // set afresh. For example, fromDate "a" and toDate "b" give the second line "a - b".
        View row = super.getView(position, convertView, parent);
        ShopToCookCircular circular = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(circular.group_title);
        ((TextView) row.findViewById(android.R.id.text2)).setText(circular.fromDate + " - " + circular.toDate);
        return row;
    }
}
