/*
 * Handles taps in a DirectoryPicker list. A tap on a folder opens a new picker rooted there,
 * carrying over the hidden-file and folders-only settings. Taps on plain files are ignored.
 */
package peltator.ad.android.apkbackup.utils;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;


class FolderClickListener implements AdapterView.OnItemClickListener {
  final DirectoryPicker picker;

  FolderClickListener(DirectoryPicker picker) {
    this.picker = picker;
  }

  @Override public void onItemClick(AdapterView<?> av, View v, int which, long id) {
    if (!picker.files.get(which).isDirectory()) {
      return;
    }
    String newStartDir = picker.files.get(which).getAbsolutePath();
    Intent intent = new Intent(picker, DirectoryPicker.class);
    intent.putExtra("startDir", newStartDir);
    intent.putExtra("showHidden", picker.showHidden);
    intent.putExtra("onlyDirs", picker.onlyDirs);
    // The child picker is started for a result under this code, so its result comes back to this
    // picker.
    picker.startActivityForResult(intent, 43522543);
  }
}
