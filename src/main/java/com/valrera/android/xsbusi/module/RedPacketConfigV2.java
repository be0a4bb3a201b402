/*
 * Has no fields, so it carries no data at all.
 */
package com.valrera.android.xsbusi.module;

public class RedPacketConfigV2 {
}
