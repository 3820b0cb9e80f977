/*
 * Fetches an image by URL as a Drawable and caches the bytes in the app's external Images files
 * directory, under the URL's last path segment. A cached file is decoded and handed to the
 * listener at once. Otherwise a background task downloads it to that file, decodes it, and reports
 * the result on the main thread, null on failure.
 */
package com.valrevio.asievangelism;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageHelper {
    private final Context context;

    public ImageHelper(Context context) {
        this.context = context;
    }

    public void loadImage(final String url, final OnFinishListener<Drawable> listener) {
        if (url != null) {
            String[] data = url.split("/");
            // split drops trailing empty strings, so a URL made only of slashes gives zero parts
            // and returns without calling the listener, as a null URL does.
            if (data.length != 0) {
                // The last segment names the cache file: img/logo.png gives logo.png, so URLs that
                // share it share one file.
                final String name = data[data.length - 1];
                final File file = new File(context.getExternalFilesDir("Images") + File.separator + name);
                if (file.exists()) {
                    // A cache hit is decoded and reported at once, on the calling thread.
                    listener.onFinish(Drawable.createFromPath(file.getPath()));
                } else {
                    class background extends AsyncTask<Void, Void, Drawable> {
                        @Override
                        protected Drawable doInBackground(Void... param) {
                            Drawable res = null;
                            try {
                                URL imageUrl = new URL(url);
                                HttpURLConnection urlConnection = (HttpURLConnection) imageUrl.openConnection();
                                OutputStream out = null;
                                try {
                                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                                    out = new FileOutputStream(file);
                                    // Copies in chunks of up to 1024 bytes until read returns -1
                                    // at the end of the stream.
                                    byte[] bytes = new byte[1024];
                                    int count;
                                    while ((count = in.read(bytes)) != -1) {
                                        out.write(bytes, 0, count);
                                    }
                                    in.close();
                                    out.close();
                                    res = Drawable.createFromPath(file.getPath());
                                } catch (IOException ex) {
                                    // A partly written file would be taken for the cached image by
                                    // later calls. The connection's stream is closed by disconnect.
                                    if (out != null) {
                                        out.close();
                                        file.delete();
                                    }
                                    // Rethrown so the outer catch logs it and res stays null.
                                    throw ex;
                                } finally {
                                    urlConnection.disconnect();
                                }
                            } catch (IOException ex) {
                                Log.e("ImageHelper", ex.getMessage());
                            }
                            return res;
                        }

                        /**
                         * Runs on the main thread, passing null after any failure.
                         */
                        public void onPostExecute(Drawable result) {
                            super.onPostExecute(result);
                            listener.onFinish(result);
                        }
                    }
                    // The thread pool lets several downloads run at once instead of one after
                    // another.
                    new background().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
    }
}
