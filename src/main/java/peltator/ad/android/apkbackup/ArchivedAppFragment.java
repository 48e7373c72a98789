/*
 * Lists the APK files in the backup directory as PackageInfo entries. LoadArchivedAppsTask reads
 * them off the main thread on every onResume and sorts them by label. After each load or filter, a
 * new AppListAdapter is built over displayedPackages, while archivedPackages keeps the full list
 * that filterApps searches. Tapping an item reports its screen point to showPopupMenu, which
 * attaches four click listeners, one of them DeleteBackupClickListener.
 */
package peltator.ad.android.apkbackup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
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

import peltator.ad.android.apkbackup.utils.ColorUtils;
import peltator.ad.android.apkbackup.utils.SettingsUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ArchivedAppFragment
	extends Fragment
{
	/**
	 * Package-private so that the comparators and DeleteBackupClickListener can load labels with
	 * it; it is set in onCreateView.
	 */
	PackageManager packageManager = null;
	private RecyclerView recyclerView;
	/**
	 * After a load, both list fields refer to the same list object, so the sort in
	 * LoadArchivedAppsTask also leaves archivedPackages sorted.
	 */
	private List<PackageInfo> displayedPackages = null;
	private List<PackageInfo> archivedPackages = null;
	AppListAdapter adapter = null;

	/**
	 * Shows the popup at a fixed x of 90 and 50 pixels below the reported y. The WRAP_CONTENT
	 * window layout mode overrides the width and height of 1. Being focusable with a background
	 * set, it closes on an outside touch or back. The backup and setting buttons are hidden, and
	 * each remaining listener gets the popup so it can dismiss it.
	 */
	void showPopupMenu(Activity activity, Point point, PackageInfo packageInfo) {

		LinearLayout viewGroup = (LinearLayout) activity.findViewById(R.id.popup);
		LayoutInflater layoutInflater =
			(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup, viewGroup);
		layout.getBackground().setColorFilter(ColorUtils.getPrimaryColor(getActivity()), PorterDuff.Mode.SRC);

		PopupWindow popup = new PopupWindow(activity);
		popup.setContentView(layout);
		popup.setWindowLayoutMode(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setWidth(1);
		popup.setHeight(1);
		popup.setFocusable(true);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.NO_GRAVITY, 90, point.y+50);

		layout.findViewById(R.id.backup).setVisibility(View.GONE);
		layout.findViewById(R.id.setting).setVisibility(View.GONE);

		((ImageView) layout.findViewById(R.id.share)).
			setOnClickListener(new ShareBackupClickListener(this, popup, packageInfo));

		((ImageView) layout.findViewById(R.id.market)).
		setOnClickListener(new MarketClickListener(this, popup, packageInfo));

		((ImageView) layout.findViewById(R.id.open)).
		setOnClickListener(new ReinstallClickListener(this, popup, packageInfo));

		((ImageView) layout.findViewById(R.id.install))
			.setOnClickListener(new DeleteBackupClickListener(this, popup, packageInfo));
	}

	void showToast(String message) {
		Log.d("Toast", message);
		Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
	}

	public static ArchivedAppFragment newInstance() {
		ArchivedAppFragment fragment = new ArchivedAppFragment();

		Bundle args = new Bundle();
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * If the backup directory is missing, it is created and an empty list is returned. Otherwise
	 * each entry is parsed with getPackageArchiveInfo; a file that does not parse gives null, and
	 * the exception on the next line is caught, so that file is skipped.
	 */
	private List<PackageInfo> loadArchivedPackages() {
		File dir = new File(SettingsUtils.getBackupDir(getActivity().getBaseContext()));
		List<PackageInfo> packageInfoList = new ArrayList<>();

		if (!dir.exists()) {
			dir.mkdirs();
			archivedPackages = packageInfoList;
			return packageInfoList;
		}

		for (String item : dir.list()) {
			try {
				item = dir.getAbsolutePath() + "/" + item;
				PackageInfo packageInfo = packageManager.getPackageArchiveInfo(item, PackageManager.GET_ACTIVITIES);
				// loadLabel and loadIcon read the resources of an uninstalled APK from these
				// paths, and shareSelectedApps uses publicSourceDir as the file to share.
				packageInfo.applicationInfo.sourceDir = item;
				packageInfo.applicationInfo.publicSourceDir = item;
				packageInfoList.add(packageInfo);
			} catch (Exception ignored) {
			}
		}

		archivedPackages = packageInfoList;

		return packageInfoList;
	}

	/**
	 * Builds a new adapter over displayedPackages every time, with the saved view type and a popup
	 * listener. It touches the RecyclerView, so it must run on the main thread.
	 */
	private void updateAdapter()
	{
		adapter = new AppListAdapter(getActivity(), displayedPackages);
		adapter.setViewType(SettingsUtils.getViewType(getActivity()));
		adapter.setListener(new AppPopupListener(this));
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Sends one ACTION_SEND_MULTIPLE intent with a file URI for each selected backup. Any
	 * exception while building or launching the chooser is ignored, so a failure shows nothing.
	 */
	final void shareSelectedApps() {
		try {
			List<PackageInfo> packageInfoList = adapter.getSelectedApps();
			ArrayList<Uri> uriList = new ArrayList<>();
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("*/*");

			for (PackageInfo packageInfo : packageInfoList) {
				uriList.add(Uri.fromFile(new File(packageInfo.applicationInfo.publicSourceDir)));
			}

			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
			startActivity(Intent.createChooser(intent, "Share apps to "));
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// A new task is needed on each resume, because an AsyncTask instance can execute only
		// once; this also picks up backups added or deleted while away.
		new LoadArchivedAppsTask().execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_archived_app, container, false);
		int color = ColorUtils.getPrimaryColor(getActivity());
		BottomNavigationView navigation = (BottomNavigationView) view.findViewById(R.id.bottom_navigation);

		navigation.setBackgroundColor(color);
		navigation.setOnNavigationItemSelectedListener(new NavigationItemListener(this));

		packageManager = getActivity().getPackageManager();
		RecyclerView.LayoutManager layoutManager;
		recyclerView = (RecyclerView) view.findViewById(R.id.list);

		// View type 1 gives a single-column list and any other value a two-column grid.
		// updateAdapter passes the same setting to the adapter, so rows match the layout manager.
		if (SettingsUtils.getViewType(getActivity()) == 1) {
			layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
		} else {
			layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 2);
		}

		recyclerView.setLayoutManager(layoutManager);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * A non-empty query keeps backups whose label contains it, ignoring case, and sorts the
	 * matches; for example "cam" matches "Camera". A null or empty query restores the full list,
	 * already sorted by the last load.
	 */
	public void filterApps(String query) {
		List<PackageInfo> packageInfoList = new ArrayList<>();

		if (query != null && !query.equals("")) {
			for (PackageInfo packageInfo : archivedPackages) {
				try {
					if (packageManager.getApplicationLabel(packageInfo.applicationInfo).toString().toLowerCase().contains(query.toLowerCase())) {
						packageInfoList.add(packageInfo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			Collections.sort(packageInfoList, new AppLabelComparator(this));
			displayedPackages = packageInfoList;
		} else {
			displayedPackages = archivedPackages;
		}

		updateAdapter();
	}

	/**
	 * onPreExecute shows a progress dialog, doInBackground reads and sorts the backups, and
	 * onPostExecute rebuilds the adapter and dismisses the dialog on the main thread.
	 */
	class LoadArchivedAppsTask
		extends AsyncTask<Void, Void, Void>
	{
		// outer fragment, read by ArchivedLabelComparator
		final ArchivedAppFragment fragment = ArchivedAppFragment.this;
		private ProgressDialog progressDialog = null;

		@Override
		protected Void doInBackground(Void... params) {
			displayedPackages = loadArchivedPackages();
			// The sort runs in place on the background thread, and the comparator loads both
			// labels on every comparison.
			Collections.sort(displayedPackages, new ArchivedLabelComparator(this));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			updateAdapter();
			progressDialog.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			super.onProgressUpdate(progress);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(getActivity(), null,
				ArchivedAppFragment.this.getString(R.string.loading_app));
			super.onPreExecute();
		}
	}
}
