package com.welsara.kk;

import android.Manifest;
import android.widget.Toast;

import b.d.a.a_2;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Handles permission results: a denied audio or storage permission shows a toast, and any other
 * permission is ignored.
 */
class PermissionListener implements Observer {
  final KKTabActivity activity;

  PermissionListener(KKTabActivity activityIn) {
    this.activity = activityIn;
  }

  /**
   * This callback and the other empty ones do nothing.
   */
  @Override
  public void onComplete() {

  }

  @Override
  public void onNext(Object object_1) {
    a_2 result = (a_2) object_1;
    // Acts only when b_3 is false; a is then compared with the permission names.
    if( !result.b_3 ) {
      if (result.a.equals(Manifest.permission.RECORD_AUDIO)) {
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.toast_give_audio_record_permission), Toast.LENGTH_LONG).show();
      }
      if (result.a.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.toast_cannot_record), Toast.LENGTH_LONG).show();
      }
    }
  }

  @Override
  public void onError(Throwable error) {

  }

  @Override
  public void onSubscribe(Disposable disposable) {

  }
}
