/*
 * Builds a title-less dialog whose only content is a ring with a dashed white stroke, on a
 * transparent window. startAnimation spins the ring endlessly and stopAnimation halts it. The
 * constructor is private, so LoadingDialogBuilder is the only way to create one; showing and
 * dismissing are left to the caller.
 */
package com.valrera.android.sdk.loading;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * Modal loading dialog: one ring that spins while an ad loads.
 */
public class LoadingDialog extends Dialog {
    private final View spinner;

    private LoadingDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close it, so only code dismisses it.
        setCancelable(false);
        // 48 dp in pixels, e.g. 144 px at density 3.0.
        int size = (int) (48 * activity.getResources().getDisplayMetrics().density);
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        // The stroke is size/8 wide, with dashes size/4 long and gaps size/8; at 144 px that is 18
        // px wide, 36 px dashes and 18 px gaps. The gaps are what make the rotation visible.
        ring.setStroke(size / 8, Color.WHITE, size / 4f, size / 8f);
        spinner = new View(activity);
        spinner.setBackground(ring);
        setContentView(spinner, new ViewGroup.LayoutParams(size, size));
        if (getWindow() != null) {
            // The transparent window leaves only the ring visible over the activity.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void startAnimation() {
        // Pivots at the view's center and turns once per second at constant speed, repeating until
        // stopAnimation clears it.
        RotateAnimation rotate = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(rotate);
    }

    public void stopAnimation() {
        spinner.clearAnimation();
    }

    public static class LoadingDialogBuilder {
        private final Activity activity;

        public LoadingDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public LoadingDialog build() {
            return new LoadingDialog(activity);
        }
    }
}
