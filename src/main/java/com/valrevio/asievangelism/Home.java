/*
 * Builds the home screen: a toolbar whose search button slides it up out of view while a search
 * bar slides in, and a two-column grid of entries. init fills the grid with five fixed entries,
 * one entry per row of the Folders table and a new-folder entry, and gives them to a new
 * HomeAdapter. Each entry's id decides what a click does: most clicks open another fragment
 * through changeFragment on the host Main, and those opening Items pass a Bundle whose mode
 * selects what it lists. Search sends mode 2 with the typed term. Creating or deleting a folder
 * writes the table and calls init again to rebuild the grid.
 */
package com.valrevio.asievangelism;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInAnimator;

public class Home extends Fragment {
    public static Fragment newInstance() {
        return new Home();
    }

    /**
     * Set in onAttach, which runs before onCreateView; every navigation and database call here
     * goes through it.
     */
    private Main activity;
    public RecyclerView recyclerView;
    private HomeAdapter adapter;

    /**
     * Ids of the fixed entries, zero and below. Being final with constant values, they can serve
     * as case labels in init's click switch, and any id matching none of them is handled as a
     * folder.
     */
    private final int resources = 0;
    private final int download = -1;
    private final int share = -2;
    private final int settings = -3;
    private final int support = -4;
    private final int newfolder = -5;
    private int current = 6;
    private boolean longPress = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.home_layout1, container, false);
        final MActionBar toolbar = new MActionBar(getActivity(), view, R.id.main_ab);
        toolbar.setTitle("");
        toolbar.setRightDrawable(R.drawable.search);
        toolbar.setLeftDrawable(R.drawable.none);
        toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
        toolbar.setTitleColor(Color.WHITE);
        toolbar.setTitleSize(16);
        RelativeLayout search_parent = (RelativeLayout) view.findViewById(R.id.main_search);
        // With a root given, inflate attaches the layout to search_parent and returns
        // search_parent, so search_bar is that container and the hiding and sliding below act on
        // all of it.
        final View search_bar = inflater.inflate(R.layout.search_bar, search_parent);
        search_bar.setVisibility(View.INVISIBLE);
        final ImageButton cancel = (ImageButton) search_bar.findViewById(R.id.search_cancel);
        final EditText search_box = (EditText) search_bar.findViewById(R.id.search_box);
        // Distance that moves a view fully above the screen top: action bar plus status bar. With
        // one value, slide_down moves its target from where it stands to -height; slide_up brings
        // its target from -height to 0.
        final float height = toolbar.getActionBarHeight() + toolbar.getStatusBarHeight();
        final ObjectAnimator slide_down = ObjectAnimator.ofFloat(toolbar.actionBarParent, "translationY", -1 * height);
        final ObjectAnimator slide_up = ObjectAnimator.ofFloat(search_bar, "translationY", -1 * height, 0);
        search_box.clearFocus();
        slide_down.setDuration(200);
        slide_up.setDuration(200);
        final AnimatorSet set = new AnimatorSet();
        // Both slides run together for 200 ms. The two click handlers only retarget these shared
        // animators, so opening and closing reuse one set.
        set.playTogether(slide_down, slide_up);
        search_box.setVisibility(View.INVISIBLE);
        toolbar.setRightOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                search_bar.setVisibility(View.VISIBLE);
                // Targets are set on every open because cancel swaps them; without this, a second
                // open would replay the closing slides.
                slide_down.setTarget(toolbar.actionBarParent);
                slide_up.setTarget(search_bar);
                set.start();
                search_box.setVisibility(View.VISIBLE);
                search_box.requestFocus();
                // Focus is requested first so the keyboard has a view to attach to; SHOW_IMPLICIT
                // only asks for it to appear.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(search_box, InputMethodManager.SHOW_IMPLICIT);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Swapped targets reverse the motion: the search bar slides up to -height and the
                // toolbar returns from -height to 0. The search bar stays visible, only moved off
                // screen.
                slide_down.setTarget(search_bar);
                slide_up.setTarget(toolbar.actionBarParent);
                set.start();
                search_box.clearFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search_box.getWindowToken(), 0);
            }
        });
        search_box.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key starts a search; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Bundle data = new Bundle();
                    // Mode 2 with zero category and subcategory asks Items for a search over the
                    // typed text, which may be empty.
                    data.putInt("mode", 2);
                    data.putInt("categoryId", 0);
                    data.putInt("subCategoryId", 0);
                    data.putString("searchTerm", v.getText().toString());
                    search_box.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(search_box.getWindowToken(), 0);
                    activity.changeFragment(Items.newInstance(data), Animations.SLIDE_LEFT);

                    return true;
                }
                return false;
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.home_rv);
        recyclerView.setItemAnimator(new FadeInAnimator(new OvershootInterpolator(1f)));
        recyclerView.setHasFixedSize(true);
        // Two columns. Position 0 is the null header row that HomeAdapter inserts, and it spans
        // both columns; every other entry takes one. With two folders there are nine positions:
        // the header, then eight tiles in four rows.
        GridLayoutManager manager = new GridLayoutManager(activity, 2);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (position) {
                    case 0:
                        return 2;
                    default:
                        return 1;
                }
            }
        });
        recyclerView.setLayoutManager(manager);
        init();
        return view;
    }

    /**
     * Rebuilds the whole grid: the five fixed entries, then one per Folders row in query order,
     * then the new-folder entry last.
     */
    public void init() {
        List<HomeItem> items = new ArrayList<>();
        items.add(new HomeItem(getString(R.string.resources), resources, R.drawable.archive));
        items.add(new HomeItem(getString(R.string.downloads), download, R.drawable.download2));
        items.add(new HomeItem(getString(R.string.share_app), share, R.drawable.share3));
        items.add(new HomeItem(getString(R.string.settings), settings, R.drawable.controls));
        items.add(new HomeItem(getString(R.string.help), support, R.drawable.question));

        SQLiteDatabase db = activity.dataSource.getReadableDatabase();
        // Reads column 2 as the folder name and column 0 as its id. On an empty table moveToFirst
        // fails and isAfterLast is true, so the loop adds nothing.
        Cursor cursor = db.rawQuery("SELECT * FROM Folders;", null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            items.add(new HomeItem(cursor.getString(2), cursor.getInt(0), R.drawable.folder));
            cursor.moveToNext();
        }
        cursor.close();

        items.add(new HomeItem(getString(R.string.new_folder), newfolder, R.drawable.newfolder));
        // The listener receives the tapped HomeItem as objects[0]; a long click also passes the
        // tile view as objects[1].
        HomeAdapter adapter = new HomeAdapter(getActivity(), items, new OnHomeItemClickListener() {
            @Override
            public void onClick(Object... objects) {
                final HomeItem obj = (HomeItem) objects[0];
                Bundle data = new Bundle();
                switch (obj.Id) {
                    case resources:
                        data.putInt("mode", 0);
                        // Only this entry checks the network; without it the activity reports the
                        // error and the screen stays put.
                        if (activity.isNetworkOnline()) {
                            activity.changeFragment(Items.newInstance(data), Animations.SLIDE_LEFT);
                        } else {
                            activity.notifyNetworkError();
                        }
                        break;
                    case download:
                        data.putInt("mode", 3);
                        activity.changeFragment(Items.newInstance(data), Animations.SLIDE_LEFT);
                        break;
                    case share:
                        activity.changeFragment(Share.newInstance(), Animations.SLIDE_LEFT);
                        break;
                    case settings:
                        activity.changeFragment(Settings.newInstance(), Animations.SLIDE_LEFT);
                        break;
                    case support:
                        activity.changeFragment(Support.newInstance(), Animations.SLIDE_LEFT);
                        break;
                    case newfolder:
                        // A dialog with a text field for the name; nothing is written until OK is
                        // pressed.
                        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                        final EditText edittext = new EditText(activity);
                        alert.setMessage(getString(R.string.name));
                        alert.setTitle(getString(R.string.new_folder));
                        alert.setView(edittext);

                        alert.setPositiveButton(getString(R.string.ok_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String FolderName = edittext.getText().toString();
                                SQLiteDatabase db = activity.dataSource.getWritableDatabase();
                                // The name is bound as a parameter and the description is stored
                                // empty; an empty field still inserts a folder with an empty name.
                                // init then reloads the table, so the new folder appears before
                                // the new-folder tile.
                                db.execSQL("INSERT INTO Folders (Name, Description) VALUES (?, '');", new Object[]{FolderName});
                                dialog.dismiss();
                                init();
                            }
                        });

                        alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alert.show();
                        break;
                    // Any id not among the fixed ones is a folder, opened in Items mode 7 with its
                    // id and name.
                    default:
                        System.out.println(obj.Id);
                        System.out.println(obj.Name);
                        data.putInt("mode", 7);
                        data.putInt("folder", obj.Id);
                        data.putString("name", obj.Name);
                        activity.changeFragment(Items.newInstance(data), Animations.SLIDE_LEFT);
                        break;
                }
            }

            @Override
            public void onLongClick(Object... objects) {
                HomeItem obj = (HomeItem) objects[0];
                System.out.println("Long click" + obj.Id);
                // Fixed entries, with zero and negative ids, get no menu.
                if (obj.Id > 0) {
                    PopupMenu popup = new PopupMenu(activity, (View) objects[1]);
                    // The menu item's id carries the folder id, so the click handler reads which
                    // row to delete from getItemId.
                    popup.getMenu().add(0, obj.Id, 0, activity.getString(R.string.delete));
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            SQLiteDatabase db = activity.dataSource.getWritableDatabase();
                            db.execSQL("DELETE FROM Folders WHERE FolderId = " + String.valueOf(item.getItemId()));
                            init();
                            return true;
                        }
                    });
                    popup.show();
                }
            }
        });
        // Replaces any earlier adapter, so the grid shows only the list just built.
        recyclerView.setAdapter(adapter);
        // A range change would start a predictive layout over the old item count, which fails
        // when a folder was deleted; a full change rebinds every item without one.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that is not a Main is only logged, and activity stays null, although init and
            // every listener here use it.
            this.activity = (Main) activity;
        } catch (ClassCastException e) {
            Log.e("Home", e.getMessage());
        }
    }
}
