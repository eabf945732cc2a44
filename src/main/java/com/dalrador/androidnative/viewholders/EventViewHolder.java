/*
 * Binds an Event to the EventView that makes up the whole row, through the base class's untyped
 * setData.
 */
package com.dalrador.androidnative.viewholders;

import android.view.View;

import com.dalrador.androidnative.models.content.Event;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.views.EventView;

public class EventViewHolder  extends BaseViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private EventView mEventView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public EventViewHolder(View itemView) {
        // Casting itemView here means the row layout's root must be an EventView; otherwise
        // construction fails.
        super(itemView);

        // Get Views from item layout and store them
        mEventView = (EventView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */

    @Override
    public void setData(Object data) throws ClassCastException {
        try {
            // Data of the wrong type is caught and reported rather than thrown, and the view is
            // then not called. Null still passes the cast and reaches the view.
            mEventView.setData((Event) data);
        } catch (ClassCastException e) {
            RavenUtils.reportError(e, null);
        }
    }

}
