/*
 * Marks a task's reward as claimed by storing 1 under a per-task key through PrefsHelper; task 7,
 * for example, is kept as TASK_GOT_7.
 */
package com.valrera.android.xsbusi.service;

import com.valrera.android.xsbusi.prefs.PrefsHelper;

/**
 * Records which game tasks have had their reward claimed.
 */
public class TaskService extends BaseService<Object> {

    public void taskGot(int taskId) {
        PrefsHelper.putInt2("TASK_GOT_" + taskId, 1);
    }
}
