/*
 * Offers two share actions in a list: sharing the app's text, which is also copied to the
 * clipboard, and recording a short video. The video capture is started on the activity with
 * request code 124, so Main.onActivityResult receives it and starts the upload. The toolbar, the
 * two items and the adapter are set up in onCreateView when there is no saved state or the items
 * list is empty.
 */
package com.valrevio.asievangelism;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Share extends Fragment {

	private Main activity; 
	private final List<Items.Item> items = new ArrayList<Items.Item>();

	public static Share newInstance(){return new Share();}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			this.activity = (Main)activity;
		} catch (ClassCastException e) {
			Log.e("Settings", e.getMessage());
		}
	}
	/**
	 * These values are stored in args[0], which the click handler compares to SHARE_TEXT.
	 */
	private static final int SHARE_TEXT = 0;
	private static final int SHARE_VIDEO = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState){
		View v = inflater.inflate(R.layout.settings_layout, container, false);
		// A fragment recreated from saved state, after a rotation for example, has a new view and no
		// items, so it is set up the same way.
		if(savedInstanceState == null || items.isEmpty()){
			RecyclerView rv = (RecyclerView) v.findViewById(R.id.items_rv);
			rv.setLayoutManager(new LinearLayoutManager(getActivity()));
			MActionBar toolbar = new MActionBar(getActivity(), v, R.id.main_ab);
			String title = getString(R.string.share_app);
			// Titles over 13 characters are cut to 13 plus two dots; a 20-character title becomes
			// 15 characters.
			if(title.length() > 13){title=title.substring(0, 13) + "..";}
			toolbar.setTitle(title);
			toolbar.setRightDrawable(R.drawable.none);
			toolbar.setBackgroundColor(getResources().getColor(R.color.actionbar_color));
			toolbar.setLeftDrawable(R.drawable.btn_back);
			toolbar.setLeftOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {getActivity().onBackPressed();}
			});
			toolbar.setTitleColor(Color.WHITE);
			toolbar.setTitleSize(16);
			// Fetched once here and captured by the click handler.
			final ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			// Each item's args[0] holds its action code.
			items.add(new Items.Item(getString(R.string.share_this_app), "https://images.example/share_ic.png", new int[]{SHARE_TEXT}));
			items.add(new Items.Item(getString(R.string.share_video), "https://images.example/video_ic.png", new int[]{SHARE_VIDEO}));
			Items.RecyclerViewAdapter adapter = new Items.RecyclerViewAdapter(getActivity(), items, new Items.OnItemClickListener<Items.Item>() {
				@Override
				public void onClick(Items.Item object) {
					if(object.args[0] == SHARE_TEXT){
						// The same text is copied to the clipboard, with a toast, and also sent as
						// EXTRA_TEXT through ACTION_SEND.
						String shareBody = Values.getString(getActivity(), R.string.share_text);
						Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
						sharingIntent.setType("text/plain");
						ClipData clip = ClipData.newPlainText(getString(R.string.app_name), shareBody);
						clipboard.setPrimaryClip(clip);
						Toast.makeText(getActivity(), getString(R.string.copied_text), Toast.LENGTH_SHORT).show();
						sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
						getActivity().startActivity(sharingIntent);
					} else {
						// Any other action records video of at most 60 seconds at quality 0, the
						// low setting. It is started on the activity, not the fragment, so the
						// result with code 124 reaches Main.onActivityResult.
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 60);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
						getActivity().startActivityForResult(intent, 124);
					}
				}
			});
			rv.setAdapter(adapter);
		}
		return v;
	}

	
}
