/*
 * Pairs one of our block ids with a list of ThirdPartyBlockInfo.BlockConfig entries, exposed both
 * as public fields and through plain getters and setters; setList stores the given list reference
 * as is.
 */
package com.valretix.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

public class NormalPlatformBean {

    public String ourBlockId;
    public List<ThirdPartyBlockInfo.BlockConfig> list;

    public String getOurBlockId() {
        return ourBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public List<ThirdPartyBlockInfo.BlockConfig> getList() {
        return list;
    }

    public void setList(List<ThirdPartyBlockInfo.BlockConfig> list) {
        this.list = list;
    }
}
