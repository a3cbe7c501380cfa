/*
 * Holds, for one of our blocks, the list of rate-weighted network configs and the list of indexed
 * priority configs, decoded from and encoded back to JSON. Entries are built only by decode, which
 * sets the nested classes' private fields directly; callers then read them through getters. The
 * two lists use different key names for the network block id, "thirdBlockId" and
 * "thirdPartyBlockId". encode writes the same names back, so a round trip keeps every entry.
 */
package com.valretix.adutil.parser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad networks configured for one of our blocks: normal configs picked by rate, and priority
 * configs picked by index.
 */
public class ThirdPartyBlockInfo {

    private String blockId = "";
    /**
     * Both lists start empty, so getters never return null even if decode is never called or gets
     * null.
     */
    private List<BlockConfig> configs = new ArrayList<>();
    private List<PrioritBlockConfig> prioritConfig = new ArrayList<>();

    public ThirdPartyBlockInfo() {
    }

    public void decode(JSONObject json) {
        // A null object leaves the block id and both lists unchanged.
        if (json == null) {
            return;
        }
        blockId = json.optString("blockId", "");
        // Both lists are replaced, not appended to, so decoding again drops the earlier entries.
        // Array entries that are not objects are skipped.
        configs = new ArrayList<>();
        JSONArray array = json.optJSONArray("configs");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                BlockConfig config = new BlockConfig();
                config.thirdPartyName = item.optString("thirdPartyName", "");
                config.thirdBlockId = item.optString("thirdBlockId", "");
                // A missing showNumber or rate becomes 0, so an entry without "rate" has zero
                // weight.
                config.showNumber = item.optInt("showNumber", 0);
                config.rate = item.optDouble("rate", 0);
                configs.add(config);
            }
        }
        prioritConfig = new ArrayList<>();
        array = json.optJSONArray("prioritConfig");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                PrioritBlockConfig config = new PrioritBlockConfig();
                config.thirdPartyName = item.optString("thirdPartyName", "");
                config.thirdPartyBlockId = item.optString("thirdPartyBlockId", "");
                config.showNumber = item.optInt("showNumber", 0);
                // A missing index becomes 0, which is the lowest value the JSON can leave out.
                config.index = item.optInt("index", 0);
                prioritConfig.add(config);
            }
        }
    }

    /**
     * The argument is never read. Entries are written in list order, so indexes and rates come
     * back exactly as decoded.
     */
    public JSONObject encode(Object unused) {
        JSONObject json = new JSONObject();
        try {
            json.put("blockId", blockId);
            JSONArray array = new JSONArray();
            for (BlockConfig config : configs) {
                array.put(new JSONObject().put("thirdPartyName", config.thirdPartyName)
                        .put("thirdBlockId", config.thirdBlockId)
                        .put("showNumber", config.showNumber)
                        .put("rate", config.rate));
            }
            json.put("configs", array);
            array = new JSONArray();
            for (PrioritBlockConfig config : prioritConfig) {
                array.put(new JSONObject().put("thirdPartyName", config.thirdPartyName)
                        .put("thirdPartyBlockId", config.thirdPartyBlockId)
                        .put("showNumber", config.showNumber)
                        .put("index", config.index));
            }
            json.put("prioritConfig", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Our block id.
     */
    public String getBlockId() {
        return blockId;
    }

    /**
     * The same id as getBlockId.
     */
    public String getBlockIdName() {
        return blockId;
    }

    public List<BlockConfig> getConfigs() {
        // Returns the live list, so changes made by a caller show up in later encode and toString
        // output.
        return configs;
    }

    public List<PrioritBlockConfig> getPrioritConfig() {
        return prioritConfig;
    }

    @Override
    public String toString() {
        return "ThirdPartyBlockInfo" + encode(null);
    }

    public static class BlockConfig {
        private String thirdPartyName;
        private String thirdBlockId;
        /** shows per day, 0 = uncapped */
        private int showNumber;
        /** weight 0..1 */
        private double rate;

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdBlockId() {
            return thirdBlockId;
        }

        public int getShowNumber() {
            return showNumber;
        }

        public double getRate() {
            return rate;
        }
    }

    public static class PrioritBlockConfig {
        private String thirdPartyName;
        private String thirdPartyBlockId;
        /** shows per day, 0 = uncapped */
        private int showNumber;
        /** a lower index wins */
        private int index;

        public String getThirdPartyName() {
            return thirdPartyName;
        }

        public String getThirdPartyBlockId() {
            return thirdPartyBlockId;
        }

        public int getShowNumber() {
            return showNumber;
        }

        public int getIndex() {
            return index;
        }
    }
}
