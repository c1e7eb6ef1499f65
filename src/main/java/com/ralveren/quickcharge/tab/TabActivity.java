/*
 * Builds the three-page pager on create. FragmentPagerAdapter calls getItem only for a position
 * whose fragment the manager doesn't already hold, and the page titles follow the same position
 * order.
 */
package com.ralveren.quickcharge.tab;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.ralveren.quickcharge.R;

/**
 * The start: three tabs, charge, RAM and tools.
 */
public class TabActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {

                switch (position) {
                    case 0:
                        return new ChargeFragment();
                    case 1:
                        return new RamFragment();
                    // Position 2 falls here, and getCount keeps positions within 0 to 2, so no
                    // other value reaches this branch.
                    default:
                        return new ToolsFragment();
                }
            }

            @Override
            public int getCount() {

                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {

                // The title array must keep getItem's order, and a position of 3 or more would
                // throw ArrayIndexOutOfBoundsException.
                int[] titles = {R.string.tab_charge, R.string.tab_ram, R.string.tab_tools};
                return getString(titles[position]);
            }
        });
    }
}
