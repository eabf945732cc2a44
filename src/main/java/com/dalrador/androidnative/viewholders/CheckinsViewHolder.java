/*
 * Holds the CheckinView that makes up the whole row and hands it a Checkin.
 */
package com.dalrador.androidnative.viewholders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalrador.androidnative.models.content.Checkin;
import com.dalrador.androidnative.views.CheckinView;

public class CheckinsViewHolder extends RecyclerView.ViewHolder {

    /* ===================================================================== */
    /* <!-- [ Member Variables ] --> */
    /* ===================================================================== */
    private CheckinView mCheckinView;


    /* ===================================================================== */
    /* <!-- [ Constructors ] --> */
    /* ===================================================================== */
    public CheckinsViewHolder(View itemView) {
        // Built on RecyclerView.ViewHolder directly, so none of BaseViewHolder's logging or
        // untyped binding applies. The item view must be a CheckinView, or this cast throws.
        super(itemView);

        // Get Views from item layout and store them
        mCheckinView = (CheckinView) itemView;
    }


    /* ===================================================================== */
    /* <!-- [ Public Methods ] --> */
    /* ===================================================================== */
    public void setData(Checkin checkin) {
        // Typed to Checkin, so the compiler rules out wrong types and nothing needs to be caught
        // or reported.
        mCheckinView.setData(checkin);
    }

}
