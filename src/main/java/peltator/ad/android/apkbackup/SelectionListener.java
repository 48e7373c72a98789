/*
 * Records checkbox changes for one row by writing the new state into the adapter's selected array
 * at the position captured when the row was bound.
 */
package peltator.ad.android.apkbackup;

class SelectionListener implements SmoothCheckBox.OnCheckedChangeListener {
    final AppListAdapter2 adapter;
    final int position;

    SelectionListener(AppListAdapter2 adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
        if(adapter.selected != null)
            adapter.selected[position] = isChecked;
    }

}
