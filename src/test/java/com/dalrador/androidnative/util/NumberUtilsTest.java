/*
 * Pins NumberUtils' formatting of leaderboard ranks and shortened counts with fixed inputs and the
 * exact strings expected. It runs under the Robolectric runner without AppTest, so there is no
 * sign-in or stub server.
 */
package com.dalrador.androidnative.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ranks on leaderboards and the short counts on posts, likes and viewers.
 */
@RunWith(RobolectricTestRunner.class)
public class NumberUtilsTest {

    @Test
    public void ordinalRankingTakesItsSuffixFromTheLastTwoDigits() {
        assertEquals("1st", NumberUtils.getOrdinalRanking(1));
        assertEquals("2nd", NumberUtils.getOrdinalRanking(2));
        assertEquals("3rd", NumberUtils.getOrdinalRanking(3));
        assertEquals("4th", NumberUtils.getOrdinalRanking(4));
        // 11, 12 and 13 take th even though they end in 1, 2 or 3; 112 shows the same rule applied
        // to the last two digits.
        assertEquals("11th", NumberUtils.getOrdinalRanking(11));
        assertEquals("13th", NumberUtils.getOrdinalRanking(13));
        assertEquals("22nd", NumberUtils.getOrdinalRanking(22));
        assertEquals("101st", NumberUtils.getOrdinalRanking(101));
        assertEquals("112th", NumberUtils.getOrdinalRanking(112));
        // A negative rank keeps its sign, and its suffix is chosen as for 2.
        assertEquals("-2nd", NumberUtils.getOrdinalRanking(-2));
    }

    @Test
    public void simplifiedQuantityShortensEachGroupOfThousands() {
        assertEquals("999", NumberUtils.getSimplifiedQuantity(999, 1));
        assertEquals("1.5k", NumberUtils.getSimplifiedQuantity(1500, 1));
        assertEquals("2.49m", NumberUtils.getSimplifiedQuantity(2490000, 2));
        // 2,490,000 with one decimal gives 2.4m, not 2.5m, so further digits are cut off rather
        // than rounded.
        assertEquals("2.4m", NumberUtils.getSimplifiedQuantity(2490000, 1));
        // A long input is accepted, and a zero decimal is still written.
        assertEquals("3.0b", NumberUtils.getSimplifiedQuantity(3000000000L, 1));
    }

    @Test
    public void simplifiedQuantityKeepsTheLeadingZeroOfItsDecimals() {
        // 2,050,000 gives 2.05m: the zero right after the point is kept instead of collapsing to
        // 2.5m.
        assertEquals("2.05m", NumberUtils.getSimplifiedQuantity(2050000, 2));
        assertEquals("1.05k", NumberUtils.getSimplifiedQuantity(1050, 2));
    }

    /**
     * Asking for three decimals throws a RuntimeException.
     */
    @Test(expected = RuntimeException.class)
    public void simplifiedQuantityRefusesMoreThanTwoDecimals() {
        NumberUtils.getSimplifiedQuantity(1500, 3);
    }
}
