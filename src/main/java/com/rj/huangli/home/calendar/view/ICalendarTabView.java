package com.rj.huangli.home.calendar.view;

import com.rj.huangli.home.base.IBaseView;

/**
 * The calendar tab as its presenter sees it: it gets a Pair of the tab entity and the card list.
 */
public interface ICalendarTabView extends IBaseView<Object> {
}
