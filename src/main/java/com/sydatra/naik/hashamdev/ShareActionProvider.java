package com.sydatra.naik.hashamdev;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * The action bar's share item: a sub-menu of the activities that take the share intent, the ones
 * chosen most (and most recently) first. Choices are kept in a history file in app storage.
 */
public final class ShareActionProvider extends ActionProvider implements MenuItem.OnMenuItemClickListener {
    private final Context context;
    private String historyFileName;

    public ShareActionProvider(Context context) {
        super(context);
        this.context = context;
    }

    /** Names the history file (in app storage) that ranks the share targets. */
    public void setShareHistoryFileName(String historyFileName) {
        this.historyFileName = historyFileName;
    }

    /** Sets the intent the share targets are looked up for and started with. */
    public void setShareIntent(Intent shareIntent) {
        ChooserHistoryModel.getInstance(context, historyFileName).setIntent(shareIntent);
    }

    /** No view of its own: the item opens the sub-menu. */
    @Override
    public View onCreateActionView() {
        return null;
    }

    @Override
    public boolean hasSubMenu() {
        return true;
    }

    /** Lists the share targets in ranked order; an item's id is its rank. */
    @Override
    public void onPrepareSubMenu(SubMenu subMenu) {
        subMenu.clear();
        ChooserHistoryModel model = ChooserHistoryModel.getInstance(context, historyFileName);
        PackageManager pm = context.getPackageManager();
        int count = model.getActivityCount();
        for (int i = 0; i < count; i++) {
            ResolveInfo info = model.getActivity(i);
            subMenu.add(0, i, i, info.loadLabel(pm))
                    .setIcon(info.loadIcon(pm))
                    .setOnMenuItemClickListener(this);
        }
    }

    /** Records the choice and starts the chosen target. */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent = ChooserHistoryModel.getInstance(context, historyFileName)
                .chooseActivity(item.getItemId());
        if (intent != null) {
            context.startActivity(intent);
        }
        return true;
    }
}
