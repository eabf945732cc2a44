/* Stand-in for androidx.core's ViewCompat, which flexbox 3.0.0 (FlexboxLayout) calls at run time.
 * androidx.core:core is served, but not yet on the build's class path: once the build lists it,
 * this file and the other two under stubs/java/androidx go. Only the members flexbox calls. */
package androidx.core.view;

import android.view.View;

public final class ViewCompat {
    private ViewCompat() {
    }

    public static int getLayoutDirection(View view) {
        return view.getLayoutDirection();
    }
}
