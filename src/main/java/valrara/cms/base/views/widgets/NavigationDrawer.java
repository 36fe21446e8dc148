package valrara.cms.base.views.widgets;

import android.app.Application;
import android.content.Intent;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import valrara.cms.base.R;
import valrara.cms.base.views.activities.ShopToCookFlyer;

/** The app's navigation drawer on an activity's drawer layout: a list of its screens, opened and closed by the action bar's toggle. */
public class NavigationDrawer {
    public ActionBarDrawerToggle mDrawerToggle;

    public NavigationDrawer(Application application, AppCompatActivity activity, DrawerLayout drawerLayout) {
        mDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
        // The app's screens; this app has one, the weekly ad.
        ListView screens = drawerLayout.findViewById(R.id.drawer_list);
        screens.setAdapter(new ArrayAdapter<>(application, android.R.layout.simple_list_item_1,
                application.getResources().getStringArray(R.array.nav_drawer_screens)));
        screens.setOnItemClickListener((parent, view, position, id) -> {
            drawerLayout.closeDrawers();
            activity.startActivity(new Intent(application, ShopToCookFlyer.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
        });
    }
}
