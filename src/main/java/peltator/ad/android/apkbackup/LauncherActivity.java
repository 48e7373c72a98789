/*
 * Gates entry to the app list on storage permission and usage-access permission. A button click
 * passes through LauncherClickListener and continueFromButton to checkPermissions, which asks for
 * storage first, then opens the usage-access settings, and then opens AllAppActivity. onResume
 * repeats the check when the user returns, so coming back from settings with both permissions
 * granted moves on. Below Oreo it moves on without checking. The permission result for request
 * code 100 continues the same chain.
 */
package peltator.ad.android.apkbackup;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import peltator.ad.android.apkbackup.utils.AppUtil;

import java.util.HashMap;

public final class LauncherActivity extends AppCompatActivity {
    /**
     * Maps boxed view ids to the views found by findCachedViewById and is created on first use.
     */
    private HashMap viewCache;

    // Storage permission is requested first, then usage access, then the app list opens.
    private final void checkPermissions() {
        // The first clause implies the second, so this branch runs exactly when storage permission
        // is missing.
        if (!AppUtil.hasStoragePermission(this) && !AppUtil.hasUsageStatsPermission(this)
                || !AppUtil.hasStoragePermission(this)) {
            AppUtil.requestStoragePermission(this);
        } else if (!AppUtil.hasUsageStatsPermission(this)) {
            this.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
        } else {
            this.openAllApps();
        }
    }

    public final void openAllApps() {
        this.startActivity(new Intent(this, AllAppActivity.class));
        // Finishing removes the launcher, so pressing back from the app list does not return here.
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_launcher);
        ((FloatingActionButton) this.findCachedViewById(R.id.button_ok)).setOnClickListener(new LauncherClickListener(this));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for any other request code are ignored.
        if (requestCode == 100) {
            // An empty result array counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if (!AppUtil.hasUsageStatsPermission(this)) {
                    this.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                    return;
                }

                this.openAllApps();
            } else {
                Toast.makeText(this, this.getString(R.string.msg_permission_denied), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (AppUtil.isBelowOreo() || AppUtil.hasStoragePermission(this) && AppUtil.hasUsageStatsPermission(this)) {
            this.openAllApps();
        }

    }

    public static final void continueFromButton(LauncherActivity activity) {
        activity.checkPermissions();
    }

    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        // A null lookup is stored too, so later calls for that id fall through to findViewById
        // again.
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }
}
