/*
 * Gives each service a persisted config of type T, found by reflection on the subclass's generic
 * superclass. The constructor restores the last stored config. checkConfigUpdate fetches a new one
 * through postRequest once per process, stores it, calls the success or fail-over hook and opens a
 * latch that waitForUpdate blocks on. postRequest sends JSON through ApiClient, checks the reply's
 * code, parses the body into the callback's type and posts the outcome to the main looper.
 */
package com.valrera.android.xsbusi.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valrera.android.xsbusi.net.ApiClient;
import com.valrera.android.xsbusi.prefs.PrefsHelper;
import com.valrera.android.xsbusi.util.LogUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base of the game services. A service whose getRequestAction is not null fetches its config T
 * from the server; the last one fetched is stored and read back on the next start.
 */
public abstract class BaseService<T> {
    /**
     * Shared by all services; every request outcome is posted through it, so callbacks and hooks
     * run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Restored in the constructor and replaced on a successful fetch. It is null when nothing was
     * stored or the stored text failed to parse.
     */
    protected T config;

    /**
     * Kept per instance in memory only, so every process start fetches again, even when a config
     * was restored.
     */
    private volatile boolean updated = false;
    /**
     * Replaced at the start of every checkConfigUpdate; waitForUpdate waits on whichever latch was
     * set last.
     */
    private volatile CountDownLatch updateLatch;

    /**
     * Runs in every subclass constructor; getClass() is the concrete class here, so the key and
     * type are the subclass's. For GameDataService the type is Object.
     */
    public BaseService() {
        Type type = getConfigType();
        String saved = PrefsHelper.getString2(getConfigKey(), "");
        if (type != null && !TextUtils.isEmpty(saved)) {
            try {
                // A parse failure is logged and leaves config null instead of stopping
                // construction.
                config = JSON.parseObject(saved, type);
            } catch (Exception e) {
                LogUtil.log("ERROR_CONFIG_RESTORE");
            }
        }
    }

    /**
     * The server path of this service's config, or null when it fetches none.
     */
    protected String getRequestAction() {
        return null;
    }

    protected Map<String, Object> getRequestParams() {
        return new HashMap<>();
    }

    /**
     * True until the config has been fetched in this process.
     */
    public boolean isExpired() {
        return !updated;
    }

    /**
     * Fetches the config when expired. waitForUpdate returns once this has ended.
     */
    public void checkConfigUpdate() {
        // The latch is published before the early return, so a waitForUpdate that follows returns
        // at once when no fetch is needed.
        final CountDownLatch latch = new CountDownLatch(1);
        updateLatch = latch;
        String action = getRequestAction();
        // Also ends the second call in a process after a success, since updated is then true.
        if (action == null || !isExpired()) {
            latch.countDown();
            return;
        }
        // The overload with the service's resolved T is used because this anonymous callback's
        // type argument is the type variable T, not a class to parse into.
        postRequest(action, getRequestParams(), getConfigType(), new ResponseCallback<T>() {
            @Override
            public void onSuccess(String path, T result, String msg) {
                try {
                    // config and updated are set before restoreConfig stores them and before the
                    // hook runs. The finally opens the latch even if the hook throws.
                    config = result;
                    updated = true;
                    restoreConfig();
                    onUpdateConfigSuccess();
                } finally {
                    latch.countDown();
                }
            }

            @Override
            public void onFailure(String path, int code, String msg) {
                // Failures leave updated false, so the next checkConfigUpdate tries again and the
                // restored config stays in use.
                failOver();
            }

            @Override
            public void onServerError(String path, String code, String msg) {
                failOver();
            }

            private void failOver() {
                try {
                    onUpdateConfigFailOver();
                } finally {
                    latch.countDown();
                }
            }
        });
    }

    /**
     * Blocks, at most 60 s, until the last checkConfigUpdate has ended.
     */
    public void waitForUpdate() throws InterruptedException {
        CountDownLatch latch = updateLatch;
        if (latch != null) {
            // await's result is not returned; checking isExpired after the wait tells whether a
            // fetch succeeded.
            latch.await(60, TimeUnit.SECONDS);
        }
    }

    /**
     * Stores the current config as JSON under the per-class key that the constructor reads.
     */
    protected void restoreConfig() {
        PrefsHelper.putString2(getConfigKey(), JSON.toJSONString(config));
    }

    /**
     * Runs on the main thread after a successful fetch and store, before the latch opens.
     */
    protected void onUpdateConfigSuccess() {
    }

    /**
     * Runs on the main thread after a network or server error, before the latch opens.
     */
    protected void onUpdateConfigFailOver() {
    }

    /**
     * Posts params as JSON. The reply envelope is {"code":..,"msg":..,"data":..}: code 0 parses
     * the whole body into the callback's type argument, another code is a server error, and no
     * reply is a failure with code -1. Callbacks run on the main looper.
     */
    public <R> void postRequest(String path, Map<String, Object> params, ResponseCallback<R> callback) {
        // Takes the result type from the callback's own class. For example, new
        // ResponseCallback<LuckDraw>() {...} yields LuckDraw, while a lambda's class names no type
        // argument and yields null.
        postRequest(path, params, getTypeArgument(callback.getClass(), ResponseCallback.class), callback);
    }

    private <R> void postRequest(final String path, Map<String, Object> params, final Type type,
                                 final ResponseCallback<R> callback) {
        ApiClient.postJson(path, JSON.toJSONString(params), new ApiClient.Callback() {
            @Override
            public void onSuccess(String response) {
                JSONObject body;
                try {
                    // A body that cannot be parsed, or that parses to null, is reported like a
                    // network failure, with code -1.
                    body = JSON.parseObject(response);
                } catch (Exception e) {
                    body = null;
                }
                if (body == null) {
                    onFailure();
                    return;
                }
                // The code is read as a string, so a numeric 0 and "0" both count as success.
                final String code = body.getString("code");
                final String msg = body.getString("msg");
                if ("0".equals(code)) {
                    R result;
                    try {
                        // The whole envelope is parsed, not only data, so R is a wrapper with a
                        // data field such as InitConfig. A failure here also reports -1.
                        result = JSON.parseObject(response, type);
                    } catch (Exception e) {
                        onFailure();
                        return;
                    }
                    mainHandler.post(() -> callback.onSuccess(path, result, msg));
                } else {
                    mainHandler.post(() -> callback.onServerError(path, code, msg));
                }
            }

            @Override
            public void onFailure() {
                mainHandler.post(() -> callback.onFailure(path, -1, "network error"));
            }
        });
    }

    private String getConfigKey() {
        // One key per concrete class, e.g.
        // "SERVICE_CONFIG_com.valrera.android.xsbusi.service.GameDataService"; renaming or moving
        // the class leaves the old stored config behind.
        return "SERVICE_CONFIG_" + getClass().getName();
    }

    private Type getConfigType() {
        return getTypeArgument(getClass(), BaseService.class);
    }

    /**
     * The type argument that clazz, or one of its superclasses, gives to target.
     */
    private static Type getTypeArgument(Class<?> clazz, Class<?> target) {
        // Walks from clazz up toward Object, checking each class's superclass and then the
        // interfaces it lists directly; interfaces of those interfaces are not searched.
        // GameDataService, for example, gives Object for BaseService.
        for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
            Type superType = c.getGenericSuperclass();
            if (superType instanceof ParameterizedType && ((ParameterizedType) superType).getRawType() == target) {
                return ((ParameterizedType) superType).getActualTypeArguments()[0];
            }
            for (Type type : c.getGenericInterfaces()) {
                if (type instanceof ParameterizedType && ((ParameterizedType) type).getRawType() == target) {
                    return ((ParameterizedType) type).getActualTypeArguments()[0];
                }
            }
        }
        return null;
    }

    /**
     * Two names answer each outcome: onFailure(int) hands on to onError, and onServerError to
     * onFailure(String), so an implementation hears whichever it overrides.
     */
    public interface ResponseCallback<R> {
        void onSuccess(String path, R result, String msg);

        /**
         * Network failures take this path, ending in onError, which does nothing unless it is
         * overridden.
         */
        default void onFailure(String path, int code, String msg) {
            onError(path, code, msg);
        }

        default void onError(String path, int code, String msg) {
        }

        /**
         * Server errors take the string-code path and never reach onError.
         */
        default void onServerError(String path, String code, String msg) {
            onFailure(path, code, msg);
        }

        default void onFailure(String path, String code, String msg) {
        }
    }
}
