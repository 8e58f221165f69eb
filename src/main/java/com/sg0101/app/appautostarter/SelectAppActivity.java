/*
 * Queries the package manager once in onCreate for every activity matching MAIN plus LAUNCHER. The
 * results go into a list adapter whose rows load each entry's icon and label as the row is drawn.
 * The click handler hands the tapped entry's package name back to the caller and finishes.
 */
package com.sg0101.app.appautostarter;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Lists the installed apps that have a launcher activity, icon and label. A tap returns RESULT_OK
 * with the chosen package under "pkg_name".
 */
public class SelectAppActivity extends ListActivity {

	private static final String PACKAGE_NAME = "pkg_name";

	private PackageManager pm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		pm = getPackageManager();
		final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		final List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);

		// super.getView fills text1 with the ResolveInfo's string form, which is then overwritten
		// with the loaded label; a package with two launcher activities shows up twice.
		setListAdapter(new ArrayAdapter<ResolveInfo>(this, android.R.layout.activity_list_item, android.R.id.text1, apps) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				final View view = super.getView(position, convertView, parent);
				final ResolveInfo app = getItem(position);
				((ImageView) view.findViewById(android.R.id.icon)).setImageDrawable(app.loadIcon(pm));
				((TextView) view.findViewById(android.R.id.text1)).setText(app.loadLabel(pm));
				return view;
			}
		});
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final ResolveInfo app = (ResolveInfo) l.getItemAtPosition(position);
		final Intent data = new Intent();
		// Only the package goes back to the caller, not the activity that was tapped.
		data.putExtra(PACKAGE_NAME, app.activityInfo.packageName);
		setResult(RESULT_OK, data);
		finish();
	}
}
