package valrara.cms.base.views.widgets;

import android.app.Application;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import valrara.cms.base.R;

/** The app's navigation drawer on an activity's drawer layout, opened and closed by the action bar's toggle. */
public class NavigationDrawer {
    public ActionBarDrawerToggle mDrawerToggle;

    public NavigationDrawer(Application application, AppCompatActivity activity, DrawerLayout drawerLayout) {
        mDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(mDrawerToggle);
    }
}
