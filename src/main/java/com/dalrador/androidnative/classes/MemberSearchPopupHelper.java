/*
 * Connects an EditText to a member search popup. Each text change sends a directory search, either
 * in the set group or across the community, and leaves out members already picked and the current
 * user. Only the response for the latest query is rendered. Picks from the popup are kept without
 * duplicates and passed on to the outer listener. setEditText must be called to attach the popup,
 * and setGroup affects only searches sent after it.
 */
package com.dalrador.androidnative.classes;

import android.content.Context;
import android.text.Editable;
import android.widget.EditText;

import com.dalrador.androidnative.Dalrador;
import com.dalrador.androidnative.interfaces.MemberSearchSelectedListener;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.models.Membership;
import com.dalrador.androidnative.models.responses.DirectoryResponse;
import com.dalrador.androidnative.request.CustomHttpResponseHandler;
import com.dalrador.androidnative.request.Request;
import com.dalrador.androidnative.util.DLog;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.views.MemberSearchPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Headers;

public class MemberSearchPopupHelper {
    private MemberSearchPopupWindow mPopupWindow;
    private Context mContext;
    private Group mGroup;
    private String mCurrentQuery;
    private MemberSearchSelectedListener mListener;
    /**
     * Holds the picked members. It is used to ignore repeat picks and as the exclusion list for
     * each search, and both rely on Membership.equals.
     */
    private ArrayList<Membership> mSelectedMembers;

    public MemberSearchPopupHelper(Context context) {
        mContext = context;
        mSelectedMembers = new ArrayList<>();
        mPopupWindow = new MemberSearchPopupWindow(context);

        mPopupWindow.setMemberSelectedListener(new MemberSearchSelectedListener() {
            @Override
            public void onMemberSelected(Membership membership) {
                // A repeat pick is dropped silently, so the outer listener hears about each member
                // only once until that member is removed.
                if (!mSelectedMembers.contains(membership)) {
                    mSelectedMembers.add(membership);

                    if (mListener != null) {
                        mListener.onMemberSelected(membership);
                    }
                }
            }
        });
    }

    public void setEditText(EditText editText) {
        mPopupWindow.setAnchorView(editText);
        mPopupWindow.setEditText(editText);

        // Set a text watcher to search as someone inputs text
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // Clearing the field closes the popup and sends no request.
                if (editable.toString().isEmpty()) {
                    mPopupWindow.closePopupWindow();
                } else {
                    searchDirectory(editable.toString());
                }
            }
        });
    }

    /**
     * Method responsible for sending a request to the directory search for a query
     *
     * @param queryText the text to be used as the 'q' request parameter
     */
    private void searchDirectory(final String queryText) {
        // Storing the latest query so stale responses are ignored
        mCurrentQuery = queryText;

        HashMap<String, Object> params = new HashMap<>();
        params.put("q", queryText);
        // The limit and the exclude_types value are fixed and sent as they are with every query.
        params.put("limit", 20);
        params.put("exclude_types", "G");

        // Doesn't include already selected members in the search results
        ArrayList<Integer> ids = new ArrayList<>();
        for (Membership membership : mSelectedMembers) {
            ids.add(membership.getId());
        }

        // Default current user not mentionable either
        if (Dalrador.getMembership() != null) {
            // For example, two picked members and a known current membership give three excluded
            // ids.
            ids.add(Dalrador.getMembershipId());
        }

        // When there is nothing to exclude, the parameter is left out entirely instead of being
        // sent as an empty list.
        if (ids.size() != 0) {
            params.put("exclude_membership_ids", ids);
        }

        String endpoint;
        // The group is read when each request is built, so calling setGroup changes only later
        // searches.
        if (mGroup != null) {
            endpoint = Endpoints.searchGroupDirectory(mGroup.id);
        } else {
            endpoint = Endpoints.searchCommunity;
        }

        Request.get(mContext, endpoint, params, new CustomHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Headers headers, String response) {
                // Responses can arrive out of order. If "al" is typed and then "ali", a reply for
                // "al" that arrives last is dropped. The check compares text, not requests, so
                // retyping the same text accepts both replies.
                if (mCurrentQuery.equals(queryText)) {
                    mPopupWindow.renderMentions(Dalrador.mGson.fromJson(response, DirectoryResponse.class));
                }
            }

            @Override
            public void onFailure(int statusCode, Headers headers, String errorResponse) {
                // A failure is only logged, and the popup keeps whatever it last showed.
                DLog.e("onFailure for searchCommunity with query: " + queryText);
                DLog.e(errorResponse);
            }

            @Override
            protected void onFailureCompletion() {
            }
        });
    }

    /**
     * Method to set the associated Group that will be searched within for members
     *
     * @param group the group to search within, or null to search the whole community
     */
    public void setGroup(Group group) {
        mGroup = group;
    }

    public void setMemberSelectedListener(MemberSearchSelectedListener listener) {
        mListener = listener;
    }

    public void handleMemberRemoved(Membership currentMember) {
        if (mSelectedMembers.contains(currentMember)) {
            // After removal, that member can appear in search results again and can be picked
            // again.
            mSelectedMembers.remove(currentMember);
        }
    }

    public void addInitialToken(Membership membership) {
        // Unlike a popup pick, this skips the duplicate check and does not notify the outer
        // listener. It seeds the exclusion list with members that are already in the text.
        mSelectedMembers.add(membership);
    }
}
