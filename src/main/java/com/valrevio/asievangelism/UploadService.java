package com.valrevio.asievangelism;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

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
            byte[] data = Files.readAllBytes(new File(intent.getStringExtra("path")).toPath());
            HttpURLConnection conn = (HttpURLConnection) new URL(Values.UPLOAD_URL).openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "video/mp4");
            conn.setFixedLengthStreamingMode(data.length);
            OutputStream out = conn.getOutputStream();
            out.write(data);
            out.close();
            uploaded = conn.getResponseCode() == 200;
            conn.disconnect();
        } catch (IOException e) {
            Log.e("UploadService", String.valueOf(e.getMessage()));
        }
        final int message = uploaded ? R.string.upload_done : R.string.upload_failed;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
