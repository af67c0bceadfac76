/*
 * Keeps the TabHost on the tab whose tag was reported, then lets the activity refresh the look of
 * its tabs.
 */
package com.welsara.kk;

import android.widget.TabHost;

class TabChangeListener implements TabHost.OnTabChangeListener {
  final KKTabActivity activity;
  TabChangeListener(final KKTabActivity acIn, PermissionListener pl) {
    activity=acIn;
  }

  @Override
  public void onTabChanged(String tabId) {
    activity.tabHost.setCurrentTabByTag(tabId);
    activity.updateTabs(activity.tabHost);
  }
}
