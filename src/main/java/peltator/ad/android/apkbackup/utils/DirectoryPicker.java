/*
 * Lets the user browse to a folder and pick it, returning its path in the "chosenDir" extra with
 * RESULT_OK. onCreate reads the start folder and filter options from the intent. It then lists
 * either the start folder's children, filtered and sorted by filterFiles and named by toNames, or,
 * with list_root, the storage roots that loadRoots finds in /proc/mounts. The files field stays
 * index-aligned with the adapter's rows, and the activity is handed to FolderClickListener and
 * WritableClickListener.
 */
package peltator.ad.android.apkbackup.utils;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import peltator.ad.android.apkbackup.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DirectoryPicker extends ListActivity {
    File currentDir;
    ArrayList<File> files;
    boolean showHidden = false;
    boolean onlyDirs = true;
    /**
     * rootFiles and rootNames are parallel lists: entry i of one names entry i of the other.
     */
    ArrayList<File> rootFiles = new ArrayList<>();
    ArrayList<String> rootNames = new ArrayList<>();
    private boolean list_root = false;

    /**
     * Builds the roots list with default external storage first, then mount points on other
     * devices, then "/" last. If /proc/mounts can't be read, or the default path is not found in
     * it, only the first and last entries are added.
     */
    private void loadRoots() {
        String defaultStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String defaultStorageName = Environment.isExternalStorageRemovable()?"SdCard":"InternalStorage";

        File rootDir = Environment.getExternalStorageDirectory();
        rootFiles.add(rootDir);
        rootNames.add(defaultStorageName);

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader("/proc/mounts"));
            String line;
            HashMap<String, ArrayList<String>> deviceMountPoints = new HashMap<>();
            ArrayList<String> mountPoints = new ArrayList<>();
            String defaultDeviceString = null;
            while ((line = br.readLine()) != null) {
                // Keeps lines that mention /mnt, /storage or /sdcard, and drops any line
                // containing asec, tmpfs or none anywhere. Fields are space-separated, with the
                // device first and the mount point second.
                if ((line.contains("/mnt") || line.contains("/storage") || line.contains("/sdcard")) && !line.contains("asec") && !line.contains("tmpfs") && !line.contains("none")) {
                    String[] info = line.split(" ");
                    if (!deviceMountPoints.containsKey(info[0])) {
                        deviceMountPoints.put(info[0], new ArrayList<String>());
                    }
                    deviceMountPoints.get(info[0]).add(info[1]);
                    if (info[1].equals(defaultStoragePath)) {
                        defaultDeviceString = info[0];
                    }
                    mountPoints.add(info[1]);
                }
            }
            br.close();

            if (defaultDeviceString != null) {
                // Drops every mount point of the device behind default storage, because that
                // storage is already listed first. Example: if device A is mounted at the default
                // path and also at a second path, both go. Device B at /storage/extSdCard stays
                // and is named SdCard, since its lowercased path contains sd.
                mountPoints.removeAll(deviceMountPoints.get(defaultDeviceString));

                for (String path : mountPoints) {
                    try {
                        String name = path.toLowerCase().contains("sd")?"SdCard":"ExternalStorage";
                        File file = new File(path);
                        rootFiles.add(file);
                        rootNames.add(name);
                    } catch (Exception e) {
                        Log.e("tmessages", e.toString());
                    }
                }
            }
        } catch (Exception e) {
            Log.e("tmessages", e.toString());
        }

        File rootSystem = new File("/");
        rootFiles.add(rootSystem);
        rootNames.add("/");
    }

    /**
     * Puts the path in the result intent under the same chosenDir key that onActivityResult reads,
     * then closes the activity.
     */
    void finishWithChoice(String chosenDir) {
        Intent intent = new Intent();
        intent.putExtra("chosenDir", chosenDir);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Returns only directories when foldersOnly is set, otherwise every entry. In both cases
     * hidden entries are skipped unless showHiddenFiles is set, and the result is sorted by File's
     * natural pathname order.
     */
    public ArrayList<File> filterFiles(File []list, boolean foldersOnly, boolean showHiddenFiles) {
        // filter the full list to only include dirs or files
        // config indicates what to filter for - files and folders, or folders only
        ArrayList<File> filteredFiles = new ArrayList<>();
        for (File file: list) {
            if (foldersOnly==true) {
                // show only directories
                if (file.isDirectory()) {
                    if (showHiddenFiles || !file.isHidden()) {
                        filteredFiles.add(file);
                    }
                }
            } else {
                // show all
                if (showHiddenFiles || !file.isHidden()) {
                    filteredFiles.add(file);
                }
            }
        }
        Collections.sort(filteredFiles);
        return filteredFiles;
    }

    /**
     * Keeps the list's order, so row i of the adapter is files.get(i); getName() gives only the
     * last path segment.
     */
    public String[] toNames(ArrayList<File> files) {
        // create a String[] array of file names from the contents of the given list
        String[] fileNames = new String[files.size()];
        int ind=0;
        for(File file: files) {
            fileNames[ind] = file.getName();
            ind += 1;
        }
        return fileNames;
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Only an OK result for request code 43522543 is relayed. It ends this picker with the
        // same chosen path, passing it back to whoever started this activity.
        if (requestCode == 43522543 && resultCode == RESULT_OK) {
            final String startDir = (String) data.getExtras().get("chosenDir");
            finishWithChoice(startDir);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // gather values sent from the calling intent to know
        // where to start (default is external storage), and which
        // folders to display (default is directories only)
        Bundle extras = getIntent().getExtras();
        currentDir = Environment.getExternalStorageDirectory();

        // presets dirs if values are sent
        if(extras!=null) {
            String preferredStartDir = extras.getString("startDir");
            showHidden = extras.getBoolean("showHidden", false);
            onlyDirs = extras.getBoolean("onlyDirs", true);
            list_root = extras.getBoolean("list_root", false);

            if (preferredStartDir!=null) {
                File startDir = new File(preferredStartDir);
                // A start folder that does not exist or is not a directory is ignored, so the
                // start stays at external storage.
                if(startDir.isDirectory()) {
                    currentDir = startDir;
                }
            }
        }

        // inflate the view and set the title of the app to the directory path
        setContentView(R.layout.chooser_list);
        setTitle(currentDir.getAbsolutePath());

        // button allows you to choose the directory displayed as the title
        Button btnChoose = (Button) findViewById(R.id.btnChoose);
        String name = currentDir.getName();
        // The filesystem root has an empty getName(), so the button labels it "/".
        if (name.length() == 0) {
            name="/";
        }
        btnChoose.setText("Choose '" + name + "'");
        btnChoose.setOnClickListener(new WritableClickListener(this));

        // use the default text view for displaying list items
        ListView lv = getListView();
        lv.setTextFilterEnabled(true);

        // Returns before any adapter or item listener is set, so the list stays empty and no row
        // can be clicked. The check runs even in list_root mode.
        if (!currentDir.canRead()) {
            Toast toast = Toast.makeText(getApplicationContext(), "Could not read folder contents.", Toast.LENGTH_LONG);
            toast.show();
            return;
        }

        String[] fileList;
        if (list_root) {
            loadRoots();
            files = rootFiles;
            fileList = new String[rootNames.size()];
            for (int i = 0; i < rootNames.size(); i++) {
                fileList[i] = rootNames.get(i);
            }
        } else {
            files = filterFiles(currentDir.listFiles(), this.onlyDirs, this.showHidden);
            fileList = toNames(files);
        }

        // populate the list
        ArrayAdapter<String> directoryList = new ArrayAdapter<String>(this, R.layout.list_item, fileList);
        setListAdapter(directoryList);

        // Listen for events to do stuff
        lv.setOnItemClickListener(new FolderClickListener(this));
    }
}
