/*
 * Holds three optional strings, a title, a subtitle and a footer, behind plain getters and setters
 * that store whatever they are given, including null, beside two public text constants.
 */
package com.rj.huangli.bean;

public class LabelSet {
    public static final String TEXT_PRIMARY = "";
    public static final String TEXT_SECONDARY = "";

    private String title;
    private String subtitle;
    private String footer;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }
}
