/*
 * Resolves a host name on whichever thread runs it, then hands the resulting address string to the
 * Unity object NativeReceiver through its GetCdnIP method.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.util.Log;

class CdnIpFetcher implements Runnable {

    final String host;
    final UnityPlayerActivity activity;

    CdnIpFetcher(UnityPlayerActivity activity, String host) {
        this.activity = activity;
        this.host = host;
    }

    @Override
    public void run() {
        // Any failure, in resolving or in sending, is swallowed, so Unity then gets no message.
        try {
            String cdnIP = NetworkUtils.resolveHost(host);
            Log.d("Dreamland", "cdnIP=" + cdnIP);
            activity.sendUnityMessage("NativeReceiver", "GetCdnIP", cdnIP);
        } catch (Exception ignore) { }
    }
}
