/*
 * Hosts the app's single fragment container. On launch it upgrades the local database schema once,
 * registers for push notifications, starts background downloads of categories and subcategories
 * into local tables, and shows Home. A launch carrying a resource_id extra also looks the resource
 * up in Downloads, opens its Details fragment and clears its notification. Fragments call back
 * through changeFragment and read the shared dataSource and network check. Video captured from
 * Share comes back through onActivityResult and is handed to UploadService as a file path.
 */
package com.valrevio.asievangelism;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Main extends ActionBarActivity implements ActivityCalls {

	/**
	 * Public so fragments can share the progress bar, database helper and preferences; all three
	 * are set in onCreate, so they are null before it runs.
	 */
	public ProgressBar pb;
	public DataSource dataSource;
	public SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// getPreferences keys the store by this activity's class, so db_version is private to this
		// activity.
		sp = getPreferences(MODE_PRIVATE);
		
		// Prints a JSON object whose data member holds title, message and resource placeholder
		// strings; a JSONException is only printed and onCreate goes on.
		try{
			JSONObject root = new JSONObject();
			JSONObject data = new JSONObject();
			data.put("title", "$(title)");
			data.put("message", "$(message)");
			data.put("resource", "$(resource)");
			root.put("data", data);
			System.out.println(root.toString());
		}catch(JSONException jsonE){jsonE.printStackTrace();}
		
		
		// Created before the schema step and the downloads below, which all write through it.
		dataSource = new DataSource(this);
		
		// A missing db_version reads as 3, so a first install takes this path too. Both statements
		// share one try, so a failure in the first skips the second. The error is printed and the
		// version is still set to 4, so the step runs only once per preferences store.
		if(sp.getInt("db_version", 3) == 3){
			try{
				dataSource.getWritableDatabase().execSQL("CREATE TABLE FileFolder (FolderId, FileId, PRIMARY KEY (FolderId, FileId));");
				dataSource.getWritableDatabase().execSQL("CREATE TABLE Folders (FolderId INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, ParentId INTEGER, Name TEXT, Description TEXT);");
			}catch(Exception e){e.printStackTrace();}
			sp.edit().putInt("db_version", 4).apply();
		}
		
		// Looked up after setContentView, which must run first or findViewById finds no view.
		pb = (ProgressBar) findViewById(R.id.main_pb);
		// These calls only start work: both loads send asynchronous HTTP requests and write
		// results as responses arrive, so onCreate never waits for data.
		registerPushTags();
		loadCategories();
		loadSubcategories();
		
		// After a recreation the fragment manager restores its fragments itself, so adding Home
		// again would stack a second copy.
		if(savedInstanceState == null)
		    getSupportFragmentManager().beginTransaction().add(R.id.container, Home.newInstance()).commit();
		// The default is 0 when the extra is absent, so only positive ids open a resource. The
		// same id is passed to cancel as the notification id.
		int resource = getIntent().getIntExtra("resource_id", 0);
		if(resource > 0){
			loadResource(resource);
			//Remove the notification once opened
			NotificationManager mNotificationManager =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			mNotificationManager.cancel(resource);
		}
	}
	/**
	 * Checks the mobile network, then wifi. Any exception counts as offline.
	 */
	public boolean isNetworkOnline() {
		boolean status = false;
		try{
			ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			// A null NetworkInfo, as on a device without that network type, counts as not
			// connected.
			NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
				status= true;
			}else {
				netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
				if(netInfo!=null && netInfo.getState()==NetworkInfo.State.CONNECTED)
					status= true;
			}
		}catch(Exception e){e.printStackTrace();return false;}
		return status;
	}
	/**
	 * Hands the sender id literal and this package's BroadcastReceiver class to the notifications
	 * library, which routes incoming pushes to that class.
	 */
	public void registerPushTags(){
		NotificationsManager.handleNotifications(this, "YOUR_GCM_SENDER_ID", BroadcastReceiver.class);
	}
	void loadResource(int resource_id){
		Toast.makeText(getApplicationContext(), "Resource ID is " + String.valueOf(resource_id), Toast.LENGTH_SHORT).show();
		// The id is an int, so concatenation yields a plain numeric literal in the SQL.
		String sql = "SELECT * FROM Downloads WHERE ResourceId = " + String.valueOf(resource_id);
		Cursor c = dataSource.getWritableDatabase().rawQuery(sql, null);
		c.moveToFirst();
		// With no matching row, the cursor is closed and no fragment opens.
		if(c.isAfterLast() || c.getCount() == 0){c.close();return;}
		// Columns are read by position, so this depends on the column order of Downloads.
		// Positions 0, 5 and 14 are not read, and the thumbnail comes from 16.
		Items.DownloadItem item = new Items.DownloadItem();
		item.ResourceId = c.getInt(1);
		item.Title = c.getString(2);
		item.Description = c.getString(3);
		item.ContentType = c.getString(4);
		item.ThumbnailFileName = c.getString(16);
		item.VersionNumber = c.getFloat(6);
		item.Platform = c.getString(7);
		item.Keywords = c.getString(8);
		item.URL = c.getString(9);
		item.Publisher = c.getString(10);
		item.Author = c.getString(11);
		item.Language = c.getString(12);
		item.CategoryId = c.getInt(13);
		item.SubCategoryId = c.getInt(15);
		item.IsLatest = c.getInt(17);
		item.FileSize = c.getString(18);
		c.close();
		Log.e("Main", String.valueOf(resource_id));
		Bundle b = new Bundle();
		// If serialization fails, the error is logged and Details still opens, with a bundle
		// lacking downloadItem.
		try{
			b.putString("downloadItem", Items.serialize(item));
		}catch(IOException e){Log.e("Main", e.getMessage());}
		changeFragment(Details.newInstance(b), Animations.SLIDE_LEFT);
	
	}
	void loadCategories(){
		String url = "https://api.example/app/categories/";
		// Categories come first, then icons. The icon request starts only after a 200 categories
		// response has been written without a JSON error, so its UPDATEs can match existing rows.
		HttpConnection hc = new HttpConnection(url, HttpConnection.Methods.GET, new HttpConnectionListener() {
			
			@Override
			public void onResponse(int responseCode, String response) {
				// Any other status is dropped silently, leaving the stored categories as they
				// were.
				if(responseCode == 200){
					// A JSON error stops the loop at that element; rows already written stay in
					// the table.
					try{
						JSONArray categories = new JSONArray(response);
						for(int i = 0; i < categories.length(); i++){
							JSONObject category = categories.getJSONObject(i);
							String categoryName = category.getString("CategoryName");
							int categoryId = category.getInt("CategoryId");
							String language = category.getString("Language");
							String dateCreated = category.getString("DateCreated");
							int hasSubCategories = category.getInt("HasSubCategories");
							// INSERT OR REPLACE overwrites a row that conflicts on the table's key
							// constraint, so a repeated load refreshes categories instead of
							// failing.
							dataSource.getWritableDatabase().execSQL("INSERT OR REPLACE INTO Categories (CategoryId, CategoryName, Language, DateCreated, HasSubCategories) VALUES (?, ?, ?, ?, ?)",
								new Object[]{categoryId, categoryName, language, dateCreated, hasSubCategories});
						}
						HttpConnection hc = new HttpConnection("https://mobile.example/api/icons", HttpConnection.Methods.GET, new HttpConnectionListener() {
							
							@Override
							public void onResponse(int responseCode, String response) {
								if(responseCode == 200){
									try{
										JSONArray categories = new JSONArray(response);
										for(int i = 0; i < categories.length(); i++){
											JSONObject category = categories.getJSONObject(i);
											int Id = category.getInt("Id");
											String url = category.getString("Url");
											String name = category.getString("Name");
											// Id 0 is stored as its own category row with id 0, no
											// subcategories and the icon's name and image. Other
											// ids only set ImageUrl on an existing category, and
											// an id with no row changes nothing.
											if(Id != 0){
												dataSource.getWritableDatabase().execSQL("UPDATE OR IGNORE Categories SET ImageUrl = ? WHERE CategoryId = ?", new Object[]{url, Id});
											}else{
												dataSource.getWritableDatabase().execSQL("INSERT OR REPLACE INTO Categories (CategoryId, CategoryName, HasSubCategories, ImageUrl)" +
														"VALUES (0, ?, 0, ?)", new Object[]{name, url});
											}
										}
									}catch(JSONException e){Log.e("Items", e.getMessage());}
								}
							}
						});
						hc.openAsync();
					}catch(JSONException e){Log.e("Items", e.getMessage());}
					
				}
			}
		});
		hc.openAsync();
	}
	void loadSubcategories(){
		String url = "https://api.example/app/subcategories/";
		HttpConnection hc = new HttpConnection(url, HttpConnection.Methods.GET, new HttpConnectionListener() {
			
			@Override
			public void onResponse(int responseCode, String response) {
				if(responseCode == 200){
					try{
						JSONArray subCategories = new JSONArray(response);
						// This uses the same upsert pattern as categories. A non-200 response is
						// ignored, and a JSON error stops the loop with earlier rows kept.
						for(int i = 0; i < subCategories.length(); i++){
							JSONObject subCategory = subCategories.getJSONObject(i);
							String subCategoryName = subCategory.getString("SubCategoryName");
							int categoryId = subCategory.getInt("CategoryId");
							int subCategoryId = subCategory.getInt("SubCategoryId");
							String language = subCategory.getString("Language");
							String dateCreated = subCategory.getString("DateCreated");
							String platform = subCategory.getString("Platform");
							dataSource.getWritableDatabase().execSQL("INSERT OR REPLACE INTO SubCategories (SubCategoryId, SubCategoryName, CategoryId, Language, DateCreated, Platform) VALUES (?, ?, ?, ?, ?, ?)",
							new Object[]{subCategoryId, subCategoryName, categoryId, language, dateCreated, platform});
						}
					}catch(JSONException e){Log.e("Items", e.getMessage());}
					
				}
			}
		});
		hc.openAsync();
	}
	public void notifyNetworkError(){
		// Shown with the platform fragment manager, not the support one that holds the container.
		new NetworkDialog().show(getFragmentManager(), null);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}
	
	@Override
	public void onBackPressed(){
		// This checks the platform fragment manager's back stack. When it is empty, super pops the
		// support back stack that changeFragment fills, or finishes the activity.
		if(getFragmentManager().getBackStackEntryCount() > 0){
			getFragmentManager().popBackStack();
		}else{
			super.onBackPressed();
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed with no action.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
 
	@Override
	public void changeFragment(Fragment f, Animations animation){
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// SLIDE_LEFT sets enter, exit, pop-enter and pop-exit animations, so going back slides the
		// other way. Any other value gets no custom animation.
		switch (animation) {
		case SLIDE_LEFT:
			ft.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
			break;

		default:
			break;
		}
		// replace removes whatever the container holds, and addToBackStack lets Back restore it.
		ft.replace(R.id.container, f).addToBackStack(null).commit();
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("Activity Results!" + resultCode + " " + requestCode);
	    // 124 is the video capture request started from Share
	    if(resultCode == RESULT_OK && requestCode == 124) {
	         // Only a successful capture proceeds; the returned Uri is turned into a file path for
	         // UploadService.
	         Uri videouri = data.getData();
	         System.out.println("Video data = " + videouri.getPath());
	         UploadService.startUpload(this, getRealPathFromURI(videouri));
	    }
	}
	public String getRealPathFromURI(Uri contentUri) {
	    // Asks the content provider for the media DATA column, which holds the stored file path,
	    // and returns it from the first row. managedQuery leaves the cursor to the activity, so it
	    // is not closed here.
	    String[] proj = { MediaStore.Video.Media.DATA };
	    Cursor cursor = managedQuery(contentUri, proj, null, null, null);
	    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
	    cursor.moveToFirst();
	    return cursor.getString(column_index);
	}

}
