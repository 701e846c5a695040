/*
 * Wraps another PagerAdapter so a ViewPager appears to scroll without end. It reports a very large
 * page count and maps each virtual position back to a real page by remainder. The remaining calls
 * are forwarded to the wrapped adapter.
 */
package com.rj.huangli.adapter;

import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class InfinitePagerAdapter extends PagerAdapter {

    /**
     * With 12 real pages the pager sees 12 * 2 * 40000 = 960000 positions.
     */
    public static final int LOOP_FACTOR = 40000;
    private PagerAdapter inner;

    public InfinitePagerAdapter(PagerAdapter adapter) {
        inner = adapter;
    }

    @Override
    public int getCount() {
        // A single page is not repeated, so the pager has nothing to swipe to.
        if (getRealCount() == 1) {
            return 1;
        } else {
            return getRealCount() * 2 * LOOP_FACTOR;
        }
    }

    public int getRealCount() {
        return inner.getCount();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 12 real pages, position 25 maps to real page 1.
        position = position % getRealCount();
        return inner.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        position = position % getRealCount();
        inner.destroyItem(container, position, object);
        // With 3 or fewer real pages, several pages the pager keeps alive map to the same real
        // view. With 3 pages, destroying position p - 2 removes the view that p + 1 also uses, so
        // that view is put straight back.
        if (getRealCount() <= 3) {
            instantiateItem(container, position);
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        inner.finishUpdate(container);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return inner.isViewFromObject(view, o);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
        inner.restoreState(arg0, arg1);
    }

    @Override
    public Parcelable saveState() {
        return inner.saveState();
    }

    @Override
    public void startUpdate(ViewGroup container) {
        inner.startUpdate(container);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        position = position % getRealCount();
        return inner.getPageTitle(position);
    }

    @Override
    public float getPageWidth(int position) {
        return inner.getPageWidth(position);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        inner.setPrimaryItem(container, position, object);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        inner.unregisterDataSetObserver(observer);
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        inner.registerDataSetObserver(observer);
    }

    @Override
    public void notifyDataSetChanged() {
        // The wrapped adapter is notified first, then this wrapper, so listeners of either learn
        // of the change.
        inner.notifyDataSetChanged();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return inner.getItemPosition(object);
    }
}
