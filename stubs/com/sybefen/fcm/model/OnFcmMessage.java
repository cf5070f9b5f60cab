// Stand-in for the maker's push-message library (the FCM service can't be had here).
package com.sybefen.fcm.model;

public interface OnFcmMessage {

    void onMessageReceive(String collapseKey);

    void onNotificationShown(String collapseKey);
}
