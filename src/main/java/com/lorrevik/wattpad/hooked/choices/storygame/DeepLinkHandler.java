/*
 * Receives Facebook's deferred app link result and stores the last path segment of its target URI
 * in the activity's deepLink field.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.net.Uri;

import com.facebook.applinks.AppLinkData;

class DeepLinkHandler implements AppLinkData.CompletionHandler {

    final UnityPlayerActivity activity;

    DeepLinkHandler(UnityPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        // A null result leaves deepLink as it was.
        if(appLinkData != null)
        {
            Uri targetUri = appLinkData.getTargetUri();
            activity.deepLink = targetUri.getLastPathSegment();
        }
    }
}
