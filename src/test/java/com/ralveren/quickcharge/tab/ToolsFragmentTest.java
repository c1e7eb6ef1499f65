/*
 * Opens the tools page, clicks its cards and inspects the intent each card started, read through
 * the application shadow. resolves registers a fake activity so that a chosen intent resolves on
 * the shadow package manager.
 */
package com.ralveren.quickcharge.tab;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.ralveren.quickcharge.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private TabActivity activity;

    @Before
    public void openToolsTab() {
        // Selecting page 2 and idling creates the tools fragment, whose cards are not in the view
        // tree before that.
        activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent click(int card) {
        activity.findViewById(card).performClick();
        // Returns null when the click started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private void resolves(Intent intent, String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.packageName = packageName;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        // Only intents registered this way resolve, and any other intent finds no activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void storeCardsOpenTheStoreAppElseTheWeb() {
        resolves(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ralveren.quickcharge")), "com.android.vending");

        Intent store = click(R.id.rate_this_app);
        // Because the market intent resolves, the card targets the resolving store activity
        // explicitly.
        assertEquals(new ComponentName("com.android.vending", "com.android.vending.Main"), store.getComponent());
        assertEquals("market://details?id=com.ralveren.quickcharge", store.getDataString());
        // This is exact equality, so any extra flag on the intent fails the check.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, store.getFlags());

        Intent web = click(R.id.optimizer_open);
        // No resolve info was registered for this app's market intent, so the card falls back to a
        // web link with no component.
        assertNull(web.getComponent());
        assertEquals("https://play.google.com/store/apps/details?id=com.ralveren.memoryoptimizer", web.getDataString());
    }

    @Test
    public void reportBatteryAndPrivacyCards() {
        Intent chooser = click(R.id.report_problem);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the mail intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"support@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("QUICK_CHARGE_REPORT_PROBLEM", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        // Until the power-usage intent resolves, the card starts nothing.
        assertNull(click(R.id.battery_usage));
        resolves(new Intent(Intent.ACTION_POWER_USAGE_SUMMARY), "com.android.settings");
        // Once a settings activity handles ACTION_POWER_USAGE_SUMMARY, the same card opens it.
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, click(R.id.battery_usage).getAction());

        Intent policy = click(R.id.privacy_policy);
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://policy.example/privacy-policy", policy.getDataString());
    }
}
