/*
 * Builds its list from this package's own activity entries through PackageManager, skipping this
 * class. It fills two parallel lists in the same order: screens holds each ActivityInfo and titles
 * holds its label. Because of that shared order, a tapped row's position indexes straight into
 * screens.
 */
package com.sydatra.naik.hashamdev;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: lists the playlist screens the manifest declares, by their labels, and opens the
 * one chosen.
 */
public class StartActivity extends SherlockListActivity
{
    private final List<ActivityInfo> screens = new ArrayList<ActivityInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        PackageManager pm = getPackageManager();
        List<String> titles = new ArrayList<String>();
        try {
            for (ActivityInfo info : pm.getPackageInfo(getPackageName(),
                    PackageManager.GET_ACTIVITIES).activities) {
                // Compared by full class name, so only this launcher itself is left out.
                if (!info.name.equals(getClass().getName())) {
                    screens.add(info);
                    titles.add(info.loadLabel(pm).toString());
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Our own package is always there.
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id)
    {
        // Starts the chosen activity by class name within this package.
        startActivity(new Intent().setClassName(this, screens.get(position).name));
    }
}
