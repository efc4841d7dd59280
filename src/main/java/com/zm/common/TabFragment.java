package com.zm.common;

/** A page shown as a tab of the home screen; its page name is what the page trackers report. */
public class TabFragment extends BaseFragment {

    public String getPageName() {
        return "";
    }
}
