package com.belroto.partnerkukuli.utils.fragment;

/**
 * A pager page that wants to know when the pager shows it and when it leaves it.
 */
public interface FragmentLifeCycle {

    void onFragmentResume();

    void onFragmentPause();
}
