/*
 * Collects a user's name, gender and birthday, in either an add mode or an edit mode chosen by an
 * intent extra. readIntent loads two UserInformation instances from preferences through separate
 * calls. userInfo receives every edit, and savedInfo is the stored state used for change
 * detection. The text watcher, the gender tabs and the birthday picker write into userInfo and
 * call refreshConfirmState; that method only has an effect in edit mode, where it enables the
 * confirm button while the two differ. The confirm button validates the data, then either saves
 * and opens HomeActivity (add mode) or saves and rebases savedInfo (edit mode).
 */
package com.rj.huangli.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rj.huangli.R;
import com.rj.huangli.app.CalendarBaseActivity;
import com.rj.huangli.bean.UserInformation;
import com.rj.huangli.data.FortuneDataManager;
import com.rj.huangli.data.UserInformationPrefs;
import com.rj.huangli.home.HomeActivity;
import com.rj.huangli.utils.AndroidSystemUtils;
import com.rj.huangli.utils.CalendarUtil;
import com.rj.huangli.utils.LengthInputFilter;
import com.rj.huangli.utils.OnLimitClickListener;
import com.rj.huangli.utils.ThrottledClickListener;
import com.rj.huangli.view.AlertTimePicker;
import com.rj.huangli.view.SimpleTitleBar;
import com.rj.huangli.view.TabSelectorView;
import com.app.util.Analytics;
import com.app.util.ToastUtils;

import java.util.Arrays;
import java.util.HashMap;

public class UserInformationActivity extends CalendarBaseActivity implements OnLimitClickListener {
    /**
     * Values carried in the "userInformation_type" extra: add mode shows a placeholder birthday
     * and a start button, edit mode shows a save button and the contact line.
     */
    private static final int TYPE_ADD = 0;
    private static final int TYPE_EDIT = 1;

    private SimpleTitleBar titleBar;
    private EditText nameEdit;
    private TabSelectorView genderSelector;
    private TextView birthdayView;
    private TextView confirmView;
    private TextView contactView;
    private int pageType = TYPE_ADD;

    /**
     * 当前页面的用户信息
     */
    private UserInformation userInfo;
    /**
     * 已保存的用户信息
     */
    private UserInformation savedInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_information);
        initStatusBar();
        setClipPaddingView(findViewById(R.id.activity_title_bar));
        readIntent(getIntent());
        initViews();
        initListeners();
        bindData();
    }

    private void readIntent(Intent intent) {
        if (intent != null) {
            // Without the extra, the page opens in add mode.
            pageType = intent.getIntExtra("userInformation_type", TYPE_ADD);
        }

        userInfo = UserInformationPrefs.getUserInformation(this);
        savedInfo = UserInformationPrefs.getUserInformation(this);

        // When nothing is stored, both fields get fresh objects, so later comparisons never see
        // null.
        if (userInfo == null) {
            userInfo = new UserInformation();
            savedInfo = new UserInformation();
        }
    }

    private void initViews() {
        titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        nameEdit = (EditText) findViewById(R.id.user_information_name_edit_view);
        genderSelector = (TabSelectorView) findViewById(R.id.user_information_gender_selector);
        birthdayView = (TextView) findViewById(R.id.user_information_birthday_choose);
        confirmView = (TextView) findViewById(R.id.user_information_confirm_view);
        contactView = (TextView) findViewById(R.id.user_information_contact_view);
        contactView.setText(Html.fromHtml(getString(R.string.user_information_contact)));
    }

    private void initListeners() {
        SimpleTitleBar titleBar = (SimpleTitleBar) findViewById(R.id.activity_title_bar);
        titleBar.setOnBackClickListener(this::onBackClick);
        // Caps the name input with LengthInputFilter at 8, measured by whatever rule that filter
        // applies.
        nameEdit.setFilters(new InputFilter[]{new LengthInputFilter(8)});
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (userInfo != null) {
                    // The name is stored trimmed. Setting the text in bindData also fires this
                    // watcher, so the loaded name is written back trimmed.
                    userInfo.setName(s.toString().trim());
                    refreshConfirmState();
                }
            }
        });

        genderSelector.setOnTabSelectedListener(new TabSelectorView.OnTabSelectedListener() {

            @Override
            public void onTabSelected(int position) {
                if (userInfo != null) {
                    // Tab index 1 maps to female and any other index to male. This matches the
                    // male-then-female tab order set in bindData.
                    userInfo.setGender(position == 1 ? "female" : "male");
                    refreshConfirmState();
                }
            }
        });
        // Both views share this activity's onClick, behind a throttle, and it dispatches on view
        // id.
        birthdayView.setOnClickListener(new ThrottledClickListener(this));
        confirmView.setOnClickListener(new ThrottledClickListener(this));

        if (pageType == TYPE_EDIT) {
            // In edit mode the cursor is hidden at bind time and shown on first touch. Returning
            // false lets the EditText still handle the touch itself.
            nameEdit.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    nameEdit.setCursorVisible(true);
                    return false;
                }
            });
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void bindData() {
        String name = userInfo.getName();
        setTextWithCursor(nameEdit, name);

        genderSelector.setTabArray(Arrays.asList(getString(R.string.user_male), getString(R.string.user_female)));

        boolean isSelectFemale = "female".equals(userInfo.getGender());
        genderSelector.setCurrentPosition(isSelectFemale ? 1 : 0);

        titleBar.setTitleText(getString(R.string.user_personal_information));

        if (pageType == TYPE_ADD) {
            showBirthdayPlaceholder();
            contactView.setVisibility(View.GONE);
            confirmView.setText(R.string.user_start_personal_fortune);
            // The keyboard opens 300ms after binding rather than during it.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    showKeyboard();
                }
            }, 300L);
        } else {
            showBirthdayValue();
            contactView.setVisibility(View.VISIBLE);
            confirmView.setText(R.string.calendar_save);
            // Fortune data is refreshed on opening only when the stored info already passes
            // isValid().
            if (userInfo.isValid()) {
                FortuneDataManager.refresh(this);
            }
            nameEdit.setCursorVisible(false);
        }
    }

    private void showKeyboard() {
        AndroidSystemUtils.showSoftInput(this, nameEdit);
    }

    private void setTextWithCursor(EditText editText, String name) {
        try {
            editText.setText(name);
            // Puts the cursor after the last character; a null name puts it at 0.
            editText.setSelection(name == null ? 0 : name.length());//保证光标在最后
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showBirthdayPlaceholder() {
        // The placeholder style uses gray text and a gray arrow, while showBirthdayValue uses
        // darker text and a black arrow.
        birthdayView.setTextColor(getResources().getColor(R.color.text_gray4));
        birthdayView.setText(userInfo.getFormatBirthday());
        birthdayView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
            getDrawable(R.drawable.user_birthday_right_arrow_gray), null);
    }

    private void showBirthdayValue() {
        if (userInfo == null) {
            return;
        }

        birthdayView.setTextColor(getResources().getColor(R.color.text_gray1));
        birthdayView.setText(userInfo.getFormatBirthday());
        birthdayView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
            getDrawable(R.drawable.user_birthday_right_arrow_black), null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.user_information_birthday_choose:
                // The keyboard is hidden before the picker appears.
                AndroidSystemUtils.hideSoftInput(this, nameEdit);
                showBirthdayPicker();
                break;
            case R.id.user_information_confirm_view:
                if (pageType == TYPE_ADD) {
                    saveNewUserInfo();
                } else {
                    saveUserInfo();
                    Analytics.EventTracker.onEvent("个人信息-点击保存");
                }
                break;
            default:
                break;
        }
    }

    private void showBirthdayPicker() {
        final AlertTimePicker picker = new AlertTimePicker(this, AlertTimePicker.TimePickerTypeEnum.YEAR_MONTH_DAY);
        picker.setOnTimePickerEventListener(new AlertTimePicker.OnTimePickerEventListener() {
            @Override
            public void onDismiss(AlertTimePicker picker) {
            }

            @Override
            public void onTimePick(AlertTimePicker picker, AlertTimePicker.DateResult dateResult) {
                if (userInfo != null) {
                    userInfo.setBornYear(dateResult.getYear());
                    userInfo.setBornMonth(dateResult.getMonth() + 1);
                    userInfo.setBornDay(dateResult.getDay());
                    userInfo.setLunarType(dateResult.getCalendarType() == AlertTimePicker.CalendarTypeEnum.LUNAR);

                    refreshConfirmState();
                    showBirthdayValue();
                }
            }

            @Override
            public void onCancel(AlertTimePicker picker) {
            }
        });
        picker.setDateFields(userInfo.getBornYear(), userInfo.getBornMonth() - 1, userInfo.getBornDay());
        picker.show();
    }


    private void saveNewUserInfo() {
        if (!userInfo.isValid()) {
            ToastUtils.showResource(R.string.user_name_invalid);
            return;
        }
        // The fortune refresh broadcast is sent before the info is saved to preferences.
        sendBroadcast(new Intent("com.runji.calendar.action.refresh_fortune"));
        Analytics.EventTracker.onEvent("编辑运势-开启");

        UserInformationPrefs.save(this, userInfo);
        // The screen closes 100ms after HomeActivity starts, unless it is already finishing.
        HomeActivity.startWithExtras(this, 3, null, null, null);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    finish();
                }
            }
        }, 100L);
    }

    private void saveUserInfo() {
        if (userInfo == null || savedInfo == null) {
            return;
        }

        if (!userInfo.isValid()) {
            ToastUtils.showResource(R.string.user_name_invalid);
            return;
        }
        // When equalsAll finds nothing changed, nothing is saved and no toast shows.
        if (userInfo.equalsAll(savedInfo)) {
            return;
        }

        // FortuneDataManager.update runs only when equals reports a difference. A change that only
        // equalsAll notices is saved without an update call.
        if (!userInfo.equals(savedInfo)) {
            FortuneDataManager.update(this, userInfo, true, false, false, null);
        }

        UserInformationPrefs.save(this, userInfo);

        if (pageType == TYPE_EDIT) {
            ToastUtils.showResource(R.string.user_save_success);
        }

        confirmView.setEnabled(false);
        // Reloads the stored copy, so later refreshConfirmState comparisons are made against what
        // was just saved. The button stays disabled until the next edit.
        savedInfo = UserInformationPrefs.getUserInformation(this);
        Analytics.EventTracker.onEvent("我的信息-保存成功");
    }

    /**
     * In add mode the confirm button's enabled state is never changed here. Invalid data is caught
     * on click by isValid() instead.
     */
    private void refreshConfirmState() {
        if (pageType == TYPE_EDIT) {
            if (userInfo.equalsAll(savedInfo)) {
                confirmView.setEnabled(false);
            } else {
                confirmView.setEnabled(true);
            }
        }
    }

    /**
     * Both public entry points go through this method, so only TYPE_ADD or TYPE_EDIT is ever put
     * into the extra from here.
     */
    private static void launch(Context context, int pageType) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("userInformation_type", pageType);
        CalendarUtil.startActivityWithExtras(context, UserInformationActivity.class, extras);
    }

    public static void start(Context context) {
        launch(context, TYPE_ADD);
    }

    public static void startEdit(Context context) {
        launch(context, TYPE_EDIT);
    }
}
