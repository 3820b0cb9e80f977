package com.valrevio.asievangelism;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page at the "url" argument, online or from its cached file, titled with "title".
 */
public class Browser extends Fragment {

    public static Browser newInstance(Bundle arguments) {
        Browser fragment = new Browser();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.browser_layout, container, false);
        MActionBar.back(this, v, getArguments().getString("title"));
        WebView web = (WebView) v.findViewById(R.id.browser_web);
        // Links open inside the app. A cached page is a file:// url.
        web.setWebViewClient(new WebViewClient());
        web.getSettings().setAllowFileAccess(true);
        web.loadUrl(getArguments().getString("url"));
        return v;
    }
}
