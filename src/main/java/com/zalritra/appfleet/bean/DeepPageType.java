package com.zalritra.appfleet.bean;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.zalritra.appfleet.ui.MainActivity;
import com.zalritra.appfleet.ui.activity.LuckyDayInquiryActivity;
import com.zalritra.appfleet.utils.NumberParser;
import com.zalritra.appfleet.utils.WebPageLauncher;

public class DeepPageType {

    public static final String PAGE_ALMANAC = "almanac";//黄历
    public static final String PAGE_WEB = "web";//网页
    public static final String PAGE_HOLIDAY = "holiday";//假日表
    public static final String PAGE_LUCKY = "lucky";//吉日查询
    public static final String PAGE_CALENDAR = "calendar";//日历
    /**
     * containPage compares against these entries with exact, case-sensitive equals, so "Web" is
     * rejected.
     */
    public static final String[] PAGE_TYPES = {PAGE_ALMANAC, PAGE_CALENDAR, PAGE_WEB, PAGE_HOLIDAY, PAGE_LUCKY};

    /**
     * 判断url是否满足要求
     *
     * @param url 需要校验的url
     * @return true：校验成功，false：否则
     */
    public static boolean isUrlValid(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            // Uri.parse does not validate, so a string without a scheme gives a null scheme, which
            // fails the equals check below.
            Uri uri = Uri.parse(url);
            //校验scheme
            if (!TextUtils.equals(uri.getScheme(), "com.calendar2345")) {
                return false;
            }
            //校验path
            if (!TextUtils.equals(uri.getPath(), "/android")) {
                return false;
            }
            //校验page
            return containPage(uri.getHost());
        } catch (Exception e) {

        }
        // Reached only when parsing or a check throws, and such input counts as invalid.
        return false;
    }

    /**
     * 是否包含
     *
     * @param page 待校验的类型
     * @return true：包含，false：否则
     */
    public static boolean containPage(String page) {
        if (TextUtils.isEmpty(page)) {
            return false;
        }
        for (String type : PAGE_TYPES) {
            if (type.equals(page)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 处理深度链接
     *
     * @param context 上下文
     * @param uri     待处理的uri
     */
    public static boolean quickJump(Context context, Uri uri) {
        if (context == null || uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        String path = uri.getPath();
        String type = uri.getHost();
        // A missing scheme, path or host returns false before any page is chosen.
        if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(path) || TextUtils.isEmpty(type)) {
            return false;
        }
        if (!scheme.equals("com.calendar2345")) {
            return false;
        }
        if (!path.equals("/android")) {
            return false;
        }
        if (TextUtils.isEmpty(type)) {
            type = PAGE_ALMANAC;
        }
        // Read for every page, but passed along only to the web page launch.
        String from = uri.getQueryParameter("sourceFrom");
        switch (type) {
            case PAGE_ALMANAC://首页
                String date = uri.getQueryParameter("date");
                String scrollTo = uri.getQueryParameter("scrollTo");
                String entrance = uri.getQueryParameter("from");
                String indicator = uri.getQueryParameter("indicator");
                // Without indicator, MainActivity opens tab 0 with the date, scrollTo and from
                // parameters. With indicator, only the parsed tab is passed and those parameters
                // are ignored.
                if (TextUtils.isEmpty(indicator)) {
                    MainActivity.launch(context, 0, date, scrollTo, entrance, false);
                } else {
                    int tab = NumberParser.toInteger(indicator, 0);
                    MainActivity.launch(context, tab);
                }

                return true;
            case PAGE_WEB://通用网页
                String url = uri.getQueryParameter("url");
                // The fifth argument is true unless showShare equals "false" exactly, so an absent
                // parameter or "False" gives true. url is passed as read and may be null.
                WebPageLauncher.open(context, "", url, false, !"false".equals(uri.getQueryParameter("showShare")), "", "", "", false, from);
                return true;
            case PAGE_LUCKY://吉日查询
                LuckyDayInquiryActivity.start(context);
                return true;
            default:
                // Pages in PAGE_TYPES without a case here, calendar and holiday, fall through and
                // return false even though isUrlValid accepts them.
                break;
        }
        return false;
    }
}
