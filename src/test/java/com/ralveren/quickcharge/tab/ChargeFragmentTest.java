/*
 * Drives ChargeFragment inside a launched TabActivity. Each test prepares saved options,
 * permissions and shadow system state, then clicks the fragment's switch, boxes and rows. It
 * checks the saved preferences, the started or stopped services, the system settings and the
 * texts. Options are written to and read from the default shared preferences, the store the
 * fragment is expected to load its ticks from when it builds its view.
 */
package com.ralveren.quickcharge.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ldoublem.loadingviewlib.view.LVBattery;
import com.ralveren.quickcharge.R;
import com.ralveren.quickcharge.ultramode.BoosterService;
import com.ralveren.quickcharge.ultramode.PrefKeys;
import com.ralveren.quickcharge.ultramode.ScreenFilter;
import com.rm.rmswitch.RMSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ChargeFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * setup runs create, start and resume, and idling then lets the fragments attach and finish
     * their posted work before views are looked up.
     */
    private TabActivity launch() {
        TabActivity activity = Robolectric.buildActivity(TabActivity.class).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void saveOptions(String... keys) {
        for (String key : keys) {
            // commit writes synchronously, so the values are in place before the activity is
            // launched.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
        }
    }

    private void allowWriteSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the WRITE_SETTINGS app op for this uid and package. The tests pass MODE_ALLOWED to
        // let the fragment change system settings and MODE_ERRORED to make it ask for the
        // permission page.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, android.os.Process.myUid(), app.getPackageName(), mode);
    }

    private boolean pref(String key, boolean defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(app).getBoolean(key, defaultValue);
    }

    @Test
    public void sessionStartsWithEveryOptionAndStops() {
        // Ticks every option the session reads, so one switch click exercises ultra fast mode,
        // Bluetooth, sync, GPS, rotation and the dark filter together.
        saveOptions(PrefKeys.fastModeKey, PrefKeys.btCheckKey, PrefKeys.syncCheckKey, PrefKeys.gpsCheckKey,
                PrefKeys.sensorCheckKey, PrefKeys.darkFilterKey);
        // The credit count starts at ten and the test expects 7 once the session begins, so
        // starting costs 3 here.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("CREDITS", 10).commit();
        ShadowSettings.setCanDrawOverlays(true);
        allowWriteSettings(AppOpsManager.MODE_ALLOWED);
        // Bluetooth and sync start on so the assertions below can show that the session turned
        // them off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ContentResolver.setMasterSyncAutomatically(true);
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[]{"com.other.app"};
        // One fake running process lists com.other.app, which gives the background kill a package
        // to record.
        shadowOf(activityManager).setProcesses(Collections.singletonList(process));
        TabActivity activity = launch();
        RMSwitch switchRms = (RMSwitch) activity.findViewById(R.id.switch_rms);

        // With overlays allowed and write-settings granted, this click starts the session without
        // opening any permission page.
        switchRms.performClick();

        assertTrue(switchRms.isChecked());
        assertTrue(pref(PrefKeys.chargerStatusKey, false));
        // Started services are queued in start order, so ScreenFilter must be started before
        // BoosterService.
        assertEquals(ScreenFilter.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(BoosterService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With every option ticked, the session saves mode 2 under CURRENT_MODE.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(app).getInt("CURRENT_MODE", 0));
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(app).getInt("CREDITS", 0));
        assertFalse(ContentResolver.getMasterSyncAutomatically());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        // The default of -1 tells an unset value apart from 0, and 0 shows that auto-rotate was
        // switched off.
        assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        // The ActivityManager shadow remembers the last package passed to killBackgroundProcesses.
        assertEquals("com.other.app", shadowOf(activityManager).getBackgroundPackage());

        // A second click on the same switch ends the session.
        switchRms.performClick();

        assertFalse(switchRms.isChecked());
        assertFalse(pref(PrefKeys.chargerStatusKey, true));
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        // Ending the session turns sync back on, since it was on before the session, and stops
        // ScreenFilter.
        assertEquals(ScreenFilter.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void unplugDuringASessionEndsIt() {
        saveOptions(PrefKeys.syncCheckKey);
        ShadowSettings.setCanDrawOverlays(true);
        ContentResolver.setMasterSyncAutomatically(true);
        TabActivity activity = launch();
        RMSwitch switchRms = (RMSwitch) activity.findViewById(R.id.switch_rms);
        switchRms.performClick();

        // A battery broadcast with plugged 0 reports that the charger was removed during the
        // session, and the fragment ends the session just as the second switch click does.
        sendBattery(50, 100, 0);

        assertFalse(switchRms.isChecked());
        assertFalse(pref(PrefKeys.chargerStatusKey, true));
        assertTrue(ContentResolver.getMasterSyncAutomatically());
        assertEquals(ScreenFilter.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sessionRowWithoutOverlayPermissionAsksForIt() {
        ShadowSettings.setCanDrawOverlays(false);
        TabActivity activity = launch();

        // A click on the row is enough to start a session, but without overlay permission it asks
        // for the permission page instead.
        activity.findViewById(R.id.switch_layout).performClick();

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:com.ralveren.quickcharge", request.intent.getDataString());
        // FragmentActivity puts the fragment's index in the upper 16 bits of a request code, so
        // masking with 0xffff recovers the fragment's own code, 1234.
        assertEquals(1234, request.requestCode & 0xffff);
        assertFalse(((RMSwitch) activity.findViewById(R.id.switch_rms)).isChecked());
        assertNull(shadowOf(app).getNextStartedService());
    }

    private void sendBattery(int level, int scale, int plugged) {
        // Level and scale give the charge, and plugged 0 means no power source.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        idle();
    }

    @Test
    public void batteryBroadcastsShowPlugStateAndLevel() throws Exception {
        TabActivity activity = launch();
        RMSwitch switchRms = (RMSwitch) activity.findViewById(R.id.switch_rms);
        TextView status = (TextView) activity.findViewById(R.id.status_text);
        TextView charge = (TextView) activity.findViewById(R.id.chargeTextDisIs);

        // When unplugged, the switch is hidden and disabled, the row can't be clicked and the
        // warning text turns red.
        sendBattery(0, 100, 0);
        assertEquals(View.GONE, switchRms.getVisibility());
        assertFalse(switchRms.isEnabled());
        assertFalse(activity.findViewById(R.id.switch_layout).isEnabled());
        assertEquals(activity.getString(R.string.not_charging), status.getText().toString());
        assertEquals(activity.getString(R.string.warning), charge.getText().toString());
        assertEquals(Color.RED, charge.getCurrentTextColor());

        // Each plug type is checked from the unplugged state, so the first broadcast resets the
        // views before the plugged one.
        for (int plugged : new int[]{BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_PLUGGED_USB}) {
            sendBattery(0, 100, 0);
            // 128 of 255 is about 50.2 percent, and the battery view's value is expected to be 50.
            sendBattery(128, 255, plugged);
            assertEquals(View.VISIBLE, switchRms.getVisibility());
            assertTrue(switchRms.isEnabled());
            assertEquals(activity.getString(R.string.not_active_status), status.getText().toString());
            assertEquals(activity.getString(R.string.tap_to_active), charge.getText().toString());
        }
        LVBattery battery = (LVBattery) activity.findViewById(R.id.lv_battery);
        // The battery view's private value field is read by reflection.
        Field value = LVBattery.class.getDeclaredField("value");
        value.setAccessible(true);
        assertEquals(50, value.getInt(battery));
    }

    @Test
    public void rotationBoxWithoutWriteSettingsOpensThePermissionPage() {
        // With write-settings denied, ticking the rotation box must not stick.
        allowWriteSettings(AppOpsManager.MODE_ERRORED);
        TabActivity activity = launch();
        CheckBox sensor = (CheckBox) activity.findViewById(R.id.sensor_check);

        sensor.performClick();

        // The box is unticked again and nothing is saved, and the write-settings page for this
        // package is opened instead.
        assertFalse(sensor.isChecked());
        assertFalse(pref(PrefKeys.sensorCheckKey, true));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, opened.getAction());
        assertEquals("package:com.ralveren.quickcharge", opened.getDataString());
    }

    @Test
    public void ultraFastBoxWithoutRootUnticks() throws Exception {
        TabActivity activity = launch();
        CheckBox ultraFast = (CheckBox) activity.findViewById(R.id.ultra_fast_check);

        ultraFast.performClick();
        // The no-root toast may arrive after the click returns. The loop sleeps and drains the
        // main looper until a toast appears, for at most about 5 seconds.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }

        assertEquals(activity.getString(R.string.no_root), ShadowToast.getTextOfLatestToast());
        // Without root, the box is unticked again and fast mode stays unsaved.
        assertFalse(ultraFast.isChecked());
        assertFalse(pref(PrefKeys.fastModeKey, true));
    }

    @Test
    public void helpIconOpensItsDialogAndMoreRowToggles() {
        TabActivity activity = launch();

        // The help icon opens a dialog whose name and text views hold the Bluetooth label and help
        // text.
        activity.findViewById(R.id.bluetooth_help).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.bluetooth_label),
                ((TextView) dialog.findViewById(R.id.mode_name)).getText().toString());
        assertEquals(activity.getString(R.string.bluetooth_helptext),
                ((TextView) dialog.findViewById(R.id.mode_text)).getText().toString());
        dialog.findViewById(R.id.close_button).performClick();
        assertFalse(dialog.isShowing());

        View moreTab = activity.findViewById(R.id.more_tab);
        TextView moreText = (TextView) activity.findViewById(R.id.more_text);
        // The more row toggles: the first click shows the extra options and sets the text to hide,
        // and the second hides them and sets it back to more.
        activity.findViewById(R.id.more_layout).performClick();
        assertEquals(View.VISIBLE, moreTab.getVisibility());
        assertEquals(activity.getString(R.string.hide), moreText.getText().toString());
        activity.findViewById(R.id.more_layout).performClick();
        assertEquals(View.GONE, moreTab.getVisibility());
        assertEquals(activity.getString(R.string.more), moreText.getText().toString());
    }

    @Test
    public void tickedOptionsAreSavedAndComeBack() {
        TabActivity activity = launch();
        int[] boxes = {R.id.notification_check, R.id.gps_check, R.id.sync_check, R.id.bluetooth_check,
                R.id.ultra_dark_check};
        String[] keys = {PrefKeys.notifyModeKey, PrefKeys.gpsCheckKey, PrefKeys.syncCheckKey,
                PrefKeys.btCheckKey, PrefKeys.darkFilterKey};
        for (int id : boxes) {
            // One click each flips the boxes from their defaults. Notifications starts ticked, so
            // it becomes false, and the others start unticked.
            activity.findViewById(id).performClick();
        }
        assertFalse(pref(PrefKeys.notifyModeKey, true));
        // Index 0 is the notification box, checked separately because its saved value is false.
        for (int i = 1; i < keys.length; i++) {
            assertTrue(keys[i], pref(keys[i], false));
        }

        // A second launched activity builds fresh views, which must load the saved ticks back.
        TabActivity rebuilt = launch();
        assertFalse(((CheckBox) rebuilt.findViewById(R.id.notification_check)).isChecked());
        for (int i = 1; i < boxes.length; i++) {
            assertTrue(keys[i], ((CheckBox) rebuilt.findViewById(boxes[i])).isChecked());
        }
    }
}
