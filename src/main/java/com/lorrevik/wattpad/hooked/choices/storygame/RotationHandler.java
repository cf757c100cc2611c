/*
 * Turns the activity's imageView by 3 degrees for each message whose what is 1, so 120 such
 * messages make a full turn; other messages are ignored.
 */
package com.lorrevik.wattpad.hooked.choices.storygame;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

class RotationHandler extends Handler {

    final UnityPlayerActivity activity;

    RotationHandler(UnityPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 1) {
            ImageView imageView = activity.imageView;
            imageView.setRotation(imageView.getRotation() + 3);
        }
    }
}
