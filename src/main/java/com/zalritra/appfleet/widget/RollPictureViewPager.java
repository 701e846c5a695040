/*
 * A ViewPager subclass that maps the positions callers ask for onto a shifted range for
 * infinite-scrolling adapters. Every setCurrentItem call goes through the two-argument override,
 * which takes the position modulo the adapter count and adds getOffsetAmount(). That offset is
 * nonzero only for an InfinitePagerAdapter.
 */
package com.zalritra.appfleet.widget;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.util.AttributeSet;

import com.rj.huangli.adapter.InfinitePagerAdapter;
import com.rj.huangli.view.CustomViewPager;

public class RollPictureViewPager extends CustomViewPager {

	public RollPictureViewPager(Context context) {
		super(context);
		initVariables();
	}

	public RollPictureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		initVariables();
	}


	
	/**
	 * Sets the adapter first, so the mapping in setCurrentItem already sees its count.
	 */
	public void setAdapter(PagerAdapter adapter, int initPosition) {
		super.setAdapter(adapter);
		setCurrentItem(initPosition);
	}
	
	@Override
	public void setCurrentItem(int position) {
		setCurrentItem(position, false);
	}
	
	@Override
	public void setCurrentItem(int position, boolean smooth) {
		// An adapter must be set before this is called. Counts of 0 or 1 pass the position through
		// unchanged.
		if (getAdapter().getCount() == 0) {
			super.setCurrentItem(position,smooth);
		} else if (getAdapter().getCount() == 1) {
			super.setCurrentItem(position, smooth);
		} else {
			// For example, with a count of 3 and an offset of 0, position 5 becomes 0 + 5 % 3 = 2.
			super.setCurrentItem(getOffsetAmount() + position % getAdapter().getCount(),smooth);
		}
	}
	
	
	/**
	 * Returns 0 for an empty adapter. For an infinite adapter it returns the position modulo the
	 * real item count.
	 */
	public int getRealPosition(int position) {
		if (getAdapter().getCount() == 0) {
			return 0;
		}
		
		if (getAdapter() instanceof InfinitePagerAdapter) {
			return position % ((InfinitePagerAdapter)getAdapter()).getRealCount();
		} else {
			return position;
		}
	}
	
	public int getOffsetAmount() {
		if (null == getAdapter() || getAdapter().getCount() == 0) {
			return 0;
		}
		if (getAdapter() instanceof InfinitePagerAdapter) {
			// Three real items give an offset of 120000. A null or empty adapter gives 0.
			return ((InfinitePagerAdapter)getAdapter()).getRealCount() * 40000;
		} else {
			return 0;
		}
		
	}
	
	private void initVariables() {
		
	}
}
