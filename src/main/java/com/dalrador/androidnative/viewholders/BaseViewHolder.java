package com.dalrador.androidnative.viewholders;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

/**
 * Common base for list rows that accept untyped data through setData.
 */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public BaseViewHolder(View itemView) {
        super(itemView);

        // Logs every creation with the subclass name, for lifecycle tracing.
        Log.d(getClass().getCanonicalName(), "LifeCycle: BaseViewHolder");
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    /**
     * Must be implemented by all instances extending this base class. Used to set data to the views
     */
    public abstract void setData(Object data) throws ClassCastException;

}
