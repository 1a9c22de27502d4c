/*
 * Runs the contextual action bar over the moments grid, whose menu offers edit and info. Edit
 * turns the adapter's selected positions into ItemModels, looked up in the list given to the
 * constructor, and hands them to the listener; info only notifies it. When the mode ends, the
 * adapter's selection is dropped and the activity is told.
 */
package org.dalrevan.gallery.moments;

import android.content.Context;
import android.support.v7.view.ActionMode;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import photo.gallery.luvg.R;

/**
 * The grid's action mode: edit hands the selected items to the listener, info asks it for the
 * info dialog. Ending the mode clears the selection.
 */
public class ToolbarActionModeCallbackAll implements ActionMode.Callback {
    private RecyclerViewAdapter adapter;
    private AllMediaEncodingActivity activity;
    private ArrayList<ItemModel> itemModels;
    private MyListener listener;

    public interface MyListener {
        void callback(ArrayList<ItemModel> items);

        void callbackdialog();
    }

    public ToolbarActionModeCallbackAll(Context context, RecyclerViewAdapter adapter, AllMediaEncodingActivity activity, ArrayList<ItemModel> itemModels) {
        this.adapter = adapter;
        this.activity = activity;
        this.itemModels = itemModels;
    }

    public void setOnEditClick(MyListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.menu_moments, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            SparseBooleanArray selected = adapter.getSelectedIds();
            ArrayList<ItemModel> items = new ArrayList<>();
            // Keys come in ascending position order, so items keep grid order; itemModels must
            // line up with the adapter's list position for position.
            for (int i = 0; i < selected.size(); i++) {
                items.add(itemModels.get(selected.keyAt(i)));
            }
            // setOnEditClick must have been called before an item is tapped.
            listener.callback(items);
            return true;
        } else if (item.getItemId() == R.id.action_info) {
            listener.callbackdialog();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        adapter.removeSelection();
        // Runs whichever way the mode ends, including its close button.
        activity.setNullToActionMode();
    }
}
