/*
 * Receives permission results as an RxJava Observer and shows a long toast for each refused
 * permission it knows. A refused audio permission and a refused storage permission each get their
 * own message. Granted permissions and all other callbacks do nothing.
 */
package com.welsara.kk;

import android.Manifest;
import android.widget.Toast;

import com.tbruyelle.rxpermissions2.Permission;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class PermissionListener implements Observer {
  final KKTabActivity activity;

  PermissionListener(KKTabActivity activityIn) {
    this.activity = activityIn;
  }

  @Override
  public void onComplete() {

  }

  @Override
  public void onNext(Object answer) {
    // Each emitted item must be a Permission. Any other type fails this cast.
    Permission permission = (Permission) answer;
    // Acts only when the permission was refused; its name is then compared with the permission names.
    if( !permission.granted ) {
      if (permission.name.equals(Manifest.permission.RECORD_AUDIO)) {
        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.toast_give_audio_record_permission), Toast.LENGTH_LONG).show();
      }
      // Checked separately from the audio case. A permission name can match at most one of the
      // two.
      if (permission.name.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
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
