/*
 * One method, given the block id the finished sync was for.
 */
package com.valretix.listener;

/**
 * Called when a config sync has been stored.
 */
public interface AdConfigRequestListener {

    void onFinished(String ourBlockId);
}
