package com.valrevio.asievangelism;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class ShareTest extends AppTest {

    /** The media store's part: a video Uri whose DATA column is the recorded file. */
    public static class VideoStore extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Video.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "video/mp4";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void shareThisAppCopiesAndSendsTheText() {
        click("Share app");
        click("Share this app");
        String text = main.getString(R.string.share_text);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Text copied to the clipboard", ShadowToast.getTextOfLatestToast());
        Intent send = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRecordedVideoIsUploadedAndACancelledOneIsNot() throws Exception {
        File video = new File(main.getCacheDir(), "clip.mp4");
        byte[] bytes = new byte[5000];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (i * 31);
        Files.write(video.toPath(), bytes);
        VideoStore.path = video.getPath();
        Robolectric.setupContentProvider(VideoStore.class, "media");

        click("Share app");
        click("Share a video");
        ShadowActivity.IntentForResult capture = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        assertEquals(60, capture.intent.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0));
        assertEquals(124, capture.requestCode);

        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedService());

        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/7")));
        Intent upload = shadowOf(main).getNextStartedService();
        assertEquals(video.getPath(), upload.getStringExtra("path"));
        int before = uploads().length;
        // the system runs the service
        Robolectric.buildService(UploadService.class, upload).create().get().onHandleIntent(upload);
        idle();
        assertEquals("Video uploaded", ShadowToast.getTextOfLatestToast());
        File[] after = uploads();
        assertEquals(before + 1, after.length);
        Arrays.sort(after, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        assertArrayEquals(bytes, Files.readAllBytes(after[after.length - 1].toPath()));
    }

    @Test
    public void anUnreadableVideoIsReportedAsFailed() {
        Intent upload = new Intent(main, UploadService.class).putExtra("path", "/no/such/clip.mp4");
        Robolectric.buildService(UploadService.class, upload).create().get().onHandleIntent(upload);
        idle();
        assertEquals("Video upload failed", ShadowToast.getTextOfLatestToast());
    }

    private static File[] uploads() {
        File[] files = Backend.UPLOADS.toFile().listFiles();
        return files == null ? new File[0] : files;
    }
}
