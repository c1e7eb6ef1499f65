/*
 * Checks that the pager built by TabActivity has three pages, in charge, RAM and tools order, and
 * that the first title reads Charge.
 */
package com.ralveren.quickcharge.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ralveren.quickcharge.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabActivityTest {

    @Test
    public void startShowsChargeRamAndToolsTabsInOrder() {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Moving to the last page and idling makes the pager create the tools page too.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        Class<?>[] expected = {ChargeFragment.class, RamFragment.class, ToolsFragment.class};
        for (int i = 0; i < expected.length; i++) {
            // instantiateItem returns the fragment the manager already holds for a position, so
            // this checks the pages that were actually built.
            Object page = pager.getAdapter().instantiateItem(pager, i);
            assertTrue(expected[i].isInstance(page));
        }
        assertEquals("Charge", pager.getAdapter().getPageTitle(0));
    }
}
