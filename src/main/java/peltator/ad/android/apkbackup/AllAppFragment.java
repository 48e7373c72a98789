/*
 * Lists installed apps in a linear list or a two-column grid and lets the user filter them by
 * label and act on one app through a popup. Each resume starts a background load with the stored
 * sort order, and refreshAdapter binds appList to a new adapter whose long-click report opens
 * showPopup at the touched point. The popup's action listeners and the bottom navigation listener
 * hold this fragment and read or write its adapter and backupTask fields. filterApps derives
 * appList from allApps, so allApps must be filled before filtering can show anything.
 */
package peltator.ad.android.apkbackup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import peltator.ad.android.apkbackup.task.BackupTask;
import peltator.ad.android.apkbackup.task.DeleteTask;
import peltator.ad.android.apkbackup.task.LoadAppsTask;
import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.ColorUtils;
import peltator.ad.android.apkbackup.utils.SettingsUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AllAppFragment extends Fragment {

    /**
     * The list actually bound to the adapter; filterApps replaces it with either allApps itself or
     * a new filtered list.
     */
    List<AppInfo> appList = new ArrayList<>();
    /**
     * All apps of this screen, before filtering.
     */
    List<AppInfo> allApps = new ArrayList<>();
    /**
     * Stays null until refreshAdapter first runs, and each later refresh replaces it with a new
     * adapter.
     */
    AppListAdapter2 adapter = null;
    /**
     * Set by the popup backup action and by the bottom navigation backup action.
     */
    BackupTask backupTask;
    DeleteTask deleteTask;
    private LoadAppsTask loadTask;
    private RecyclerView recyclerView;

    public static AllAppFragment newInstance() {
        AllAppFragment fragment = new AllAppFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_system_app, container, false);

        int primaryColor = ColorUtils.getPrimaryColor(getActivity());
        BottomNavigationView bottomMenu = root.findViewById(R.id.bottom_navigation);
        bottomMenu.setBackgroundColor(primaryColor);
        bottomMenu.setOnNavigationItemSelectedListener(new MainNavListener(this));
        recyclerView = root.findViewById(R.id.list);

        LinearLayoutManager layoutManager;
        // A stored view type of 1 gives a single-column list; any other value gives a two-column
        // grid. GridLayoutManager extends LinearLayoutManager, so one variable holds either.
        if(SettingsUtils.getViewType(getActivity()) == 1)
            layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        else
            layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
        recyclerView.setLayoutManager(layoutManager);
        return root;
    }

    /**
     * Builds a popup of actions for one app. Every action listener receives the popup so it can
     * dismiss it before doing its work.
     */
    void showPopup(final Activity context, Point p, final AppInfo appInfo) {
        LinearLayout viewGroup = context.findViewById(R.id.popup);
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.popup, viewGroup);
        layout.getBackground().setColorFilter(ColorUtils.getPrimaryColor(getActivity()), PorterDuff.Mode.SRC);

        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);

        popup.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(1);
        popup.setHeight(1);

        // Being focusable, with a background drawable set, lets the popup take input and be closed
        // by Back or a touch outside it.
        popup.setFocusable(true);

        popup.setBackgroundDrawable(new BitmapDrawable());
        // Fixed 90 pixels from the left, 50 below the reported point; for example, a point with y
        // = 400 puts the popup's top at 450.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, 90, (p.y + 50));
        ImageView backup = layout.findViewById(R.id.backup);
        backup.setOnClickListener(new BackupClickListener2(this, popup, appInfo));

        ImageView share = layout.findViewById(R.id.share);
        share.setOnClickListener(new ShareClickListener(this, popup, appInfo));

        ImageView open = layout.findViewById(R.id.open);
        open.setOnClickListener(new OpenClickListener(this, popup, appInfo));

        ImageView setting = layout.findViewById(R.id.setting);
        setting.setOnClickListener(new SettingsClickListener(this, popup, appInfo));

        ImageView install = layout.findViewById(R.id.install);
        install.setOnClickListener(new UninstallClickListener(this, popup, appInfo));

        ImageView market = layout.findViewById(R.id.market);
        market.setOnClickListener(new MarketClickListener(this, popup, appInfo));

        // The install action stays hidden
        install.setVisibility(View.GONE);
    }

    /**
     * Logs the message under the tag "Toast" as well as showing it briefly.
     */
    void showToast(String msg){
        Log.d("Toast", msg);
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }



    /**
     * Each call replaces loadTask with a new task built with the given sort order and a callback
     * tied to this fragment.
     */
    public void loadApps(int sortOrder) {
        loadTask = new LoadAppsTask(getActivity(), sortOrder, new AppListCallback(this), true);
        loadTask.execute();

    }



    /**
     * Needs recyclerView, so it must run after onCreateView. The adapter takes the same layout
     * mode that chose the layout manager there.
     */
    final void refreshAdapter(){
        adapter = new AppListAdapter2(getActivity(), appList);
        adapter.setLayoutMode(SettingsUtils.getViewType(getActivity()));
        adapter.setItemClickListener(new AppLongClickListener(this));
        recyclerView.setAdapter(adapter);

    }


    /**
     * Reloads on every resume, so changes made elsewhere, such as a new sort order in settings,
     * show up on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadApps(SettingsUtils.getSortOrder(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * A case-insensitive substring match on labels, for example "cam" keeps "Camera" and "WebCam".
     * Matches are sorted by label; a null or empty query shows allApps as it stands, unsorted.
     */
    public void filterApps(String newText) {
        List<AppInfo> filteredModelList = new ArrayList<>();
        // Apply filter
        if (newText == null || newText.equals("")) {
            // appList and allApps then refer to the same list object, not a copy.
            appList = allApps;
        } else {
            for (AppInfo model : allApps) {
                try {
                    final String label = model.getLabel().toLowerCase();

                    if (label.contains(newText.toLowerCase())) {
                        filteredModelList.add(model);
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            Collections.sort(filteredModelList, new AppNameComparator(this));
            appList = filteredModelList;
        }
        refreshAdapter();
    }
}
