/*
 * Runs RamFragment inside TabActivity with a shadow ActivityManager that records kills instead of
 * performing them, and waits on the main looper for the fragment's timed updates. The tests check
 * the memory texts and arc, that the view works after detach and attach, that leaving mid-clean
 * crashes nothing, and which packages a clean kills.
 */
package com.ralveren.quickcharge.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.ralveren.quickcharge.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RamFragmentTest.KillRecorder.class)
public class RamFragmentTest {

    /** Records every package whose background processes are killed. */
    @Implements(ActivityManager.class)
    public static class KillRecorder extends ShadowActivityManager {
        /**
         * The list is static, so every test in the class shares it, and it must be cleared before
         * each one.
         */
        static final List<String> killed = new ArrayList<>();

        @Implementation
        @Override
        protected void killBackgroundProcesses(String packageName) {
            killed.add(packageName);
        }
    }

    private ActivityManager activityManager;

    @Before
    public void setUp() {
        KillRecorder.killed.clear();
        // The ActivityManager returned here is backed by KillRecorder through the Config shadows
        // entry.
        activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Runs the main looper, where the fragment's timers post their work, until done or 6 s. */
    private static void waitOnMainLooper(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 120 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void showsFreeUsedAndTotalRam() throws Exception {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // Sets 4096 MB total and 1500 MB available, given in bytes as MemoryInfo stores them.
        memoryInfo.totalMem = 4096L * 1048576;
        memoryInfo.availMem = 1500L * 1048576;
        shadowOf(activityManager).setMemoryInfo(memoryInfo);
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        TextView free = (TextView) activity.findViewById(R.id.free);
        waitOnMainLooper(() -> free.getText().length() > 0);

        assertEquals("Free: 1500MB", free.getText().toString());
        // Used is total minus free: 4096 − 1500 = 2596 MB.
        assertEquals("Used: 2596MB", ((TextView) activity.findViewById(R.id.usage)).getText().toString());
        assertEquals("Total: 4096MB", ((TextView) activity.findViewById(R.id.total)).getText().toString());
        // 2596 of 4096 MB is about 63.4 percent used, and the arc is expected to show 64.
        assertEquals(64, ((ArcProgress) activity.findViewById(R.id.arc_progress)).getProgress());
    }

    @Test
    public void viewIsRebuiltAfterTheFragmentIsDetached() throws Exception {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Relies on the RAM page being the second fragment the manager holds, after the charge
        // page.
        Fragment ram = fragments.getFragments().get(1);

        // Detaching destroys the fragment's view and attaching builds a new one, so the timed
        // updates must reach the new view.
        fragments.beginTransaction().detach(ram).commitNow();
        fragments.beginTransaction().attach(ram).commitNow();
        TextView free = (TextView) ram.getView().findViewById(R.id.free);
        waitOnMainLooper(() -> free.getText().length() > 0);

        // No memory info is set here, so available memory reads 0 and the text shows 0MB.
        assertEquals("Free: 0MB", free.getText().toString());
    }

    @Test
    public void leavingDuringTheCleanDoesNotCrash() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Collects exceptions thrown on other threads, which would otherwise not fail the test.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        ActivityController<TabActivity> controller = Robolectric.buildActivity(TabActivity.class).setup();
        controller.get().findViewById(R.id.ram_clean_button).performClick();

        controller.pause().stop().destroy();
        // The wait lets any work the clean scheduled run after the activity is gone.
        Thread.sleep(2500);

        // The previous handler is restored before the assertion, so a failure can't leave the
        // collector installed.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        assertEquals(Collections.emptyList(), crashes);
    }

    @Test
    public void cleanKillsRunningTasksAndServicesThenCloses() throws Exception {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName("com.task.app", "com.task.app.Main");
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName("com.service.app", "com.service.app.Sync");
        shadowOf(activityManager).setTasks(Collections.singletonList(task));
        // Sets up one running task and one running service, each in its own package.
        shadowOf(activityManager).setServices(Collections.singletonList(service));
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        activity.findViewById(R.id.ram_clean_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing is killed at the click itself; the kills happen while the dialog is showing.
        assertTrue(KillRecorder.killed.isEmpty());
        waitOnMainLooper(() -> !dialog.isShowing());

        // The task's base activity package is killed before the service's package, and the dialog
        // closes when the clean ends.
        assertEquals(List.of("com.task.app", "com.service.app"), KillRecorder.killed);
        assertFalse(dialog.isShowing());
    }
}
