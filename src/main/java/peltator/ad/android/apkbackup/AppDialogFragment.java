package peltator.ad.android.apkbackup;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import peltator.ad.android.apkbackup.utils.AppInfo;
import peltator.ad.android.apkbackup.utils.ColorUtils;
import peltator.ad.android.apkbackup.utils.SettingsUtils;

/**
 * Detail dialog for one app. It shows sizes, version and install date, and offers settings, share,
 * store, backup and uninstall actions.
 */
public class AppDialogFragment extends a.j.a.d {

    AppInfo appInfo;

    public static AppDialogFragment newInstance(AppInfo appInfo) {
        AppDialogFragment f = new AppDialogFragment();

        // Supply the app as an argument.
        Bundle args = new Bundle();
        // The "app" key must match the one read back in c().
        args.putParcelable("app", appInfo);
        f.m(args);
        return f;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.app_dialog_fragment, container, false);
        la().getWindow().getAttributes().gravity = 7;
        // Window.requestFeature only works if it is called before the window's content is added.
        la().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        la().setTitle(appInfo.getLabel());
        ImageView icon = v.findViewById(R.id.app_icon);
        icon.setImageDrawable(appInfo.getIcon());

        TextView name = v.findViewById(R.id.app_name);
        name.setText(appInfo.getLabel());

        TextView version = v.findViewById(R.id.app_version);
        version.setText(appInfo.getVersion());

        TextView size = v.findViewById(R.id.app_size);
        // The label and the formatted size are joined with no separator, so any spacing has to
        // come from the string resource.
        size.setText(a(R.string.total_size) + SettingsUtils.formatSize(l(), appInfo.getCodeSize()));
        TextView cache = v.findViewById(R.id.app_cache_size);
        cache.setText(a(R.string.cache_size) + SettingsUtils.formatSize(l(), appInfo.getCacheSize()));
        TextView data = v.findViewById(R.id.app_data_size);
        data.setText(a(R.string.data_size) + SettingsUtils.formatSize(l(), appInfo.getDataSize()));
        TextView date = v.findViewById(R.id.install_date);
        date.setText(a(R.string.install_date) + appInfo.getInstallDate());

        ImageView settings = v.findViewById(R.id.setting);
        int primaryColor = ColorUtils.getPrimaryColor(l());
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
        // The cast below holds only while tags_rounded_corners inflates to a GradientDrawable. Any
        // other drawable type throws ClassCastException.
        backup.setBackgroundResource(R.drawable.tags_rounded_corners);
        ((GradientDrawable) backup.getBackground()).setColor(primaryColor);

        Button uninstall = v.findViewById(R.id.uninstall);
        uninstall.setBackgroundResource(R.drawable.tags_rounded_corners);
        ((GradientDrawable) uninstall.getBackground()).setColor(primaryColor);
        uninstall.setOnClickListener(new AppDialogUninstallListener(this));

        return v;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // appInfo is filled here from the "app" argument, and a() reads it without a null check.
        appInfo = q().getParcelable("app");
    }
}
