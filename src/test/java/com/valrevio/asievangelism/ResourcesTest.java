/*
 * Drives the resource screens, downloads and file helpers end to end against the backend that
 * AppTest starts once per class. A user path runs from Home through category, subcategory and
 * resource lists to Details, whose action button downloads a file into the external files folder,
 * records it in the Downloads table and later opens it by MIME type. Running downloads live in
 * Values' static list, which outlasts each test's activity, so it is emptied after every test.
 */
package com.valrevio.asievangelism;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

public class ResourcesTest extends AppTest {

    /**
     * The list is static, so a download added by hand or left running would otherwise show up as a
     * Downloading row in the next test.
     */
    @After
    public void noDownloadsLeft() {
        for (Items.DownloadItem d : Values.getDownloads()) Values.removeDownload(d);
    }

    @Test
    public void browseCategoriesSubcategoriesAndResources() {
        click("Resources");
        waitForRows(Arrays.asList("Media", "Tracts", "Pictures"));
        click("Media");
        // only the Android subcategories
        waitForRows(Arrays.asList("Audio", "Study packs"));
        click("Audio");
        waitForRows(Collections.singletonList("Hope Sermon"));
        // Thumbnails arrive after the row is bound, so the icon is polled rather than read once.
        ImageView icon = (ImageView) row("Hope Sermon").findViewById(R.id.item_icon);
        waitFor("thumbnail", () -> icon.getDrawable() != null);
        click("Hope Sermon");
        assertTrue(screen() instanceof Details);
        assertEquals("Hope Sermon", title());
        // Three backs leave Details, the Audio list and the Media subcategories, ending on the
        // category list.
        back();
        back();
        back();
        // a category without subcategories lists its resources at once
        click("Tracts");
        waitForRows(Arrays.asList("Four Steps to Peace", "A Changed Life"));
    }

    @Test
    public void leavingTheAppBeforeAListLoadsIsSafe() {
        // Tapped directly instead of through click(), whose 500 ms idle would let the list start;
        // 10 ms runs the transaction but stays short of that start.
        row("Resources").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        controller.pause().stop().destroy();
        // the list's start, due 400 ms after its view was made, passes over the gone fragment
        idle();
    }

    @Test
    public void searchWithTheServerDownEndsWithAnEmptyList() throws Exception {
        // The backend is started only once per class, so it is restarted in finally even when the
        // wait fails, or later tests would lose it.
        Backend.stop();
        try {
            search("hope");
            // The progress bar going invisible marks that the search answered, with results or
            // with an error.
            waitFor("search answer", () -> main.pb.getVisibility() == View.INVISIBLE);
        } finally {
            Backend.start();
        }
        assertEquals(Collections.emptyList(), rows());
    }

    @Test
    public void searchListsMatchingResources() {
        // Upper case still matches Hope Sermon, so the search ignores case.
        search("HOPE");
        waitForRows(Collections.singletonList("Hope Sermon"));
        // search() uses Home's own views, so Home must be on screen again first.
        back();
        search("nothing matches this");
        idle();
        waitFor("search answer", () -> main.pb.getVisibility() == View.INVISIBLE);
        assertEquals(Collections.emptyList(), rows());
    }

    @Test
    public void downloadSavesRecordsAndOpensTheFile() {
        click("Resources");
        click("Pictures");
        click("Sunrise Verse");
        Button action = (Button) screen().getView().findViewById(R.id.details_action);
        assertEquals("Download", action.getText().toString());
        // Once done, the running list is empty again, the file sits in the folder named for its
        // extension, and its row keeps CategoryId 3 with SubCategoryId 0, as Pictures lists its
        // resources without subcategories.
        download();
        assertEquals(0, Values.getDownloads().length);
        assertTrue(new File(Values.getRootDir(main), "jpg/sunrise.jpg").exists());
        assertEquals(1, count("SELECT * FROM Downloads WHERE ResourceId = 104 AND CategoryId = 3 AND SubCategoryId = 0 AND Title = 'Sunrise Verse'"));
        action.performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
    }

    @Test
    public void failedDownloadLeavesTheActiveListAndSaysSo() throws Exception {
        // Details is opened straight from a serialized item, built with only an id, title and URL,
        // under the downloadItem argument.
        Items.DownloadItem item = item(900, "Missing", "https://app.example/files/missing.pdf");
        Bundle b = new Bundle();
        b.putString("downloadItem", Items.serialize(item));
        main.changeFragment(Details.newInstance(b), Animations.SLIDE_LEFT);
        idle();
        screen().getView().findViewById(R.id.details_action).performClick();
        // The download is listed as running as soon as it starts, before the server answers.
        assertEquals(1, Values.getDownloads().length);
        waitFor("failure", () -> Values.getDownloads().length == 0);
        assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
        assertEquals(0, count("SELECT * FROM Downloads"));

        // one that breaks off leaves no part of the file, so Details offers Download again
        item.URL = breakingServer() + "/files/broken.pdf";
        b.putString("downloadItem", Items.serialize(item));
        main.changeFragment(Details.newInstance(b), Animations.SLIDE_LEFT);
        idle();
        screen().getView().findViewById(R.id.details_action).performClick();
        waitFor("failure", () -> Values.getDownloads().length == 0);
        assertFalse(new File(Values.getRootDir(main), "pdf/broken.pdf").exists());
    }

    @Test
    public void aThumbnailWhoseDownloadBreaksOffIsNotCached() throws Exception {
        Drawable[] image = new Drawable[1];
        boolean[] done = new boolean[1];
        // The callback fires even when the transfer breaks off, and no pdf.png is left in the
        // Images folder.
        new ImageHelper(main).loadImage(breakingServer() + "/thumbs/pdf.png", d -> done[0] = true);
        waitFor("download", () -> done[0]);
        assertFalse(new File(main.getExternalFilesDir("Images"), "pdf.png").exists());
        // Loading the same file name from a working host must still yield an image, so the broken
        // attempt left nothing in its way.
        new ImageHelper(main).loadImage("https://images.example/thumbs/pdf.png", d -> image[0] = d);
        waitFor("image", () -> image[0] != null);
    }

    @Test
    public void runningDownloadsAreListedUnderDownloading() {
        // A running download is put in Values' list by hand; Resources then leads with a
        // Downloading row whose bracketed number is the list's length.
        Values.addDownload(item(102, "Hope Sermon", "https://app.example/files/hope-sermon.mp3"));
        click("Resources");
        waitForRows(Arrays.asList("Downloading(1)", "Media", "Tracts", "Pictures"));
        click("Downloading(1)");
        waitForRows(Collections.singletonList("Hope Sermon"));
        // Tapping it lists the running items under the Active downloads title.
        assertEquals("Active downloads", title());
    }

    @Test
    public void myDownloadsListsDownloadedResourcesAndOpensThemOffline() {
        click("Resources");
        click("Media");
        click("Audio");
        click("Hope Sermon");
        download();
        // My Downloads groups stored resources by category and then subcategory, each tap going
        // one level down.
        home();
        click("Downloads");
        waitForRows(Collections.singletonList("Media"));
        click("Media");
        waitForRows(Collections.singletonList("Audio"));
        click("Audio");
        waitForRows(Collections.singletonList("Hope Sermon"));
        offline();
        click("Hope Sermon");
        screen().getView().findViewById(R.id.details_action).performClick();
        assertEquals("audio/*", shadowOf(main).getNextStartedActivity().getType());
    }

    @Test
    public void resourcesAddedToAFolderAreListedInIt() {
        // The folder is made first so the chooser on Details offers Keep as item 0.
        newFolder("Keep");
        click("Resources");
        click("Tracts");
        click("Four Steps to Peace");
        download();
        screen().getView().findViewById(R.id.details_folder).performClick();
        idle();
        android.support.v7.app.AlertDialog folders = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Keep", folders.getListView().getAdapter().getItem(0));
        // Choosing the folder files the downloaded resource in it; Home then shows Keep as a row
        // whose list holds that resource and leads to its Details.
        folders.getListView().performItemClick(null, 0, 0);
        idle();
        home();
        click("Keep");
        waitForRows(Collections.singletonList("Four Steps to Peace"));
        click("Four Steps to Peace");
        assertEquals("Four Steps to Peace", title());
    }

    @Test
    public void openFileUsesTheMimeTypeOfTheExtensionAndExtractsZips() throws Exception {
        File dir = new File(Values.getRootDir(main), "files");
        dir.mkdirs();
        // The Handler is made on the test thread, which is the main looper here, so the helper's
        // posted results run when the looper idles.
        FileHelper helper = new FileHelper(main, new android.os.Handler());
        // Each name is paired with the type openFile must set; a.PDF shows the extension is
        // matched regardless of case.
        String[][] types = {{"a.PDF", "application/pdf"}, {"b.mp3", "audio/*"}, {"c.jpg", "image/*"}, {"d.html", "text/html"}, {"e.txt", "text/plain"}};
        for (String[] t : types) {
            File f = new File(dir, t[0]);
            f.createNewFile();
            helper.openFile(f);
            assertEquals(t[0], t[1], shadowOf(main).getNextStartedActivity().getType());
        }
        File zip = new File(dir, "john-study.zip");
        java.nio.file.Files.copy(new File("stubs/server/data/files/john-study.zip").toPath(), zip.toPath());
        // Opening a zip extracts its entries into the same folder in the background, so the test
        // waits for one to appear and checks another is not empty.
        helper.openFile(zip);
        waitFor("extraction", () -> new File(dir, "lesson2.txt").exists());
        assertFalse(new File(dir, "lesson1.txt").length() == 0);

        // an archive that lists no folders for its files
        File nested = new File(dir, "nested.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(nested))) {
            out.putNextEntry(new ZipEntry("lessons/one.txt"));
            out.write(1);
        }
        helper.openFile(nested);
        waitFor("nested extraction", () -> new File(dir, "lessons/one.txt").exists());
        // a broken archive is reported
        byte[] whole = Files.readAllBytes(zip.toPath());
        File broken = new File(dir, "broken.zip");
        // The first half of a valid archive cuts it off mid-stream, and the failure is reported by
        // toast.
        Files.write(broken.toPath(), Arrays.copyOf(whole, whole.length / 2));
        helper.openFile(broken);
        waitFor("failure", () -> "Sorry, couldn't extract the file".equals(ShadowToast.getTextOfLatestToast()));
        // no app plays the type
        shadowOf(main.getApplication()).checkActivities(true);
        helper.openFile(new File(dir, "b.mp3"));
        assertEquals("Sorry, couldn't find an audio player", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileSizesStorageFoldersAndReadingLeaveNoFileOpen() throws Exception {
        File dir = new File(Values.getRootDir(main), "sizes");
        new File(dir, "sub").mkdirs();
        Files.write(new File(dir, "sub/three.bin").toPath(), new byte[3 * 1024]);
        File one = new File(dir, "one.txt");
        Files.write(one.toPath(), new byte[1500]);
        FileHelper helper = new FileHelper(main);
        // getSizeOfFile gives bytes, while fileSize below gives whole kilobytes.
        assertEquals(1500, helper.getSizeOfFile(one));
        // in KB: 1 for the file and 3 for the subfolder's
        assertEquals(4, FileHelper.fileSize(dir));
        // here the external storage has no ancestor named storage
        Environment.getExternalStorageDirectory().mkdirs();
        assertNotNull(FileHelper.getStorageDirNames());
        assertNotNull(FileHelper.getStorageDirFiles());
        // /proc/self/fd lists this process's open descriptors; twenty reads may add fewer than
        // ten, so readFile has to close what it opens.
        int open = new File("/proc/self/fd").list().length;
        for (int i = 0; i < 20; i++) helper.readFile(one);
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void zipEntriesOutsideTheFolderAreNotExtracted() throws Exception {
        File dir = new File(Values.getRootDir(main), "zip");
        dir.mkdirs();
        // The entry's ../ would place it in the root folder, one level above the archive's folder.
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(new File(dir, "evil.zip")))) {
            zip.putNextEntry(new java.util.zip.ZipEntry("../escaped.txt"));
            zip.write(1);
        }
        Boolean[] result = new Boolean[1];
        new FileHelper(main, new android.os.Handler()).unzipFile(dir.getPath(), "evil.zip", new FileListener() {
            public void onStart(long size) {
            }

            public void onUpdate(long size) {
            }

            public void onFinish(File f, Boolean success) {
                result[0] = success;
            }
        });
        waitFor("extraction", () -> result[0] != null);
        // Extraction reports failure and the escaping file is not written.
        assertFalse(result[0]);
        assertFalse(new File(Values.getRootDir(main), "escaped.txt").exists());
    }

    @Test
    public void searchOfflineShowsTheNetworkDialog() {
        // Offline, the search stops at the no-network dialog and the list stays empty.
        offline();
        search("hope");
        assertEquals(main.getString(R.string.no_network), shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals(Collections.emptyList(), rows());
    }

    private void search(String term) {
        View home = screen().getView();
        // The right bar button on Home reveals the search box; the editor action acts as pressing
        // the keyboard's search key.
        home.findViewById(R.id.ab_right).performClick();
        EditText box = (EditText) home.findViewById(R.id.search_box);
        box.setText(term);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    private void home() {
        while (!(screen() instanceof Home)) back();
    }

    /**
     * Only the id, title and URL are set; the other fields keep their defaults.
     */
    static Items.DownloadItem item(int id, String title, String url) {
        Items.DownloadItem item = new Items.DownloadItem();
        item.ResourceId = id;
        item.Title = title;
        item.URL = url;
        return item;
    }
}
