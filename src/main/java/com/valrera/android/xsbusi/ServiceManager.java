/*
 * Keeps one registry of business services, keyed by full class name and built when the singleton
 * is first requested. Construction sets up the AB mode and then creates each service by reflection
 * in a fixed order, so the init config and time services come before the game services.
 * checkServices walks that registry on a background thread, and getService reads the same static
 * map, returning null until getInstance has run.
 */
package com.valrera.android.xsbusi;

import com.valrera.android.sdk.utils.TrackingUtils;
import com.valrera.android.xsbusi.util.LogUtil;
import com.valrera.android.xsbusi.service.BaseService;
import com.valrera.android.xsbusi.service.GameDataService;
import com.valrera.android.xsbusi.service.InitConfigService;
import com.valrera.android.xsbusi.service.LuckDrawServiceV3;
import com.valrera.android.xsbusi.service.RedPacketServiceV3;
import com.valrera.android.xsbusi.service.TaskService;
import com.valrera.android.xsbusi.service.TimeService;
import com.valrera.android.xsbusi.service.WithdrawServiceV5;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ServiceManager {
    public static ServiceManager instance;

    /**
     * Set by the first check thread before its loop runs, so later threads that see it true skip
     * the loop entirely.
     */
    private  static volatile boolean configChecked = false;

    /**
     * Insertion order is kept, and it fixes the order in which checkServices visits services.
     */
    private static Map<String, BaseService> services = new LinkedHashMap<String, BaseService>();

    private ServiceManager() {
        registerCoreServices();
    }

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    /**
     * 检测配置是否更新
     */
    public void checkServices() {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (!configChecked) {
                        configChecked = true;
                        Iterator<Map.Entry<String, BaseService>> iterator = services
                                .entrySet().iterator();
                        while (iterator.hasNext()) {
                            Map.Entry<String, BaseService> entry = iterator.next();
                            BaseService service = entry.getValue();
                            service.checkConfigUpdate();
                            // Each service is checked and then waited on before the next entry is
                            // taken, so the checks run one after another in registration order.
                            service.waitForUpdate();
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the whole loop, so services after the failing one are not
                    // checked in this pass.
                    LogUtil.logMessage("ERROR_ServiceManager_checkService",e);
                }

            }
        }.start();

    }

    public void registerCoreServices() {
        // Initialized first because its value is read and handed to registerGameServices two lines
        // below.
        TrackingUtils.initAbMode();
        registerService(InitConfigService.class);
        registerService(TimeService.class);
        registerGameServices(TrackingUtils.getAbMode());
    }

    private <T extends BaseService> void registerService(Class<T> clazz) {
        try {
            // newInstance needs an accessible no-argument constructor; a class that cannot be
            // built is silently left out, and getService then returns null for it.
            services.put(clazz.getName(), clazz.newInstance());
        } catch (Exception e) {
        }
    }

    public static <T extends BaseService> T getService(Class<T> clazz) {
        return (T) services.get(clazz.getName());
    }

    public void registerGameServices(int abMode) {
        registerService(RedPacketServiceV3.class);
        registerService(GameDataService.class);
        registerService(WithdrawServiceV5.class);
        registerService(LuckDrawServiceV3.class);
        registerService(TaskService.class);
    }
}
