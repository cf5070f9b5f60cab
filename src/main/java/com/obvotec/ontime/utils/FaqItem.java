package com.obvotec.ontime.utils;

/**
 * One FAQ link; Gson stores the list of them in the FAQ cache.
 */
public class FaqItem {
    /**
     * Gson writes and reads these fields by name, so renaming one makes the cached list read back
     * without that field.
     */
    private String url;
    private String title;

    public FaqItem(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getTitle() {
        return title;
    }
}
