/*
 * Holds fixed integer size constants for drive and album-content thumbnails in nested classes, and
 * the private constructor stops the holder from being instantiated.
 */
package com.dalrador.androidnative.util;

public class ThumbnailSizes {

    private ThumbnailSizes() {
        throw new InstantiationError("Instances of this class are not allowed");
    }

    public class Drive {
        public static final int LARGE = 640;
        public static final int SMALL = 65;
        public static final int STRICT = 200;
    }

    public class AlbumContent {
        public static final int MEDIUM = 200;
        public static final int LARGE_SQ = 500;
        public static final int XLARGE_SQ = 1000;

        /**
         * Each nested class is a width and height pair: XLarge is exactly twice Large (686 × 2 =
         * 1372, 490 × 2 = 980), and Mobile is 2:1 (1000 by 500).
         */
        public class Mobile {
            public static final int WIDTH = 1000;
            public static final int HEIGHT = 500;
        }

        public class Large {
            public static final int WIDTH = 686;
            public static final int HEIGHT = 490;
        }

        public class XLarge {
            public static final int WIDTH = 1372;
            public static final int HEIGHT = 980;
        }
    }
}
