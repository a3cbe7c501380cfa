package com.xiaomi.ad.common.pojo;

/**
 * Stand-in (stubs/) for the com.xiaomi.ad interstitial SDK: an ad event, mType 0 shown, 1 clicked,
 * 2 closed.
 */
public enum AdEvent {
    SHOWN(0),
    CLICKED(1),
    CLOSED(2);

    public final int mType;

    AdEvent(int type) {
        mType = type;
    }
}
