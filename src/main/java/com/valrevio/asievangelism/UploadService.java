/*
 * Runs each upload on the IntentService worker thread, one intent at a time in arrival order.
 * startUpload queues the path, and onHandleIntent POSTs the file's bytes as video/mp4. Only a 200
 * reply counts as success. Any IOException, such as an unreadable file or a dropped connection,
 * ends in the failure toast, which is posted to the main looper because the worker thread cannot
 * show it.
 */
package com.valrevio.asievangelism;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Uploads a recorded video to the app's server, one file per start, and tells the user the
 * outcome.
 */
public class UploadService extends IntentService {

    public UploadService() {
        super("UploadService");
    }

    public static void startUpload(Context context, String path) {
        context.startService(new Intent(context, UploadService.class).putExtra("path", path));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        boolean uploaded = false;
        try {
            File file = new File(intent.getStringExtra("path"));
            HttpURLConnection conn = (HttpURLConnection) new URL(Values.UPLOAD_URL).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "video/mp4");
            // Announcing the length up front lets HttpURLConnection stream the body instead of
            // buffering all of it to count its size.
            conn.setFixedLengthStreamingMode((int) file.length());
            // streamed, so that a long video is never held in memory whole
            InputStream in = new FileInputStream(file);
            OutputStream out = conn.getOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of file, and each pass writes only the n bytes actually read.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            in.close();
            out.close();
            // getResponseCode waits for the server's reply; any other status, 201 or 204 included,
            // reports failure.
            uploaded = conn.getResponseCode() == 200;
            conn.disconnect();
        } catch (IOException e) {
            Log.e("UploadService", String.valueOf(e.getMessage()));
        }
        // The message is fixed here because the runnable runs later on the main thread.
        final int message = uploaded ? R.string.upload_done : R.string.upload_failed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
