package uw.ihme.dismod;

import java.util.Comparator;

/**
 * <p>Self-defined array comparator by column index</p>
 */
public class MyComparator implements Comparator {
    // sorted column index
    protected int colIndex;

    // whether sort Ascent
    protected boolean isSortAsc;



    /**
     * create an comparator by column index and sorting type
     * @param colIndex: column index
     * @param sortAsc: sort ascent or not
     */
    public MyComparator(int colIndex, boolean sortAsc) {
        this.colIndex = colIndex;
        isSortAsc = sortAsc;
    }


    /**
     * overwrite compare method
     * @param o1: first object
     * @param o2: second object
     * @return: 0, 1, -1 for order
     */
    public int compare(Object o1, Object o2) {
        // check null first
        if (o1 == null || o2 == null) {
            // Null rows and null cells compare as equal, which leaves their order unchanged under
            // a stable sort.
            return 0;
        } else {
            String[] row1 = (String[]) o1;
            String[] row2 = (String[]) o2;

            String s1 = row1[colIndex];
            String s2 = row2[colIndex];

            // check null first
            if (s1 == null || s2 == null) {
                return 0;
            } else {
                s1 = s1.trim();
                s2 = s2.trim();

                // compare the trimmed string
                int ret = 0;

                // empty cell is always ahead
                if (s1.length() > 0 && s2.length() > 0) {
                    // check number format
                    boolean isDouble1 = isDouble(s1);
                    boolean isDouble2 = isDouble(s2);

                    if (isDouble1 && isDouble2) {
                        // Numbers are compared by value when both cells parse: "9" comes before
                        // "10". A number comes before text, so the order stays transitive.
                        ret = new Double(s1).compareTo(new Double(s2));
                    } else if (isDouble1 != isDouble2) {
                        ret = isDouble1 ? -1 : 1;
                    } else {
                        ret = s1.compareTo(s2);
                    }
                } else if (s1.length() == 0 && s2.length() > 0) {
                    // An empty cell sorts first when ascending and last after the descending
                    // negation.
                    ret = -1;
                } else if (s1.length() > 0 && s2.length() == 0) {
                    ret = 1;
                }

                // sort type
                if (!isSortAsc) {
                    // Negating is safe because the results are limited to compareTo values, never
                    // Integer.MIN_VALUE.
                    ret = -ret;
                }

                return ret;
            }
        }
    }


    /**
     * check whether two comparators have the same sorting
     * @param obj
     * @return: true if they have and false if they don't
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MyComparator) {
            MyComparator compObj = (MyComparator) obj;
            // Only the direction is compared; colIndex is ignored.
            return compObj.isSortAsc == isSortAsc;
        } else {
            return false;
        }
    }


    /**
     * check whether the string is number
     * @param s: str cell
     * @return: true if it is double and false otherwise
     */
    private boolean isDouble(String s) {
        try {
            Double.parseDouble(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
