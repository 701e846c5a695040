/*
 * Shows a bottom-anchored dialog holding a grid of text choices and confirm and cancel buttons,
 * and reports the outcome through OnPickerAction. The constructor only inflates the layout and
 * finds the views. The dialog's own onCreate runs on the first show(), and that is where the
 * texts, width, cancel rules, listeners and adapter are applied, so setters must be called before
 * show(). Tapping a cell stores its position in selectedIndex and redraws the grid. Confirm then
 * hands that index and its text to the listener. Button clicks reach this object's onClick through
 * ThrottledClickListener.
 */
package com.rj.huangli.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.rj.huangli.R;
import com.rj.huangli.bean.TextStyle;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.utils.ThrottledClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GridPicker implements OnLimitClickListener {

    private Dialog dialog;
    private View contentView;
    private GridView gridView;
    private OnPickerAction pickerActionListener;
    private GridPickerAdapter adapter;
    private TextView confirmButton;
    private TextView cancelButton;

    private boolean cancelable;
    private CharSequence confirmText;
    private CharSequence cancelText;
    /**
     * Position that is highlighted and reported on confirm. It starts at 0 and is never
     * range-checked, so an index outside the list highlights no cell and confirms with a null
     * name.
     */
    private int selectedIndex;
    /**
     * Window width that onCreate applies; the constructor sets it to the screen width.
     */
    private int dialogWidth;

    public GridPicker(Context context) {
        // The anonymous subclass reads contentView and the other fields only when onCreate runs,
        // which is after the constructor below has assigned them.
        dialog = new Dialog(context, R.style.PopupDialogAlertPick) {

            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                setContentView(contentView);

                if (getWindow() != null) {
                    getWindow().setGravity(Gravity.BOTTOM);
                }
                // The window width is replaced with dialogWidth, and the attributes must be
                // written back with setAttributes to take effect.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.width = dialogWidth;
                getWindow().setAttributes(lp);

                // An empty text leaves the label the layout gives the button.
                if (!TextUtils.isEmpty(confirmText)) {
                    confirmButton.setText(confirmText);
                }
                if (!TextUtils.isEmpty(cancelText)) {
                    cancelButton.setText(cancelText);
                }

                // Both buttons share GridPicker.this as their handler, and onClick tells them
                // apart by view id.
                confirmButton.setOnClickListener(new ThrottledClickListener(GridPicker.this));
                cancelButton.setOnClickListener(new ThrottledClickListener(GridPicker.this));

                setCanceledOnTouchOutside(cancelable);
                // Fires after confirm's dismiss and after cancel, because cancel also dismisses.
                // When cancelable, it also fires after a back press or an outside touch.
                setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (pickerActionListener != null) {
                            pickerActionListener.onDismiss();
                        }
                    }
                });

                // The adapter is attached here, so items set before the first show() appear when
                // the dialog first opens.
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Taps that RapidClickGuard flags as rapid are dropped without changing
                        // the selection.
                        if (RapidClickGuard.isRapidClick()) {
                            return;
                        }
                        selectedIndex = position;
                        // getView paints the highlight from selectedIndex, so a full refresh moves
                        // it to the tapped cell.
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public boolean onKeyDown(int keyCode, @androidx.annotation.NonNull KeyEvent event) {
                // When not cancelable, the back key is consumed so it cannot close the dialog.
                // Other keys, and back when cancelable, go to the default handling.
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                    if (!cancelable) {
                        return true;
                    }
                }
                return super.onKeyDown(keyCode,event);
            }
        };
        // Inflated with a null parent; the dialog becomes its parent when onCreate calls
        // setContentView.
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_grid_picker, null);
        gridView = contentView.findViewById(R.id.grid_picker_grid_view);
        confirmButton = contentView.findViewById(R.id.grid_picker_button_confirm);
        cancelButton = contentView.findViewById(R.id.grid_picker_button_cancel);
        adapter = new GridPickerAdapter(context);

        cancelable = true;
        dialogWidth = DensityUtils.getScreenWidth();
    }

    /**
     * Takes effect on the next redraw of the grid; call before show() to preselect a cell.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    public void setItems(List<String> items) {
        if (adapter != null) {
            // The adapter ignores null and keeps its previous list. A non-null list is stored by
            // reference, not copied.
            adapter.setItems(items);
        }
    }

    public void setItemsArray(String[] items) {
        if (adapter != null && items != null) {
            // Arrays.asList gives a fixed-size list backed by the array, so later writes to the
            // array show through.
            adapter.setItems(Arrays.asList(items));
        }
    }

    public void setOnPickerAction(OnPickerAction pickerActionListener) {
        this.pickerActionListener = pickerActionListener;
    }

    public GridPicker setConfirmText(CharSequence text) {
        // Null or empty text is ignored and the previous value kept; returns this for chaining.
        // The value is read only in onCreate, so it counts only if set before the first show().
        if (!TextUtils.isEmpty(text)) {
            this.confirmText = text;
        }
        return this;
    }

    public GridPicker setCancelText(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            this.cancelText = text;
        }
        return this;
    }

    public GridPicker setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    /**
     * Confirm dismisses and then reports selectedIndex with its text, which is null when the index
     * is out of range, for example 0 with an empty list. Cancel uses dialog.cancel(), which also
     * dismisses, so the listener gets onDismiss as well as onCancel.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.grid_picker_button_confirm) {
            dialog.dismiss();
            if (pickerActionListener != null) {
                pickerActionListener.onConfirm(selectedIndex, adapter.getItemText(selectedIndex));
            }
        } else if (v.getId() == R.id.grid_picker_button_cancel) {
            dialog.cancel();
            if (pickerActionListener != null) {
                pickerActionListener.onCancel();
            }
        }
    }

    public void show() {
        // Any exception from showing the dialog is printed and swallowed, so the caller gets no
        // signal of failure.
        try {
            if (dialog != null) {
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Backs the grid with a list of strings, and reads the outer selectedIndex to choose each
     * cell's look.
     */
    private class GridPickerAdapter extends BaseAdapter{

        private Context context;
        private List<String> items;

        @Override
        public Object getItem(int i) {
            return getItemText(i);
        }

        public GridPickerAdapter(Context context) {
            this.context = context;
            this.items = new ArrayList<>();
        }

        public void setItems(List<String> items) {
            if (items != null) {
                this.items = items;
            }
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * Bounds-checked lookup: a null list or a position outside 0..size-1 gives null instead of
         * throwing.
         */
        public String getItemText(int position) {
            if (items == null || position < 0 || position >= items.size()) {
                return null;
            }
            return items.get(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder;
            // View holder pattern: a new cell inflates once and keeps its TextView in the tag, and
            // recycled cells reuse it.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_grid_picker, null);
                TextView nameView = convertView.findViewById(R.id.grid_picker_item_name_view);

                holder = new ItemViewHolder();
                holder.nameView = nameView;

                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }

            String name = getItemText(position);
            holder.nameView.setText(name == null ? "" : name);
            // Both branches set the background and the text color, because a recycled cell may
            // still carry the other state.
            if (position == selectedIndex) {
                holder.nameView.setBackgroundResource(R.drawable.reminder_bg_btn_blue);
                holder.nameView.setTextColor(TextStyle.color("", holder.nameView.getCurrentTextColor()));
            } else {
                holder.nameView.setBackgroundResource(R.drawable.reminder_bg_btn_gray);
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.text_gray2));
            }

            return convertView;
        }

        @Override
        public long getItemId(int idx) {
            // Ids are simply positions.
            return idx;
        }

        private class ItemViewHolder{
            TextView nameView;
        }
    }

    /**
     * Callbacks for the picker outcome. The name passed to onConfirm can be null when the selected
     * index has no item.
     */
    public interface OnPickerAction {
        void onConfirm(int position, String name);
        void onCancel();
        void onDismiss();
    }
}
