package com.valrevio.asievangelism;

import android.support.v4.app.Fragment;

/**
 * Calls that fragments make on their host activity.
 */
public interface ActivityCalls {
    public void changeFragment(Fragment f, Animations animation);
}
