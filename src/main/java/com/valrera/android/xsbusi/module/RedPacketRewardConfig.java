/*
 * Each new instance draws a fresh random UUID string for configId when it is created, so packets
 * made here get separate ids.
 */
package com.valrera.android.xsbusi.module;

import java.util.UUID;

/**
 * A red packet handed to the game, claimed later by its configId.
 */
public class RedPacketRewardConfig {
    public String configId = UUID.randomUUID().toString();
    public int realSource;
    public int source;
    public int type;
    public int times;
    public int index;
    public String value;
    public String videoValue;
    public boolean hasExtraRewardv2;
    public boolean isFullVideo;
    public boolean showRedUI;
}
