package com.valrevio.asievangelism;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Help screen: the help text under a bar with a back button.
 */
public class Support extends Fragment {

    public static Support newInstance() {
        return new Support();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.support_layout, container, false);
        MActionBar.back(this, v, getString(R.string.help));
        return v;
    }
}
