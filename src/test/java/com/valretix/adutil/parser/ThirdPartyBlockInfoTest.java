/*
 * Round-trips parser objects through encode and decode. Each is decoded from JSON, encoded with a
 * null argument, then decoded into a fresh instance, and the copy must keep every field.
 */
package com.valretix.adutil.parser;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyBlockInfoTest {

    @Test
    public void encodedBlockDecodesToTheSameConfigs() throws Exception {
        ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
        // The two lists use different key names: configs has thirdBlockId and rate, prioritConfig
        // has thirdPartyBlockId and index. A round trip therefore catches an encoder that writes
        // the wrong name in either list.
        info.decode(new JSONObject("{\"blockId\":\"demo_video\","
                + "\"configs\":[{\"thirdPartyName\":\"Kingsoft\",\"thirdBlockId\":\"k1\",\"showNumber\":3,\"rate\":0.4}],"
                + "\"prioritConfig\":[{\"thirdPartyName\":\"LenovoAd\",\"thirdPartyBlockId\":\"l1\",\"showNumber\":2,\"index\":1}]}"));

        ThirdPartyBlockInfo copy = new ThirdPartyBlockInfo();
        // Going through toString and a new JSONObject means the copy shares no JSON objects with
        // the original.
        copy.decode(new JSONObject(info.encode(null).toString()));

        assertEquals("demo_video", copy.getBlockIdName());
        ThirdPartyBlockInfo.BlockConfig config = copy.getConfigs().get(0);
        assertEquals("Kingsoft", config.getThirdPartyName());
        assertEquals("k1", config.getThirdBlockId());
        assertEquals(3, config.getShowNumber());
        // A delta of 0 demands the rate come back as exactly the same double.
        assertEquals(0.4, config.getRate(), 0);
        ThirdPartyBlockInfo.PrioritBlockConfig priorit = copy.getPrioritConfig().get(0);
        assertEquals("l1", priorit.getThirdPartyBlockId());
        assertEquals(1, priorit.getIndex());
        assertEquals(2, priorit.getShowNumber());
    }

    @Test
    public void globalConfigKeepsWhatSplashStores() throws Exception {
        GlobalConfig config = new GlobalConfig();
        config.decode(new JSONObject("{\"supportNetworkType\":0,\"lifeCycle\":3600000,\"showView\":false}"));
        // The app key is set after decoding, so only encode can carry it into the copy.
        config.setAppkey("demo_app_key");

        GlobalConfig copy = new GlobalConfig();
        copy.decode(new JSONObject(config.encode(null).toString()));
        assertEquals(0, copy.getSupportNetworkType());
        assertEquals(3600000L, copy.getLifeCycle());
        assertEquals(false, copy.isShowView());
        // Equal encodings show that every field encode writes survives decoding, not only the
        // three asserted above.
        assertEquals(config.encode(null).toString(), copy.encode(null).toString());
    }
}
