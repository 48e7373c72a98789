/*
 * Shows one app's details in a full-width, untitled dialog: icon, label, version, total, cache and
 * data sizes, and install date. The app arrives as a parcelable argument under "app" and is read
 * into appInfo in onCreate, before onCreateView builds the view. Each icon and button gets a
 * listener holding this fragment, which reads appInfo and dismisses the dialog either before or
 * after acting. Icons are tinted and buttons filled with the primary colour.
 */
package peltator.ad.android.apkbackup;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.ColorUtils;
import peltator.ad.android.apkbackup.utils.SettingsUtils;

public class AppDialogFragment extends DialogFragment {

    AppInfo appInfo;

    /**
     * Passing the app through the argument bundle lets the fragment rebuild it from its arguments
     * after being recreated, instead of relying on a field set from outside.
     */
    public static AppDialogFragment newInstance(AppInfo appInfo) {
        AppDialogFragment f = new AppDialogFragment();

        // Supply the app as an argument.
        Bundle args = new Bundle();
        // The "app" key must match the one read back in onCreate().
        args.putParcelable("app", appInfo);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_dialog_fragment, container, false);
        // FILL_HORIZONTAL stretches the dialog window across the screen width.
        getDialog().getWindow().getAttributes().gravity = Gravity.FILL_HORIZONTAL;
        // Window features must be requested before content is set, and the dialog's content is not
        // set until after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setTitle(appInfo.getLabel());
        ImageView icon = v.findViewById(R.id.app_icon);
        icon.setImageDrawable(appInfo.getIcon());

        TextView name = v.findViewById(R.id.app_name);
        name.setText(appInfo.getLabel());

        TextView version = v.findViewById(R.id.app_version);
        version.setText(appInfo.getVersion());

        TextView size = v.findViewById(R.id.app_size);
        // Each size line is the label string followed directly by the formatted size, with no
        // separator added here.
        size.setText(getString(R.string.total_size) + SettingsUtils.formatSize(getActivity(), appInfo.getTotalSize()));
        TextView cache = v.findViewById(R.id.app_cache_size);
        cache.setText(getString(R.string.cache_size) + SettingsUtils.formatSize(getActivity(), appInfo.getCacheSize()));
        TextView data = v.findViewById(R.id.app_data_size);
        data.setText(getString(R.string.data_size) + SettingsUtils.formatSize(getActivity(), appInfo.getDataSize()));
        TextView date = v.findViewById(R.id.install_date);
        date.setText(getString(R.string.install_date) + appInfo.getInstallDate());

        ImageView settings = v.findViewById(R.id.setting);
        // Read once and reused for every tint and button fill below.
        int primaryColor = ColorUtils.getPrimaryColor(getActivity());
        SettingsUtils.tintImage(primaryColor,  settings);
        settings.setOnClickListener(new AppDialogSettingListener(this));

        ImageView share = v.findViewById(R.id.share);
        SettingsUtils.tintImage(primaryColor, share);
        share.setOnClickListener(new AppDialogShareListener(this));

        ImageView store = v.findViewById(R.id.store);
        SettingsUtils.tintImage(primaryColor, store);
        store.setOnClickListener( new AppDialogStoreListener(this));

        Button backup = v.findViewById(R.id.backup);
        backup.setBackgroundColor(primaryColor);
        backup.setOnClickListener(new AppDialogBackupListener(this));
        // The cast below expects this drawable resource to be a GradientDrawable; the fill colour
        // is applied to it after it replaces the button background.
        backup.setBackgroundResource(R.drawable.tags_rounded_corners);
        ((GradientDrawable) backup.getBackground()).setColor(primaryColor);

        Button uninstall = v.findViewById(R.id.uninstall);
        uninstall.setBackgroundResource(R.drawable.tags_rounded_corners);
        ((GradientDrawable) uninstall.getBackground()).setColor(primaryColor);
        uninstall.setOnClickListener(new AppDialogUninstallListener(this));

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appInfo is filled here from the "app" argument, and onCreateView reads it without a null
        // check.
        appInfo = getArguments().getParcelable("app");
    }
}
