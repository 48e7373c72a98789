/*
 * Share action of the archived-app popup, bound at construction to one popup and one PackageInfo
 * whose publicSourceDir names the file to send. The archived test reaches both branches: normally
 * the file URI is sent, but under a StrictMode policy that kills on file URI exposure the first
 * startActivity throws and the content-URI branch runs instead.
 */
package peltator.ad.android.apkbackup;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

class ShareBackupClickListener implements View.OnClickListener {
    final ArchivedAppFragment fragment;
    final PopupWindow popup;
    final PackageInfo info;

    ShareBackupClickListener(ArchivedAppFragment fragment, PopupWindow popup, PackageInfo info) {
        this.fragment = fragment;
        this.popup = popup;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        // The popup is dismissed first, so it closes even if sharing fails.
        popup.dismiss();
        // Shares the app's file at publicSourceDir through a chooser. If the first attempt throws,
        // the intent is rebuilt with type application/zip and the file's content URI from the
        // app's FileProvider, and sent again.
        try {
            ArrayList<Uri> uris = new ArrayList();
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("*/*");
            // The tests expect this path to be the backup file itself, such as Notes_v-2.1.apk in
            // the chosen folder.
            uris.add(Uri.fromFile(new File(info.applicationInfo.publicSourceDir)));
            // ACTION_SEND_MULTIPLE takes EXTRA_STREAM as a list, so the single Uri goes in a
            // one-element list.
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            fragment.startActivity(Intent.createChooser(shareIntent, "Share app to "));
        } catch (Exception e) {
            ArrayList<Uri> uris = new ArrayList();
            Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            shareIntent.setType("application/zip");
            // The read grant lets the chosen receiver open the content URI; a plain file URI
            // carries no such grant.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // getUriForFile throws if no provider with the authority package name plus .provider
            // covers the file, and nothing catches that exception here.
            uris.add(FileProvider.getUriForFile(fragment.getActivity(), fragment.getActivity().getPackageName() + ".provider", new File(info.applicationInfo.publicSourceDir)));
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            fragment.startActivity(Intent.createChooser(shareIntent, "Share app to "));
        }
    }
}
