package com.valrevio.asievangelism;

/**
 * Transition played by ActivityCalls.changeFragment.
 */
public enum Animations {SLIDE_LEFT}
