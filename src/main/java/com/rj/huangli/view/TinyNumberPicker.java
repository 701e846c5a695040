package com.rj.huangli.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import com.rj.huangli.bean.NamedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of named items: a NumberPicker whose values are the indexes of the items it shows. It is
 * set and read by item ({@link #setValue(String)} by name, {@link #getCurrentValue()}), and tells
 * its listener the old and new item.
 */
public class TinyNumberPicker<T extends NamedItem> extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(TinyNumberPicker picker, NamedItem oldVal, NamedItem newVal);
    }

    private List<T> items = new ArrayList<>();

    public TinyNumberPicker(Context context) {
        super(context);
        // Keeps the inner text field from taking focus, so the wheel is not typed into.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public TinyNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    @Override
    public void setMaxValue(int maxValue) {
        // the names shown must cover the range: they are set again after the range
        super.setDisplayedValues(null);
        super.setMaxValue(maxValue);
    }

    /**
     * Call after setMaxValue, which clears the names. The values 0..max are indexes into these
     * items.
     */
    public void setDisplayedValues(List<T> items) {
        // A copy, so later changes to the caller's list don't shift the names.
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        String[] names = new String[this.items.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = this.items.get(i).getName();
        }
        // An empty list clears the names instead of passing an empty array.
        super.setDisplayedValues(names.length == 0 ? null : names);
    }

    /** Shows the item with this name; a name not in the wheel changes nothing. */
    public void setValue(String name) {
        for (int i = 0; i < items.size(); i++) {
            // If names repeat, the first match wins. An item with a null name never matches.
            if (items.get(i).getName() != null && items.get(i).getName().equals(name)) {
                setValue(i);
                return;
            }
        }
    }

    public T getCurrentValue() {
        int index = getValue();
        // An index outside the items gives null, e.g. when the max value does not fit the list.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        // Old and new values are turned into items; either is null when out of range.
        super.setOnValueChangedListener(listener == null ? null : (picker, oldVal, newVal) ->
                listener.onValueChange(TinyNumberPicker.this, itemAt(oldVal), itemAt(newVal)));
    }

    private T itemAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }
}
