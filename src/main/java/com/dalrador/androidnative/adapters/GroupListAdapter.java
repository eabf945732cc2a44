/*
 * Shows one list row per Group through an ArrayAdapter. Each getView call inflates a
 * group_list_widget row, writes the group's display name and, when a large avatar URL is present,
 * loads that image with Glide. getData returns the Group at a position from the same list handed
 * to the superclass, so its positions match the rows.
 */
package com.dalrador.androidnative.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.models.Group;
import com.dalrador.androidnative.request.GlideApp;
import com.dalrador.androidnative.util.DLog;

import java.util.List;

/**
 * GroupList adapter that displays a list of groups.
 */
public class GroupListAdapter extends ArrayAdapter
{
	private final String TAG = "GroupListAdapter";

	// The UI elements for the GroupList
	private TextView mDisplayNameText;
	private ImageView mAvatarView;

	// Used for getting data associated with the context/view
	private final Context context;
	private List<Group> groups;

	public GroupListAdapter(Context _context, List<Group> _groups)
	{
		super(_context, R.layout.group_list_widget, _groups);
		this.context = _context;
		groups = _groups;
	}

	@NonNull
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


		View rowView = inflater.inflate(R.layout.group_list_widget, parent, false);

		mDisplayNameText = rowView.findViewById(R.id.group_list_display_name);
		mAvatarView = rowView.findViewById(R.id.group_list_avatar);

		mDisplayNameText.setText(groups.get(position).displayName);
		DLog.i("Setting displayName for group: " + groups.get(position).displayName);

		// A null or empty large URL skips the Glide load, leaving whatever image the inflated
		// layout defines; otherwise default_avatar shows until the remote image arrives.
		if (groups.get(position).avatar.large != null && !groups.get(position).avatar.large.isEmpty())
		{
			GlideApp.with(getContext())
					.load(groups.get(position).avatar.large)
					.placeholder(R.drawable.default_avatar)
					.into(mAvatarView);
		}

		return rowView;
	}

	public Group getData(int position)
	{
		// Reads the same list passed to super, so position indexes match getView rows.
		return groups.get(position);
	}
}
