/*
 * Walks the user through creating a lock on a three-page pager: choose pattern or PIN, enter the
 * lock, then enter it again. Choosing a mode on page 0 calls selectLockMode, which builds the mode
 * controller and advances. onPageSelected fills pages 1 and 2 with fresh controller views, and
 * sends the user back to page 0 while no controller exists. Moving past the last page in
 * goToNextPage writes lockHash and lockMode, sends an unlock attempt, and then either proceeds in
 * the tutorial or, when started for a specific package, finishes. The static setupPending flag is
 * read and cleared on creation.
 */
package com.galsatro.applock.ui.activities.tutorial;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.galsatro.applock.R;
import com.galsatro.applock.service.UnlockAttemptHandler;

import base.Navigator;
import app.base.BaseActivity;
import callbacks.ModeCallback;
import app.lock.LockModeHelper;
import app.lock.LockModeHelper.LockMode;
import modes.LockModeController;
import modes.PatternModeController;
import modes.PinModeController;

public class TutorialCreateLock extends BaseActivity {
    /**
     * Comes from the "lockPackageId" extra. When it is non-null, the unlock attempt targets this
     * package and the screen finishes after saving instead of proceeding.
     */
    public String lockPackage = null;
    public boolean fromSetup;
    /**
     * Written to "lockHash" as it stands at the moment goToNextPage runs past the last page.
     */
    public String pendingHash;
    public LockMode lockMode;

    @Override
    public final void onCreate(Bundle bundle) {
        // super.onCreate gets null and onRestoreInstanceState is empty, so a recreated activity
        // starts over at page 0 with no chosen mode.
        super.onCreate(null);
        // Captured before setupPending is cleared below, so only the first activity created after
        // the flag is set counts as coming from setup.
        fromSetup = setupPending;

        lockPackage = getIntent().getStringExtra("lockPackageId");

        setupPending = false;
        setContentView(R.layout.activity_tutorial_createlock);
        pagerAdapter = new CreateLockPagerAdapter(this);
        pager = findViewById(R.id.pager);

        pager.setAdapter(pagerAdapter);
        // The adapter is also the page listener, so selecting a page drives the view setup in
        // onPageSelected.
        pager.addOnPageChangeListener(pagerAdapter);
    }

    @Override
    public final void onBackPressed() {
        // Back leaves the screen only from page 0 when started from setup. Elsewhere it steps back
        // one page, for example from page 2 to page 1. On page 0 outside setup it does nothing.
        if(pager.getCurrentItem() == 0 && fromSetup)
            super.onBackPressed();
        else {
            int prevIndex = pager.getCurrentItem() - 1;
            if(prevIndex >= 0)
                pager.setCurrentItem(prevIndex);
        }
    }

    @Override
    public final void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Saved state is deliberately not restored
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Outside setup and without a target package, an existing lock means this step is already
        // done.
        if(!fromSetup && (lockPackage == null) && LockModeHelper.hasLockSetup(this))
            Navigator.proceed(this);
    }

    public static boolean setupPending;
    public CreateLockPagerAdapter pagerAdapter = null;
    public ViewPager pager = null;
    public LockModeController modeController = null;

    public final void goToNextPage() {
        int currentIndex = pager.getCurrentItem();
        // With 3 pages, index 0 moves to 1 and 1 moves to 2. From 2, nextIndex 3 equals the count,
        // so the lock is saved instead.
        int pages = pagerAdapter.getCount();
        int nextIndex = currentIndex + 1;
        if(nextIndex < pages)
            pager.setCurrentItem(nextIndex);
        else {
            // Stores pendingHash as lockHash, and lockMode under the name that getModes maps to
            // it.
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(TutorialCreateLock.this).edit();
            editor.putString("lockHash", pendingHash);
            editor.apply();

            String modeName = LockModeHelper.getModes().inverse().get(lockMode);
            final SharedPreferences.Editor editor2 = PreferenceManager.getDefaultSharedPreferences(TutorialCreateLock.this).edit();
            editor2.putString("lockMode", modeName);
            editor2.apply();

            //Emit unlock attempt
            UnlockAttemptHandler.sendUnlockAttempt(this, lockPackage != null ? lockPackage : this.getPackageName(), true, false);

            // With no target package, the tutorial proceeds only when hasLockSetup confirms the
            // saved lock. With a target package, the screen closes.
            if(lockPackage == null) {
                //Skip to next step if needed
                if (LockModeHelper.hasLockSetup(this))
                    Navigator.proceed(this);
            }
            else
                finish();
        }
    }

    public final class CreateLockPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
        public final Context context;
        /**
         * Kept so that onPageSelected can fill their lock_container and label. Each is set only
         * when page 1 or 2 is instantiated.
         */
        public ViewGroup createPage = null, verifyPage = null;

        public CreateLockPagerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public final int getCount() {
            // Fixed at three pages; instantiateItem throws for any other index.
            return 3;
        }

        @NonNull
        @Override
        public final Object instantiateItem(@NonNull ViewGroup container, int index) {
            Context context = this.context;
            View view;
            switch (index) {
                case 0:
                    //Mode choose page
                    view = View.inflate(context, R.layout.page_createlock_choose_mode, null);

                    view.findViewById(R.id.choose_pattern).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            Context context = CreateLockPagerAdapter.this.context;
                            // Reset to false before asking, so only the Yes button leaves
                            // hidePattern on.
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            editor.putBoolean("hidePattern", false);
                            editor.apply();

                            AlertDialog.Builder builder = new AlertDialog.Builder(CreateLockPagerAdapter.this.context);
                            builder.setMessage(R.string.msg_hide_pattern_or_not);
                            builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    Context context = CreateLockPagerAdapter.this.context;
                                    SharedPreferences.Editor editor = PreferenceManager
                                            .getDefaultSharedPreferences(context)
                                            .edit();
                                    editor.putBoolean("hidePattern", true);
                                    editor.apply();
                                }
                            });
                            builder.setNegativeButton(R.string.btn_no, null);
                            // The dialog cannot be cancelled, so it closes only through Yes or No.
                            // The dismiss listener runs after either button's handler, so the
                            // preference is settled before selectLockMode advances to page 1.
                            builder.setCancelable(false);
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public final void onDismiss(DialogInterface dialog) {
                                    selectLockMode(TutorialCreateLock.this, LockMode.PATTERN);
                                }
                            });
                            builder.show();
                        }
                    });

                    view.findViewById(R.id.choose_pinlock).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            // Same sequence as the pattern button, for the shufflePinKeys
                            // preference and PIN mode.
                            Context context = CreateLockPagerAdapter.this.context;
                            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                            editor.putBoolean("shufflePinKeys", false);
                            editor.apply();

                            AlertDialog.Builder builder = new AlertDialog.Builder(CreateLockPagerAdapter.this.context);
                            builder.setMessage(R.string.msg_shuffle_pin_oir_not);
                            builder.setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    Context context = CreateLockPagerAdapter.this.context;
                                    SharedPreferences.Editor editor = PreferenceManager
                                            .getDefaultSharedPreferences(context)
                                            .edit();
                                    editor.putBoolean("shufflePinKeys", true);
                                    editor.apply();
                                }
                            });
                            builder.setNegativeButton(R.string.btn_no, null);
                            builder.setCancelable(false);
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public final void onDismiss(DialogInterface dialog) {
                                    selectLockMode(TutorialCreateLock.this, LockMode.PINLOCK);
                                }
                            });
                            builder.show();
                        }
                    });

                    break;
                case 1:
                    //Create lock page
                    view = View.inflate(context, R.layout.page_createlock_create_lock, null);
                    createPage = (ViewGroup) view;
                    break;
                case 2:
                    //Verify lock page
                    view = View.inflate(context, R.layout.page_createlock_verify_lock, null);
                    verifyPage = (ViewGroup) view;
                    break;
                default:
                    throw new AssertionError();
            }
            container.addView(view);
            return view;
        }

        @Override
        public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public final boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page is its own view, so the object returned by instantiateItem is matched by
            // identity.
            return view == object;
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public final void onPageScrollStateChanged(int state) {

        }

        @Override
        public final void onPageSelected(int position) {
            // Assumes the page was already instantiated. Until selectLockMode sets modeController
            // the pager goes back to the mode choice page.
            if (position != 0 && modeController == null) {
                // Example: swiping from page 0 to page 1 before choosing a mode lands here and is
                // undone.
                pager.setCurrentItem(0);
                return;
            }
            if (position == 1) {
                //Create lock page
                ViewGroup lockContainer = createPage.findViewById(R.id.lock_container);
                lockContainer.removeAllViews();
                lockContainer.addView(modeController.createView());
                ((TextView) createPage.findViewById(R.id.action_label))
                        .setText(modeController.firstPageLabel());

                // Clearing firstEntry each time page 1 is shown makes the user enter the lock
                // afresh after stepping back. Page 2 leaves it untouched.
                modeController.firstEntry = null;
            }
            if (position == 2) {
                // Page 2 also gets a newly created controller view rather than reusing page 1's.
                ViewGroup lockContainer = verifyPage.findViewById(R.id.lock_container);
                lockContainer.removeAllViews();
                lockContainer.addView(modeController.createView());
                ((TextView) verifyPage.findViewById(R.id.action_label))
                        .setText(modeController.secondPageLabel());
            }
        }
    }

    public static void selectLockMode(TutorialCreateLock activity, LockMode mode) {
        activity.lockMode = mode;

        final ModeCallback callback = new ModeCallback(activity);

        switch (mode) {
            case PATTERN:
                activity.modeController = new PatternModeController(activity, callback);
                break;
            case PINLOCK:
                activity.modeController = new PinModeController(activity, callback);
                break;
            default:
                throw new AssertionError();
        }

        // modeController must be set before this call. Moving to page 1 triggers onPageSelected,
        // which would otherwise send the pager back to page 0.
        activity.goToNextPage();
    }
}
