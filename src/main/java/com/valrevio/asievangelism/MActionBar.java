package com.valrevio.asievangelism;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * The bar that each screen draws itself: a left button, a title and a right button, found by id
 * in the screen's view.
 */
public class MActionBar {
    private final Context context;
    public final View actionBarParent;
    private final ImageButton left;
    private final ImageButton right;
    private final TextView title;

    public MActionBar(Context context, View root, int id) {
        this.context = context;
        actionBarParent = root.findViewById(id);
        left = (ImageButton) actionBarParent.findViewById(R.id.ab_left);
        right = (ImageButton) actionBarParent.findViewById(R.id.ab_right);
        title = (TextView) actionBarParent.findViewById(R.id.ab_title);
    }

    /**
     * Sets up the bar of a screen that only goes back: white title, back button on the left that
     * presses back, nothing on the right.
     */
    public static void back(final Fragment fragment, View root, String title) {
        MActionBar toolbar = new MActionBar(fragment.getActivity(), root, R.id.main_ab);
        toolbar.setTitle(title);
        toolbar.setRightDrawable(R.drawable.none);
        toolbar.setBackgroundColor(fragment.getResources().getColor(R.color.actionbar_color));
        toolbar.setLeftDrawable(R.drawable.btn_back);
        toolbar.setLeftOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {fragment.getActivity().onBackPressed();}
        });
        toolbar.setTitleColor(Color.WHITE);
        toolbar.setTitleSize(16);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setTitleColor(int color) {
        title.setTextColor(color);
    }

    public void setTitleSize(float size) {
        title.setTextSize(size);
    }

    public void setBackgroundColor(int color) {
        actionBarParent.setBackgroundColor(color);
    }

    public void setLeftDrawable(int resId) {
        left.setImageResource(resId);
    }

    public void setRightDrawable(int resId) {
        right.setImageResource(resId);
    }

    public void setLeftOnClickListener(View.OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        right.setOnClickListener(listener);
    }

    /**
     * The theme's action bar size in pixels, known before layout.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    public int getStatusBarHeight() {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
