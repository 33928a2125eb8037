/*
 * Checks the main screen's tab handling: the forum fragment is added first and the More fragment
 * on its first selection, and later tab changes only hide and show the two. The back-press test
 * depends on the toast and the finish in onBackPressed. The rotation test recreates the activity
 * through an ActivityController to check that restored fragments are reused, not added again.
 */
package com.evnotra.freezing.ui.other;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import com.evnotra.freezing.AppTestBase;
import com.evnotra.freezing.R;
import com.evnotra.freezing.ui.bbs.BBSMainFragment;
import com.evnotra.freezing.ui.more.MoreFragment;
import com.evnotra.freezing.widget.OvulationPullDownView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainActivityTest extends AppTestBase {

    /** Job 6: each tab's fragment is created once and shown or hidden; two backs within a second exit. */
    @Test
    public void tabsShowAndHideAndDoubleBackExits() {
        MainActivity main = (MainActivity) start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Fragment bbs = main.getSupportFragmentManager().getFragments().get(0);
        assertTrue(bbs instanceof BBSMainFragment && bbs.isVisible());

        main.findViewById(R.id.rb_more).performClick();
        // An always-true condition only lets the queued fragment transactions run.
        waitFor(() -> true);
        Fragment more = main.getSupportFragmentManager().getFragments().get(1);
        assertTrue(more instanceof MoreFragment && more.isVisible());
        assertTrue(bbs.isHidden());

        main.findViewById(R.id.rb_bbs).performClick();
        waitFor(() -> true);
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Still two fragments after returning to the forum tab, so the first was shown again
        // rather than created anew.
        assertEquals(2, fragments.size());
        assertTrue(bbs.isVisible() && more.isHidden());

        // The first back shows the toast and keeps the screen; a second back right after, inside
        // the one-second window, finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出试管婴儿", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** A recreated main screen (a rotation) keeps one fragment per tab and shows only the chosen one. */
    @Test
    public void recreatedMainKeepsOneFragmentPerTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView threads = ((OvulationPullDownView) controller.get().findViewById(R.id.community_list)).getListView();
        waitFor(() -> threads.getCount() > threads.getHeaderViewsCount() + threads.getFooterViewsCount()); // the forum tab has its threads
        controller.get().findViewById(R.id.rb_more).performClick();
        waitFor(() -> true);
        // recreate builds a new instance whose fragment manager restores the saved fragments; get
        // returns that instance.
        MainActivity main = controller.recreate().get();
        waitFor(() -> true);
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // Two fragments means onCreate did not add duplicates, and the More tab selected before
        // the recreate is still the visible one.
        assertEquals(2, fragments.size());
        assertTrue(fragments.get(0).isHidden() && fragments.get(1) instanceof MoreFragment && fragments.get(1).isVisible());
    }
}
