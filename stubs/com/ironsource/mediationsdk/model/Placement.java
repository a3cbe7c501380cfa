package com.ironsource.mediationsdk.model;

/**
 * Stand-in (stubs/) for the com.ironsource.mediationsdk rewarded video SDK: the reward of a
 * placement.
 */
public class Placement {

    private final String mName;
    private final String mRewardName;
    private final int mRewardAmount;

    public Placement(String name, String rewardName, int rewardAmount) {
        mName = name;
        mRewardName = rewardName;
        mRewardAmount = rewardAmount;
    }

    @Override
    public String toString() {
        return mName + " " + mRewardName + ":" + mRewardAmount;
    }
}
