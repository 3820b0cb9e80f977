package com.valrevio.asievangelism;

import android.graphics.Color;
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
        MActionBar toolbar = new MActionBar(getActivity(), v, R.id.main_ab);
        toolbar.setTitle(getString(R.string.help));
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
}
