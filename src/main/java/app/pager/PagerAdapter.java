/*
 * Base adapter for a pager. Subclasses supply the page count, create and destroy page objects and
 * match views to them. State saving does nothing by default, and getItemPosition returns -1 for
 * every object. The pager's observer is stored through setViewPagerObserver under the adapter's
 * lock.
 */
package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public abstract class PagerAdapter {
    public final DataSetObservable observable = new DataSetObservable();
    public DataSetObserver viewPagerObserver;

    public abstract int getCount();

    @NonNull
    public abstract Object instantiateItem(@NonNull ViewGroup container, int position);

    public abstract void destroyItem(@NonNull ViewGroup container, @NonNull Object object);

    public abstract boolean isViewFromObject(@NonNull View view, @NonNull Object object);

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    public int getItemPosition(@NonNull Object object) {
        return -1;
    }

    public final void setViewPagerObserver(ViewPager.i_2 observer) {
        synchronized (this) {
            viewPagerObserver = observer;
        }
    }
}
