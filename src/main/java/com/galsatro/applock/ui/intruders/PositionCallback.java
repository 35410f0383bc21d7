/*
 * Handles clicks in a popup menu shown for one list position by passing that position and the
 * chosen item to the adapter, whose result says whether the click was consumed.
 */
package com.galsatro.applock.ui.intruders;

import android.view.MenuItem;

import androidx.appcompat.widget.PopupMenu;

public final class PositionCallback implements PopupMenu.OnMenuItemClickListener {
    public final IntrudersAdapter owner;
    public final int position;

    public PositionCallback(IntrudersAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        return owner.onMenuItemClicked(position, item);
    }
}
