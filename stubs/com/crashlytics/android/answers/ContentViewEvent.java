// Stand-in for Answers' ContentViewEvent (com.crashlytics.android.answers, Fabric SDK, retired
// and not served): an analytics event naming the content viewed.
package com.crashlytics.android.answers;

/**
 * Keeps only the content name.
 */
public class ContentViewEvent {
    public String contentName;

    public ContentViewEvent putContentName(String contentName) {
        this.contentName = contentName;
        return this;
    }
}
