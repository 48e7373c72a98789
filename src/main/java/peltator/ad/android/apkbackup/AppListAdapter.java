/*
 * Binds a list of PackageInfo entries to RecyclerView rows showing name, icon, version, APK size
 * and whether the package has a launch intent. Each row's checkbox state lives in the checked
 * array, which is indexed by the same position as apps, and getSelectedApps reads that array back
 * into a list. setViewType picks between a list row layout and a grid row layout for holders
 * created afterwards.
 */
package peltator.ad.android.apkbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {

    /**
     * Set only through setListener and null until then.
     */
    PointCallback callback;

    public class AppViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView versionView;
        private TextView sizeView;
        private TextView statusView;
        private SmoothCheckBox checkBox;
        private ImageView iconView;
        private View rowView;

        public AppViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            nameView = (TextView) itemView.findViewById(R.id.app_name);
            versionView = (TextView) itemView.findViewById(R.id.app_version);
            sizeView = (TextView) itemView.findViewById(R.id.app_size);
            statusView = (TextView) itemView.findViewById(R.id.app_status);
            checkBox = (SmoothCheckBox) itemView.findViewById(R.id.app_select);
            iconView = (ImageView) itemView.findViewById(R.id.app_icon);
        }

    }

    private List<PackageInfo> apps = null;
    /**
     * Holds one flag per entry in apps, indexed by position; its length is fixed at construction,
     * so it matches apps only while that list keeps its size.
     */
    boolean[] checked = null;
    private PackageManager packageManager;
    private Context context;
    private List<PackageInfo> selectedApps = new ArrayList<PackageInfo>();
    /**
     * 1 selects the list row layout; any other value selects the grid layout.
     */
    private int viewType = 1;

    public AppListAdapter(Context context, List<PackageInfo> apps) {
        this.context = context;
        this.apps = apps;
        checked = new boolean[apps.size()];
        this.packageManager = context.getPackageManager();
    }

    /**
     * Returns true when the package manager gives a launch intent for the package; any exception
     * is printed and counts as false.
     */
    private boolean hasLaunchIntent(PackageInfo px) {
        try {
            Intent iv = packageManager.getLaunchIntentForPackage(px.packageName);
            if (iv != null) return true;
        } catch (Exception ep) {
            ep.printStackTrace();
        }
        return false;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final AppViewHolder holder, int position) {
        PackageInfo info = apps.get(position);
        // A null entry returns before any view is touched.
        if (info == null) return;
        // Version and size share one try block, so any exception here, such as a missing source
        // path, skips the rest of both and leaves those views as they were.
        try {
            holder.versionView.setText(context.getString(R.string.ver) + info.versionName);
            File file = new File(info.applicationInfo.publicSourceDir);
            // For a 5,242,880-byte APK this gives 5,242,880 / 1,048,576 = 5.0, which is shown as
            // 5.00 mb.
            float size = file.length() / (1024f * 1024f); // convert to mb
            holder.sizeView.setText(String.format("%.2f", size) + " mb");
        } catch (Exception ep) {
        }

        // The listener for this position is attached before the stored state is applied to the
        // reused checkbox.
        holder.checkBox.setOnCheckedChangeListener(new CheckedChangeListener(this, position));
        holder.checkBox.setChecked(checked[position]);
        if (hasLaunchIntent(info)) {
            holder.statusView.setText(context.getString(R.string.installed));
        } else {
            holder.statusView.setText("");
        }
        holder.nameView.setText(info.applicationInfo.loadLabel(packageManager));
        holder.iconView.setImageDrawable(info.applicationInfo.loadIcon(packageManager));
        holder.rowView.setOnClickListener(new AppItemClickListener(this, info));
    }

    public void setListener(PointCallback listener) {
        callback = listener;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rowView = null;
        // The adapter's own viewType field decides the layout and the argument is not consulted,
        // so setViewType only affects holders created after it is called.
        if (this.viewType == 1) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.appl_list_row, parent, false);
        } else {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.appl_grid_row, parent, false);
        }
        AppViewHolder holder = new AppViewHolder(rowView);
        return holder;

    }

    /**
     * Clears and refills the same list instance on every call, so a list kept from an earlier call
     * changes with the next one.
     */
    public List<PackageInfo> getSelectedApps() {
        selectedApps.clear();
        for (int i = 0; i < apps.size(); i++) {
            if (checked[i]) {
                selectedApps.add(apps.get(i));
            }
        }
        return selectedApps;
    }

    public void setViewType(int type) {
        this.viewType = type;
    }

}
