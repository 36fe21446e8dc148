/*
 * Shows one weekly-ad item, passed in the starting intent as the serialized extra "stcItem", as
 * its title and a line with its dates.
 */
package valrara.cms.base.views.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import valrara.cms.base.R;
import valrara.cms.base.models.ShopToCookItem;

/** An item of the weekly ad: its title and the dates it is valid. */
public class WeeklyAdSTCDetail extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.weekly_ad_stc_detail);
        // The intent must carry the item. The dates line joins fromDate and toDate with a spaced
        // dash.
        ShopToCookItem item = (ShopToCookItem) getIntent().getSerializableExtra("stcItem");
        ((TextView) findViewById(R.id.stcItemTitle)).setText(item.title);
        ((TextView) findViewById(R.id.stcItemDates)).setText(item.fromDate + " - " + item.toDate);
    }
}
