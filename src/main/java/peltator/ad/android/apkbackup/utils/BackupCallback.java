/*
 * Callbacks through which a backup run reports progress text, completion and errors.
 */
package peltator.ad.android.apkbackup.utils;

public interface BackupCallback<Result> {

  void onProgress(String message);

  void onItemDone(Result result);

  void onError(String error);
}
