/*
 * Delivers a result to onInfoReady, or a message to onError on failure.
 */
package peltator.ad.android.apkbackup.utils;

public interface StatsCallback<T> {
    void onInfoReady(T out);

    void onError(String error);
}
