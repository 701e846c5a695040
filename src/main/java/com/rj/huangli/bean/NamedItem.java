/*
 * Pairs a name with an integer count; the no-argument constructor leaves name null and count 0,
 * and TypedItem builds on it through the two-argument constructor.
 */
package com.rj.huangli.bean;

public class NamedItem {
    private String name;

    private int count;

    public NamedItem() {
    }

    public NamedItem(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
