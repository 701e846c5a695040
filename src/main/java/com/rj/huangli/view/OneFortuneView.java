/*
 * Card that shows an overall fortune score in a donut progress and a one-line summary naming the
 * strongest and weakest sub-fortune. bindFortune fills the views that initView inflates, collects
 * the non-null love, money, health and work indexes, sorts them by SubIndex's natural order and
 * treats the last as best and the first as weakest. Tags become category names through string
 * resources, and those names are styled in the summary with a text appearance span.
 */
package com.rj.huangli.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.rj.huangli.R;
import com.rj.huangli.bean.FortuneGeneralInterface;
import com.rj.huangli.http.entity.tab.fortune.SubIndex;
import com.rj.huangli.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 单项运势view
 */
public class OneFortuneView extends LinearLayout {
    private DonutProgress fortuneProgress;
    private TextView titleView, descView;

    public OneFortuneView(Context context) {
        super(context);
        initView(context);
    }

    public OneFortuneView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OneFortuneView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Inflates the card layout into this view and caches its children; every constructor calls it,
     * so the fields are set before any bind.
     */
    private void initView(Context context) {
        setOrientation(HORIZONTAL);
        setBackgroundResource(R.drawable.calendar_fortune_card_bg);
        setPadding(DensityUtils.dp2px(12.0F), DensityUtils.dp2px(12.0F), DensityUtils.dp2px(12.0F), DensityUtils.dp2px(10.0F));
        inflate(context, R.layout.card_one_fortune_view, this);
        fortuneProgress = (DonutProgress) findViewById(R.id.fortune_progress);
        titleView = (TextView) findViewById(R.id.tv_fortune_title);
        descView = (TextView) findViewById(R.id.tv_fortune_desc);
    }

    public void bindFortune(String title, FortuneGeneralInterface data) {
        if (data == null) {
            return;
        }
        //去掉“运势”后的title
        String showDefaultTitle;
        if (TextUtils.isEmpty(title)) {
            showDefaultTitle = "";
        } else {
            // Only the word 运势 is removed, so a title like 本周运势 yields 本周 in the sentence.
            showDefaultTitle = title.replace("运势", "");
        }
        //绑定相应的数据
        //进度数据
        fortuneProgress.setProgress(data.getFortuneTotalIndex());
        fortuneProgress.setInnerBottomText(data.getFortuneTotalEvaluation());
        //标题
        titleView.setText(data.getFortuneTotalAnalysisTitle());
        //计算顶部
        List<SubIndex> list = collectSubIndexes(data);
        // With no sub-indexes, or when the best tag has no category name, the method returns early
        // and the description keeps its previous text.
        if (list != null && list.size() > 0) {
            SubIndex indexF = list.get(list.size() - 1);
            if (indexF == null) {
                return;
            }
            String maxValueTitle = getCategoryName(indexF.getTag());
            if (TextUtils.isEmpty(maxValueTitle)) {
                return;
            }
            //最好和最差的拼接
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("您").append(showDefaultTitle).append(maxValueTitle)
                    .append("最佳");
            String minValueTitle = null;
            // The weak part needs at least two entries; with one entry it would name the same
            // category as best.
            if (list.size() > 1) {
                SubIndex indexL = list.get(0);
                if (indexL != null) {
                    minValueTitle = getCategoryName(indexL.getTag());
                }
            }
            if (!TextUtils.isEmpty(minValueTitle)) {
                builder.append("，").append(minValueTitle).append("较弱");
            }
            // If the span cannot be built, the text is still set, just without styling.
            try {
                TextAppearanceSpan prefixStyleSpen = new TextAppearanceSpan(getContext(), R.style.week_fortune_main_analysis_style);
                // Offsets follow the text built above: one character for 您, then the title. With
                // title 本周 and a two-character best name, start is 3 and the span covers 3 to 5;
                // the weak name then starts at 3 + 2 + 3 = 8, skipping 最佳 and the comma.
                int start = 1 + showDefaultTitle.length();
                // Each range gets its own CharacterStyle.wrap copy, because setting the same span
                // object twice would move it rather than add a second range.
                builder.setSpan(CharacterStyle.wrap(prefixStyleSpen), start, start + maxValueTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                if (!TextUtils.isEmpty(minValueTitle)) {
                    start = start + maxValueTitle.length() + 3;
                    builder.setSpan(CharacterStyle.wrap(prefixStyleSpen), start, start + minValueTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            } catch (Exception e) {
            }
            descView.setText(builder);
        }
    }

    /**
     * 总的列表数据
     */
    private List<SubIndex> collectSubIndexes(FortuneGeneralInterface data) {
        if (data == null) {
            return null;
        }
        List<SubIndex> subIndexes = new ArrayList<>();
        if (data.getFortuneLove() != null) {
            subIndexes.add(data.getFortuneLove());
        }
        if (data.getFortuneMoney() != null) {
            subIndexes.add(data.getFortuneMoney());
        }
        if (data.getFortuneHealth() != null) {
            subIndexes.add(data.getFortuneHealth());
        }
        if (data.getFortuneWork() != null) {
            subIndexes.add(data.getFortuneWork());
        }
        if (subIndexes.size() > 1) {
            Collections.sort(subIndexes);
        }
        return subIndexes;

    }

    /**
     * 获取对应的分类title
     */
    private String getCategoryName(int type) {
        String categoryName = "";
        switch (type) {
            case 0:
                categoryName = getResources().getString(R.string.fortune_money);
                break;
            case 1:
                categoryName = getResources().getString(R.string.fortune_health);
                break;
            case 2:
                categoryName = getResources().getString(R.string.fortune_work);
                break;
            case 3:
                categoryName = getResources().getString(R.string.fortune_love);
                break;
            default:
                break;
        }
        return categoryName;
    }
}
