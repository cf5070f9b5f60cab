package com.obvotec.ontime;

/**
 * An interface that will be used when a fragment makes data refresh after the activity already
 * finished creating.
 */
public interface OnDataRefreshedListener {

    /**
     * Implement this method to be called back when you need to refresh
     */
    void onDataRefreshed();

    /**
     * Implement this method to start data refreshing after fragments created
     */
    void startRefreshing();
}
