package com.rj.huangli.utils;

import android.text.InputFilter;

/**
 * Caps an input field's text at a number of characters.
 */
public class LengthInputFilter extends InputFilter.LengthFilter {

    /**
     * max counts UTF-16 chars; typed or pasted text past it is cut.
     */
    public LengthInputFilter(int max) {
        super(max);
    }
}
