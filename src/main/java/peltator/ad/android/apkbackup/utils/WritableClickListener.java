/*
 * Confirms a DirectoryPicker's current folder only when it is writable. Otherwise it shows a toast
 * and leaves the picker open.
 */
package peltator.ad.android.apkbackup.utils;

import android.view.View;
import android.widget.Toast;

class WritableClickListener implements View.OnClickListener {
  final DirectoryPicker picker;

  WritableClickListener(DirectoryPicker picker) {
    this.picker = picker;
  }

  @Override public void onClick(View v) {
    if (picker.currentDir.canWrite()) {
      picker.finishWithChoice(picker.currentDir.getAbsolutePath());
    } else {
      Toast.makeText(picker.getApplicationContext(), "Please choose a writable folder..",
          Toast.LENGTH_LONG).show();
    }
  }
}
