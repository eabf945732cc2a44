package com.dalrador.androidnative.util;

import java.util.Locale;

/**
 * Static helpers for formatting numbers.
 */
public class NumberUtils {
    private NumberUtils() {
        throw new InstantiationError( "Creating instances of this class is not allowed." );
    }

    /**
     * Given an integer, this will return a string containing that number plus the correct suffix
     *
     * Remember that the suffix depends on the rank
     * e.g
     * 1st
     * 2nd
     * 3rd
     * 4th
     * 10th
     * 11th
     * 12th
     * 13th
     *
     * @param number the given number to convert to a ranking
     * @return the ranking with the number and the ordinal suffix
     */
    public static String getOrdinalRanking( int number ) {
        // The sign is kept in the number but ignored for the suffix, e.g. -2 gives "-2nd".
        return number + getOrdinalRankingSuffix( number );
    }


    /**
     * Returns the ordinal suffix for the given number.
     * @param number the given number to convert to a ranking
     * @return the ranking suffix
     */
    private static String getOrdinalRankingSuffix( int number ) {
        number = Math.abs( number );
        // 11 to 19 always take "th", including 11, 12 and 13.
        if( number > 10 && number < 20 ) {
            return "th";
        }
        if( number < 100 ) {
            switch( number % 10 ) {
                case( 1 ):
                    return "st";
                case( 2 ):
                    return "nd";
                case( 3 ):
                    return "rd";
                default:
                    return "th";
            }
        }
        else {
            // Only the last two digits decide the suffix, e.g. 112 becomes 12, giving "th", and
            // 101 becomes 1, giving "st".
            return getOrdinalRankingSuffix( number % 100 );
        }
    }

    /**
     * Returns the digit in a simplified string format with the following suffixes:
     * Thousands -> k
     * Millions -> m
     * Billions -> b
     * Trillions -> t
     *
     * @param number the long value to convert to a string e.g. 2490000 gives 2.49m
     * @param precision indicates how precise the digit should be e.g. 2490000 gives 2.49m but with precision at 1, 2.4m
     * @return the simplified string
     */
    public static String getSimplifiedQuantity( long number, int precision ) {
        // For negative numbers the length counts the minus sign, which shifts the magnitude
        // bucket.
        int numDigits = String.valueOf( number ).length();
        // Divisor for the next-lower group of three digits, e.g. 2490000 has 7 digits:
        // 1000^floor(3/3)=1000.
        float modDiv = (float)Math.pow( 1000, Math.floor( ( numDigits - 4 ) / 3f ) );
        int r;
        // Precision picks the divisor for the digit after the point: with 2, r=10 keeps two
        // digits; with 1, r=100 keeps one.
        if( precision == 1 ) {
            r = 100;
        } else if( precision == 2 ) {
            r = 10;
        } else {
            // Only up to 2 decimal points of precision are handled.
            throw new RuntimeException( "Precision greater than 2 decimal points is not supported here." );
        }
        // Fractional part, e.g. 2490000/1000%1000=490, then 490/10=49, giving "2.49m". Leading
        // zeros are kept by the format below: 2050000 gives 5, shown as "2.05m".
        int d = (int) Math.floor( ( (float)number / modDiv % 1000 ) / r );
        // Whole part in the unit, e.g. 2490000/1000000=2. Float math can round large values.
        int f = (int) Math.floor( (float)number / ( modDiv * 1000 ) );
        String s;
        // Magnitude bucket: 0 for up to 3 digits, 1 for thousands, and so on.
        int x = (int)Math.floor( ( numDigits - 1 ) / 3f );

        switch( x ) {
            case 0: s = String.valueOf( number ); break;
            case 1: s = String.format( Locale.ENGLISH, "%1$d.%2$0" + precision + "dk", f, d ); break;   // Thousands -> k
            case 2: s = String.format( Locale.ENGLISH, "%1$d.%2$0" + precision + "dm", f, d ); break;   // Millions -> m
            case 3: s = String.format( Locale.ENGLISH, "%1$d.%2$0" + precision + "db", f, d ); break;   // Billions -> b
            case 4: s = String.format( Locale.ENGLISH, "%1$d.%2$0" + precision + "dt", f, d ); break;   // Trillions -> t
            default: s = String.valueOf( number ); break;    // We don't have an identifier for this order of magnitude.
        }

        return s;
    }
}
