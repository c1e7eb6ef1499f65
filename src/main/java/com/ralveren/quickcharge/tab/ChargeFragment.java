/*
 * Builds the charging screen: onCreateView inflates the layout, restores each check box and the
 * session switch from PrefsStore, and attaches listeners that write every change back to the same
 * keys. Tapping the switch or its row starts or stops a session. Starting one starts ScreenFilter
 * and, depending on which boxes are ticked, starts BoosterService, turns Bluetooth off, turns
 * master sync off, calls TaskKiller and turns auto-rotate off; stopping one stops ScreenFilter.
 * batteryReceiver is registered in onResume and unregistered in onPause and onDestroy; on each
 * battery broadcast it redraws the battery view and status texts, and ends a running session when
 * no charger is reported. Ticking the ultra fast box launches RootCheckTask, which runs isRooted
 * off the main thread and unticks the box again when no root is found.
 */
package com.ralveren.quickcharge.tab;

import android.app.ActivityManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoOptions;
import com.ldoublem.loadingviewlib.view.LVBattery;
import com.rm.rmswitch.RMSwitch;
import com.ralveren.quickcharge.R;
import com.ralveren.quickcharge.TaskKiller;
import com.ralveren.quickcharge.ultramode.BoosterService;
import com.ralveren.quickcharge.ultramode.BoostController;
import com.ralveren.quickcharge.ultramode.PrefKeys;
import com.ralveren.quickcharge.ultramode.PrefsStore;
import com.ralveren.quickcharge.ultramode.ScreenFilter;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * The widgets are held as fields so that the listeners created in onCreateView, and
 * batteryReceiver, can read and change them later. All of these fields are null until onCreateView
 * has run.
 */
public class ChargeFragment extends Fragment {

    /**
     * statusText and chargeText are rewritten by batteryReceiver on every broadcast, so text set
     * anywhere else lasts only until the next battery change.
     */
    private TextView statusText;
    private TextView chargeText;
    private TextView moreText;
    /**
     * Each of these six boxes mirrors a PrefsStore key and is read when a session starts. While a
     * session runs on a charger, batteryReceiver disables all six so the options cannot change
     * mid-session.
     */
    private CheckBox ultraDarkCheck;
    private CheckBox ultraFastCheck;
    private CheckBox gpsCheck;
    private CheckBox syncCheck;
    private CheckBox bluetoothCheck;
    private CheckBox sensorCheck;

    /**
     * expandIcon, moreTab and moreText are switched together by the moreLayout click handler, so
     * they always show the same open or closed state.
     */
    private ImageView expandIcon;

    private LinearLayout moreTab;
    private LinearLayout switchLayout;

    /**
     * The checked state of switchRms is the session's on or off state; the click handlers and
     * batteryReceiver both test it to decide between starting and stopping.
     */
    private LVBattery batteryView;
    private RMSwitch switchRms;

    /**
     * A new controller is made for each inflated view. In this file it is only used to receive
     * mode 2 when a session starts with ultra fast ticked.
     */
    private BoostController boostController;
    /**
     * Created in onCreateView from the activity. onResume also uses it, which works because the
     * fragment lifecycle always calls onCreateView before onResume.
     */
    private PrefsStore prefs;

    /**
     * Kept as a field so that onDestroy() can cancel a root check that is still running.
     */
    ChargeFragment.RootCheckTask rootTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View layout = inflater.inflate(R.layout.fragment_qcharge, container, false);
        boostController = new BoostController();
        prefs = new PrefsStore(getActivity());
        batteryView = (LVBattery) layout.findViewById(R.id.lv_battery);
        ultraFastCheck = (CheckBox) layout.findViewById(R.id.ultra_fast_check);
        ultraDarkCheck = (CheckBox) layout.findViewById(R.id.ultra_dark_check);
        gpsCheck = (CheckBox) layout.findViewById(R.id.gps_check);
        bluetoothCheck = (CheckBox) layout.findViewById(R.id.bluetooth_check);
        syncCheck = (CheckBox) layout.findViewById(R.id.sync_check);
        sensorCheck = (CheckBox) layout.findViewById(R.id.sensor_check);
        // Kept as a local final, not a field, because only its own listener uses it after setup.
        final CheckBox notificationCheck = (CheckBox) layout.findViewById(R.id.notification_check);
        switchLayout = (LinearLayout) layout.findViewById(R.id.switch_layout);
        switchRms = (RMSwitch) layout.findViewById(R.id.switch_rms);
        statusText = (TextView) layout.findViewById(R.id.status_text);
        chargeText = (TextView) layout.findViewById(R.id.chargeTextDisIs);
        moreTab = (LinearLayout) layout.findViewById(R.id.more_tab);
        final LinearLayout moreLayout = (LinearLayout) layout.findViewById(R.id.more_layout);
        expandIcon = (ImageView) layout.findViewById(R.id.expand_icon);
        moreText = (TextView) layout.findViewById(R.id.more_text);
        final ImageView filterHelp = (ImageView) layout.findViewById(R.id.filter_help);
        final ImageView ultraFastHelp = (ImageView) layout.findViewById(R.id.ultra_fast_help);
        final ImageView gpsHelp = (ImageView) layout.findViewById(R.id.gps_help);
        final ImageView btHelp = (ImageView) layout.findViewById(R.id.bluetooth_help);
        final ImageView syncHelp = (ImageView) layout.findViewById(R.id.sync_help);
        final ImageView rotateHelp = (ImageView) layout.findViewById(R.id.rotate_help);
        final ImageView notifyHelp = (ImageView) layout.findViewById(R.id.notification_help);


        // Each help icon opens the same dialog layout through showHelpDialog, filled with its own
        // title string, help text and icon.
        rotateHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog(getString(R.string.rotation_text), getString(R.string.rotate_helptext), R.drawable.ic_screen_rotation);
            }
        });


        syncHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog(getString(R.string.sync_label), getString(R.string.sync_texthelp), R.drawable.ic_sync);
            }
        });


        btHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog(getString(R.string.bluetooth_label), getString(R.string.bluetooth_helptext), R.drawable.ic_bluetooth);
            }
        });


        gpsHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog(getString(R.string.gps_label), getString(R.string.gps_helptext), R.drawable.ic_apps);
            }
        });

        ultraFastHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog(getString(R.string.ultra_fast_label), getString(R.string.ultra_mode_help), R.drawable.ic_power_settings_new);
            }
        });


        filterHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog(getString(R.string.dark_filter), getString(R.string.dark_filter_helptext), R.drawable.ic_filter_tilt_shift);
            }
        });


        notifyHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelpDialog(getString(R.string.motification_n), getString(R.string.notify_helptext), R.drawable.ic_power);
            }
        });


        // Tapping the row flips moreTab between GONE and VISIBLE and keeps the arrow and the label
        // in step. Any visibility other than GONE, including INVISIBLE, counts as open, so the tap
        // collapses it.
        moreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moreTab.getVisibility() == View.GONE) {
                    moreTab.setVisibility(View.VISIBLE);
                    expandIcon.setImageResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
                    moreText.setText(getString(R.string.hide));
                } else {
                    moreTab.setVisibility(View.GONE);
                    moreText.setText(getString(R.string.more));
                    expandIcon.setImageResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
                }
            }
        });


        // The boxes are restored before any listener is attached, so these setChecked calls write
        // nothing back to prefs. Notifications default to on; every other key defaults to off.
        notificationCheck.setChecked(prefs.getBoolean(PrefKeys.notifyModeKey, true));
        ultraDarkCheck.setChecked(prefs.getBoolean(PrefKeys.darkFilterKey, false));
        ultraFastCheck.setChecked(prefs.getBoolean(PrefKeys.fastModeKey, false));
        switchRms.setChecked(prefs.getBoolean(PrefKeys.chargerStatusKey, false));
        gpsCheck.setChecked(prefs.getBoolean(PrefKeys.gpsCheckKey, false));
        syncCheck.setChecked(prefs.getBoolean(PrefKeys.syncCheckKey, false));
        bluetoothCheck.setChecked(prefs.getBoolean(PrefKeys.btCheckKey, false));
        sensorCheck.setChecked(prefs.getBoolean(PrefKeys.sensorCheckKey, false));


        // This listener and the next three simply store the new state under their key. Nothing
        // else happens until a session starts and reads the boxes.
        notificationCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.setBoolean(PrefKeys.notifyModeKey, b);
            }
        });


        gpsCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.setBoolean(PrefKeys.gpsCheckKey, b);
            }
        });


        syncCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.setBoolean(PrefKeys.syncCheckKey, b);
            }
        });


        bluetoothCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                prefs.setBoolean(PrefKeys.btCheckKey, b);
            }
        });


        sensorCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // From M onward, changing system settings needs the write-settings permission, so
                // ticking the box is accepted only once it has been granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (b) {
                        // With permission, true is stored. Because the box is already ticked, the
                        // setChecked(true) call changes nothing and does not fire this listener
                        // again.
                        if (Settings.System.canWrite(getContext())) {
                            prefs.setBoolean(PrefKeys.sensorCheckKey, true);
                            sensorCheck.setChecked(true);
                        } else {
                            // Unticking here fires this listener again with false, which stores
                            // false. After that, the system write-settings screen for this package
                            // opens, and the user has to tick the box again once permission is
                            // granted.
                            sensorCheck.setChecked(false);
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        }
                    } else {
                        prefs.setBoolean(PrefKeys.sensorCheckKey, false);
                    }
                } else {
                    // Below M there is no runtime write-settings permission, so the new state is
                    // stored directly.
                    prefs.setBoolean(PrefKeys.sensorCheckKey, b);
                }
            }
        });


        ultraFastCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The key is stored as true at once, while the root check is still running. If the
                // check fails, showRootResult unticks the box, which fires this listener with
                // false and stores false. Each tick starts a new task and replaces rootTask.
                if (b) {
                    rootTask = new RootCheckTask();
                    rootTask.execute();
                    prefs.setBoolean(PrefKeys.fastModeKey, true);
                } else {
                    ultraFastCheck.setChecked(false);
                    prefs.setBoolean(PrefKeys.fastModeKey, false);
                }
            }
        });

        ultraDarkCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {

                // Only the stored key changes here; the session start code below does not read
                // this box.
                prefs.setBoolean(PrefKeys.darkFilterKey, b);
            }
        });


        // Tapping the switch toggles the session. Stopping sets master sync back to true if the sync
        // box is ticked, sets mode 0 and stops ScreenFilter. Starting asks for overlay
        // permission first on M and later. Without it the switch stays off and the user has to tap
        // again after granting it.
        switchRms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stop branch. Master sync is turned back on only when the sync box is ticked,
                // mirroring the start branch, which turns it off under the same condition.
                if (switchRms.isChecked()) {
                    switchRms.setChecked(false);
                    prefs.setBoolean(PrefKeys.chargerStatusKey, false);
                    if (syncCheck.isChecked()) {
                        ContentResolver.setMasterSyncAutomatically(true);
                    }
                    // Mode 0 is recorded against the mode 2 that the ultra fast start path stores.
                    prefs.setCurrentMode(0);
                    getActivity().stopService(new Intent(getActivity(), ScreenFilter.class));
                } else {
                    // From M onward, drawing over other apps needs a runtime grant, so the session
                    // will not start until Settings.canDrawOverlays is true.
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(getActivity())) {
                            switchRms.setChecked(false);
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                            // 1234 is only the request code returned with the permission screen's
                            // result; the switch stays unchecked either way.
                            startActivityForResult(intent, 1234);
                        } else {
                            // The start branch. The switch state and the stored status are set
                            // before any service starts, so batteryReceiver sees the session as
                            // active on its next broadcast.
                            switchRms.setChecked(true);
                            prefs.setBoolean(PrefKeys.chargerStatusKey, true);
                            getActivity().startService(new Intent(getActivity(), ScreenFilter.class));
                            // With ultra fast ticked, mode 2 is passed to boostController and
                            // recorded in prefs, BoosterService is started, and 3 is passed to
                            // spendCredits on every such start.
                            if (ultraFastCheck.isChecked()) {
                                boostController.applyMode(2);
                                prefs.setCurrentMode(2);
                                getActivity().startService(new Intent(getActivity(), BoosterService.class));
                                prefs.spendCredits(3);
                            }
                            if (bluetoothCheck.isChecked()) {
                                // getDefaultAdapter returns null on devices without Bluetooth. The
                                // resulting exception is caught along with any other, printed, and
                                // the remaining steps still run.
                                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                try {
                                    if (bluetoothAdapter.isEnabled()) {
                                        bluetoothAdapter.disable();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Turning master sync off affects every account on the device, not
                            // only this app.
                            if (syncCheck.isChecked()) {
                                ContentResolver.setMasterSyncAutomatically(false);
                            }
                            // The GPS box leads to TaskKiller.killBackgroundTasks with the
                            // ActivityManager; no location setting is touched here. Any failure is
                            // printed and skipped.
                            if (gpsCheck.isChecked()) {
                                try {
                                    TaskKiller.killBackgroundTasks((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            // Writing 0 to ACCELEROMETER_ROTATION turns auto-rotate off. The write
                            // happens only on M and later with write-settings permission, so below
                            // M this step does nothing even when the box is ticked.
                            if (sensorCheck.isChecked()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (Settings.System.canWrite(getContext())) {
                                        android.provider.Settings.System.putInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                    }
                                }
                            }
                        }
                    } else {
                        // Below M, the overlay permission is granted at install time, so the same
                        // start steps run without any permission check.
                        switchRms.setChecked(true);
                        prefs.setBoolean(PrefKeys.chargerStatusKey, true);
                        getActivity().startService(new Intent(getActivity(), ScreenFilter.class));
                        if (ultraFastCheck.isChecked()) {
                            boostController.applyMode(2);
                            prefs.setCurrentMode(2);
                            getActivity().startService(new Intent(getActivity(), BoosterService.class));
                            prefs.spendCredits(3);
                        }
                        if (bluetoothCheck.isChecked()) {
                            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            try {
                                if (bluetoothAdapter.isEnabled()) {
                                    bluetoothAdapter.disable();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (syncCheck.isChecked()) {
                            ContentResolver.setMasterSyncAutomatically(false);
                        }
                        if (gpsCheck.isChecked()) {
                            try {
                                TaskKiller.killBackgroundTasks((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (sensorCheck.isChecked()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (Settings.System.canWrite(getContext())) {
                                    android.provider.Settings.System.putInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                }
                            }
                        }
                    }
                }
            }
        });

        // The whole row runs the same toggle as the switch's own click handler. Any change to one
        // must be copied to the other, or tapping the row and tapping the switch will behave
        // differently.
        switchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (switchRms.isChecked()) {
                    switchRms.setChecked(false);
                    prefs.setBoolean(PrefKeys.chargerStatusKey, false);
                    if (syncCheck.isChecked()) {
                        ContentResolver.setMasterSyncAutomatically(true);
                    }
                    prefs.setCurrentMode(0);
                    getActivity().stopService(new Intent(getActivity(), ScreenFilter.class));
                } else {
                    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                        if (!Settings.canDrawOverlays(getActivity())) {
                            switchRms.setChecked(false);
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getActivity().getPackageName()));
                            startActivityForResult(intent, 1234);
                        } else {

                            switchRms.setChecked(true);
                            prefs.setBoolean(PrefKeys.chargerStatusKey, true);
                            getActivity().startService(new Intent(getActivity(), ScreenFilter.class));
                            if (ultraFastCheck.isChecked()) {
                                boostController.applyMode(2);
                                prefs.setCurrentMode(2);
                                getActivity().startService(new Intent(getActivity(), BoosterService.class));
                                prefs.spendCredits(3);
                            }
                            if (bluetoothCheck.isChecked()) {
                                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                try {
                                    if (bluetoothAdapter.isEnabled()) {
                                        bluetoothAdapter.disable();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (syncCheck.isChecked()) {
                                ContentResolver.setMasterSyncAutomatically(false);
                            }
                            if (gpsCheck.isChecked()) {
                                try {
                                    TaskKiller.killBackgroundTasks((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            if (sensorCheck.isChecked()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    if (Settings.System.canWrite(getContext())) {
                                        android.provider.Settings.System.putInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                    }
                                }
                            }
                        }
                    } else {
                        switchRms.setChecked(true);
                        prefs.setBoolean(PrefKeys.chargerStatusKey, true);
                        getActivity().startService(new Intent(getActivity(), ScreenFilter.class));
                        if (ultraFastCheck.isChecked()) {
                            boostController.applyMode(2);
                            prefs.setCurrentMode(2);
                            getActivity().startService(new Intent(getActivity(), BoosterService.class));
                            prefs.spendCredits(3);
                        }
                        if (bluetoothCheck.isChecked()) {
                            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                            try {
                                if (bluetoothAdapter.isEnabled()) {
                                    bluetoothAdapter.disable();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (syncCheck.isChecked()) {
                            ContentResolver.setMasterSyncAutomatically(false);
                        }
                        if (gpsCheck.isChecked()) {
                            try {
                                TaskKiller.killBackgroundTasks((ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        if (sensorCheck.isChecked()) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (Settings.System.canWrite(getContext())) {
                                    android.provider.Settings.System.putInt(getActivity().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                                }
                            }
                        }
                    }
                }
            }
        });


        // The ad request is built and loaded first; the video options and the listener are set on
        // the same view afterwards.
        final NativeExpressAdView adView = (NativeExpressAdView) layout.findViewById(R.id.adView);
        // buildAdRequest marks two fixed device ids as test devices.
        final AdRequest adRequest = buildAdRequest();
        adView.loadAd(adRequest);

        VideoOptions videoOptions = new VideoOptions.Builder()
                .setStartMuted(true)
                .build();

        adView.setVideoOptions(videoOptions);


        // The ad view is made visible only once an ad has loaded. A load that fails leaves the
        // view as the layout defines it.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });


        return layout;
    }


    /**
     * Both of these overrides only defer to the superclass.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds a new title-less dialog on every call from the shared help layout, fills in its name,
     * text and icon, and shows it. The close button dismisses only that dialog instance.
     */
    public void showHelpDialog(String title, String message, int res) {
        final Dialog dialog = new Dialog(getActivity());
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features requested after the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ultra_fast_mode);
        TextView modename = (TextView) dialog.findViewById(R.id.mode_name);
        TextView modetext = (TextView) dialog.findViewById(R.id.mode_text);
        ImageView modeic = (ImageView) dialog.findViewById(R.id.mode_ic);
        modename.setText(title);
        modetext.setText(message);
        modeic.setImageResource(res);
        Button close = (Button) dialog.findViewById(R.id.close_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Only defers to the superclass; receiver and task cleanup happen in onPause and onDestroy.
     */
    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * The receiver may already be unregistered at this point, since onPause() also unregisters it.
     * Unregistering it twice throws IllegalArgumentException, which is swallowed here. A root
     * check that is still running is cancelled so that its result is not applied afterwards.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (batteryReceiver != null) {
                getContext().unregisterReceiver(batteryReceiver);
            }
        } catch (Exception ignored) {

        }
        // rootTask stays null until the ultra fast box has been ticked at least once.
        if (rootTask != null) {
            // Only a task that is still RUNNING is cancelled. cancel(true) interrupts its thread,
            // and a cancelled AsyncTask never calls onPostExecute, so showRootResult cannot touch
            // the views after the fragment is destroyed.
            if (rootTask.getStatus() == AsyncTask.Status.RUNNING) {
                rootTask.cancel(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // ACTION_BATTERY_CHANGED is a sticky broadcast, so the last battery state reaches the
            // receiver right after it registers, and the screen is redrawn as soon as the fragment
            // resumes.
            getContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception ignored) {

        }
        // On M and later, the sensor key is reset on every resume while write-settings permission
        // is absent, for example after the user comes back from the settings screen without
        // granting it. Only the stored key changes, not the box.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(getContext())) {
                prefs.setBoolean(PrefKeys.sensorCheckKey, false);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onPause balances the registration in onResume. The catch also absorbs the case where
        // registration failed and the receiver was never added.
        try {
            if (batteryReceiver != null) {
                getContext().unregisterReceiver(batteryReceiver);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Updates the screen from each battery broadcast. plugged value 1 is AC, and 2 (USB) and 4
     * (wireless) share a path. Any other value, such as 0 for unplugged, leaves adapterReceived as
     * "UNKNOWN" and takes the not-charging path.
     */
    public BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both extras default to -1 when missing. Example: level 57 and scale 100 give 57 /
            // 100.0 * 100 = 57. Level 2 and scale 3 give 66.67, which the cast truncates to 66.
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int batteryPct = (int) (level / (float) scale * 100);
            // A missing plugged extra defaults to 0, which sends the broadcast down the
            // not-charging path.
            int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            String adapterReceived = "UNKNOWN";
            switch (plugged) {
                case 0:
                    break;
                case BatteryManager.BATTERY_PLUGGED_AC:
                    // On a charger the switch is shown and the percentage is hidden, because the
                    // animated battery view takes its place.
                    switchRms.setVisibility(View.VISIBLE);
                    adapterReceived = "AC";
                    batteryView.setShowNum(false);
                    if (switchRms.isChecked()) {
                        batteryView.startAnim();
                        statusText.setText(getString(R.string.active_status));
                    } else {
                        batteryView.stopAnim();
                        statusText.setText(getString(R.string.not_active_status));
                    }

                    // While a session is running, all six option boxes are locked so they cannot
                    // change mid-session; otherwise they are unlocked. chargeText tells the user
                    // which action a tap will perform.
                    if (switchRms.isChecked()) {
                        ultraDarkCheck.setEnabled(false);
                        ultraFastCheck.setEnabled(false);
                        gpsCheck.setEnabled(false);
                        bluetoothCheck.setEnabled(false);
                        syncCheck.setEnabled(false);
                        sensorCheck.setEnabled(false);
                        chargeText.setText(getString(R.string.tap_to_not_active));
                        chargeText.setTextColor(Color.parseColor("#212121"));
                    } else {
                        chargeText.setText(getString(R.string.tap_to_active));
                        chargeText.setTextColor(Color.parseColor("#212121"));
                        ultraDarkCheck.setEnabled(true);
                        ultraFastCheck.setEnabled(true);
                        gpsCheck.setEnabled(true);
                        bluetoothCheck.setEnabled(true);
                        syncCheck.setEnabled(true);
                        sensorCheck.setEnabled(true);
                    }
                    break;
                // Wireless falls through to the USB case, so both are labelled "USB" and behave
                // the same. Only "UNKNOWN" is tested below.
                case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                case BatteryManager.BATTERY_PLUGGED_USB:
                    switchRms.setVisibility(View.VISIBLE);
                    adapterReceived = "USB";
                    batteryView.setShowNum(false);
                    if (switchRms.isChecked()) {
                        batteryView.startAnim();
                        statusText.setText(getString(R.string.active_status));
                    } else {
                        batteryView.stopAnim();
                        statusText.setText(getString(R.string.not_active_status));
                    }

                    if (switchRms.isChecked()) {
                        ultraDarkCheck.setEnabled(false);
                        ultraFastCheck.setEnabled(false);
                        gpsCheck.setEnabled(false);
                        bluetoothCheck.setEnabled(false);
                        syncCheck.setEnabled(false);
                        sensorCheck.setEnabled(false);
                        chargeText.setText(getString(R.string.tap_to_not_active));
                        chargeText.setTextColor(Color.parseColor("#212121"));
                    } else {
                        chargeText.setText(getString(R.string.tap_to_active));
                        chargeText.setTextColor(Color.parseColor("#212121"));
                        ultraDarkCheck.setEnabled(true);
                        ultraFastCheck.setEnabled(true);
                        gpsCheck.setEnabled(true);
                        bluetoothCheck.setEnabled(true);
                        syncCheck.setEnabled(true);
                        sensorCheck.setEnabled(true);
                    }
                    break;
            }
            // Without a recognised charger the switch is unchecked, hidden, and made neither
            // enabled nor clickable, and the row is disabled too. A session therefore cannot be
            // started unless the device is on a charger. The battery view shows the number only in
            // this state.
            if (adapterReceived.equals("UNKNOWN")) {
                if (switchRms.isChecked()) {
                    switchRms.setChecked(false);
                    // Unplugging ends the session as the switch's stop does.
                    prefs.setBoolean(PrefKeys.chargerStatusKey, false);
                    if (syncCheck.isChecked()) {
                        ContentResolver.setMasterSyncAutomatically(true);
                    }
                    prefs.setCurrentMode(0);
                    getActivity().stopService(new Intent(getActivity(), ScreenFilter.class));
                }
                batteryView.setShowNum(true);
                batteryView.stopAnim();
                statusText.setText(getString(R.string.not_charging));
                chargeText.setText(getString(R.string.warning));
                switchRms.setVisibility(View.GONE);
                chargeText.setTextColor(Color.RED);
                switchRms.setEnabled(false);
                switchLayout.setEnabled(false);
                switchRms.setClickable(false);


            } else {
                // A recognised charger re-enables the switch and the row that the not-charging
                // path had disabled.
                switchRms.setEnabled(true);
                switchLayout.setEnabled(true);
                switchRms.setClickable(true);
            }
            // The percentage is applied on every broadcast after the texts, whichever path ran;
            // setShowNum decides whether it is displayed.
            batteryView.setValue(batteryPct);

        }
    };

    /**
     * Runs the root check on a worker thread and applies the result to ultraFastCheck on the main
     * thread.
     */
    private class RootCheckTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on the worker thread, so starting su and waiting for its output does not block
            // the UI.
            return runRootCheck();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread, which is why the result can touch ultraFastCheck and show a
            // Toast.
            showRootResult(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
            reportProgress(values);
        }


        protected Boolean runRootCheck(Void... params) {
            return isRooted();
        }


        protected void showRootResult(Boolean result) {
            // isRooted returns a primitive boolean, so the boxed result here is never null.
            if (result) {
                // The box is already ticked at this point, so this call fires no listener. The
                // false branch below does change the state, which makes the listener store false.
                ultraFastCheck.setChecked(true);
            } else {
                // The Toast uses getContext, which depends on the fragment still being attached
                // when the task finishes.
                Toast.makeText(getContext(), getString(R.string.no_root), Toast.LENGTH_SHORT).show();
                ultraFastCheck.setChecked(false);
            }
        }

        protected void reportProgress(Void... values) {
        }
    }

    // Looks for an "su" binary in any directory on the PATH.
    public static boolean hasSuBinary() {
        // PATH entries are separated by ':'. Example: "/sbin:/system/bin" checks /sbin/su first,
        // then /system/bin/su.
        String pathString = System.getenv("PATH");
        String[] pathArray = pathString.split(":");
        boolean retVal = false;
        // The loop stops at the first directory that contains su, so later entries are not
        // checked.
        for (String path : pathArray) {
            File suBinary = new File(path, "su");
            if (suBinary.exists()) {
                retVal = true;
                break;
            }
        }
        return retVal;
    }

    private AdRequest buildAdRequest() {
        // Only requests from the listed test devices are marked as test traffic; all other devices
        // get normal ad requests.
        return new AdRequest.Builder().addTestDevice("63E76F8CDB1ED825C6E66A98493F718B").addTestDevice("EEFC9AD3C055B7753F9A0BEE9054BEAC").build();
    }

    // Runs "id" through su and treats uid 0 in its output as root access.
    public static boolean isRooted() {

        // When no su binary is on the PATH, the check returns false without starting any process.
        if (hasSuBinary()) {
            Process process = null;
            try {
                // The array form of exec passes "-c" and "id" to su as separate arguments without
                // any shell parsing.
                process = Runtime.getRuntime().exec(new String[]{"su", "-c", "id"});
                BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
                // Only the first line of output is read; the id output fits on one line.
                String output = in.readLine();

                // The output is lowercased before the search. Example: "uid=0(root) gid=0(root)"
                // gives true; "uid=10123(u0_a123)" or no output at all gives false.
                return !(output == null || !output.toLowerCase().contains("uid=0"));


            } catch (Exception e) {
                // Any failure, such as su refusing the request or being unable to start, counts as
                // not rooted.
                return false;
            } finally {
                // The process is destroyed in every case, including after a successful return, so
                // no su process is left running.
                if (process != null)
                    process.destroy();
            }
        } else {
            return false;
        }
    }
}
