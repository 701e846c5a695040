/*
 * Serves a fixed list of page views to a ViewPager, adding a view to the pager when its page is
 * created and removing it when the page is destroyed; each view also serves as its page's key.
 */
package com.rj.huangli.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.rj.huangli.utils.ListUtils;

import java.util.List;

public class CalendarPagerAdapter<T extends View> extends PagerAdapter {
	
	private List<T> views;

	public CalendarPagerAdapter(List<T> views) {
		this.views = views;
	}

	@Override
	public void destroyItem(ViewGroup viewpage, int position, Object arg2) {
		if (views != null && position < views.size()) {
			View v = views.get(position);
			if (v.getParent() != null) {
				if (viewpage != null) {
					viewpage.removeView(v);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return ListUtils.getSize(views);
	}

	@Override
	public Object instantiateItem(ViewGroup viewpage, int position) {
		if (viewpage != null && (views != null && position < views.size())) {
			View v = views.get(position);

			// A view can have only one parent, so it is detached before being added again; a null
			// pager or an out-of-range position returns null.
			if (v.getParent() != null) {
				viewpage.removeView(v);
			}
			viewpage.addView(v, 0);
			return v;
		}
		return null;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// instantiateItem returns the view itself, so the page key and the view are compared by
		// identity.
		return arg0 == arg1;
	}
	
}
