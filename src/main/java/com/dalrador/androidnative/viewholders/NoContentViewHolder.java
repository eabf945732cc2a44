/*
 * Binds a NoContentModel to the NoContentView that fills the row. The view field is public, so an
 * adapter can also reach the view directly.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.NoContentModel;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.NoContentView;

public class NoContentViewHolder extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    public NoContentView mNoContentView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public NoContentViewHolder(View itemView) {
        // The base constructor logs first; the cast then requires the layout root to be a
        // NoContentView.
        super(itemView);

        // Get Views from item layout and store them
        mNoContentView = (NoContentView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            NoContentModel noContentModel;

            // The cast is done into a local inside the try, so a wrong type is caught before the
            // view is called. A null value is passed on unchanged.
            noContentModel = (NoContentModel) data;
            mNoContentView.setData(noContentModel);
        } catch (ClassCastException e) {
            // The failure goes to RavenUtils.reportError with a null second argument and is not
            // rethrown.
            RavenUtils.reportError(e, null);
        }
    }

}
