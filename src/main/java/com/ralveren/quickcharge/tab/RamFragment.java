/*
 * Shows the device's RAM figures on a one-second timer and runs an animated clean sequence that
 * asks the system to kill background processes. onCreateView inflates the layout, binds the views
 * and starts refreshTimer. That timer's thread calls refreshTask, which posts to the UI thread to
 * fill the text views and the arc. onDestroyView cancels refreshTimer, so the ticks end with the
 * view. cleanRam chains its own one-shot timers (rotate at 800 ms, kill pass at 2100 ms, dismissal
 * 800 ms later), and each one checks getActivity() before it touches the UI.
 */
package com.ralveren.quickcharge.tab;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.ralveren.quickcharge.MemoryInfoUtils;
import com.ralveren.quickcharge.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RamFragment extends Fragment {

    RecyclerView cleanList;
    /**
     * Written only on the UI thread, by refreshTask's inner Runnable.
     */
    ArcProgress arcProgress;
    TextView usageText, totalText, freeText;
    /**
     * A new timer is made for each view in onCreateView and cancelled in onDestroyView. Its
     * background thread only passes each tick on to refreshTask.
     */
    private Timer refreshTimer;
    /**
     * Set from the host context in onAttach when that context implements CleanListener, and set
     * back to null in onDetach.
     */
    private CleanListener listener;
    /**
     * Fetched again on every cleanRam call, then read later by the clean timer's runnable on the
     * UI thread.
     */
    private ActivityManager activityManager;
    // Shows free, used and total RAM in MB and the usage percentage
    private TimerTask refreshTask = new TimerTask() {

        @Override
        public void run() {

            // A tick that comes after the fragment has left its activity has no screen to refresh.
            if (getActivity() == null) {
                return;
            }
            // Timer threads must not touch views, so the whole update is posted to the UI thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int usedMb;
                    int scale;
                    // Total is in bytes and divided by 1048576, while available is printed with an
                    // MB suffix as is. For example, 4294967296 / 1048576 = 4096, and 4096 - 1500
                    // available = 2596.
                    usedMb = (int) (MemoryInfoUtils.getTotalMemory(getContext()) / 1048576 - MemoryInfoUtils.getAvailableMemory(getContext()));
                    // With scale = total MB / 100, used / scale is roughly a percentage. For
                    // example, 4096 MB gives a scale of 40, and 2596 / 40 = 64.
                    scale = (int) ((MemoryInfoUtils.getTotalMemory(getContext()) / 1048576) / 100);
                    // A total under 100 MB truncates to scale 0. Forcing 1 avoids integer division
                    // by zero in setProgress below. For example, a total of 80 MB gives 80 / 100 =
                    // 0, so the scale becomes 1 and the arc shows used MB directly.
                    if (scale == 0) {
                        scale = 1;
                    }
                    // The available figure is printed as returned, with an MB suffix added.
                    freeText.setText(getString(R.string.free_ram) + " " + MemoryInfoUtils.getAvailableMemory(getContext()) + "MB");
                    // Same formula as usedMb, computed again for the label.
                    usageText.setText(getString(R.string.usaged_ram) + " " + ((MemoryInfoUtils.getTotalMemory(getContext()) / 1048576) - MemoryInfoUtils.getAvailableMemory(getContext())) + "MB");
                    totalText.setText(getString(R.string.total_ram) + " " + (MemoryInfoUtils.getTotalMemory(getContext()) / 1048576) + "MB");
                    // Because scale truncates, the result is only close to a percentage. For
                    // example, a fully used 4096 MB device gives 4096 / 40 = 102.
                    arcProgress.setProgress(usedMb / scale);
                }
            });
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_power_save, container, false);
        cleanList = (RecyclerView) v.findViewById(R.id.recyclerview_clean_ram);
        arcProgress = (ArcProgress) v.findViewById(R.id.arc_progress);
        freeText = (TextView) v.findViewById(R.id.free);
        totalText = (TextView) v.findViewById(R.id.total);
        usageText = (TextView) v.findViewById(R.id.usage);
        refreshTimer = new Timer();
        // The first tick runs at once, then one every 1000 ms until refreshTimer is cancelled in
        // onDestroyView(). A TimerTask can be scheduled only once, so each view schedules a new one
        // that runs refreshTask.
        refreshTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                refreshTask.run();
            }
        }, 0, 1000);
        Button ramClean = (Button) v.findViewById(R.id.ram_clean_button);
        ramClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each click opens a new dialog with new timers, so repeated clicks run sequences
                // that overlap.
                cleanRam();
            }
        });
        return v;
    }

    /**
     * Opens a borderless, transparent dialog showing the rocket and runs three timed steps on
     * separate Timer threads. At 800 ms the rocket switches to the rotate animation. At 2100 ms
     * the kill pass runs and the rocket gets the goto animation. 800 ms after that the dialog is
     * cancelled. The fragment must be attached when this is called, because getActivity() and
     * getContext() are used at once.
     */
    public void cleanRam() {

        activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        final Dialog dialog = new Dialog(getContext());
        // The window feature has to be requested before setContentView below, or the framework
        // throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.ram_optimizer_dialog);
        final ImageView rocketView = (ImageView) dialog.findViewById(R.id.rocket_);
        final Animation rotateAnim = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);
        Animation boostAnim = AnimationUtils.loadAnimation(getContext(), R.anim.animation_ram_boosy);
        // The boost animation plays first and is replaced by the rotate animation and then the
        // goto animation.
        rocketView.setAnimation(boostAnim);
        final Timer gotoTimer = new Timer();
        // With a period of 1999999999 ms only the first run, at 800 ms, matters, and that run
        // cancels the timer.
        gotoTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // Fires once: cancelling here ends the timer's thread. If the user has left the
                // activity by now, there is nothing to animate.
                gotoTimer.cancel();
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        rocketView.setAnimation(rotateAnim);
                    }
                });
            }
        }, 800, 1999999999);

        final Timer cleanTimer = new Timer();
        // The first run comes 2100 ms after scheduling. The 1000 ms period would only repeat it if
        // the UI runnable failed to reach cleanTimer.cancel().
        cleanTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // The user left during the sequence: stop the repeat, as the clean below would.
                if (getActivity() == null) {
                    cleanTimer.cancel();
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        final Animation gotoAnim = AnimationUtils.loadAnimation(getContext(), R.anim.goto_anim);
                        System.gc();
                        try {
                            // Kills the background processes of running tasks and services
                            List<ActivityManager.RunningTaskInfo> taskList = activityManager.getRunningTasks(64);
                            List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(64);
                            for (ActivityManager.RunningTaskInfo task : taskList) {
                                activityManager.killBackgroundProcesses(task.baseActivity.getPackageName());
                            }
                            for (ActivityManager.RunningServiceInfo service : runningServices) {
                                activityManager.killBackgroundProcesses(service.service.getPackageName());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(dialog.getContext(), "Exception!," + e, Toast.LENGTH_LONG)
                                    .show();
                        }
                        rocketView.setAnimation(gotoAnim);
                        // Cancelled after a single pass, so the 1000 ms period never repeats the
                        // kill.
                        cleanTimer.cancel();

                        // Dismisses the dialog 800 ms after the goto animation starts, again with
                        // a period long enough never to repeat.
                        final Timer timer = new Timer();
                        timer.scheduleAtFixedRate(new TimerTask() {
                            @Override
                            public void run() {
                                if (getActivity() == null) {
                                    timer.cancel();
                                    return;
                                }
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        dialog.cancel();
                                        timer.cancel();
                                    }
                                });
                            }
                        }, 800, 1999999999);
                    }
                });
            }
        }, 2100, 1000);
        // Shown after every timer is set up. Each timer counts from its own schedule call, not
        // from this show.
        dialog.show();
    }

    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // A host that does not implement CleanListener leaves listener null. onDetach() clears it again.
        if (context instanceof CleanListener) {
            listener = (CleanListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        // Stops ticks only for this view. The cleanRam timers are separate, and each one checks
        // getActivity() for itself.
        refreshTimer.cancel();
    }

    /**
     * Declares no methods. onAttach only tests the host context against it.
     */
    public interface CleanListener {

    }
}
