/*
 * Lists info pages in a RecyclerView. Rows cached in the Pages table are shown first. Then, when
 * online, the server list is merged in, every page is downloaded for offline use, and the merged
 * list is written back to Pages. Tapping a row opens the page in Browser, switching to the
 * downloaded copy when offline. The items list lives as long as the fragment instance, so a
 * recreated view reuses it instead of reloading.
 */
package com.valrevio.asievangelism;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Fragment {

	/**
	 * Set in onAttach only when the host is Main; loadPages, openPage and cacheWebPage use its
	 * dataSource, network check and changeFragment.
	 */
	private Main activity; 
	private final List<Items.Item> items = new ArrayList<Items.Item>();

	public static Settings newInstance(){return new Settings();}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.activity = (Main)activity;
		} catch (ClassCastException e) {
			Log.e("Settings", e.getMessage());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.settings_layout, container, false);
		// A fragment recreated from saved state, after a rotation for example, has a new view too
		MActionBar toolbar = new MActionBar(getActivity(), v, R.id.main_ab);
		toolbar.setTitle(getString(R.string.settings));
		toolbar.setRightDrawable(R.drawable.none);
		toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
		toolbar.setLeftDrawable(R.drawable.btn_back);
		toolbar.setLeftOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {getActivity().onBackPressed();}
		});
		toolbar.setTitleColor(Color.WHITE);
		toolbar.setTitleSize(16);
		return v;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		final RecyclerView rv = (RecyclerView) view.findViewById(R.id.items_rv);
		rv.setLayoutManager(new LinearLayoutManager(getActivity()));
		final FileHelper fileHelper = new FileHelper(getActivity(), new Handler());
		
		// A tap passes the item's url (arg) and name to openPage.
		final Items.RecyclerViewAdapter adapter = new Items.RecyclerViewAdapter(getActivity(), items, new Items.OnItemClickListener<Items.Item>() {
			@Override
			public void onClick(Items.Item object) {
				openPage(object.arg, object.name);
			}
		});
		rv.setAdapter(adapter);
		// The Handler is created on the main thread, so loadPages runs there 400 ms after the view
		// is created.
		new Handler().postDelayed(new Runnable() {
			public void run() {loadPages(adapter, fileHelper);}
		}, 400);
	}
	void loadPages(final Items.RecyclerViewAdapter adapter, final FileHelper fileHelper){
		// A non-empty list means pages were already loaded for this instance, so nothing is
		// queried or fetched again.
		if(items != null && items.size() > 0){return;}
		// Only rows with PageId below 499 are listed. Columns are read by position as id, name,
		// url and image url.
		Cursor pages = activity.dataSource.getWritableDatabase().rawQuery("SELECT * FROM Pages WHERE PageId < 499", null);
		pages.moveToFirst();
		while(!pages.isAfterLast()){
			int pageid = pages.getInt(0);
			String name = pages.getString(1);
			String url = pages.getString(2);
			String imageUrl = pages.getString(3);
			Items.Item item = new Items.Item(name, imageUrl, url, new int[]{pageid});
			items.add(item);
			pages.moveToNext();
		}
		pages.close();
		
		adapter.notifyDataSetChanged();
		// Offline, the stored rows are all that is shown.
		if(!activity.isNetworkOnline()){return;}
		String url = Values.SETTINGS_URL;
		System.out.println(url);
		HttpConnection hc = new HttpConnection(url, HttpConnection.Methods.GET, new HttpConnectionListener() {
			
			@Override
			public void onResponse(int responseCode, String response) {
				if(responseCode == 200){
					try{
						JSONArray pages = new JSONArray(response);
						for(int i = 0; i < pages.length(); i++){
							JSONObject page = pages.getJSONObject(i);
							String name = page.getString("Title");
							String url = page.getString("URL");
							String imageUrl = page.getString("ThumbnailFileName");
							// The page's position in the server array serves as its PageId.
							Items.Item item = new Items.Item(name, imageUrl, url, new int[]{i});
							// Adds a server page only when no listed row has its PageId. For example,
							// with stored rows 0 and 1 and 5 server pages, pages 2 to 4 are added.
							boolean listed = false;
							for(Items.Item stored : items){if(stored.args[0] == i){listed = true;}}
							if(!listed){items.add(item);}
							// Every server page is downloaded, whether listed or not, so offline
							// copies follow the server.
							cacheWebPage(fileHelper, url);
						}
						adapter.notifyDataSetChanged();
						// All items, stored ones included, are written back. A page already listed
						// keeps its stored name and urls, since the server copy was not added.
						for(Items.Item i : items){
							String query = "INSERT OR REPLACE INTO Pages (PageId, Name, Url, ImageUrl) " +
						"VALUES (?, ?, ?, ?);";
							activity.dataSource.getWritableDatabase().execSQL(query, new Object[]{i.args[0], i.name, i.arg, i.img});
						}
					}catch(JSONException e){Log.e("Settings", e.getMessage());}
					
				}
			}
		});
		hc.openAsync();
	
	}
	
	void openPage(String url, String title){
		// Offline, the url is replaced by the path cacheWebPage writes to, root/ext/name.ext. If
		// that file is missing, the tap does nothing.
		if(!activity.isNetworkOnline()){
			String name = Details.getName(url);
			String ext = Details.getExtension(url);
			String local_url = Values.getRootDir(activity.getApplicationContext()).getPath() + File.separator + ext;
			local_url = local_url + File.separator + name+"."+ext;
			url = "file:///" + local_url;
			File f = new File(local_url);
			if(!f.exists()){return;}
		}
		Bundle b = new Bundle();
		b.putString("url", url);
		b.putString("title", title);
		activity.changeFragment(Browser.newInstance(b), Animations.SLIDE_LEFT);
	}
	
	/**
	 * Downloads on a new thread. A failed download leaves no broken page: FileHelper removes a partly
	 * written file, and a page whose download failed before writing keeps its earlier copy.
	 */
	void cacheWebPage(final FileHelper helper, final String url){
		// Skipped when no Main was attached. The download runs off the main thread, and its
		// listener ignores progress and the result.
		if(activity != null){
			new Thread(new Runnable() {
				public void run() {
					String name = Details.getName(url);
					String ext = Details.getExtension(url);
					String local_url = Values.getRootDir(activity.getApplicationContext()).getPath() + File.separator + ext;
					helper.getFileFromUrl(url, local_url, name+"."+ext, new FileListener() {
						
						@Override
						public void onUpdate(long progress) {}
						
						@Override
						public void onStart(long fileSize) {}
						
						@Override
						public void onFinish(File f, Boolean result) {}
					});
				}
			}).start();
		}
	}
}
