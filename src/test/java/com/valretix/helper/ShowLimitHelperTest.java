/*
 * Counts ad shows per key. updateShowLimit raises the count and getShowLimit reads it back, with
 * syncShowLimit called before the read. A count stored under showlimit_ plus the key with an
 * earlier day's date reads back as zero.
 */
package com.valretix.helper;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.valretix.ValretixAds;
import com.valretix.common.utils.PrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowLimitHelperTest {

    @Before
    public void setUp() {
        // init with an activity is done before every test, since ShowLimitHelper keeps its counts
        // through PrefUtil.
        ValretixAds.init(Robolectric.buildActivity(Activity.class).setup().get(), "demo_app_key");
    }

    @Test
    public void showsAreCountedPerKeyAndDay() {
        assertEquals(0, ShowLimitHelper.getShowLimit("videoKingsoft").getImpression());
        ShowLimitHelper.updateShowLimit("videoKingsoft");
        ShowLimitHelper.updateShowLimit("videoKingsoft");
        ShowLimitHelper.syncShowLimit("videoKingsoft");
        assertEquals(2, ShowLimitHelper.getShowLimit("videoKingsoft").getImpression());
        // Keys are compared whole, so a longer key sharing the same prefix has its own count.
        assertEquals(0, ShowLimitHelper.getShowLimit("videoKingsoftpriorit").getImpression());

        // a count of an earlier day starts again from 0
        PrefUtil.putString("showlimit_videoKingsoft", "20000101,7");
        // The stored value holds a past date and a count of 7. The read ignores that count, and
        // the next update starts again at 1.
        assertEquals(0, ShowLimitHelper.getShowLimit("videoKingsoft").getImpression());
        ShowLimitHelper.updateShowLimit("videoKingsoft");
        assertEquals(1, ShowLimitHelper.getShowLimit("videoKingsoft").getImpression());
    }
}
