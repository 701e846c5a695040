package com.pelvivia.util.json;

/**
 * Marks a class whose fields are stored as JSON (see {@link com.pelvivia.util.sp.IPrefAccessor#putJsonAbleObject}).
 */
public interface IJsonAble {
}
