/*
 * Opens a popup menu anchored to a given view when its owning view is clicked, and handles the two
 * entries of that menu. One entry asks the lock's listener to start recovery for the locked
 * package. The other opens feedback through FeedbackMailer with the stored context.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.os.Build;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.galsatro.applock.R;

import app.lock.util.FeedbackMailer;

    public final class ForgotMenuClickListener implements View.OnClickListener {
        public final Context context;
        public final View anchor;
        public final Lock lock;

        public ForgotMenuClickListener(Lock lock, Context localContext, View anchor) {
            this.lock = lock;
            this.context = localContext;
            this.anchor = anchor;
        }

        @Override
        public final void onClick(View view) {
            // A new menu is built on each click, so nothing carries over from one opening to the
            // next.
            PopupMenu popupMenu = new PopupMenu(context, anchor);
            popupMenu.inflate(R.menu.forgot);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                @Override
                public final boolean onMenuItemClick(MenuItem item)
                {
                    int itemId = item.getItemId();
                    ForgotMenuClickListener outerClass = ForgotMenuClickListener.this;
                    if (itemId == R.id.mi_forgot) {
                        Lock localLock = outerClass.lock;
                        Lock.LockListener listener = localLock.listener;
                        if (listener != null) {
                            listener.onRecoveryRequested(localLock.lockedPackage);
                        }
                    } else if (itemId == R.id.mi_contact_us) {
                        Context context = outerClass.context;
                        FeedbackMailer.sendFeedback(context);
                    }
                    // Every item counts as handled, including ids that match neither branch.
                    return true;
                }
            });

            // setForceShowIcon exists only from Android 10 (API 29), so menu icons are forced
            // visible there; earlier versions keep the default.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                popupMenu.setForceShowIcon(true);
            }

            popupMenu.show();
        }
    }
