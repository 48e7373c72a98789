/*
 * Hosts the installed-app list. onCreateView sets up the bottom navigation and picks a list or
 * two-column grid layout from the view type setting, and onResume starts a LoadAppsTask with the
 * saved sort order and a callback given this fragment. allApps holds the full set and
 * displayedApps the shown subset. filter rebuilds displayedApps from allApps and replaces the
 * adapter each time, so row selections are not carried over.
 */
package peltator.ad.android.apkbackup;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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

public class AppListFragment extends Fragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private LoadAppsTask loadTask;
    /**
     * The list handed to each new adapter; filter either replaces it or refills it from allApps.
     */
    List<AppInfo> displayedApps = new ArrayList<AppInfo>();
    List<AppInfo> allApps = new ArrayList<AppInfo>();
    AppListAdapter2 listAdapter = null;
    DeleteTask deleteTask;
    BackupTask backupTask;

    void showAppDialog(AppInfo info) {
        // Any earlier dialog tagged "dialog" is removed in the same transaction, and adding to the
        // back stack lets Back undo the show.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create and show the dialog.
        AppDialogFragment.newInstance(info).show(ft, "dialog");
    }

    void showToast(String text)
    {
        Log.d("Toast",text);
        Toast.makeText(getActivity(), text,Toast.LENGTH_SHORT).show();
    }

    final void setupAdapter() {
        // A fresh adapter brings a fresh selection array sized to displayedApps and a new round of
        // size lookups for every app.
        listAdapter = new AppListAdapter2(getActivity(), displayedApps);
        // The layout mode is set before setAdapter so the first holders created inflate the
        // matching list or grid row.
        listAdapter.setLayoutMode(SettingsUtils.getViewType(getActivity()));
        listAdapter.setItemClickListener(new InstalledAppLongClickListener(this));
        recyclerView.setAdapter(listAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so coming back to the fragment applies a changed sort order
        // setting.
        loadApps(SettingsUtils.getSortOrder(getActivity()));
    }

    public static AppListFragment newInstance() {
        AppListFragment f = new AppListFragment();
        Bundle b = new Bundle();
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_app, container, false);
        final int themeColor = ColorUtils.getPrimaryColor(getActivity());
        final BottomNavigationView navigationView = (BottomNavigationView) view.findViewById(R.id.bottom_navigation);
        navigationView.setBackgroundColor(themeColor);
        navigationView.setOnNavigationItemSelectedListener(new InstalledAppMenuListener(this));

        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        RecyclerView.LayoutManager mLayoutManager;
        // list or two-column grid, depending on the view type setting
        int viewType = SettingsUtils.getViewType(getActivity());
        if(viewType == 1)
        mLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        else
        mLayoutManager = new GridLayoutManager(getActivity().getApplicationContext(),2);

        recyclerView.setLayoutManager(mLayoutManager);
        return view;
    }


    public void filter(String text) {
        ArrayList<AppInfo> temp = new ArrayList();
        // Null or empty text shows everything; otherwise matching is a case-insensitive substring
        // test on the label, so "cam" matches "Camera".
        if(text != null && !text.equals("")){
            for(AppInfo d: allApps){

                // An exception from one app, such as one thrown while reading its label, is
                // printed and that app is skipped.
                try {
                    if(d.getLabel().toLowerCase().contains(text.toLowerCase())){
                        temp.add(d);
                    }
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // Only filtered results are sorted here; the unfiltered branch keeps the order of
            // allApps.
            Collections.sort(temp, new InstalledAppNameComparator(this));

            displayedApps=temp;
        }
        else{
            // Refills in place instead of assigning allApps, so the two fields stay separate
            // lists.
            displayedApps.clear();
            displayedApps.addAll(allApps);
        }
        setupAdapter();
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Each call starts a new task and overwrites loadTask. The earlier task is not referenced
     * afterwards.
     */
    public void loadApps(int sortOrder) {
        loadTask = new LoadAppsTask(getActivity(), sortOrder, new InstalledAppLoadCallback(this));
        loadTask.execute();
    }
}
