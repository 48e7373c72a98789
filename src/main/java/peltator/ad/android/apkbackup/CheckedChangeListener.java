/*
 * Stores one row's checkbox state in the adapter's checked array at the position fixed when the
 * listener was built, and does nothing while that array is null.
 */
package peltator.ad.android.apkbackup;

class CheckedChangeListener
	implements SmoothCheckBox.OnCheckedChangeListener
{
	final AppListAdapter adapter;
	final int position;

	CheckedChangeListener(AppListAdapter adapter, int position)
	{
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onCheckedChanged(SmoothCheckBox smoothCheckBox, boolean isChecked)
	{
		if (adapter.checked != null) {
			adapter.checked[position] = isChecked;
		}
	}
}
