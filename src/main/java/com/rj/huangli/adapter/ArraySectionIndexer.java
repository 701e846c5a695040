package com.rj.huangli.adapter;

/**
 * Sections of a list given as an array of section items and the number of rows in each: maps a
 * row to its section and a section to its first row.
 */
public class ArraySectionIndexer<T> {

    private final T[] sections;
    private final int[] counts;
    /**
     * positions[i] is the sum of the counts before section i. For example, counts {3, 0, 2} give
     * positions {0, 3, 3}.
     */
    private final int[] positions;

    public ArraySectionIndexer(T[] sections, int[] counts) {
        if (sections == null || counts == null || sections.length != counts.length) {
            throw new IllegalArgumentException("sections and counts must have the same length");
        }
        // Both arrays are kept as given, not copied. A later change to counts alters the row
        // lookup but not the first rows already worked out.
        this.sections = sections;
        this.counts = counts;
        this.positions = new int[counts.length];
        int position = 0;
        for (int i = 0; i < counts.length; i++) {
            positions[i] = position;
            position += counts[i];
        }
    }

    public int getSectionCount() {
        return sections.length;
    }

    /** The section item, or null for a section out of range. */
    public T getSection(int section) {
        return section < 0 || section >= sections.length ? null : sections[section];
    }

    /** The first row of the section, or -1 for a section out of range. */
    public int getPositionForSection(int section) {
        return section < 0 || section >= positions.length ? -1 : positions[section];
    }

    /** The section holding the row, or -1 for a row outside every section. */
    public int getSectionForPosition(int position) {
        for (int i = 0; i < positions.length; i++) {
            // A section with count 0 holds no row. With counts {3, 0, 2}, row 3 belongs to section
            // 2, and row 5 to none.
            if (position >= positions[i] && position < positions[i] + counts[i]) {
                return i;
            }
        }
        return -1;
    }
}
