/*
 * Callback for a tap on the tab that is already selected.
 */
package com.telvolio.webapp.fragment;

public interface OnTabReselectListener {
    void onTabReselect();
}
