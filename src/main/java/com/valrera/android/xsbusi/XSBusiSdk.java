/*
 * Reads InitConfigService's data through ServiceManager on every call, so a newly fetched config
 * takes effect on the next read. While the service or its data is missing, each getter returns a
 * default: 3 for combineRate, null for taiChiTop, and 0 or false otherwise. The balance, bubble
 * and success count come straight from their services, with no null check, so those services must
 * be registered.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.xsbusi.bridge.BridgeProvider;
import com.valrera.android.xsbusi.module.InitConfig;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

/**
 * Static face of the server's init config and the user's account, with defaults until the config
 * has loaded.
 */
public class XSBusiSdk {

    private static InitConfig.Data data() {
        InitConfigService service = ServiceManager.getService(InitConfigService.class);
        // Null when the service is not registered or has no data yet; every config getter checks
        // this.
        return service == null ? null : service.getData();
    }

    public static double[] getTaiChiTop() {
        InitConfig.Data data = data();
        // Returns the config's own array, not a copy, so a caller's changes reach the config.
        return data == null ? null : data.taiChiTop;
    }

    public static int getCombineRate() {
        InitConfig.Data data = data();
        return data == null ? 3 : data.combineRate;
    }

    public static boolean getOptimizePop() {
        InitConfig.Data data = data();
        return data != null && data.optimizePop;
    }

    public static int getFullVideoCount() {
        InitConfig.Data data = data();
        return data == null ? 0 : data.fullVideoCount;
    }

    public static boolean bidding() {
        InitConfig.Data data = data();
        return data != null && data.bidding;
    }

    public static boolean isShowToast() {
        InitConfig.Data data = data();
        return data != null && data.showToast;
    }

    public static boolean isBusiOpen() {
        InitConfig.Data data = data();
        return data != null && data.busiOpen;
    }

    public static double getUsToYnRate() {
        InitConfig.Data data = data();
        return data == null ? 0 : data.usToYnRate;
    }

    public static String getUserAmount() {
        return ServiceManager.getService(GameDataService.class).getAmountString();
    }

    public static int getBubble() {
        return ServiceManager.getService(WithdrawServiceV5.class).getControl();
    }

    public static int getSUCCCount() {
        return ServiceManager.getService(RedPacketServiceV3.class).getSUCCCOUNT();
    }

    /**
     * Tells the game the new balance.
     */
    public static void refreshAccount() {
        // Sends the balance in GameDataService's string form, read at call time, under
        // "refresh_account".
        BridgeProvider.getBridge().sendCallback("refresh_account", getUserAmount());
    }
}
