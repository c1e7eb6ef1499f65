/*
 * Shows a set of cards, and each card starts an outside activity. They open the store listing for
 * this app or a related app, a chooser for emailing a problem report, the system battery-usage
 * screen, or the privacy policy page. All listeners are wired in onCreateView. openPlayStore is
 * static and needs only a Context: it prefers the Google Play app and falls back to the web
 * listing.
 */
package com.ralveren.quickcharge.tab;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralveren.quickcharge.R;

import java.util.List;

public class ToolsFragment extends Fragment {

    CardView rateCard, optimizerCard, reportCard, batteryCard, privacyCard;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_tools, container, false);
        rateCard = (CardView) v.findViewById(R.id.rate_this_app);
        rateCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passes this app's own package id, so the store opens its own listing.
                openPlayStore(getContext(), "com.ralveren.quickcharge");
            }
        });
        optimizerCard = (CardView) v.findViewById(R.id.optimizer_open);
        optimizerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openPlayStore(getContext(), "com.ralveren.memoryoptimizer");
            }
        });
        reportCard = (CardView) v.findViewById(R.id.report_problem);
        batteryCard = (CardView) v.findViewById(R.id.battery_usage);
        reportCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL is read as a String array, so even a single address goes in an
                // array.
                intent.setType("text/html");
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                intent.putExtra(Intent.EXTRA_SUBJECT, "QUICK_CHARGE_REPORT_PROBLEM");
                // The chooser makes the system ask which app to send with on each click, instead
                // of using a default.
                Intent mailer = Intent.createChooser(intent, "REPORT PROBLEM");
                startActivity(mailer);
            }
        });
        batteryCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Intent intent = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                // Not every device has an activity for ACTION_POWER_USAGE_SUMMARY. Resolving it
                // first means a tap simply does nothing when there is none, instead of throwing.
                if (getActivity().getPackageManager().resolveActivity(intent, 0) != null) {
                    startActivity(intent);
                }
            }
        });
        privacyCard = (CardView) v.findViewById(R.id.privacy_policy);
        privacyCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/privacy-policy"));
                startActivity(intent);
            }
        });
        return v;
    }

    public static void openPlayStore(Context context, String packageName) {

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // find all applications able to handle the intent
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(intent, 0);
        boolean marketFound = false;
        for (ResolveInfo otherApp: otherApps) {
            // look for Google Play application
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                // open in a new task, resetting it if needed
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // this make sure only the Google Play app is allowed to
                // intercept the intent
                intent.setComponent(componentName);
                context.startActivity(intent);
                marketFound = true;
                // Stops at the first match, so the intent starts only once.
                break;
            }
        }
        // if GP not present on device, open web browser
        if (!marketFound) {
            // Same package id, sent to the web listing URL.
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            context.startActivity(webIntent);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
