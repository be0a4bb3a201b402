/*
 * Callback type handed an InitConfig once configuration is returned.
 */
package com.valrera.android.xsbusi.bridge.listener;

import com.valrera.android.xsbusi.module.InitConfig;

public interface ConfigListener {

    /**
     * 配置返回
     */
    public void onConfig(InitConfig config);
}
