package com.valrevio.asievangelism;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * App-wide values: the server addresses, the folder that files go in, and the downloads that are
 * running now.
 */
public class Values {
    public static final String SETTINGS_URL = "https://app.example/evangelism-app/pages/";
    public static final String UPLOAD_URL = "https://app.example/evangelism-app/upload/";

    private static final List<Items.DownloadItem> downloads = new ArrayList<>();

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    /**
     * Downloads and cached pages go in the app's external files folder, one folder per extension.
     */
    public static File getRootDir(Context context) {
        return context.getExternalFilesDir(null);
    }

    public static synchronized Items.DownloadItem[] getDownloads() {
        return downloads.toArray(new Items.DownloadItem[0]);
    }

    static synchronized void addDownload(Items.DownloadItem item) {
        downloads.add(item);
    }

    static synchronized void removeDownload(Items.DownloadItem item) {
        downloads.remove(item);
    }
}
