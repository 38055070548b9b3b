/*
 * Starts the app the way the launcher would and checks the first screen. start confirms that the
 * application class is MyApplication and that the launch intent targets MainActivity, then builds
 * that activity. startsOnHome waits for the home data and checks the tab bar. titleLeftTogglesMenu
 * checks the side menu for a logged-in user.
 */
package com.renlelin.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.renlelin.android.app.activity.MainActivity;
import com.renlelin.android.app.fragment.MainPageFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        TestSupport.finishRequests();
    }

    private MainActivity start() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MyApplication);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Building with the launch intent starts MainActivity as the launcher would.
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Start: the home tab filled from the backend, the tab bar with 寻医问药 hidden. */
    @Test
    public void startsOnHome() {
        MainActivity activity = start();
        Fragment home = activity.getSupportFragmentManager().findFragmentByTag("主页");
        assertTrue(home instanceof MainPageFragment && home.isVisible());
        final ViewGroup categories = activity.findViewById(R.id.mHorizontalListView);
        final ListView doctors = ((PullToRefreshListView) activity.findViewById(R.id.mListView)).getRefreshableView();
        // Subtracting the header views counts the doctor rows whether or not they are laid out.
        // Four categories and three doctors mean both loads have arrived.
        TestSupport.waitUntil("home content", () -> categories.getChildCount() == 4
                && doctors.getCount() - doctors.getHeaderViewsCount() == 3);
        assertTrue(categories.isShown());
        assertEquals("痤疮", ((TextView) categories.getChildAt(0).findViewById(R.id.category_name)).getText().toString());
        ViewGroup tabs = activity.findViewById(R.id.bottomlist);
        String[] names = {"主页", "寻医问药", "健康中心", "皮肤保健", "皮友汇"};
        for (int i = 0; i < names.length; i++) {
            View tab = tabs.getChildAt(i);
            assertEquals(names[i], ((TextView) tab.findViewById(R.id.tab_name)).getText().toString());
            // Every tab shows except index 1, 寻医问药. The tab's name serves as the assertion
            // message.
            assertEquals(names[i], i != 1, tab.isShown());
        }
    }

    /** The side menu lies behind the content; title_left toggles it for a logged-in user. */
    @Test
    public void titleLeftTogglesMenu() {
        // The user must be logged in before start, because for nobody title_left opens the login
        // screen instead.
        TestSupport.login(TestSupport.PATIENT);
        MainActivity activity = start();
        View menu = activity.getSupportFragmentManager().findFragmentById(R.id.menu).getView();
        // isShown is true only if the menu view and all its ancestors are visible, so the menu
        // starts both closed and hidden.
        assertFalse(activity.getSlidingMenu().isMenuShowing() || menu.isShown());
        View left = activity.findViewById(R.id.title_left);
        left.performClick();
        assertTrue(activity.getSlidingMenu().isMenuShowing() && menu.isShown());
        left.performClick();
        assertFalse(activity.getSlidingMenu().isMenuShowing() || menu.isShown());
    }
}
