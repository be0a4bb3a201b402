package com.valrera.android.sdk.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import java.lang.reflect.Field;

public class ToastUtils {
    private static Toast toast;
    private static Handler uiHandler = new Handler(Looper.getMainLooper());

    private static Field toastTnField;
    private static Field toastHandlerField;

    static {
        try {
            toastTnField = Toast.class.getDeclaredField("mTN");
            toastTnField.setAccessible(true);

            toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
            toastHandlerField.setAccessible(true);
        } catch (Exception ignored) {
        }
    }

    private static class ToastHandlerWrapper extends Handler {
        private Handler target;

        public ToastHandlerWrapper(Handler target) {
            this.target = target;
        }

        @Override
        public void dispatchMessage(Message msg) {
            try {
                super.dispatchMessage(msg);
            } catch (Exception e) {
                // ignore
            }
        }

        @Override
        public void handleMessage(Message msg) {
            target.handleMessage(msg);
        }
    }

    // 替换 Toast 内部的 Handler，吞掉分发消息时的异常
    public static void hookToastHandler(Toast toast) {
        try {
            Object tn = toastTnField.get(toast);
            Handler origHandler = (Handler) toastHandlerField.get(tn);
            toastHandlerField.set(tn, new ToastHandlerWrapper(origHandler));
        } catch (Exception ignored) {

        }
    }

    public static void showToast(final Context context, final CharSequence text, final int duration) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (toast == null) {
                    toast = Toast.makeText(context.getApplicationContext(), text, duration);
                    hookToastHandler(toast);
                } else {
                    toast.setDuration(duration);
                    toast.setText(text);
                }
                toast.show();
            }
        });
    }
}
