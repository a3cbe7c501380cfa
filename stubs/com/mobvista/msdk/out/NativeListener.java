package com.mobvista.msdk.out;

import java.util.List;

/**
 * Stand-in for the Mobvista ad SDK's native listener holder.
 */
public class NativeListener {

    public interface NativeAdListener {
        void onAdLoadError(String message);

        void onAdFramesLoaded(List<Frame> frames);

        void onAdLoaded(List<Campaign> campaigns, int template);

        void onLoggingImpression(int adSourceType);

        void onAdClick(Campaign campaign);
    }
}
