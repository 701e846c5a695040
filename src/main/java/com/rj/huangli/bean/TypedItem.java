/*
 * Extends NamedItem with an integer type, TYPE_PLAIN or TYPE_SPECIAL by its constants; the
 * two-argument constructor keeps the TYPE_PLAIN default, the three-argument one and setType accept
 * any int.
 */
package com.rj.huangli.bean;

public class TypedItem extends NamedItem {
    public static final int TYPE_PLAIN = 0;
    public static final int TYPE_SPECIAL = 1;

    private int type = TYPE_PLAIN;

    public TypedItem(String name, int count) {
        super(name, count);
    }

    public TypedItem(String name, int count, int type) {
        super(name, count);
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
