/*
 * Downloads one URL to a file on an AsyncTask worker with OkHttp, streams it in 8 KB chunks and
 * reports whole-percent progress. It then hands either the file or the caught exception to the
 * shared listener on the UI thread. The downloading flag and the task field are cleared when a
 * task finishes. The listener must be set before a task runs, because every callback dereferences
 * it.
 */
package com.jaldanex.game123.utils;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The app's downloader: one download at a time, progress in percent to the listener.
 */
public class Downloader {
    private static final String TAG = "Downloader";
    public static Downloader _instance;
    public OnDownloadListener listener;
    public boolean downloading;
    public DownloadTask task;

    public interface OnDownloadListener {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception ex);
    }

    /**
     * Takes three params in order: the source URL, the target directory and the file name. The
     * result is either the written File or the Exception that stopped it, and onPostExecute tells
     * the two apart by type.
     */
    public class DownloadTask extends AsyncTask<String, Integer, Object> {
        @Override
        protected Object doInBackground(String... params) {
            Request request = new Request.Builder().url(params[0]).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx status becomes an exception, so it takes the same failure path as
                    // a network error.
                    throw new IOException("HTTP " + response.code());
                }
                File file = new File(params[1], params[2]);
                file.getParentFile().mkdirs();
                long total = response.body().contentLength();
                InputStream is = response.body().byteStream();
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long sum = 0;
                    int progress = 0;
                    int len;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        sum += len;
                        // Progress is published only when the whole percent rises. For a total of
                        // 1,000,000 bytes, 8192 bytes read gives 819200/1000000 = 0, so nothing is
                        // sent; 16384 bytes gives 1, so 1 is sent. A total of -1 (unknown length)
                        // or 0 sends no progress at all.
                        if (total > 0 && sum * 100 / total > progress) {
                            progress = (int) (sum * 100 / total);
                            publishProgress(progress);
                        }
                    }
                }
                return file;
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + params[0], e);
                // The exception is returned instead of thrown, so onPostExecute can report it to
                // the listener on the UI thread.
                return e;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            listener.onDownloading(values[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            // The state is reset before the listener runs, so a listener that starts another
            // download sees the downloader as idle.
            downloading = false;
            task = null;
            if (result instanceof File) {
                listener.onDownloadSuccess((File) result);
            } else {
                listener.onDownloadFailed((Exception) result);
            }
        }
    }
}
