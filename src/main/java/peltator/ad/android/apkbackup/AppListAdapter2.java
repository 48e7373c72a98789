/*
 * Backs a RecyclerView of installed apps by binding the AppInfo at each position to a row holder.
 * Row clicks, checkbox changes and size lookups are handed to small listener and callback objects
 * that keep a reference back to this adapter. Selection lives in a boolean array indexed by
 * position, and getSelectedApps turns it back into AppInfo objects. Sizes are requested for every
 * app when the adapter is built, and again at bind time for any app whose code size is still not
 * positive.
 */
package peltator.ad.android.apkbackup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.AppUtil;
import peltator.ad.android.apkbackup.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to manage installed apps data and views
 *
 */
public class AppListAdapter2 extends RecyclerView.Adapter<AppListAdapter2.AppViewHolder> {

    Context context;
    private List<AppInfo> apps = null;
    /**
     * One flag per position, written by SelectionListener; its length is fixed at construction, so
     * it matches only the list passed then.
     */
    boolean selected[] = null;
    private List<AppInfo> selectedApps = new ArrayList<AppInfo>();
    /**
     * The value 1 picks the list row layout in onCreateViewHolder; any other value picks the grid
     * row.
     */
    private int layoutMode=1;
    PointCallback<AppInfo> itemClickListener;

    public AppListAdapter2(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
        selected = new boolean[apps.size()];
        computeSizes();
    }

    private void computeSizes()
    {
        for (AppInfo app : apps) {
            // These results go only to AppSizeLogCallback, which logs them; row text is updated
            // later through SizeUpdateCallback at bind time.
            AppUtil.getInstance(context).loadStorageStats(app,new AppSizeLogCallback(this));
        }
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public void setItemClickListener(PointCallback<AppInfo> itemClickListener) {
        this.itemClickListener=itemClickListener;
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView statusView;
        private SmoothCheckBox checkBox;
        private ImageView iconView;
        private TextView versionView;
        TextView sizeView;
        private TextView packageView;
        private View root;

        public AppViewHolder(View v) {
            super(v);
            root=v;
            nameView = (TextView) v.findViewById(R.id.app_name);
            versionView = (TextView) v.findViewById(R.id.app_version);
            sizeView = (TextView) v.findViewById(R.id.app_size);
            statusView = (TextView) v.findViewById(R.id.app_status);
            checkBox=(SmoothCheckBox)v.findViewById(R.id.app_select);
            iconView=(ImageView)v.findViewById(R.id.app_icon);
            packageView= (TextView) v.findViewById(R.id.app_package);
        }

    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        AppInfo app = apps.get(position);

        // A new listener on each bind captures this position's app, so a recycled holder never
        // reports the app it showed before.
        holder.root.setOnClickListener(new AppClickListener(this, app));
        if(app != null)
        {
            try {
                holder.versionView.setText(app.getVersion());
                // A code size of zero or less means stats are not known yet, so the row shows the
                // computing text and asks again with a callback tied to this holder.
                if (app.getCodeSize() <= 0) {
                    holder.sizeView.setText(R.string.computing);
                    AppUtil.getInstance(context).loadStorageStats(app, new SizeUpdateCallback(this, app, holder));
                } else
                    holder.sizeView.setText(SettingsUtils.formatSize(context, app.getCodeSize()));
            }catch (Exception e){}

            holder.checkBox.setOnCheckedChangeListener(
                    new SelectionListener(this, position)
            );
            // The flag is restored on every bind because a recycled holder's checkbox may still
            // show another position's state.
            holder.checkBox.setChecked(selected[position]);
            boolean backedUp = AppUtil.getInstance(context).isBackedUp(app);
            holder.statusView.setText(backedUp?context.getString(R.string.archived):"");
            holder.nameView.setText(app.getLabel());
            holder.packageView.setText(app.getPackageName());
            holder.iconView.setImageDrawable(app.getIcon());
        }
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = null;
        if(layoutMode == 1)
        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.appl_list_row, viewGroup, false);
        else
        v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.appl_grid_row, viewGroup, false);
        return new AppViewHolder(v);
    }

    /**
     * Rebuilds and returns the same list object on each call, in adapter order; for example, flags
     * [false, true, true] yield the apps at positions 1 and 2.
     */
    public List<AppInfo> getSelectedApps() {
        selectedApps.clear();
        for(int i=0; i<apps.size(); i++)
            if(selected[i]) selectedApps.add(apps.get(i));
        return selectedApps;
    }

    public void setLayoutMode(int viewType) {
        layoutMode = viewType;
    }
}
