/*
 * Static-only holder for a long-response logging method whose body does nothing when called.
 */
package com.dalrador.androidnative.util;

public class LogUtils {
    // Prevents instantiation
    private LogUtils() {
        throw new InstantiationError( "Creating instances of this class is not allowed." );
    }

    @SuppressWarnings ( "unused" )
    public static void logLongResponse( String log ) {
    }
}
