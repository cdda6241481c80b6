package d.f.a;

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
public class a {
    private static final String TAG = "Downloader";
    public static a d_4;
    public c_2 a_4;
    public boolean b;
    public b_2 c;

    public interface c_2 {
        void onDownloadSuccess(File file);

        void onDownloading(int progress);

        void onDownloadFailed(Exception ex);
    }

    public class b_2 extends AsyncTask<String, Integer, Object> {
        public b_2(Object unused) {
        }

        @Override
        protected Object doInBackground(String... params) {
            Request request = new Request.Builder().url(params[0]).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                if (!response.isSuccessful()) {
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
                        if (total > 0 && sum * 100 / total > progress) {
                            progress = (int) (sum * 100 / total);
                            publishProgress(progress);
                        }
                    }
                }
                return file;
            } catch (Exception e) {
                Log.e(TAG, "download failed: " + params[0], e);
                return e;
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            a_4.onDownloading(values[0]);
        }

        @Override
        protected void onPostExecute(Object result) {
            b = false;
            c = null;
            if (result instanceof File) {
                a_4.onDownloadSuccess((File) result);
            } else {
                a_4.onDownloadFailed((Exception) result);
            }
        }
    }
}
