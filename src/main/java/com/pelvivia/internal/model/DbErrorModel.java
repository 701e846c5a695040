/*
 * Stores at most one database-error event in preferences as JSON under a single key. saveDbError
 * overwrites any earlier event, clearDbError writes an empty string, and getDbError returns an
 * event only when EventUtils.isEventValid accepts it.
 */
package com.pelvivia.internal.model;

import com.pelvivia.internal.event.EventJsonData;
import com.pelvivia.internal.event.EventUtils;
import com.pelvivia.internal.event.IEvent;
import com.pelvivia.util.sp.IPrefAccessor;

/**
 * 存储数据库错误
 * 
 * 
 */
public class DbErrorModel
{
	private static final String KEY_DB_ERROR_EVENT = "db_error_event";

	public static void clearDbError(IPrefAccessor accessor)
	{
		if (accessor == null)
		{
			return;
		}
		accessor.putString(KEY_DB_ERROR_EVENT, "");
	}

	public static IEvent getDbError(IPrefAccessor accessor)
	{
		if (accessor == null)
		{
			return null;
		}
		// Deserializes into EventJsonData. An invalid result becomes null, so callers only need a
		// null check.
		IEvent event = accessor.getJsonAbleObject(KEY_DB_ERROR_EVENT, EventJsonData.class);
		return !EventUtils.isEventValid(event) ? null : event;
	}

	public static void saveDbError(IPrefAccessor accessor, IEvent event)
	{
		if(accessor == null || event == null) {
			return;
		}
		 accessor.putJsonAbleObject(KEY_DB_ERROR_EVENT, event);
	}

}
