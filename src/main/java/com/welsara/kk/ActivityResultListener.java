package com.welsara.kk;

import android.content.Intent;

/*
 * Callback for results of startActivityForResult.
 *********************************/
public interface ActivityResultListener {
  /**
   * Receives the arguments of an Activity's onActivityResult.
   */
  public void handleActivityResult(int requestCode, int resultCode, Intent data);
}
