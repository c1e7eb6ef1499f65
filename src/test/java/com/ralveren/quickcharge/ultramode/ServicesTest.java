/*
 * Exercises the ultramode services: ScreenFilter's overlay view, BoosterService stopping itself at
 * mode 0, its worker thread ending on destroy, and BoostController writing commands to su.
 */
package com.ralveren.quickcharge.ultramode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Returns the views currently added to the window manager, which is where ScreenFilter
        // places its overlay.
        return windowManager.getViews();
    }

    @Test
    public void screenFilterCoversTheScreenDarkerWithTheDarkFilter() {
        // expected[dark] holds the overlay color for the unticked box at index 0 and for the
        // ticked dark filter at index 1.
        int[] expected = {0x10000000, 0x80000000};
        for (int dark = 0; dark < 2; dark++) {
            new PrefsStore(app).setBoolean(PrefKeys.darkFilterKey, dark == 1);
            ServiceController<ScreenFilter> filter = Robolectric.buildService(ScreenFilter.class).create();
            assertEquals(1, overlays().size());
            View overlay = overlays().get(0);
            assertEquals(expected[dark], ((ColorDrawable) overlay.getBackground()).getColor());
            assertEquals(WindowManager.LayoutParams.MATCH_PARENT, overlay.getLayoutParams().width);
            // Destroying must remove the overlay, so the next loop pass again starts with no
            // views.
            filter.destroy();
            assertEquals(0, overlays().size());
        }
    }

    @Test
    public void boosterServiceStopsItselfAtModeZero() throws Exception {
        new PrefsStore(app).setCurrentMode(0);
        BoosterService service = Robolectric.buildService(BoosterService.class).create().get();
        // The stop is awaited for up to about 2 seconds, since it may come after create returns.
        for (int i = 0; i < 100 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    private static boolean boosterWorkerAlive() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Relies on the worker being a Thread subclass nested in BoosterService;
            // getAllStackTraces lists only live threads.
            if (thread.getClass().getEnclosingClass() == BoosterService.class) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void boosterWorkerEndsWhenTheServiceIsDestroyed() throws Exception {
        new PrefsStore(app).setCurrentMode(2);
        ServiceController<BoosterService> booster = Robolectric.buildService(BoosterService.class).create();
        AtomicInteger applied = new AtomicInteger();
        // A counting stub replaces the controller so no su process runs, and its first call shows
        // that the worker is running.
        booster.get().boostController = new BoostController() {
            @Override
            public void applyMode(int mode) {
                applied.incrementAndGet();
            }
        };
        for (int i = 0; i < 100 && applied.get() == 0; i++) {
            Thread.sleep(20);
        }

        booster.destroy();
        // After destroy, the worker thread must end within about 2 seconds.
        for (int i = 0; i < 100 && boosterWorkerAlive(); i++) {
            Thread.sleep(20);
        }

        assertFalse(boosterWorkerAlive());
    }

    @Test
    public void applyModeRunsTheTuningCommandsThroughSu() throws Exception {
        // Expects the su that exec finds to append its input to the file named by SU_LOG, so the
        // old log is deleted first.
        File log = new File(System.getenv("SU_LOG"));
        log.delete();
        BoostController controller = new BoostController();
        // Mode 7 starts no process, so the log holds only mode 2's commands.
        controller.applyMode(7);
        controller.applyMode(2);
        String text = "";
        // applyMode doesn't wait for su, so the log is polled until the closing exit line arrives,
        // for up to about 5 seconds.
        for (int i = 0; i < 100 && !text.endsWith("exit\n"); i++) {
            Thread.sleep(50);
            text = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
        }
        String[] lines = text.split("\n");
        // split drops the trailing empty string, so the last element is exit and the ones before
        // it are the commands in order.
        List<String> sent = Arrays.asList(lines).subList(0, lines.length - 1);
        assertEquals(Arrays.asList(TuningCommands.cpuTuneCommandsAlt), sent);
        assertEquals("exit", lines[lines.length - 1]);
    }
}
