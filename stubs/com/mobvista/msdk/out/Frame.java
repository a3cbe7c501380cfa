package com.mobvista.msdk.out;

/**
 * Stand-in for the Mobvista ad SDK's ad frame (never produced here).
 */
public class Frame {
}
