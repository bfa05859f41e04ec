/*
 * Receives either a fetched text on success or the exception that stopped the fetch.
 */
package com.tencent.gamelibrary;

/**
 * RemoteFetcher's result, called on its worker thread.
 */
public interface Callback {
    void onSuccess(String result);

    void onError(Exception e);
}
