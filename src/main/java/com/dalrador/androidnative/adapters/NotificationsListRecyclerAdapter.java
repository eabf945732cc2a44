/*
 * Shows Notification items, each in a new NotificationView. Binding hands the notification at the
 * row's position to the holder's setData, which casts it and fills the view. Because setData takes
 * an Object, an argument of the wrong type is caught and reported rather than crashing the list.
 */
package com.dalrador.androidnative.adapters;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalrador.androidnative.models.content.notifications.Notification;
import com.dalrador.androidnative.util.RavenUtils;
import com.dalrador.androidnative.viewholders.BaseViewHolder;
import com.dalrador.androidnative.views.NotificationView;

import java.util.List;

public class NotificationsListRecyclerAdapter extends RecyclerView.Adapter<NotificationsListRecyclerAdapter.ViewHolder> {
    private List<Notification> mDataset;

    public NotificationsListRecyclerAdapter(List<Notification> mDataset) {
        this.mDataset = mDataset;
    }

    public static class ViewHolder extends BaseViewHolder {
        private NotificationView mNotificationView;

        public ViewHolder(View v) {
            super(v);

            // The cast relies on onCreateViewHolder, which only ever passes a NotificationView.
            mNotificationView = (NotificationView) v;
        }

        @Override
        public void setData(Object object) throws ClassCastException {
            // A value that is not a Notification is reported through RavenUtils.reportError and
            // leaves the view showing its previous content; the exception is not rethrown despite
            // the throws clause.
            try {
                mNotificationView.setData((Notification) object);
            } catch (ClassCastException ex) {
                RavenUtils.reportError(ex, null);
            }
        }
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new NotificationView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.setData(mDataset.get(position));
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
