/*
 * Wraps file work for an Android app: opening a file in an outside viewer picked by its extension,
 * copying from assets or storage, downloading from a URL, extracting zip archives, reading and
 * writing text, hashing, and measuring storage. Each long-running task is a local AsyncTask run on
 * the shared thread pool. It gets its arguments through executeOnExecutor and reads them back from
 * params in the same order. Progress goes to a FileListener: onStart is posted through the stored
 * Handler, onUpdate is called on the worker thread after each read of up to 1024 bytes, and
 * onFinish gets a File or null. The static members work from the external storage root and mostly
 * report sizes in KB.
 */
package com.valrevio.asievangelism;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class FileHelper {

    /**
     * Used to open assets, start viewer activities and show toasts, so openFile and its zip branch
     * need a context that can do both.
     */
    private final Context context;
    /**
     * Stays null when the one-argument constructor is used. Only the four-argument getFileFromUrl
     * checks it before posting onStart. The other background tasks post through it directly, so
     * they need the two-argument constructor.
     */
    private Handler handler;

    public FileHelper(Context c) {
        context = c;
    }

    public FileHelper(Context c, Handler handler) {
        context = c;
        this.handler = handler;
    }

    /**
     * Builds the path under the external storage root, so "Docs/2" becomes <root>/Docs/2, with any
     * missing parents created. File.mkdirs returns false when the folder already exists as well as
     * when it fails.
     */
    public boolean makeDir(String dir) {
        return new File(Environment.getExternalStorageDirectory().getPath() + File.separator + dir).mkdirs();
    }

    public boolean findFile(String FileUrl) {
        return new File(FileUrl).exists();
    }

    public boolean findFile(File f) {
        return f.exists();
    }

    /**
     * Takes the text after the last dot of the absolute path as the extension and hands the file
     * to any activity that handles ACTION_VIEW for the matching MIME type. A null or missing file
     * does nothing. Zip archives are not opened but extracted next to themselves through
     * unzipFile. Unknown extensions fall through to text/plain.
     */
    public void openFile(final File f) {

        if (f != null) {
            if (f.exists()) {

                // Splitting the whole absolute path means a dot in a folder name also counts. For
                // /sdcard/a.b/notes the last part is "b/notes", which matches no case, so the file
                // opens as text/plain. A path with no dot at all behaves the same way.
                String path_parts[] = f.getAbsolutePath().split("\\.");


                Log.i("FileHelper", f.getAbsolutePath() + " Absolute path.");
                Log.i("FileHelper", f.getPath() + " File Path");
                String file_ext = path_parts[path_parts.length - 1];
                Log.i("FileHelper", file_ext + "File Extension");
                if (file_ext.equalsIgnoreCase("pdf")) {

                    Intent pdfIntent = new Intent();
                    pdfIntent.setAction(Intent.ACTION_VIEW);

                    pdfIntent.setDataAndType(Uri.fromFile(f), "application/pdf");
                    try {
                        // startActivity throws ActivityNotFoundException when no installed app
                        // accepts the intent. Each branch turns that into a toast so the call
                        // returns normally.
                        context.startActivity(pdfIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Sorry, couldn't find a pdf viewer", Toast.LENGTH_SHORT).show();
                    }

                } else if (file_ext.equalsIgnoreCase("ppt")) {

                    Intent pptIntent = new Intent();
                    pptIntent.setAction(Intent.ACTION_VIEW);

                    pptIntent.setDataAndType(Uri.fromFile(f), "application/vnd.ms-powerpoint");
                    try {
                        context.startActivity(pptIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Sorry, couldn't find a pdf viewer", Toast.LENGTH_SHORT).show();
                    }

                } else if (file_ext.equalsIgnoreCase("mp3") || file_ext.equalsIgnoreCase("m4a")) {

                    Intent mp3Intent = new Intent();
                    mp3Intent.setAction(Intent.ACTION_VIEW);

                    mp3Intent.setDataAndType(Uri.fromFile(f), "audio/*");
                    try {
                        context.startActivity(mp3Intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Sorry, couldn't find an audio player", Toast.LENGTH_SHORT).show();
                    }

                } else if (file_ext.equalsIgnoreCase("jpeg") || file_ext.equalsIgnoreCase("jpg")
                        || file_ext.equalsIgnoreCase("png") || file_ext.equalsIgnoreCase("gif") || file_ext.equalsIgnoreCase("tiff")) {

                    Intent picIntent = new Intent();
                    picIntent.setAction(Intent.ACTION_VIEW);

                    picIntent.setDataAndType(Uri.fromFile(f), "image/*");
                    try {
                        context.startActivity(picIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Sorry, couldn't find an image viewer", Toast.LENGTH_SHORT).show();
                    }
                } else if (file_ext.equalsIgnoreCase("m4v") || file_ext.equalsIgnoreCase("3gp")
                        || file_ext.equalsIgnoreCase("wmv") || file_ext.equalsIgnoreCase("mp4")
                        || file_ext.equalsIgnoreCase("ogg") || file_ext.equalsIgnoreCase("wav")) {

                    Intent movieIntent = new Intent();
                    movieIntent.setAction(Intent.ACTION_VIEW);

                    movieIntent.setDataAndType(Uri.fromFile(f), "video/*");
                    try {
                        context.startActivity(movieIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Sorry, couldn't find a video player", Toast.LENGTH_SHORT).show();
                    }
                } else if (file_ext.equalsIgnoreCase("zip")) {

                    // Extract into the directory that holds the archive
                    unzipFile(f.getParent(), f.getName(), new FileListener() {
                        @Override
                        public void onStart(long size) {
                        }

                        @Override
                        public void onUpdate(long size) {

                        }

                        @Override
                        public void onFinish(File file, Boolean success) {
                            // A failed extraction gives no file
                            if (success) {
                                Toast.makeText(context, "File extracted to " + file.getPath(), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(context, "Sorry, couldn't extract the file", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else if (file_ext.equalsIgnoreCase("html")) {
                    Intent htmIntent = new Intent();
                    htmIntent.setAction(Intent.ACTION_VIEW);

                    htmIntent.setDataAndType(Uri.fromFile(f), "text/html");
                    try {
                        context.startActivity(htmIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Sorry, couldn't find a HTML viewer", Toast.LENGTH_SHORT).show();
                    }

                } else {

                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);

                    intent.setDataAndType(Uri.fromFile(f), "text/plain");
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Sorry, couldn't find anything to open ",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Copies an asset to outputFilePath/outputFileName, creating that folder first, or to the
     * storage root when outputFilePath is null. Unlike the other tasks, it calls onFinish directly
     * from the worker thread instead of from onPostExecute. A listener that touches views has to
     * move to the main thread itself.
     */
    public void copyFileFromAssets(final String assetsFileUrl, final String outputFilePath, final String outputFileName, final FileListener listener) {
        class Background extends AsyncTask<Object, File, Void> {
            @Override
            protected Void doInBackground(Object... params) {

                // params holds the asset name, the folder and the file name, in the order passed
                // to executeOnExecutor. These locals shadow the method's own parameters.
                String assetsFileUrl = (String) params[0];
                String outputFilePath = (String) params[1];
                String outputFileName = (String) params[2];

                InputStream input = null;
                OutputStream output = null;
                try {
                    input = context.getAssets().open(assetsFileUrl);
                    // available() counts the bytes readable without blocking, and that count is
                    // used as the asset's size. Integer division truncates, so a 1500-byte asset
                    // reports 1 KB.
                    final long size = input.available() / 1024;
                    // onStart is queued on the handler's thread while the copy goes on here. It
                    // can therefore arrive after the first onUpdate calls made on the worker
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(size);
                        }
                    });

                    String path;
                    File outputFile;
                    if (outputFilePath != null) {
                        File dir = new File(outputFilePath);
                        dir.mkdirs();
                        path = dir.getPath();
                    } else {
                        path = Environment.getExternalStorageDirectory().getPath();
                    }
                    outputFile = new File(path + File.separator + outputFileName);
                    output = new FileOutputStream(outputFile);
                    Log.i("Helper", path + " " + outputFile.getPath());
                    byte[] buffer = new byte[1024];
                    int size_read = 0;
                    long total_size = 0;
                    // Each pass writes up to 1024 bytes and reports the running total in whole KB.
                    // After reads of 1024 and then 500 bytes, onUpdate gets 1 both times, since
                    // 1524 / 1024 is 1.
                    while ((size_read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, size_read);
                        total_size += size_read;
                        listener.onUpdate(total_size / 1024);
                    }
                    input.close();
                    output.close();
                    Log.i("Copy", "File " + assetsFileUrl + " Copied.");
                    Log.e("FileHealper", "Calling file listener.");
                    listener.onFinish(outputFile, true);
                } catch (IOException e) {
                    // Either stream may still be null if the failure came early. close skips nulls
                    // and swallows its own errors, so onFinish below is still reached.
                    close(input);
                    close(output);
                    listener.onFinish(null, false);
                    Log.i("Copy", e.getMessage());
                }
                return null;
            }
        }
        new Background().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, assetsFileUrl, outputFilePath, outputFileName);
    }

    /**
     * Joins the lines with nothing between them, because readLine strips line breaks. A file
     * holding "a", a newline, then "b" gives "ab". Failures come back as fixed message strings,
     * not exceptions: an unreadable file gives "File Not readable!".
     */
    public String readFile(File file) {
        String message;
        try {
            message = "";
            if (!file.canRead()) {
                message = "File Not readable!";
            } else {
                InputStream input = new FileInputStream(file);
                // InputStreamReader without a charset decodes with the platform default.
                BufferedReader r = new BufferedReader(new InputStreamReader(input));
                String line;
                while ((line = r.readLine()) != null) {
                    message += line;
                }
                r.close();
            }
        } catch (FileNotFoundException e) {
            message = "Error Reading File!";
        } catch (IOException e) {
            message = "Error";
        }
        return message;
    }

    /**
     * Overwrites the file and writes a line break before the message, so "hi" is stored as a
     * newline followed by hi. FileNotFoundException is a subclass of IOException, so it is caught
     * by the first branch. Either branch gives false.
     */
    public boolean writeFile(File filename, String message) {

        boolean result = false;

        try {

            BufferedWriter bw = new BufferedWriter(new FileWriter(filename));
            bw.newLine();
            bw.write(message);
            bw.close();
            result = true;

        } catch (FileNotFoundException e) {
            result = false;
        } catch (IOException e) {
            result = false;
        }
        return result;
    }

    /**
     * Copies inputFile into <storage root><outputDir> under its own file name, or straight into
     * the storage root when outputDir is null. onFinish arrives through onPostExecute on the main
     * thread: with the new File on success, or with null and false after any IOException.
     */
    public void copyFile(final String inputFile, final String outputDir, final FileListener listener) {

        class Background extends AsyncTask<Object, File, File> {
            @Override
            protected File doInBackground(Object... params) {

                // params holds inputFile then outputDir, matching the order of the
                // executeOnExecutor call, even though they are read here in reverse.
                String outputDir = (String) params[1];
                String inputFile = (String) params[0];
                File in_file, out_file;
                InputStream input = null;
                OutputStream output = null;
                byte[] buffer;
                int size_read = 0;
                in_file = new File(inputFile);
                try {
                    // File.length gives 0 for a missing file. onStart can then report 0 before the
                    // FileInputStream below fails and the task ends with null.
                    final long size = in_file.length() / 1024;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(size);
                        }
                    });


                    input = new BufferedInputStream(new FileInputStream(in_file));

                    String path;

                    // outputDir is appended straight to the storage root with no separator added,
                    // so it should start with one: "/Docs" gives <root>/Docs.
                    if (outputDir != null) {
                        File dir = new File(Environment.getExternalStorageDirectory() + outputDir);
                        dir.mkdirs();
                        path = dir.getPath();
                    } else {
                        path = Environment.getExternalStorageDirectory().getPath();
                    }

                    // FileOutputStream replaces any existing file of the same name in the target
                    // folder.
                    out_file = new File(path + File.separator + in_file.getName());
                    output = new FileOutputStream(out_file);
                    Log.i("Helper", path + " " + out_file.getPath());
                    buffer = new byte[1024];
                    long total_size = 0;
                    while ((size_read = input.read(buffer)) != -1) {
                        output.write(buffer, 0, size_read);
                        // The total is updated inside the call, so onUpdate gets the bytes copied
                        // so far in whole KB.
                        listener.onUpdate((total_size += size_read) / 1024);
                    }
                    input.close();
                    output.close();
                    Log.i("Helper", "File " + in_file.getName() + " Copied.");
                    return out_file;
                } catch (IOException e) {
                    Log.i("Helper", e.getMessage());
                    close(input);
                    close(output);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                // Runs on the main thread. A null from doInBackground is the only failure signal,
                // since the exception itself is only logged.
                if (file == null) listener.onFinish(null, false);
                else listener.onFinish(file, true);
            }
        }
        new Background().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputFile, outputDir);
    }

    public long getSizeOfFile(File file) {
        return file.length();
    }

    /**
     * Downloads surl into path, or into the storage root when path is null, naming the file after
     * the last part of the URL. This overload does not create path. If the folder is missing,
     * FileOutputStream fails and onFinish gets null and false.
     */
    public void getFileFromUrl(final String surl, final String path, final FileListener listener) {
        class Background extends AsyncTask<Object, File, File> {
            @Override
            protected File doInBackground(Object... params) {

                InputStream input = null;
                OutputStream output = null;
                File of = null;

                try {
                    URL url = URI.create((String) params[0]).toURL();
                    String name[] = url.toString().split("(/)");
                    // The downloaded file keeps the last segment of the URL as its name
                    String outFile = name[name.length - 1];
                    String dir_path = (String) params[1];

                    URLConnection conn = url.openConnection();
                    // getContentLength returns -1 when no length is known. Integer division turns
                    // that into 0, so onStart reports 0 KB.
                    final int size = conn.getContentLength() / 1024;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(size);
                        }
                    });
                    // A failed request surfaces here as an IOException before the output file
                    // exists. Both output and of are still null, so the catch deletes nothing.
                    input = conn.getInputStream();

                    if (dir_path == null)
                        dir_path = Environment.getExternalStorageDirectory().getPath();

                    of = new File(dir_path + File.separator + outFile);

                    // From this point a failure leaves output set, which is the test the catch
                    // uses to remove the partial file.
                    output = new FileOutputStream(of);
                    int sizeRead = 0;
                    byte[] buffer = new byte[1024];
                    long totalsize = 0;
                    while ((sizeRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, sizeRead);
                        listener.onUpdate((totalsize += sizeRead) / 1024);
                    }
                    output.close();
                    input.close();
                    return of;
                } catch (IOException e) {
                    Log.i("Helper", e.getMessage());
                    close(input);
                    close(output);
                    // A partly written file would pass for the download
                    if (output != null) of.delete();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) listener.onFinish(null, false);
                else listener.onFinish(file, true);
            }
        }
        new Background().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, surl, path);

    }

    /**
     * Same download as the three-argument overload, but it saves under the given fname and creates
     * the target folder first. It is the only task that checks handler for null. With the
     * one-argument constructor it still runs and just skips onStart.
     */
    public void getFileFromUrl(final String surl, final String path, final String fname, final FileListener listener) {
        class Background extends AsyncTask<Object, File, File> {
            @Override
            protected File doInBackground(Object... params) {

                InputStream input = null;
                OutputStream output = null;
                File of = null;

                try {
                    URL url = URI.create((String) params[0]).toURL();
                    String outFile = (String) params[2];
                    String dir_path = (String) params[1];

                    final URLConnection conn = url.openConnection();
                    final int size = conn.getContentLength() / 1024;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onStart(size);
                            }
                        });
                    }

                    input = conn.getInputStream();

                    File dir;
                    if (dir_path == null) {
                        dir_path = Environment.getExternalStorageDirectory().getPath();
                    }

                    dir = new File(dir_path);
                    // mkdirs returns false both when the folder already exists and when it cannot
                    // be made. The result is ignored, and FileOutputStream below is what fails if
                    // the folder is still missing.
                    dir.mkdirs();

                    of = new File(dir.getPath() + File.separator + outFile);

                    output = new FileOutputStream(of);
                    int sizeRead = 0;
                    byte[] buffer = new byte[1024];
                    long totalsize = 0;
                    while ((sizeRead = input.read(buffer)) != -1) {
                        output.write(buffer, 0, sizeRead);
                        listener.onUpdate((totalsize += sizeRead) / 1024);
                    }
                    output.close();
                    input.close();
                    return of;
                } catch (IOException e) {
                    Log.i("Helper", e.getMessage());
                    close(input);
                    close(output);
                    // A partly written file would pass for the download
                    if (output != null) of.delete();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) listener.onFinish(null, false);
                else listener.onFinish(file, true);
            }
        }
        new Background().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, surl, path, fname);

    }

    /**
     * Extracts the archive at path/fileName into path itself, keeping the folder layout stored in
     * the archive. On success onFinish gets a File for the archive. Any IOException, including an
     * entry rejected by zipEntryFile, stops the extraction and gives null and false. Entries
     * written before the failure stay on disk.
     */
    void unzipFile(final String path, final String fileName, final FileListener listener) {
        class Background extends AsyncTask<Object, File, File> {
            @Override
            protected File doInBackground(Object... params) {

                String path = (String) params[0];
                String file_name = (String) params[1];
                File file;
                ZipInputStream zis = null;
                FileOutputStream fos = null;
                try {
                    // path already ends with a separator, added by the executeOnExecutor call, so
                    // plain concatenation works: "/sdcard/dl" and "a.zip" become /sdcard/dl/a.zip.
                    file = new File(path + file_name);
                    // onStart gets the compressed archive size, while onUpdate totals uncompressed
                    // bytes, so the reported progress can pass it.
                    final long size = file.length() / 1024;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(size);
                        }
                    });
                    InputStream is = new FileInputStream(file);
                    zis = new ZipInputStream(new BufferedInputStream(is));
                    ZipEntry ze;
                    byte[] buffer = new byte[1024];
                    int size_read = 0;
                    long total_size = 0;

                    while ((ze = zis.getNextEntry()) != null) {
                        String file_path = ze.getName();
                        // Every entry name goes through zipEntryFile before anything is written
                        // for it. A name such as ../x that resolves outside path ends the whole
                        // task with an IOException.
                        File entryFile = zipEntryFile(path, file_path);
                        if (ze.isDirectory()) {
                            entryFile.mkdirs();
                        } else {
                            // An archive need not list the folders of its files
                            entryFile.getParentFile().mkdirs();
                            fos = new FileOutputStream(entryFile);
                            // ZipInputStream.read returns -1 at the end of the current entry, not
                            // of the archive, so this inner loop copies exactly one entry.
                            while ((size_read = zis.read(buffer)) != -1) {
                                fos.write(buffer, 0, size_read);
                                // total_size is shared by all entries, so onUpdate reports the KB
                                // extracted from the whole archive so far.
                                listener.onUpdate((total_size += size_read) / 1024);
                            }
                            fos.close();
                            zis.closeEntry();
                        }

                    }

                    zis.close();
                    is.close();

                } catch (IOException e) {
                    Log.i("FileHelper", e.getMessage());
                    close(fos);
                    close(zis);
                    file = null;
                }
                return file;
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) listener.onFinish(null, false);
                else listener.onFinish(file, true);
            }
        }
        // The appended separator lets doInBackground and zipEntryFile join the folder to names by
        // simple concatenation.
        new Background().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, path + File.separator, fileName);
    }

    /**
     * Returns false for a missing file as well as for a failed delete. File.delete also refuses a
     * folder that is not empty.
     */
    public boolean deleteFile(String path) {
        File file;

        file = new File(path);
        return file.exists() && file.delete();
    }

    public boolean deleteFile(File file) {
        return file.exists() && file.delete();
    }

    /**
     * Extracts a zipped asset into outputPath, creating folders as its entries need them, with the
     * same entry checks and progress reporting as unzipFile. The asset is read through the
     * context's AssetManager, not from storage.
     */
    public void unzipFileFromAssets(final String assetFileUrl, final String outputPath, final FileListener listener) {
        class Background extends AsyncTask<Object, File, File> {
            @Override
            protected File doInBackground(Object... params) {

                String path = (String) params[0];

                // The separator lets zipEntryFile append entry names directly: "/sdcard/out" with
                // "a/b.txt" gives /sdcard/out/a/b.txt.
                String outpath = (String) params[1] + File.separator;
                ZipInputStream zis = null;
                FileOutputStream fos = null;
                try {
                    InputStream is = context.getAssets().open(path);
                    // available() on the asset stream is used as the archive's compressed size for
                    // onStart. The uncompressed totals sent to onUpdate can exceed it.
                    final long size = is.available() / 1024;

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onStart(size);
                        }
                    });
                    zis = new ZipInputStream(new BufferedInputStream(is));
                    ZipEntry ze;
                    int size_read = 0;
                    byte[] buffer = new byte[1024];
                    long total_size = 0;

                    while ((ze = zis.getNextEntry()) != null) {
                        String file_path = ze.getName();
                        File entryFile = zipEntryFile(outpath, file_path);
                        if (ze.isDirectory()) {
                            entryFile.mkdirs();
                        } else {
                            entryFile.getParentFile().mkdirs();
                            fos = new FileOutputStream(entryFile);
                            while ((size_read = zis.read(buffer)) != -1) {
                                fos.write(buffer, 0, size_read);
                                total_size += size_read;
                                listener.onUpdate(total_size / 1024);
                            }
                            fos.close();
                            zis.closeEntry();
                        }

                    }

                    zis.close();
                    is.close();
                } catch (IOException e) {
                    Log.i("FileHelper", e.getMessage());
                    close(fos);
                    close(zis);
                    return null;
                }
                // onPostExecute only checks for null, so reaching this return is what makes the
                // task report success.
                return new File("File unzipped at " + outpath);
            }

            @Override
            protected void onPostExecute(File file) {
                if (file == null) listener.onFinish(null, false);
                else listener.onFinish(file, true);
            }
        }
        new Background().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, assetFileUrl, outputPath);
    }


    /**
     * Joins base and entryName and rejects the result unless its canonical path is base itself or
     * lies under it. base must already end with a separator for the join to work. Canonical paths
     * collapse "..": with base /sdcard/x/ and entry ../y, the result is /sdcard/y, which fails the
     * prefix test and throws.
     */
    private static File zipEntryFile(String base, String entryName) throws IOException {
        String dirPath = new File(base).getCanonicalPath();
        File out = new File(base + entryName);
        String outPath = out.getCanonicalPath();
        // Adding the separator stops a sibling such as /sdcard/xy from passing as inside
        // /sdcard/x.
        String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
        if (!outPath.equals(dirPath) && !outPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + entryName);
        }
        return out;
    }

    /**
     * Closes a stream that an error left open. Null, and an error on closing, are passed over.
     */
    private static void close(Closeable stream) {
        try {
            if (stream != null) stream.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * Recursive total in KB, rounding each file down separately. Three files of 1500 bytes count 1
     * each, giving 3, where the combined 4500 bytes would give 4.
     */
    private static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length() / 1024;
            else
                length += folderSize(file);
        }
        return length;
    }

    /**
     * A plain file gives File.length; a folder gives the folderSize total.
     */
    public static long fileSize(File file) {
        return file.isDirectory() ? folderSize(file) : file.length();
    }

    /**
     * Returns the 20-byte SHA-1 digest of the file's contents. It returns null if the file cannot
     * be opened or read, or if the algorithm is unavailable.
     */
    public static byte[] sha1File(File file) {

        byte[] bytes;
        try {
            DigestInputStream dis = new DigestInputStream(new FileInputStream(file), MessageDigest.getInstance("SHA-1"));
            byte[] buffer = new byte[1024];
            MessageDigest sha1 = dis.getMessageDigest();
            // DigestInputStream updates the digest itself while reading
            while (dis.read(buffer) != -1) {
            }
            bytes = sha1.digest();
            dis.close();
            return bytes;
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }

    /**
     * Walks up from the external storage root to the first ancestor named "storage" and lists its
     * entries. For a root like /storage/emulated/0 that ancestor is /storage; with no such ancestor
     * the walk stops at the filesystem root, whose entries are listed.
     */
    public static String[] getStorageDirNames() {
        File ext_dir;

        ext_dir = new File(Environment.getExternalStorageDirectory().getPath());

        // If the storage root is not a directory, the loop never runs and list returns null for
        // it.
        while (ext_dir.isDirectory() && ext_dir.getParentFile() != null) {

            ext_dir = ext_dir.getParentFile();
            if (ext_dir.getName().equals("storage")) break;
        }
        return ext_dir.list();
    }

    /**
     * Same upward walk as getStorageDirNames, but returns File objects for the entries instead of
     * their names.
     */
    public static File[] getStorageDirFiles() {

        File ext_dir = Environment.getExternalStorageDirectory();

        while (ext_dir.isDirectory() && ext_dir.getParentFile() != null) {
            ext_dir = ext_dir.getParentFile();
            if (ext_dir.getName().equals("storage")) break;
        }

        return ext_dir.listFiles();
    }

    /**
     * File.getFreeSpace counts all unallocated bytes on the volume, including space an app may not
     * be allowed to use. The result is in whole KB.
     */
    public static long getFreeSpaceKb() {
        return Environment.getExternalStorageDirectory().getFreeSpace() / 1024;
    }

    public static long totalDeviceSpace() {
        StatFs Fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return Fs.getTotalBytes() / 1024;
    }

    /**
     * getFreeBytes includes blocks reserved for the system, so it can exceed what
     * megabytesAvailable reports for the same volume.
     */
    public static long freeDeviceSpace() {
        StatFs Fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return Fs.getFreeBytes() / 1024;
    }

    /**
     * Counts only the blocks available to apps and keeps the fraction by dividing by a float. For
     * example, 262144 blocks of 4096 bytes are 1073741824 bytes, which gives 1024.0 MB.
     */
    public static float megabytesAvailable(File f) {
        StatFs stat = new StatFs(f.getPath());
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        return bytesAvailable / (1024.f * 1024.f);
    }

    /**
     * Fills a Device from a single StatFs reading in KB and derives used space as total minus
     * free. A total of 1000 KB with 300 KB free gives 700 KB used.
     */
    public static Device getDevice() {
        StatFs devicestat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        long totalspace = devicestat.getTotalBytes() / 1024;
        long freeSpace = devicestat.getFreeBytes() / 1024;
        long usedSpace = totalspace - freeSpace;
        Device d = new Device();
        d.setFreeSpace(freeSpace);
        d.setTotalSpace(totalspace);
        d.setUsedSpace(usedSpace);
        return d;
    }
}
