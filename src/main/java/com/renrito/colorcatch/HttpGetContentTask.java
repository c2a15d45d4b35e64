/*
 * Downloads one URL with HTTP GET on a background thread and returns the body as a string. While
 * it reads, it publishes a percentage. AsyncTask passes each progress value to onProgressUpdate
 * and the return value of doInBackground to onPostExecute, and each of these forwards to listener
 * only when listener is not null.
 */
package com.renrito.colorcatch;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.Diagnostics;

/**
 * HTTP GET of one URL off the UI thread. The body text, or "Error:" and the cause, goes to the
 * listener's onResult on the UI thread; download progress (percent) goes to onProgress.
 */
public class HttpGetContentTask extends AsyncTask<String, Integer, String> {
    private static final String TAG = "HttpGetContentTask";

    public interface ResultListener {
        void onProgress(int progress);

        void onResult(String result);
    }

    public ResultListener listener;

    /** context is not used: the results go to the listener. */
    public HttpGetContentTask(Context context, ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public String doInBackground(String... urls) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            // Any code other than 200 returns, for example, "Error:HTTP 404" without reading the
            // body.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                return "Error:HTTP " + code;
            }
            // This is -1 when the server sends no length, and then no progress is published.
            int length = connection.getContentLength();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            // A cancelled task stops after the current chunk; AsyncTask then calls onCancelled
            // instead of onPostExecute, so the listener gets no result.
            while ((read = in.read(buffer)) != -1 && !isCancelled()) {
                out.write(buffer, 0, read);
                if (length > 0) {
                    // Percent of the expected length, e.g. 4096 of 16384 bytes gives 25; the 100L
                    // makes the product long, so large bodies do not overflow int.
                    publishProgress((int) (out.size() * 100L / length));
                }
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        } catch (Exception e) {
            Diagnostics.log(Log.ERROR, TAG, "GET failed: " + e);
            // The result carries only the exception's class name, e.g.
            // "Error:SocketTimeoutException" after the 30-second read timeout.
            return "Error:" + e.getClass().getSimpleName();
        } finally {
            // Runs on every path, including the early return for a non-200 code and the error
            // return.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onProgress(values[0]);
        }
    }

    @Override
    public void onPostExecute(String result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }
}
