// Stand-in for Answers (com.crashlytics.android.answers.Answers, Fabric SDK, retired and not
// served): analytics is not rebuilt; content-view events go to logcat.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static Answers instance;

    public Answers() {
        instance = this;
    }

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    /**
     * Only logs the name; nothing is sent.
     */
    public void logContentView(ContentViewEvent event) {
        Log.i("Answers", "Content view: " + event.contentName);
    }
}
