package com.valrevio.asievangelism;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInUpAnimator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays items in 3 levels, categories, sub categories, and resources.
 */
public class Items extends Fragment {

    // preference name
    private final String PREF_NAME = "AsiEvangelism";

    // items modes
    public static final int CATEGORY = 0;
    /**
     * Mode values travel in the "mode" argument of the bundle, and the click handler in init reads
     * them. Only the public ones are set by other classes.
     */
    private static final int SUBCATEGORY = 1;
    public static final int ITEMS = 2;
    public static final int DOWNLOADED_CATEGORY = 3;
    private static final int DOWNLOADED_SUBCATEGORY = 4;
    private static final int DOWNLOADED_ITEMS = 5;
    private static final int DOWNLOADING_ITEMS = 6;
    public static final int FOLDER_CATEGORY = 7;

    // downloaded categories query
    private final String DOWNLOADED_CAT_QUERY = "SELECT DISTINCT ct.CategoryId, ct.CategoryName, ct.HasSubCategories, ct.Language, ct.ImageUrl FROM Categories ct INNER JOIN Downloads dl ON ct.CategoryId = dl.CategoryId WHERE ct.Language = 'English' ORDER BY ct.CategoryName ASC;";

    // categories query
    private final String CAT_QUERY = "SELECT CategoryId, CategoryName, HasSubCategories, Language, ImageUrl FROM Categories";

    // downloaded sub categories query
    private final String DOWNLOADED_SUBCAT_QUERY_PRE = "SELECT DISTINCT ct.SubCategoryId, ct.CategoryId, ct.SubCategoryName, ct.Language FROM SubCategories ct INNER JOIN Downloads dl ON ct.SubCategoryId = dl.SubCategoryId WHERE ct.CategoryId = ";
    /**
     * Appended straight after the numeric category id, so the leading space is needed to keep the
     * SQL valid.
     */
    private final String DOWNLOADED_SUBCAT_QUERY_POST = " AND ct.Language = 'English' ORDER BY ct.SubCategoryName ASC";

    // sub categories query
    private final String SUBCAT_QUERY_PRE = "SELECT SubCategoryId, CategoryId, SubCategoryName, Language FROM SubCategories WHERE CategoryId = ";
    /**
     * Appended straight after the numeric category id, so the leading space is needed to keep the
     * SQL valid.
     */
    private final String SUBCAT_QUERY_POST = " AND Platform LIKE '%Android%'";

    // Caller
    private Main activity;

    // stores url of query
    private String url;
    // mode of activity
    private int mode;
    // id of category
    private int categoryId;
    // id of sub category
    private int subCategoryId;
    // title
    private String title;
    // search term
    private String search_term;

    // list of items
    private final List<Item> items = new ArrayList<>();
    // adapter
    private RecyclerViewAdapter adapter;
    // preferences
    private SharedPreferences sp;
    // actionbar
    private MActionBar toolbar;
    // UI ref
    private RecyclerView rv;

    /**
     * The framework recreates fragments through this public no-argument constructor, so all state
     * has to come from the arguments bundle that newInstance sets.
     */
    public Items() {
    }

    /**
     * Arguments set here survive recreation of the fragment, unlike constructor parameters.
     */
    public static Fragment newInstance(Bundle arguments) {
        Fragment fragment = new Items();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The rest of the class calls into Main, so any other host leaves this field null.
            this.activity = (Main) activity;
        } catch (ClassCastException e) {
            Log.e("Items", e.getMessage());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The toolbar exists by now because onCreateView runs first. On first show the title is
        // still null until init sets it 400 ms later. When the view is rebuilt from the back
        // stack, it shows the title kept from the earlier init.
        toolbar.setTitle(title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // inflate the view
        View v = inflater.inflate(R.layout.items_layout, container, false);
        // reference the views
        rv = (RecyclerView) v.findViewById(R.id.items_rv);
        // set the layout manager for the recycler view
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // set the item animator
        rv.setItemAnimator(new FadeInUpAnimator(new OvershootInterpolator(1f)));
        // setup actionbar
        toolbar = new MActionBar(getActivity(), v, R.id.main_ab);
        // set actionbar properties
        toolbar.setRightDrawable(R.drawable.none);
        toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
        toolbar.setLeftDrawable(R.drawable.btn_back);
        toolbar.setLeftOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        toolbar.setTitleColor(Color.WHITE);
        toolbar.setTitleSize(16f);
        // return the created view
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialize the view after a delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // init runs 400 ms after the view is created, on the looper of the thread that
                // created the Handler. Until then the list has no adapter. A fragment that was
                // left in the meantime is not initialised; its next view posts init again.
                if (isAdded()) init();
            }
        }, 400);
    }

    /**
     * Initializes the recycler view and starts the query to load items
     */
    public void init() {
        // get arguments
        Bundle args = getArguments();
        // if there are arguments
        if (args != null) {
            // get mode
            mode = args.getInt("mode");
            // items need the network, stop if it is offline
            if (!activity.isNetworkOnline() && mode == ITEMS) {
                // show network error
                activity.notifyNetworkError();
                // Returning here skips creating the adapter and the title, so the screen stays
                // empty except for the network error.
                return;
            }
            // get preferences
            sp = getActivity().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
            // setup adapter
            adapter = new RecyclerViewAdapter(getActivity(), items, new OnItemClickListener<Item>() {
                @Override
                public void onClick(Item object) {
                    // create bundle
                    Bundle bundle = new Bundle();
                    // on click check the mode
                    switch (mode) {
                        // it is category, either load sub categories or items
                        case CATEGORY: {
                            // if it has sub categories
                            if (object.args[1] == 1) {
                                // In category modes, args holds {categoryId, hasSubCategories}.
                                // The check for sub categories comes first, so a real category
                                // with sub categories is never taken as the downloads entry.
                                bundle.putInt("mode", SUBCATEGORY);
                                bundle.putInt("categoryId", object.args[0]);
                                activity.changeFragment(Items.newInstance(bundle), Animations.SLIDE_LEFT);
                            }
                            // downloading
                            else if (object.args[0] == 0) {
                                bundle.putInt("mode", DOWNLOADING_ITEMS);
                                activity.changeFragment(Items.newInstance(bundle), Animations.SLIDE_LEFT);
                            }
                            // otherwise, do not show sub categories
                            else {
                                bundle.putInt("mode", ITEMS);
                                bundle.putInt("categoryId", object.args[0]);
                                bundle.putInt("subCategoryId", 0);
                                // A null search term makes loadItems build the category URL
                                // instead of a search URL.
                                bundle.putString("searchTerm", null);
                                activity.changeFragment(Items.newInstance(bundle), Animations.SLIDE_LEFT);
                            }
                            break;
                        }
                        // it is sub category, load items of sub category
                        case SUBCATEGORY: {
                            // Sub category items are built as {categoryId, subCategoryId}, in that
                            // order, by loadSubCategories.
                            bundle.putInt("mode", ITEMS);
                            bundle.putInt("categoryId", object.args[0]);
                            bundle.putInt("subCategoryId", object.args[1]);
                            activity.changeFragment(Items.newInstance(bundle), Animations.SLIDE_LEFT);
                            break;
                        }
                        // it is item, load details
                        case ITEMS: {
                            // For resource items, arg is the Base64 serialized DownloadItem that
                            // Details receives.
                            bundle.putString("downloadItem", object.arg);
                            activity.changeFragment(Details.newInstance(bundle), Animations.SLIDE_LEFT);
                            break;
                        }
                        // it is downloaded category
                        case DOWNLOADED_CATEGORY: {
                            // if it has sub categories
                            if (object.args[1] == 1) {
                                bundle.putInt("mode", DOWNLOADED_SUBCATEGORY);
                                bundle.putInt("categoryId", object.args[0]);
                                activity.changeFragment(Items.newInstance(bundle), Animations.SLIDE_LEFT);
                            }
                            // downloading
                            else if (object.args[0] == 0) {
                                bundle.putInt("mode", DOWNLOADING_ITEMS);
                                activity.changeFragment(Items.newInstance(bundle), Animations.SLIDE_LEFT);
                            }
                            // otherwise, do not show sub categories
                            else {
                                bundle.putInt("mode", DOWNLOADED_ITEMS);
                                bundle.putInt("categoryId", object.args[0]);
                                bundle.putInt("subCategoryId", 0);
                                activity.changeFragment(Items.newInstance(bundle), Animations.SLIDE_LEFT);
                            }
                            break;
                        }
                        case DOWNLOADED_SUBCATEGORY: {
                            bundle.putInt("mode", DOWNLOADED_ITEMS);
                            bundle.putInt("categoryId", object.args[0]);
                            bundle.putInt("subCategoryId", object.args[1]);
                            activity.changeFragment(Items.newInstance(bundle), Animations.SLIDE_LEFT);
                            break;
                        }
                        case DOWNLOADED_ITEMS: {
                            bundle.putString("downloadItem", object.arg);
                            activity.changeFragment(Details.newInstance(bundle), Animations.SLIDE_LEFT);
                            break;
                        }
                        case DOWNLOADING_ITEMS: {
                            bundle.putString("downloadItem", object.arg);
                            activity.changeFragment(Details.newInstance(bundle), Animations.SLIDE_LEFT);
                            break;
                        }
                    }
                }
            });
            // set the adapter for the recycler view
            rv.setAdapter(adapter);
            // if the list is not empty return
            if (items.size() > 0) return;
            // switch on the mode
            switch (mode) {
                // Reaching this switch means the list was empty. When the view is rebuilt, the
                // items field keeps its contents and init only attaches a new adapter to them,
                // without querying again.
                case CATEGORY: {
                    // load categories
                    loadCategories(adapter, CAT_QUERY, mode);
                    // set title
                    title = getString(R.string.categories);
                    break;
                }
                case SUBCATEGORY: {
                    // get extras
                    categoryId = args.getInt("categoryId");
                    // query
                    String query = SUBCAT_QUERY_PRE + String.valueOf(categoryId) + SUBCAT_QUERY_POST;
                    // load sub categories
                    loadSubCategories(adapter, query);
                    // set title
                    title = getString(R.string.sub_categories);
                    break;
                }
                case ITEMS: {
                    // get bundle values
                    categoryId = args.getInt("categoryId");
                    subCategoryId = args.getInt("subCategoryId");
                    // A missing "searchTerm" yields null, which loadItems treats as browsing by
                    // category.
                    search_term = args.getString("searchTerm");
                    // set title
                    title = getString(R.string.resources);
                    // load items
                    loadItems(adapter, search_term);
                    break;
                }
                case DOWNLOADED_CATEGORY: {
                    // set title
                    title = getString(R.string.categories);
                    loadCategories(adapter, DOWNLOADED_CAT_QUERY, mode);
                    break;
                }
                case DOWNLOADED_SUBCATEGORY: {
                    // set title
                    title = getString(R.string.sub_categories);
                    // get extras
                    categoryId = args.getInt("categoryId");
                    // query
                    String query = DOWNLOADED_SUBCAT_QUERY_PRE + String.valueOf(categoryId) + DOWNLOADED_SUBCAT_QUERY_POST;
                    // load sub categories
                    loadSubCategories(adapter, query);
                    break;
                }
                case DOWNLOADED_ITEMS: {
                    // set title
                    title = getString(R.string.my_downloads);
                    // get extras
                    categoryId = args.getInt("categoryId");
                    subCategoryId = args.getInt("subCategoryId");
                    // load items
                    loadDownloadedItems(categoryId, subCategoryId);
                    break;
                }
                case DOWNLOADING_ITEMS: {
                    // set title
                    title = getString(R.string.active_downloads);
                    try {
                        // load active downloads
                        for (DownloadItem ditem : Values.getDownloads()) {
                            // An IOException from serialize stops the loop, so later downloads are
                            // not listed.
                            Item item = new Item(ditem.Title, ditem.ThumbnailFileName, serialize(ditem), ditem.ResourceId);
                            items.add(item);
                        }
                    } catch (IOException e) {
                        Log.e("Items", e.getMessage());
                    }
                    break;
                }
                case FOLDER_CATEGORY: {
                    // set title
                    title = args.getString("name");
                    // load folder content
                    loadFolderContent(args.getInt("folder"));
                    // folder content behaves like downloaded items from now on
                    mode = DOWNLOADED_ITEMS;
                    // The click handler has no FOLDER_CATEGORY case. Rewriting both the field and
                    // the stored argument makes clicks open Details, and makes a later init on
                    // this instance read DOWNLOADED_ITEMS.
                    synchronized (getArguments()) {
                        getArguments().putInt("mode", DOWNLOADED_ITEMS);
                    }
                    break;
                }
            }
            // set toolbar title
            toolbar.setTitle(title);
        }
    }

    /**
     * Queries categories and populates the list with them
     *
     * @param adapter Recycler view adapter
     * @param query   Query
     * @param mode    Mode of activity, supports downloaded
     */
    void loadCategories(RecyclerViewAdapter adapter, String query, int mode) {
        // Cursor columns follow both category queries: 0 CategoryId, 1 CategoryName, 2
        // HasSubCategories, 3 Language, 4 ImageUrl.
        Cursor cursor;
        if (mode == CATEGORY) {
            // read from database
            cursor = activity.dataSource.getWritableDatabase().rawQuery(query, null);
            // CAT_QUERY has no WHERE or ORDER BY, so its first row is taken as the 'Downloading'
            // row.
            cursor.moveToFirst();
            // load 'Downloading' item
            if (Values.getDownloads().length > 0) {
                // The label is the row name plus the download count: a row named "X" with 3
                // downloads shows "X(3)". The args {0, 0} mark it for the click handler.
                Item item = new Item(cursor.getString(1) + "(" + String.valueOf(Values.getDownloads().length) + ")", cursor.getString(4), 0, 0);
                items.add(item);
            }
            // skip the 'Downloading' row
            cursor.moveToNext();
        }
        // if downloaded mode
        else {
            // load 'Downloading' item
            if (Values.getDownloads().length > 0) {
                // The downloaded query joins on Downloads, so it cannot return the 'Downloading'
                // row. That row is fetched separately by CategoryId 0 and placed first.
                Cursor dCursor = activity.dataSource.getWritableDatabase().rawQuery(CAT_QUERY + " WHERE CategoryId = 0", null);
                dCursor.moveToFirst();
                Item item = new Item(dCursor.getString(1) + "(" + String.valueOf(Values.getDownloads().length) + ")", dCursor.getString(4), 0, 0);
                items.add(item);
                dCursor.close();
            }
            // read from database
            cursor = activity.dataSource.getWritableDatabase().rawQuery(query, null);
            cursor.moveToFirst();
        }
        // continue loading items
        while (!cursor.isAfterLast()) {
            // Same column order as above: name at 1, image at 4, id at 0, sub category flag at 2.
            String title = cursor.getString(1);
            String img = cursor.getString(4);
            int id = cursor.getInt(0);
            int hasSubcat = cursor.getInt(2);
            Item item = new Item(title, img, id, hasSubcat);
            items.add(item);
            cursor.moveToNext();
        }
        // close
        cursor.close();
        // send notification to adapter to rebind all items
        adapter.notifyItemRangeInserted(0, adapter.getItemCount());
    }

    /**
     * Queries sub categories and populates the list with them
     *
     * @param adapter Recycler view adapter
     * @param query   Query
     */
    void loadSubCategories(RecyclerViewAdapter adapter, String query) {
        // read from database
        Cursor cursor = activity.dataSource.getWritableDatabase().rawQuery(query, null);
        // Columns follow both sub category queries: 0 SubCategoryId, 1 CategoryId, 2
        // SubCategoryName, 3 Language.
        cursor.moveToFirst();
        // continue loading items
        while (!cursor.isAfterLast()) {
            String title = cursor.getString(2);
            int id = cursor.getInt(0);
            int catId = cursor.getInt(1);
            // Sub categories have no image, so their icon is hidden. The args order {catId, id} is
            // what the click handler reads as categoryId then subCategoryId.
            Item item = new Item(title, null, catId, id);
            items.add(item);
            cursor.moveToNext();
        }
        // close
        cursor.close();
        // send notification to adapter to rebind all items
        adapter.notifyItemRangeInserted(0, adapter.getItemCount());
    }

    /**
     * Queries downloaded files and populates the list with them
     *
     * @param categoryId    Category id
     * @param subCategoryId Sub category id
     */
    void loadDownloadedItems(int categoryId, int subCategoryId) {
        // the query
        String query = "SELECT * FROM Downloads WHERE CategoryId = " + String.valueOf(categoryId) + " AND SubCategoryId = " + String.valueOf(subCategoryId);
        // read from database
        Cursor cursor = activity.dataSource.getWritableDatabase().rawQuery(query, null);
        // A subCategoryId of 0 selects downloads filed directly under the category, matching the 0
        // that the click handler sends for categories without sub categories.
        cursor.moveToFirst();
        try {
            // continue loading items
            while (!cursor.isAfterLast()) {
                Items.DownloadItem downloadItem = new DownloadItem();
                // SELECT * makes these indices depend on the column order of the Downloads table.
                // Columns 5 and 14 are not read, and the thumbnail comes from 16.
                downloadItem.ResourceId = cursor.getInt(1);
                downloadItem.Title = cursor.getString(2);
                downloadItem.Description = cursor.getString(3);
                downloadItem.ContentType = cursor.getString(4);
                downloadItem.ThumbnailFileName = cursor.getString(16);
                downloadItem.VersionNumber = cursor.getFloat(6);
                downloadItem.Platform = cursor.getString(7);
                downloadItem.Keywords = cursor.getString(8);
                downloadItem.URL = cursor.getString(9);
                downloadItem.Publisher = cursor.getString(10);
                downloadItem.Author = cursor.getString(11);
                downloadItem.Language = cursor.getString(12);
                downloadItem.CategoryId = cursor.getInt(13);
                downloadItem.SubCategoryId = cursor.getInt(15);
                downloadItem.IsLatest = cursor.getInt(17);
                downloadItem.FileSize = cursor.getString(18);

                // Each row is serialized into arg so Details receives the full record. args holds
                // only ResourceId.
                Item item = new Item(downloadItem.Title, downloadItem.ThumbnailFileName, serialize(downloadItem), downloadItem.ResourceId);
                items.add(item);
                cursor.moveToNext();
            }
        } catch (IOException e) {
            Log.e("Items", e.getMessage());
        }
        // close
        cursor.close();
        // send notification to adapter to rebind all items
        adapter.notifyItemRangeInserted(0, adapter.getItemCount());
    }

    /**
     * Queries the downloaded files of a folder and populates the list with them
     *
     * @param folderId Folder ID
     */
    void loadFolderContent(int folderId) {
        // the query
        String query = "SELECT * FROM Downloads INNER JOIN FileFolder\n" +
                " ON FileFolder.FileId = Downloads.ResourceId WHERE " +
                "FileFolder.FolderId = " + String.valueOf(folderId);
        // read from database
        Cursor cursor = activity.dataSource.getWritableDatabase().rawQuery(query, null);
        // Downloads is the first table in the join, so its columns keep the same indices as in
        // loadDownloadedItems.
        cursor.moveToFirst();
        try {
            // continue loading items
            while (!cursor.isAfterLast()) {
                Items.DownloadItem downloadItem = new DownloadItem();
                downloadItem.ResourceId = cursor.getInt(1);
                downloadItem.Title = cursor.getString(2);
                downloadItem.Description = cursor.getString(3);
                downloadItem.ContentType = cursor.getString(4);
                downloadItem.ThumbnailFileName = cursor.getString(16);
                downloadItem.VersionNumber = cursor.getFloat(6);
                downloadItem.Platform = cursor.getString(7);
                downloadItem.Keywords = cursor.getString(8);
                downloadItem.URL = cursor.getString(9);
                downloadItem.Publisher = cursor.getString(10);
                downloadItem.Author = cursor.getString(11);
                downloadItem.Language = cursor.getString(12);
                downloadItem.CategoryId = cursor.getInt(13);
                downloadItem.SubCategoryId = cursor.getInt(15);
                downloadItem.IsLatest = cursor.getInt(17);
                downloadItem.FileSize = cursor.getString(18);

                Item item = new Item(downloadItem.Title, downloadItem.ThumbnailFileName, serialize(downloadItem), downloadItem.ResourceId);
                items.add(item);
                cursor.moveToNext();
            }
        } catch (IOException e) {
            Log.e("Items", e.getMessage());
        }
        // close
        cursor.close();
        // send notification to adapter to rebind all items
        adapter.notifyItemRangeInserted(0, adapter.getItemCount());
    }

    /**
     * Queries items and populates the list with them
     *
     * @param adapter     Recycler view adapter
     * @param search_term Search term
     */
    void loadItems(RecyclerViewAdapter adapter, String search_term) {
        // if no search term
        if (search_term == null || search_term.equals("")) {
            // A subCategoryId of 0 means the category has no sub categories. The parameter is then
            // sent empty instead of as 0.
            if (subCategoryId != 0) {
                url = "https://app.example/evangelism-app/resources/?categoryid=" + String.valueOf(categoryId) + "&subcategoryid=" + String.valueOf(subCategoryId) + "&platform=android";
            } else {
                url = "https://app.example/evangelism-app/resources/?categoryid=" + String.valueOf(categoryId) + "&subcategoryid=&platform=android";
            }
        } else {
            try {
                // A search term takes precedence over the category ids. The term is URL-encoded as
                // UTF-8, so "a b" becomes "a+b".
                url = "https://app.example/evangelism-app/resources/?frm_search=" + URLEncoder.encode(search_term, "UTF-8") + "&platform=Android";
            } catch (UnsupportedEncodingException e) {
                // Every Java platform supports UTF-8, so this branch does not run in practice. If
                // it did, no request would be sent and the progress bar would stay hidden.
                return;
            }
        }
        // show progress bar
        activity.pb.setVisibility(View.VISIBLE);
        new HttpConnection(url, HttpConnection.Methods.GET, new HttpConnectionListener() {
            @Override
            public void onResponse(int status, String server_data) {
                try {
                    // loop thru json array; a failed request has no body, which is no array either
                    JSONArray jsonArray = new JSONArray(server_data == null ? "" : server_data);
                    // The response body must be a JSON array of resource objects. A missing key
                    // throws JSONException and drops the items after it.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // get json object at index
                        JSONObject obj = jsonArray.getJSONObject(i);
                        // create new downloadItem item
                        DownloadItem downloadItem = new DownloadItem();
                        // load values from json
                        downloadItem.Author = obj.getString("Author");
                        downloadItem.CategoryId = obj.getInt("CategoryId");
                        downloadItem.ContentType = obj.getString("ContentType");
                        downloadItem.DateCreated = obj.getString("DateCreated");
                        downloadItem.DatePublished = obj.getString("DatePublished");
                        downloadItem.DateUpdated = obj.getString("DateUpdated");
                        downloadItem.Description = obj.getString("Description");
                        downloadItem.Enabled = obj.getInt("Enabled");
                        downloadItem.FileName = obj.getString("FileName");
                        downloadItem.FileSize = obj.getString("FileSize");
                        downloadItem.Keywords = obj.getString("Keywords");
                        downloadItem.Language = obj.getString("Language");
                        downloadItem.Platform = obj.getString("Platform");
                        downloadItem.Publisher = obj.getString("Publisher");
                        downloadItem.ResourceId = obj.getInt("ResourceId");
                        downloadItem.SubCategoryId = obj.getInt("SubCategoryId");
                        downloadItem.ThumbnailFileName = obj.getString("ThumbnailFileName");
                        downloadItem.Title = obj.getString("Title");
                        downloadItem.URL = obj.getString("URL");
                        // Resources fetched from the server are always marked as the latest
                        // version.
                        downloadItem.IsLatest = 1;

                        // populate item
                        Item item = new Item(downloadItem.Title, downloadItem.ThumbnailFileName, serialize(downloadItem), downloadItem.ResourceId);
                        items.add(item);
                    }
                } catch (JSONException | IOException e) {
                    Log.e("Items", e.getMessage());
                }
                // notify list is ready, with the items read before an error too
                adapter.notifyItemRangeInserted(0, adapter.getItemCount());
                // hide progress bar
                activity.pb.setVisibility(View.INVISIBLE);
            }
        }).openAsync();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The progress bar belongs to the activity, so it is hidden on leaving because a pending
        // request may have shown it.
        activity.pb.setVisibility(View.INVISIBLE);
    }

    /**
     * Read the object from Base64 string.
     */
    public static Object deserialize(String s) throws IOException, ClassNotFoundException {
        // Accepts the output of serialize, including the line breaks that Base64.DEFAULT inserts.
        // It throws ClassNotFoundException if the stream names a class that is not present.
        byte[] data = Base64.decode(s, Base64.DEFAULT);
        ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(data));
        Object o = ois.readObject();
        ois.close();
        return o;
    }

    /**
     * Write the object to a Base64 string.
     */
    public static String serialize(Serializable o) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(o);
        oos.close();
        // Base64.DEFAULT wraps the output into lines, which deserialize accepts.
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Used to host an Item to be loaded into the list: its name, an optional image url,
     * an optional string argument and integer parameters for querying.
     */
    public static class Item {
        /**
         * args differs by kind: {categoryId, hasSubCategories} for categories, {categoryId,
         * subCategoryId} for sub categories, and {ResourceId} for resources.
         */
        public final String name;
        public String arg;
        public final int[] args;
        public final String img;

        public Item(String name, String img, String arg, int... args) {
            this.name = name;
            this.args = args;
            this.img = img;
            this.arg = arg;
        }

        /**
         * Leaves arg null. It is used for categories and sub categories, whose clicks never read
         * arg.
         */
        public Item(String name, String img, int... args) {
            this.name = name;
            this.args = args;
            this.img = img;
        }
    }

    /**
     * Used to host a downloadable resource.
     */
    public static class DownloadItem implements Serializable {
        /**
         * Field names match the JSON keys that loadItems reads. Adding or removing fields changes
         * the serialized form that arg strings carry.
         */
        public String Author;
        public int CategoryId;
        public String ContentType;
        public String DateCreated;
        public String DatePublished;
        public String DateUpdated;
        public String Description;
        public int Enabled;
        public String FileName;
        public String FileSize;
        public String Keywords;
        public String Language;
        public String Platform;
        public String Publisher;
        public int ResourceId;
        public int SubCategoryId;
        public String ThumbnailFileName;
        public String Title;
        public String URL;
        public float VersionNumber;
        public int IsLatest;
        public int FolderId;
        public long Progress;
    }

    /**
     * Interface called when an item of the adapter is clicked.
     */
    public interface OnItemClickListener<T> {
        void onClick(T object);
    }

    /**
     * Custom recycler view adapter.
     */
    public static class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.Holder> {

        // context, list of items, on click listener and image loader
        public final Context context;
        public final List<Item> items;
        public final OnItemClickListener<Item> listener;
        public final ImageHelper imageHelper;

        /**
         * Instantiate
         */
        public RecyclerViewAdapter(final Context context, final List<Item> items, final OnItemClickListener<Item> listener) {
            // save values
            this.context = context;
            // The list is the fragment's own list. The fragment adds rows to it directly, and
            // getItemCount reads its size.
            this.items = items;
            this.listener = listener;
            // setup image loader
            imageHelper = new ImageHelper(context);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // inflate item layout
            final View v = LayoutInflater.from(context).inflate(R.layout.item_layout, viewGroup, false);
            // reference the views
            TextView name = (TextView) v.findViewById(R.id.item_title);
            ImageView icon = (ImageView) v.findViewById(R.id.item_icon);
            // set the views
            Holder holder = new Holder(v, name, icon);
            return holder;
        }

        @Override
        public void onBindViewHolder(final Holder holder, final int position) {
            // set the text at the specified position
            holder.name.setText(items.get(position).name);
            // set on click listener
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // when view at position is clicked, invoke the listener with the item at the position
                    listener.onClick(items.get(position));
                }
            });
            // the row remembers its image, for a recycled row may be bound to another item before a
            // late image arrives
            holder.icon.setTag(items.get(position).img);
            // if there is no image, hide the icon, otherwise load
            if (items.get(position).img == null) {
                // A null img hides the icon. VISIBLE is set again below because rows are recycled.
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                // load the image
                imageHelper.loadImage(items.get(position).img, new OnFinishListener<Drawable>() {
                    @Override
                    public void onFinish(Drawable object) {
                        if (items.get(position).img.equals(holder.icon.getTag())) holder.icon.setImageDrawable(object);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // return the size of items
            return items.size();
        }

        /**
         * Custom class used to store views.
         */
        public class Holder extends RecyclerView.ViewHolder {

            // name
            public final TextView name;
            // image
            public final ImageView icon;
            // item view
            public final View itemView;

            public Holder(View itemView, TextView name, ImageView icon) {
                // call the super constructor
                super(itemView);
                // store views
                this.name = name;
                this.icon = icon;
                // This is the same view passed to super, so this field and the inherited itemView
                // are one object.
                this.itemView = itemView;
            }

        }
    }
}
