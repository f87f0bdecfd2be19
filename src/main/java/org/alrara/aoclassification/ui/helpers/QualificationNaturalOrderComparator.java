package org.alrara.aoclassification.ui.helpers;

import java.util.Comparator;

import org.alrara.aoclassification.model.Qualification;

/**
 * It will make a natural order comparison of a list of qualifications.
 * Example : d9 d10 d11 instead of d10 d11 d9
 */
public class QualificationNaturalOrderComparator implements Comparator<Qualification> {

    /**
     * Natural order on getIntlId(), which must be non-null. Spaces and leading zeros are skipped
     * and digit runs compare by value, so "d9" sorts before "d10".
     */
    @Override
    public int compare(Qualification lhs, Qualification rhs) {
        int indexLhs = 0;
        int indexRhs = 0;
        int rc;
        int zeroCountLhs;
        int zeroCountRhs;
        while (true) {
            zeroCountLhs = 0;
            char c1 = charAt(lhs.getIntlId(), indexLhs);
            char c2 = charAt(rhs.getIntlId(), indexRhs);
            while (Character.isSpaceChar(c1) || c1 == '0') {
                if (c1 == '0') {
                    zeroCountLhs++;
                } else {
                    // only count consecutive zeroes
                    zeroCountLhs = 0;
                }
                c1 = charAt(lhs.getIntlId(), ++indexLhs);
            }
            zeroCountRhs = 0;
            while (Character.isSpaceChar(c2) || c2 == '0') {
                if (c2 == '0') {
                    zeroCountRhs++;
                } else {
                    // only count consecutive zeroes
                    zeroCountRhs = 0;
                }
                c2 = charAt(rhs.getIntlId(), ++indexRhs);
            }
            if (Character.isDigit(c1) && Character.isDigit(c2)) {
                // Equal values give 0 here, and the outer loop then steps through those digits one
                // at a time.
                if ((rc = compareRight(lhs.getIntlId().substring(indexLhs), rhs.getIntlId().substring(indexRhs))) != 0) {
                    return rc;
                }
            }
            // Both strings ended. The zero count only survives within one pass, so it decides only
            // when zeros end a string: "d0" against "d" gives 1.
            if (c1 == 0 && c2 == 0) {
                return zeroCountLhs - zeroCountRhs;
            }
            if (c1 < c2) {
                return -1;
            } else if (c1 > c2) {
                return +1;
            }
            ++indexLhs;
            ++indexRhs;
        }
    }

    /**
     * An index past the end yields char 0, which every loop treats as end of string.
     */
    private char charAt(String s, int i) {
        if (i >= s.length()) {
            return 0;
        } else {
            return s.charAt(i);
        }
    }

    /**
     * Compares the digit runs at the start of a and b. The longer run wins ("10" beats "9"); for
     * equal lengths the first differing digit decides ("12" before "13").
     */
    private int compareRight(String a, String b) {
        int bias = 0;
        int ia = 0;
        int ib = 0;
        char ca;
        char cb;
        // The longest run of digits wins.  That aside, the greatest
        // value wins, but we can't know that it will until we've scanned
        // both numbers to know that they have the same magnitude, so we
        // remember it in BIAS.
        while (true) {
            ca = charAt(a, ia);
            cb = charAt(b, ib);
            if (!Character.isDigit(ca)
                    && !Character.isDigit(cb)) {
                return bias;
            } else if (!Character.isDigit(ca)) {
                return -1;
            } else if (!Character.isDigit(cb)) {
                return +1;
            } else if (ca < cb) {
                if (bias == 0) {
                    bias = -1;
                }
            } else if (ca > cb) {
                if (bias == 0) {
                    bias = +1;
                }
            } else if (ca == 0 && cb == 0) {
                return bias;
            }
            ia++;
            ib++;
        }
    }
}
