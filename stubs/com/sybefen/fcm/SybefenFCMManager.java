// Stand-in for the maker's push-message library (the FCM service can't be had here): it keeps the
// listener; no message arrives.
package com.sybefen.fcm;

import android.content.Context;

import com.sybefen.fcm.model.OnFcmMessage;

public class SybefenFCMManager {

    private static SybefenFCMManager instance;
    private OnFcmMessage listener;

    public static SybefenFCMManager getInstance(Context context) {
        if (instance == null) instance = new SybefenFCMManager();
        return instance;
    }

    public void init() {
        init(null);
    }

    public void init(OnFcmMessage listener) {
        this.listener = listener;
    }
}
