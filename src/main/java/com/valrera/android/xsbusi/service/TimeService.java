/*
 * Gives the services the current time as the system clock's milliseconds, with no offset or
 * caching.
 */
package com.valrera.android.xsbusi.service;

/**
 * The clock the services date their records by.
 */
public class TimeService extends BaseService<Object> {

    public long getCurrentTime() {
        return System.currentTimeMillis();
    }
}
