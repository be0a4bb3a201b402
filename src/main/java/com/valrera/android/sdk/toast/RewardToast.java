/*
 * Shows a centered custom toast after a video ad, in the activity AdTracker holds. For a rewarded
 * video it shows the amount still needed, computed as the bubble value minus the user amount, and
 * a prefs counter caps how many times that tip appears. For a full-screen video it shows a fixed
 * string resource with no cap. Work runs on the activity's UI thread, and any error there is only
 * logged.
 */
package com.valrera.android.sdk.toast;

import android.app.Activity;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valrera.android.sdk.R;
import com.valrera.android.sdk.ads.AdTracker;
import com.valrera.android.sdk.utils.ToastUtils;
import com.valrera.android.xsbusi.prefs.PrefsHelper;
import com.valrera.android.xsbusi.XSBusi;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.util.LogUtil;
import com.valrera.android.xsbusi.util.NumberUtil;

public class RewardToast {

    public static void showRewardTip(boolean isFullVideo) {
        // Returns silently if setActivity never ran or the activity has been collected.
        if (AdTracker.activityRef == null || AdTracker.activityRef.get() == null)
            return;
        final Activity activity = AdTracker.activityRef.get();
        activity.runOnUiThread(() -> {
            try {
                if (!isFullVideo) {
                    // The counter starts at 1 and the tip shows while it is at most 5: calls see 1
                    // to 5, so at most five tips, then it sits at 6. It is bumped before
                    // inflating, so a failed render still uses up a show.
                    int showRewardVideoTimes = PrefsHelper.getInt2("showRewardVideoTimes", 1);
                    if (showRewardVideoTimes > 5)
                        return;
                    PrefsHelper.putInt2("showRewardVideoTimes", showRewardVideoTimes + 1);
                }
                View rootView = LayoutInflater.from(activity).inflate(R.layout.ppl_layout_toast_ad_rewardtip, null);
                TextView tipView = rootView.findViewById(R.id.rewardTip);
                if (isFullVideo) {
                    tipView.setText(activity.getText(R.string.reward_toast_fullvideo_content));
                } else {
                    String userAmount = XSBusiSdk.getUserAmount();
                    // Integer.parseInt throws on a null or non-numeric user amount, and the catch
                    // below then drops the toast; e.g. a bubble value of 500000 and "120000" pass
                    // 380000 to groupThousands.
                    tipView.setText(Html.fromHtml("Dapatkan <font color='#FFFC00'>Rp " + NumberUtil.groupThousands(String.valueOf(XSBusiSdk.getBubble() - Integer.parseInt(userAmount))) + "</font>" + " lagi, Anda bisa mendapatkan <br/><font color='#FFFC00'>Rp 750,000</font>"));
                }
                // The toast is built on XSBusi.context rather than the activity, and
                // hookToastHandler is applied before show.
                Toast toast = new Toast(XSBusi.context);
                ToastUtils.hookToastHandler(toast);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.setView(rootView);
                toast.show();
            } catch (Throwable e) {
                // Throwable also covers parse errors and inflate failures; only this fixed tag is
                // logged, not the cause.
                LogUtil.log("REWARDTOAST_ERROR");
            }

        });
    }
}
