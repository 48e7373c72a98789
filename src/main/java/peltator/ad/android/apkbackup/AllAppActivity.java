/*
 * Hosts three tabs for installed, system and archived apps in a ViewPager, and sends search text
 * from the toolbar SearchView to the fragment behind the selected tab. The pager adapter creates
 * one fragment per tab and keeps it in an activity field so that search can reach it. On each
 * resume the activity reapplies the stored primary color and re-checks the storage and
 * usage-access permissions; cancelling a permission dialog finishes the activity. A package
 * add/remove receiver is registered only between onStart and onStop. An interstitial ad is loaded
 * in onCreate and may be shown when the back key is pressed or when the adapter creates a page.
 */
package peltator.ad.android.apkbackup;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.tabs.TabLayout;

import peltator.ad.android.apkbackup.receiver.AlarmReceiver;
import peltator.ad.android.apkbackup.utils.AppUtil;
import peltator.ad.android.apkbackup.utils.ColorUtils;

public class AllAppActivity extends AppCompatActivity
	implements TabLayout.OnTabSelectedListener,
	SearchView.OnQueryTextListener,
	SearchView.OnCloseListener
{
	/**
	 * This is static, so the count is shared across activity instances and survives recreation. It
	 * goes up on every call to the pager adapter's getItem(int).
	 */
	private static int tabSwitchCount = 0;
	private Toolbar toolbar;
	private TabLayout tabLayout;
	private ViewPager viewPager;
	private Menu optionsMenu;
	private TabPagerAdapter pagerAdapter;
	/**
	 * Read from the default shared preferences key primary_color, falling back to the graphite
	 * color resource; it is only assigned on Lollipop and later.
	 */
	private int primaryColor;
	private MenuItem searchMenuItem;
	private InterstitialAd interstitialAd;
	/**
	 * These fragment fields are null until the pager builds or restores the page, which is why
	 * filterCurrentTab checks each one before use.
	 */
	private AppListFragment installedFragment;
	private AllAppFragment systemFragment;
	private ArchivedAppFragment archivedFragment;

	/**
	 * Positions 0, 1 and 2 follow the adapter's page order. Any other position does nothing, for
	 * example -1 when no tab is selected.
	 */
	private void filterCurrentTab(String query) {
		switch (tabLayout.getSelectedTabPosition()) {
			case 0:
				if (installedFragment != null) {
					installedFragment.filter(query);
				}
				break;

			case 1:
				if (systemFragment != null) {
					systemFragment.filterApps(query);
				}
				break;

			case 2:
				if (archivedFragment != null) {
					archivedFragment.filterApps(query);
				}
				break;
		}
	}

	/**
	 * Only logs the query of an ACTION_SEARCH intent; the filtering itself comes from the
	 * SearchView listener callbacks.
	 */
	private void handleSearchIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
				String query = intent.getStringExtra(SearchManager.QUERY);
						Log.d("Search", "Query:: " + query);
		}
	}

	/**
	 * Runs from onCreate, so the alarm is scheduled again every time the activity is created or
	 * recreated.
	 */
	private void scheduleAlarm() {
			AlarmReceiver alarm = new AlarmReceiver();
			alarm.scheduleAlarm(this);
	}

	/**
	 * Below Oreo only storage is checked. From Oreo on, if both grants are missing the combined
	 * dialog asks for storage first, and onRequestPermissionsResult then opens usage access. If
	 * only one grant is missing, the dialog for that one is shown. Because this runs on every
	 * onResume, the dialog comes back after returning from settings without the grant.
	 */
	private void checkPermissions() {
		if (AppUtil.isBelowOreo() && !AppUtil.hasStoragePermission(this)) {
			showPermissionDialog(false);
		} else if (!AppUtil.isBelowOreo()) {
			if (!AppUtil.hasStoragePermission(this) && !AppUtil.hasUsageStatsPermission(this)) {

				showStoragePermissionDialog();
			} else if (!AppUtil.hasStoragePermission(this)) {
				showPermissionDialog(false);
			} else if (!AppUtil.hasUsageStatsPermission(this)) {
				showPermissionDialog(true);
			}
		}
	}

	/**
	 * Replaces interstitialAd with a new instance and starts loading it. onBackPressed and
	 * showInterstitialAd dereference this field directly.
	 */
	final void loadInterstitialAd() {
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.banner_ad_unit_int));

		AdRequest.Builder builder = new AdRequest.Builder();
		builder.addTestDevice("085CA40194A62AE3FFCB69A22F17A302");

		AdRequest adRequest = builder.build();
		interstitialAd.loadAd(adRequest);
	}

	/**
	 * Binds the toolbar as the action bar on every call. On Lollipop and later it also colors the
	 * status bar with ColorUtils.darken(primary, 0.8), the toolbar and navigation bar with the
	 * primary color, and the tab strip and its indicator with lighten by 0.2 and 0.6. It reads
	 * tabLayout, so onCreate must assign that field first.
	 */
	private void applyThemeColors() {
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.app_name);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			primaryColor = sharedPreferences.getInt("primary_color", getResources().getColor(R.color.graphite));

			// let the window draw the system bar backgrounds
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

			// finally change the color
			getWindow().setStatusBarColor(ColorUtils.darken(primaryColor, 0.8d));
			toolbar.setBackgroundColor(primaryColor);

			getWindow().setNavigationBarColor(primaryColor);
			tabLayout.setBackgroundColor(ColorUtils.lighten(primaryColor, 0.2));
			tabLayout.setSelectedTabIndicatorColor(ColorUtils.lighten(primaryColor, 0.6));
			// The indicator height is given in pixels, so it looks different across screen
			// densities.
			tabLayout.setSelectedTabIndicatorHeight(10);
		}

	}

	/**
	 * getItem increments tabSwitchCount before calling this. At counts 1 and 2 nothing happens; at
	 * 3, 6, 9 and so on the ad is shown, but only if it has finished loading.
	 */
	private void showInterstitialAd() {
		if ((tabSwitchCount % 3) == 0) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AllAppAdRefreshListener(this));
				interstitialAd.show();
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user has to choose. No only dismisses it, and Yes
	 * hands control to ExitDialogListener.
	 */
	final void confirmExit() {
		new AlertDialog.Builder(this)
			.setMessage(getString(R.string.msg_exit))
			.setCancelable(false)
			.setPositiveButton(getString(R.string.yes), new ExitDialogListener(this))
			.setNegativeButton(getString(R.string.no), null)
			.show();
	}

	/**
	 * Left empty, because setupWithViewPager already moves the pager when a tab is selected.
	 */
	@Override
	public void onTabSelected(TabLayout.Tab tab) {
	}

	/**
	 * usageAccess picks both the message and the action of OK: the usage-access settings screen
	 * when true, or a storage permission request when false. The delete-profile layout is reused
	 * only for its message TextView. Cancel shows a toast and finishes the activity.
	 */
	public void showPermissionDialog(final boolean usageAccess) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater inflater = LayoutInflater.from(this);
		View dialogView = inflater.inflate(R.layout.layout_dialog_delete_profile, null, false);
		TextView message = (TextView) dialogView.findViewById(R.id.message);

		message.setText((usageAccess) ? R.string.msg_usage_access_permission : R.string.msg_storage_permission);
		builder.setView(dialogView);
		builder.setCancelable(false);
		builder.setTitle(R.string.app_permission);
		builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
			if (usageAccess) {
				startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
			} else {
				AppUtil.requestStoragePermission(AllAppActivity.this);
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
			Toast.makeText(AllAppActivity.this, R.string.msg_no_permission, Toast.LENGTH_SHORT).show();
			finish();
		});
		builder.show();
	}

	@Override
	public void onTabUnselected(TabLayout.Tab tab) {
	}

	@Override
	public void onTabReselected(TabLayout.Tab tab) {
	}

	/**
	 * Used when both grants are missing on Oreo and later. Its OK asks for storage only; the
	 * usage-access step follows in onRequestPermissionsResult.
	 */
	public void showStoragePermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_delete_profile, null, false);
		((TextView) dialogView.findViewById(R.id.message)).setText(R.string.msg_permisson);
		builder.setView(dialogView);
		builder.setCancelable(false);
		builder.setTitle(R.string.app_permission);
		builder.setPositiveButton(this.getString(R.string.ok), (dialog, which) -> AppUtil.requestStoragePermission(this));
		builder.setNegativeButton(this.getString(R.string.cancel), (dialog, which) -> {
			Toast.makeText(AllAppActivity.this, R.string.msg_no_permission, Toast.LENGTH_SHORT).show();
			finish();
		});
		builder.show();
	}

	/**
	 * super is never called, so back never closes the activity directly. Either a loaded ad is
	 * shown with a listener that gets this activity, or the exit confirmation appears.
	 */
	@Override
	public void onBackPressed() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.setAdListener(new AllAppAdCloseListener(this));
			interstitialAd.show();
		} else {
			confirmExit();
		}
	}

	/**
	 * Clears the current tab's filter with an empty query. Returning false lets the SearchView run
	 * its default clear-and-collapse behavior.
	 */
	@Override
	public boolean onClose() {
		filterCurrentTab("");
		return false;
	}

	/**
	 * Order matters here. tabLayout must exist before applyThemeColors colors it, and the adapter
	 * is set before setupWithViewPager. That call rebuilds the tabs from getPageTitle, replacing
	 * the three added by hand.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		MobileAds.initialize(this);
		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.installed)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.system)));
		tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.archived)));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		applyThemeColors();

		viewPager = (ViewPager) findViewById(R.id.pager);
		viewPager.setPageTransformer(true, new TabPageTransformer());
		final FragmentManager fm = getSupportFragmentManager();
		pagerAdapter = new TabPagerAdapter(fm);
		viewPager.setAdapter(pagerAdapter);
		tabLayout.addOnTabSelectedListener(this);
		tabLayout.setupWithViewPager(viewPager);
		handleSearchIntent(getIntent());
		scheduleAlarm();

		try {
			// Any exception from these two calls is only printed, so onCreate still goes on to
			// load the ad.
			b.b.a.f.b(AllAppActivity.this);
			b.b.a.f.d(AllAppActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		loadInterstitialAd();
	}

	/**
	 * Points the SearchView at this activity's searchable configuration, and makes this activity
	 * receive its text-change and close events.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		searchMenuItem = menu.findItem(R.id.action_search);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
		searchView.setIconifiedByDefault(true);
		searchView.setOnQueryTextListener(this);
		searchView.setOnCloseListener(this);
		return true;
	}

	/**
	 * setIntent makes later getIntent calls return this new intent rather than the one that
	 * launched the activity.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		handleSearchIntent(intent);
	}

	/**
	 * Opening settings also finishes this activity, so it is not left behind the settings screen.
	 * The search item returns true with no action, because its action view handles the input.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		switch (itemId) {
			case R.id.action_setting:
				startActivity(new Intent(this, SettingsActivity.class));
				finish();
				break;

			case R.id.action_search:
				break;

			default:
				return super.onOptionsItemSelected(item);
		}

		return true;
	}

	/**
	 * Called on every keystroke. Unlike in onQueryTextSubmit, any exception from filtering is
	 * swallowed here; returning true marks the change as handled.
	 */
	@Override
	public boolean onQueryTextChange(String query) {
		try {
			Log.d("Search", "onQueryTextChange:: " + query);
			filterCurrentTab(query);
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		Log.d("Search", "onQueryTextSubmit:: " + query);
		filterCurrentTab(query);
		return true;
	}

	/**
	 * Code 100 is handled as the storage request. When it is granted on Oreo or later and usage
	 * access is still missing, the usage-access settings open, completing the two-step flow. An
	 * empty grantResults array, as for an interrupted request, counts as a denial.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
																				 int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 100:
				if (grantResults.length > 0
					&& (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

					if (!AppUtil.isBelowOreo()) {
						if (!AppUtil.hasUsageStatsPermission(this)) {
							startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
						}
					}
				} else {
					Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyThemeColors();
		checkPermissions();
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addDataScheme("package");
		// The package data scheme is required, because these broadcasts carry a package: URI and
		// would not match without it.
		registerReceiver(AppUtil.getInstance(this).getPackageReceiver(), filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// This must be the same receiver instance registered in onStart; unregisterReceiver throws
		// IllegalArgumentException for a receiver that is not registered.
		unregisterReceiver(AppUtil.getInstance(this).getPackageReceiver());
	}

	/**
	 * Three pages whose positions 0 to 2 line up with the titles array and with filterCurrentTab;
	 * getPageTitle supplies the tab labels once setupWithViewPager runs.
	 */
	private class TabPagerAdapter
		extends FragmentPagerAdapter {
		private String[] titles = {
			AllAppActivity.this.getString(R.string.installed),
			AllAppActivity.this.getString(R.string.system),
			AllAppActivity.this.getString(R.string.archived)
		};

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		/**
		 * After a recreation the pager finds the restored fragments without calling getItem, so the
		 * fields are set from what it hands back.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Object fragment = super.instantiateItem(container, position);
			switch (position) {
				case 0:
					AllAppActivity.this.installedFragment = (AppListFragment) fragment;
					break;

				case 1:
					AllAppActivity.this.systemFragment = (AllAppFragment) fragment;
					break;

				case 2:
					AllAppActivity.this.archivedFragment = (ArchivedAppFragment) fragment;
					break;
			}
			return fragment;
		}

		/**
		 * FragmentPagerAdapter calls this only when the FragmentManager has no fragment for the
		 * position. So the counter and ad check run when a page is created, not on every tab tap.
		 * Each new fragment is stored in the activity field, and positions outside 0 to 2 yield
		 * null.
		 */
		@Override
		public Fragment getItem(int position) {
			tabSwitchCount++;
			showInterstitialAd();

			switch (position) {
				case 0:
					if (AllAppActivity.this.installedFragment == null) {
						AllAppActivity.this.installedFragment = AppListFragment.newInstance();
					}
					return AllAppActivity.this.installedFragment;

				case 1:
					if (AllAppActivity.this.systemFragment == null) {
						AllAppActivity.this.systemFragment = AllAppFragment.newInstance();
					}
					return AllAppActivity.this.systemFragment;

				case 2:
					if (AllAppActivity.this.archivedFragment == null) {
						AllAppActivity.this.archivedFragment = ArchivedAppFragment.newInstance();
					}
					return AllAppActivity.this.archivedFragment;

				default:
					return null;
			}
		}
	}
}
