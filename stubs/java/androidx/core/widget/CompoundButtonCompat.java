/* Stand-in for androidx.core's CompoundButtonCompat, which flexbox 3.0.0 calls at run time; see
 * androidx.core.view.ViewCompat. */
package androidx.core.widget;

import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

public final class CompoundButtonCompat {
    private CompoundButtonCompat() {
    }

    public static Drawable getButtonDrawable(CompoundButton button) {
        return button.getButtonDrawable();
    }
}
