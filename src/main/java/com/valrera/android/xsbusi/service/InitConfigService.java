/*
 * Exposes the init config loaded under the "osnr/config/init" action. getData unwraps the
 * inherited config, and both list getters go through getData, so each returns null while no config
 * has been loaded or its data section is absent.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.module.AdRule;
import com.valrera.android.xsbusi.module.InitConfig;
import com.valrera.android.xsbusi.module.LuckyDrawRules;

import java.util.List;

/**
 * The server's init config: business switches, ad rules and lucky-draw rules.
 */
public class InitConfigService extends BaseService<InitConfig> {

    @Override
    protected String getRequestAction() {
        return "osnr/config/init";
    }

    public InitConfig.Data getData() {
        return config == null ? null : config.data;
    }

    public List<LuckyDrawRules> getLuckyDrawRules() {
        InitConfig.Data data = getData();
        return data == null ? null : data.luckyDrawRules;
    }

    public List<AdRule> getForceCfgs() {
        InitConfig.Data data = getData();
        return data == null ? null : data.forceCfgs;
    }
}
