/*
 * Builds a resource's detail screen and derives the local file from the item's URL; under root R,
 * ".../files/guide.pdf" becomes R/pdf/guide.pdf. The action button reads Open or Download
 * depending on whether that file exists. It is disabled while Values lists a running download with
 * the same ResourceId, and a tap opens the file through FileHelper or starts the download. A
 * finished download re-enables the button and removes the item from Values; on success it also
 * upserts a Downloads row keyed by the unique ResourceId. The folder button adds a FileFolder row
 * for the folder picked in a dialog.
 */
package com.valrevio.asievangelism;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Shows one resource, passed as the serialized DownloadItem in "downloadItem". It downloads the
 * file into the root folder, opens it once saved, and files it in a folder.
 */
public class Details extends Fragment {

    /**
     * Set in onAttach; the database, the root folder and FileHelper are all reached through it.
     */
    private Main activity;
    /**
     * The download callback writes progress into this same object, which is also the entry listed
     * in Values while the download runs.
     */
    private Items.DownloadItem item;
    // the file that the resource is saved as: root/ext/name.ext
    private File file;
    private Button action;

    public static Fragment newInstance(Bundle arguments) {
        Fragment fragment = new Details();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The last URL segment without its extension: ".../files/guide.pdf" gives "guide".
     */
    public static String getName(String url) {
        // lastIndexOf gives -1 when there is no slash, so the whole string is then the segment.
        String segment = url.substring(url.lastIndexOf('/') + 1);
        // Only the last dot counts, so "a.tar.gz" gives the name "a.tar" and, in getExtension, the
        // extension "gz".
        int dot = segment.lastIndexOf('.');
        return dot < 0 ? segment : segment.substring(0, dot);
    }

    /**
     * The extension of the last URL segment: ".../files/guide.pdf" gives "pdf", and no dot gives "".
     */
    public static String getExtension(String url) {
        String segment = url.substring(url.lastIndexOf('/') + 1);
        int dot = segment.lastIndexOf('.');
        return dot < 0 ? "" : segment.substring(dot + 1);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is only logged, so the later steps that go through activity need Main
            // as the host.
            this.activity = (Main) activity;
        } catch (ClassCastException e) {
            Log.e("Details", e.getMessage());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.details_layout, container, false);
        try {
            // A failure here is only logged, and the lines below read item, so "downloadItem" must
            // hold a DownloadItem that deserializes.
            item = (Items.DownloadItem) Items.deserialize(getArguments().getString("downloadItem"));
        } catch (IOException | ClassNotFoundException e) {
            Log.e("Details", e.getMessage());
        }
        MActionBar.back(this, v, item.Title);
        ((TextView) v.findViewById(R.id.details_title)).setText(item.Title);
        ((TextView) v.findViewById(R.id.details_description)).setText(item.Description);
        ((TextView) v.findViewById(R.id.details_info)).setText(getString(R.string.details_info, item.Author, item.Publisher, item.FileSize));
        final ImageView icon = (ImageView) v.findViewById(R.id.details_icon);
        // The thumbnail arrives asynchronously; the final icon reference lets the callback set it
        // whenever the image is ready.
        new ImageHelper(getActivity()).loadImage(item.ThumbnailFileName, new OnFinishListener<Drawable>() {
            @Override
            public void onFinish(Drawable drawable) {
                icon.setImageDrawable(drawable);
            }
        });
        String ext = getExtension(item.URL);
        // For ".../guide.pdf" this is root/pdf/guide.pdf; a URL without an extension gives ext "",
        // so the file is root/guide. in the root folder itself.
        file = new File(Values.getRootDir(activity).getPath() + File.separator + ext, getName(item.URL) + "." + ext);
        action = (Button) v.findViewById(R.id.details_action);
        showAction();
        // a download of this resource that is still running can't be started again
        for (Items.DownloadItem download : Values.getDownloads()) {
            // The match is by ResourceId because Values holds the object from the screen that
            // started the download, not this freshly deserialized copy.
            if (download.ResourceId == item.ResourceId) action.setEnabled(false);
        }
        action.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Existence is checked at tap time, so a file saved since the screen opened is
                // opened rather than fetched again.
                if (file.exists()) {
                    new FileHelper(activity, new Handler()).openFile(file);
                } else {
                    download();
                }
            }
        });
        v.findViewById(R.id.details_folder).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {addToFolder();}
        });
        return v;
    }

    // Open once the file is saved, Download before
    private void showAction() {
        action.setText(file.exists() ? R.string.open : R.string.download);
    }

    /**
     * Saves the file; while it runs the item is listed in the active downloads, and on success
     * the resource is recorded in Downloads.
     */
    void download() {
        // The item is listed in Values before the request starts, so reopening this screen
        // meanwhile also finds the download running.
        action.setEnabled(false);
        Values.addDownload(item);
        new FileHelper(activity, new Handler()).getFileFromUrl(item.URL, file.getParent(), file.getName(), new FileListener() {
            @Override
            public void onStart(long size) {
            }

            @Override
            public void onUpdate(long size) {
                // Progress lands on the object that Values lists, so readers of getDownloads see
                // the latest byte count.
                item.Progress = size;
            }

            @Override
            public void onFinish(File f, Boolean success) {
                // The item is removed and the button re-enabled on both outcomes, so a failed
                // download can be retried.
                Values.removeDownload(item);
                action.setEnabled(true);
                if (success) {
                    // INSERT OR REPLACE on the UNIQUE ResourceId overwrites the earlier row when a
                    // resource is downloaded again, and the values follow the column list one for
                    // one.
                    activity.dataSource.getWritableDatabase().execSQL("INSERT OR REPLACE INTO Downloads (ResourceId, Title, Description, ContentType, FileName, VersionNumber, Platform, Keywords, URL, Publisher, Author, Language, CategoryId, DatePublished, SubCategoryId, ThumbnailFileName, IsLatest, FileSize) " +
                            "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{item.ResourceId, item.Title, item.Description, item.ContentType, item.FileName,
                            item.VersionNumber, item.Platform, item.Keywords, item.URL, item.Publisher, item.Author, item.Language, item.CategoryId, item.DatePublished,
                            item.SubCategoryId, item.ThumbnailFileName, item.IsLatest, item.FileSize});
                    showAction();
                } else {
                    Toast.makeText(activity, R.string.download_failed, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Lists the folders by name; the one picked gets this resource in FileFolder.
     */
    void addToFolder() {
        final SQLiteDatabase db = activity.dataSource.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT FolderId, Name FROM Folders", null);
        // Both arrays are sized from the row count, so a dialog position picks the folder id at
        // the same index; with no folders the dialog lists nothing.
        final int[] ids = new int[cursor.getCount()];
        String[] names = new String[cursor.getCount()];
        while (cursor.moveToNext()) {
            // After the first moveToNext, getPosition is 0, so it serves directly as the array
            // index.
            ids[cursor.getPosition()] = cursor.getInt(0);
            names[cursor.getPosition()] = cursor.getString(1);
        }
        cursor.close();
        new AlertDialog.Builder(activity).setTitle(R.string.add_to_folder).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the position of the tapped name, used to look up the folder id that is
                // paired with this resource's ResourceId.
                db.execSQL("INSERT OR REPLACE INTO FileFolder (FolderId, FileId) VALUES (?, ?)", new Object[]{ids[which], item.ResourceId});
            }
        }).show();
    }
}
