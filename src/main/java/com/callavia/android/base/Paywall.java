/*
 * Fills a shared restricted-content overlay in three ways: a blocking paywall, a dismissible meter
 * message, and an upgrade screen hosted in the overlay's fContainer. Each method sets the
 * visibility of the overlay's children itself. The subscribe and login buttons start user flows
 * tagged "paywall", and the subscribe flow also receives the access rule's JSON. The paywall and
 * upgrade paths send a Firebase "paywall_appear" event, told apart by method "paywall" or "nag".
 */
package com.callavia.android.base;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.callavia.android.AnalyticsCollector;
import com.callavia.android.R;
import com.callavia.android.config.CustomizationConfig;
import com.callavia.android.config.ProfileConfig;
import com.callavia.android.user.UpgradeSubscriptionFragment;
import com.callavia.android.user.UserFlowLaunchersKt;
import com.callavia.android.user.UserProfile;
import com.callavia.android.utilities.ViewUtilKt;
import com.callavia.bloxsdk.AccessControl;

import java.util.HashMap;
import java.util.Map;

public class Paywall {
    public static void showPaywall(View clRestricted, AccessControl.Result result, String assetUUID) {
        // Without the close icon, the overlay stays up until something else hides it.
        showPaywall(clRestricted, result, assetUUID, false);
    }

    public static void showPaywall(View clRestricted, AccessControl.Result result, String assetUUID, boolean closeButtonEnabled) {
        clRestricted.setVisibility(View.VISIBLE);
        // The upgrade fragment's container is hidden so the standard controls show instead.
        clRestricted.findViewById(R.id.fContainer).setVisibility(View.GONE);
        TextView tvLogin = clRestricted.findViewById(R.id.tvLogin);
        Button bSubscribe = clRestricted.findViewById(R.id.bSubscribe);
        TextView tvRestrictedTitle = clRestricted.findViewById(R.id.tvRestrictedTitle);
        TextView tvRestrictedDescription = clRestricted.findViewById(R.id.tvRestrictedDescription);
        // The shade stays on in this mode unless closeButtonEnabled turns it off below.
        clRestricted.findViewById(R.id.vShade).setVisibility(View.VISIBLE);
        ImageView ivClose = clRestricted.findViewById(R.id.ivClose);
        ivClose.setVisibility(View.GONE);
        CustomizationConfig.INSTANCE.setSelectedColors(bSubscribe);
        bSubscribe.setOnClickListener(v -> {
            UserFlowLaunchersKt.launchSubscribeFlow(clRestricted.getContext(), "paywall", result.getRuleJson());
        });
        // Logged-in users get no separate login link, only the subscribe button.
        if (UserProfile.isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setOnClickListener(v -> {
                UserFlowLaunchersKt.launchLoginFlow(clRestricted.getContext(), "paywall", "");
            });
        }
        // With no subscribe products configured, the login link is hidden. Logged-in users then
        // see no button at all, and logged-out users see the subscribe button relabeled as a login
        // button.
        if (ProfileConfig.getSubscribeProducts().isEmpty()) {
            tvLogin.setVisibility(View.GONE);
            if (UserProfile.isLoggedIn()) {
                bSubscribe.setVisibility(View.GONE);
            } else {
                bSubscribe.setText(R.string.login);
                bSubscribe.setOnClickListener(v -> {
                    UserFlowLaunchersKt.launchLoginFlow(clRestricted.getContext(), "paywall", "");
                });
            }
        }
        // A non-empty rule message replaces the layout's description text and is rendered as
        // compact HTML.
        if (result.getMessage() != null && !result.getMessage().isEmpty()) {
            tvRestrictedDescription.setText(Html.fromHtml(result.getMessage(), Html.FROM_HTML_MODE_COMPACT));
        }
        if (closeButtonEnabled) {
            clRestricted.findViewById(R.id.vShade).setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(v -> clRestricted.setVisibility(View.GONE));
        }

        // AppsFlyer receives logged_in as a boolean, while Firebase below receives it as 1 or 0.
        Map<String, Object> afValues = new HashMap<>();
        afValues.put("logged_in", UserProfile.isLoggedIn());
        afValues.put("asset_uuid", assetUUID);

        AnalyticsCollector.sendAppsFlyerEvent(clRestricted.getContext(), "paywall_appear", afValues);

        Bundle params = new Bundle();
        params.putInt("logged_in", UserProfile.isLoggedIn() ? 1 : 0);
        params.putString("asset_uuid", assetUUID);
        params.putString("method", "paywall");

        AnalyticsCollector.sendFirebaseEvent("paywall_appear", params);
    }

    /**
     * Meter variant with no shade, no title and no analytics event; it can always be closed with
     * the icon, which only hides the overlay.
     */
    public static void showMeterMessage(View clRestricted, AccessControl.Result result) {
        clRestricted.setVisibility(View.VISIBLE);
        clRestricted.findViewById(R.id.fContainer).setVisibility(View.GONE);
        TextView tvLogin = clRestricted.findViewById(R.id.tvLogin);
        Button bSubscribe = clRestricted.findViewById(R.id.bSubscribe);
        ImageView ivClose = clRestricted.findViewById(R.id.ivClose);
        clRestricted.findViewById(R.id.vShade).setVisibility(View.GONE);
        CustomizationConfig.INSTANCE.setSelectedColors(bSubscribe);
        clRestricted.findViewById(R.id.tvRestrictedTitle).setVisibility(View.GONE);
        bSubscribe.setOnClickListener(v -> {
            UserFlowLaunchersKt.launchSubscribeFlow(clRestricted.getContext(), "paywall", result.getRuleJson());
        });
        if (UserProfile.isLoggedIn()) {
            tvLogin.setVisibility(View.GONE);
        } else {
            tvLogin.setVisibility(View.VISIBLE);
            tvLogin.setOnClickListener(v -> {
                UserFlowLaunchersKt.launchLoginFlow(clRestricted.getContext(), "paywall", "");
            });
        }
        // A fixed description is set first, so a non-empty rule message in the check below
        // overrides it.
        if (ProfileConfig.getSubscribeProducts().isEmpty()) {
            tvLogin.setVisibility(View.GONE);
            ((TextView) clRestricted.findViewById(R.id.tvRestrictedDescription)).setText(R.string.no_subscribe_paywall_title);
            if (UserProfile.isLoggedIn()) {
                bSubscribe.setVisibility(View.GONE);
            } else {
                bSubscribe.setText(R.string.log_in_now);
                bSubscribe.setOnClickListener(v -> {
                    UserFlowLaunchersKt.launchLoginFlow(clRestricted.getContext(), "paywall", "");
                });
            }
        }
        if (result.getMessage() != null && !result.getMessage().isEmpty()) {
            ((TextView) clRestricted.findViewById(R.id.tvRestrictedDescription)).setText(Html.fromHtml(result.getMessage(), Html.FROM_HTML_MODE_COMPACT));
        }
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(v -> clRestricted.setVisibility(View.GONE));
    }


    /**
     * Hides every standard control and shows an upgrade screen built from the rule JSON and the
     * asset UUID in fContainer; no close icon or shade is shown.
     */
    public static void showUpgradeMessage(View clRestricted, AccessControl.Result result, String assetUUID) {
        clRestricted.setVisibility(View.VISIBLE);
        clRestricted.findViewById(R.id.vShade).setVisibility(View.GONE);

        clRestricted.findViewById(R.id.tvRestrictedTitle).setVisibility(View.GONE);
        clRestricted.findViewById(R.id.tvRestrictedDescription).setVisibility(View.GONE);
        clRestricted.findViewById(R.id.tvLogin).setVisibility(View.GONE);
        clRestricted.findViewById(R.id.bSubscribe).setVisibility(View.GONE);
        clRestricted.findViewById(R.id.ivClose).setVisibility(View.GONE);
        clRestricted.findViewById(R.id.fContainer).setVisibility(View.VISIBLE);

        // Uses the activity hosting the overlay, and replace drops any fragment previously put in
        // the container.
        FragmentManager fm = ViewUtilKt.activity(clRestricted).getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.fContainer, UpgradeSubscriptionFragment.Companion.newInstance(result.getRuleJson(), assetUUID));
        transaction.commit();

        Bundle params = new Bundle();
        params.putInt("logged_in", UserProfile.isLoggedIn() ? 1 : 0);
        params.putString("asset_uuid", assetUUID);
        params.putString("method", "nag");

        AnalyticsCollector.sendFirebaseEvent("paywall_appear", params);
    }
}
