/*
 * Shows a bottom-anchored dialog holding a grid of reminder types, lets the user toggle a choice
 * under fixed rules, and passes the resulting list to an OnPickerAction listener on confirm. The
 * constructor inflates the views and builds the adapter, but most wiring happens in the dialog's
 * onCreate, which runs on the first show(). So button texts, the cancelable flag and the options
 * should be set before that first show. The selectedTypes list is shared: grid taps change it, the
 * adapter reads it through isSelected to colour each cell, and onConfirm receives that same list
 * object.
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
import com.rj.huangli.event.ReminderHelper;
import com.rj.huangli.event.ReminderHelper.ReminderType;
import com.rj.huangli.utils.DensityUtils;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.RapidClickGuard;
import com.rj.huangli.utils.ThrottledClickListener;
import com.app.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>日历提醒选择弹窗</p>
 */
public class ReminderPicker implements OnLimitClickListener
{
    /* Views */
    private GridView gridView;
    private TextView confirmButton;
    private TextView cancelButton;

    private View contentView;
    private Dialog dialog;

    private PickerAdapter adapter;

    /* Data Config */
    private List<ReminderType> selectedTypes = new ArrayList<>();

    /* Listener */
    private OnPickerAction pickerListener;
    private CharSequence confirmText;
    private CharSequence cancelText;

    private int dialogWidth;
    private boolean cancelable;

    public interface OnPickerAction
    {
        /**
         * 点击确认时回调
         *
         * @param selectedReminders 选择的日程提醒数据
         */
        void onConfirm(List<ReminderType> selectedReminders);

        /**
         * 取消弹窗
         */
        void onCancel();

        /**
         * 弹窗消失时回调
         */
        void onDismiss();
    }

    /**
     * The anonymous Dialog subclass reads fields such as contentView, dialogWidth and cancelable
     * only inside onCreate. They are therefore assigned after this expression but still before
     * they are used.
     */
    public ReminderPicker(Context context)
    {
        dialog = new Dialog(context, R.style.PopupDialogAlertPick)
        {
            @Override
            protected void onCreate(Bundle savedInstanceState)
            {
                super.onCreate(savedInstanceState);
                setContentView(contentView);
                if(getWindow() != null)
                {
                    // 设置窗口底部
                    getWindow().setGravity(Gravity.BOTTOM);
                }
                // dialogWidth defaults to the screen width, so the window spans the full width
                // across the bottom of the screen.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.width = dialogWidth;
                getWindow().setAttributes(params);
                // Empty texts keep whatever the layout defines. The setters already refuse empty
                // values, so this only matters when no setter was called.
                if(!TextUtils.isEmpty(confirmText))
                {
                    confirmButton.setText(confirmText);
                }
                if(!TextUtils.isEmpty(cancelText))
                {
                    cancelButton.setText(cancelText);
                }
                // Both buttons send clicks to this picker's onClick, which tells them apart by
                // view id.
                confirmButton.setOnClickListener(new ThrottledClickListener(ReminderPicker.this));
                cancelButton.setOnClickListener(new ThrottledClickListener(ReminderPicker.this));
                // Outside-touch cancelling is fixed from cancelable at creation time. The back-key
                // check in onKeyDown reads the field on every press instead.
                setCanceledOnTouchOutside(cancelable);
                // Confirm calls dismiss() and cancel calls cancel(), which also dismisses, so this
                // listener runs after either button as well as after any other dismissal.
                setOnDismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        if(pickerListener != null)
                        {
                            pickerListener.onDismiss();
                        }
                    }
                });
                gridView.setAdapter(adapter);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // A tap that RapidClickGuard flags returns before the selection or the
                        // grid is touched.
                        if(RapidClickGuard.isRapidClick())
                        {
                            return;
                        }
                        ReminderType type = adapter.getTypeAt(position);
                        if(type != null)
                        {
                            // RT_NOT_REMIND is exclusive: choosing it replaces everything. For
                            // example, tapping it with [A, B] selected leaves exactly
                            // [RT_NOT_REMIND].
                            if(type == ReminderType.RT_NOT_REMIND)
                            {
                                selectedTypes.clear();
                                selectedTypes.add(type);
                            }
                            else
                            {
                                // Choosing any real type first drops RT_NOT_REMIND. For example,
                                // tapping A with [RT_NOT_REMIND] selected empties the list and
                                // then adds A, giving [A].
                                selectedTypes.remove(ReminderType.RT_NOT_REMIND);
                                if(selectedTypes.contains(type))
                                {
                                    // The last remaining choice cannot be cleared. For example,
                                    // tapping A with only [A] selected returns with [A] unchanged,
                                    // so the list never becomes empty through taps.
                                    if(selectedTypes.size() <= 1)
                                    {
                                        return;
                                    }
                                    // 当前提醒选项已经被选择,取消选择
                                    selectedTypes.remove(type);
                                }
                                else
                                {
                                    // At most three types may be chosen. Tapping a fourth type
                                    // with [A, B, C] selected shows a toast and leaves the list as
                                    // it was.
                                    if(selectedTypes.size() >= 3)
                                    {
                                        ToastUtils.showShort("最多支持3个提醒");
                                        return;
                                    }
                                    // 将当前提醒选项设置为选中状态
                                    selectedTypes.add(type);
                                }
                            }
                        }
                        // Redraws the grid so that getView re-reads isSelected and recolours every
                        // cell.
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            @Override
            public boolean onKeyDown(int keyCode, @NonNull KeyEvent event)
            {
                // When cancelable is false the back key is consumed here, so the dialog can only
                // close through its buttons.
                if(keyCode == KeyEvent.KEYCODE_BACK && !cancelable)
                {
                    return true;
                }
                return super.onKeyDown(keyCode, event);
            }
        };

        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_reminder_picker, null);
        gridView = contentView.findViewById(R.id.reminder_picker_grid_view);
        confirmButton = contentView.findViewById(R.id.reminder_picker_button_confirm);
        cancelButton = contentView.findViewById(R.id.reminder_picker_button_cancel);
        adapter = new PickerAdapter(context);
        cancelable = true;
        // cancelable and dialogWidth defaults are set here and read later in onCreate.
        dialogWidth = DensityUtils.getScreenWidth();
    }

    /**
     * Copies the given entries into the internal list instead of keeping the caller's list, and
     * ignores null. No redraw happens here, so calling it after the grid is shown changes only the
     * rows redrawn afterwards.
     */
    public void setSelected(List<ReminderType> selectedTypes)
    {
        if(selectedTypes != null)
        {
            if(this.selectedTypes == null)
            {
                this.selectedTypes = new ArrayList<>();
            }
            this.selectedTypes.clear();
            this.selectedTypes.addAll(selectedTypes);
        }
    }

    /**
     * The adapter ignores null and does not notify the grid, so this is meant to run before the
     * first show.
     */
    public void setOptions(ReminderType[] types)
    {
        if(null != adapter)
        {
            adapter.setTypes(types);
        }
    }

    /**
     * 设置提醒选择动作回调监听
     *
     * @param pickerListener 选择动作回调监听
     */
    public void setOnPickerAction(OnPickerAction pickerListener)
    {
        this.pickerListener = pickerListener;
    }

    /**
     * 设置确定按钮文字信息
     *
     * @param confirmButtonText 确定按钮文字
     */
    public ReminderPicker setConfirmText(CharSequence confirmButtonText)
    {
        if(!TextUtils.isEmpty(confirmButtonText))
        {
            this.confirmText = confirmButtonText;
        }
        return this;
    }

    /**
     * 设置取消按钮文字信息
     *
     * @param cancelText 取消按钮文字
     */
    public ReminderPicker setCancelText(CharSequence cancelText)
    {
        if(!TextUtils.isEmpty(cancelText))
        {
            this.cancelText = cancelText;
        }
        return this;
    }

    /**
     * 设置点击弹框外部是否可以取消,默认可以取消
     *
     * @param cancelable 是否可以取消
     * @return ReminderPicker
     */
    public ReminderPicker setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
        return this;
    }

    @Override
    public void onClick(View v)
    {
        // The dialog is dismissed before onConfirm runs, and the listener gets the internal
        // selectedTypes list itself.
        if(v.getId() == R.id.reminder_picker_button_confirm)
        {
            dialog.dismiss();
            if(pickerListener != null)
            {
                pickerListener.onConfirm(selectedTypes);
            }
        }
        else if(v.getId() == R.id.reminder_picker_button_cancel)
        {
            dialog.cancel();
            if(pickerListener != null)
            {
                pickerListener.onCancel();
            }
        }
    }

    /**
     * 弹窗显示
     */
    public void show()
    {
        // Any exception thrown by show() is printed and swallowed, so the caller gets no signal
        // that the dialog failed to appear.
        try
        {
            if(dialog != null)
            {
                dialog.show();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    public boolean isSelected(ReminderType type)
    {
        // A null type, which getTypeAt returns for out-of-range positions, always reads as
        // unselected.
        return null != type && selectedTypes.contains(type);
    }

    /**
     * Supplies one cell per ReminderType. It starts with ReminderHelper.getAllReminderTypes()
     * until setOptions replaces the array.
     */
    private class PickerAdapter extends BaseAdapter
    {
        private Context context;

        /* Data Config */
        private ReminderType[] types;

        public PickerAdapter(Context context)
        {
            this.context = context;
            this.types = ReminderHelper.getAllReminderTypes();
        }

        public void setTypes(ReminderType[] types)
        {
            if(null != types)
            {
                this.types = types;
            }
        }

        @Override
        public int getCount()
        {
            return types == null ? 0 : types.length;
        }

        @Override
        public Object getItem(int position)
        {
            return getTypeAt(position);
        }

        public ReminderType getTypeAt(int position)
        {
            // Returns null for a missing array or an out-of-range position instead of throwing.
            // The click handler and getView both rely on this.
            if(types != null && position >= 0 && position < types.length)
            {
                return types[position];
            }
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder;
            // A recycled cell already carries its ViewHolder in its tag, so the view lookup only
            // happens when a new cell is inflated.
            if(convertView == null)
            {
                convertView = View.inflate(context, R.layout.item_reminder_picker, null);
                TextView nameView = convertView.findViewById(R.id.reminder_picker_item_name_view);
                holder = new ViewHolder();
                holder.nameView = nameView;
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder)convertView.getTag();
            }
            ReminderType type = getTypeAt(position);
            // Text and colours are reset on every bind, because recycled cells keep the state of
            // whatever position they showed before.
            holder.nameView.setText(type == null ? "" : type.getName());
            if(isSelected(type))
            {
                holder.nameView.setBackgroundResource(R.drawable.reminder_bg_btn_blue);
                holder.nameView.setTextColor(Color.parseColor("#ffffff"));
            }
            else
            {
                holder.nameView.setBackgroundResource(R.drawable.reminder_bg_btn_gray);
                holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.text_gray1));
            }
            return convertView;
        }

        private class ViewHolder
        {
            TextView nameView;
        }
    }
}
