// Stand-in for Answers (the analytics service can't be had here).
package com.crashlytics.android.answers;

public class ShareEvent extends AnswersEvent {

    public ShareEvent() {
        super("Share");
    }

    public ShareEvent putMethod(String method) {
        attributes.put("method", method);
        return this;
    }

    public ShareEvent putContentType(String contentType) {
        attributes.put("contentType", contentType);
        return this;
    }
}
