/*
 * Same shape as NormalPlatformBean but holds ThirdPartyBlockInfo.PrioritBlockConfig entries under
 * our block id; fields are public, and setList keeps the caller's list reference rather than a
 * copy.
 */
package com.valretix.bean;

import com.valretix.adutil.parser.ThirdPartyBlockInfo;

import java.util.List;

public class PrioritPlatformBean {

    public String ourBlockId;
    public List<ThirdPartyBlockInfo.PrioritBlockConfig> list;

    public String getOurBlockId() {
        return ourBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    public List<ThirdPartyBlockInfo.PrioritBlockConfig> getList() {
        return list;
    }

    public void setList(List<ThirdPartyBlockInfo.PrioritBlockConfig> list) {
        this.list = list;
    }
}
