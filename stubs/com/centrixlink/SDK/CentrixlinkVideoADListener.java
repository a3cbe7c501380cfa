package com.centrixlink.SDK;

import java.util.Map;

/**
 * Stand-in (stubs/) for the com.centrixlink.SDK rewarded video SDK: the callbacks CentrixLinkVideo
 * implements. The close map holds "playFinished" (Boolean); the show-fail map holds "error".
 */
public interface CentrixlinkVideoADListener {

    void centrixLinkAdPlayability(boolean isAdPlayable);

    void centrixLinkVideoADWillShow(Map map);

    void centrixLinkVideoADDidShow(Map map);

    void centrixLinkVideoADClose(Map map);

    void centrixLinkVideoADShowFail(Map map);

    void centrixLinkVideoADAction(Map map);
}
