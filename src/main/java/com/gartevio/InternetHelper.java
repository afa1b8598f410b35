/*
 * Checks whether the network answers, without blocking the main thread. Run the task with a
 * Context: doInBackground requests the ping URL with three-second timeouts, and onPostExecute
 * hands the result to the listener on the main thread.
 */
package com.gartevio;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetHelper {

    // Answers true when the server at R.string.ping_url gives any HTTP response
    public static class PingGoogleTask extends AsyncTask<Context, Void, Boolean> {

        public interface OnTaskCompleted {
            void onTaskCompleted(Boolean isConnected);
        }

        private OnTaskCompleted listener;

        public PingGoogleTask(OnTaskCompleted listener) {
            this.listener = listener;
        }

        @Override
        protected Boolean doInBackground(Context... c) {
            try {
                // Only the first Context is read; executing the task with none throws.
                URL url = new URL(c[0].getResources().getString(R.string.ping_url));
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                try {
                    // -1 means the reply was not valid HTTP; IOException, including a timeout,
                    // gives false.
                    return connection.getResponseCode() != -1;
                } finally {
                    connection.disconnect();
                }
            } catch (IOException e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isConnected) {
            listener.onTaskCompleted(isConnected);
        }
    }
}
