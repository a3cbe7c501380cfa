package cn.idianyun.streaming.listener;

import java.util.List;

/**
 * Stand-in (stubs/) for the cn.idianyun.streaming playable ad SDK: the answer to a playability
 * check, one flag per ad id asked.
 */
public interface OnCheckPlayableListener {

    void onCheckPlayable(List<Integer> adIds, List<Boolean> playable);
}
