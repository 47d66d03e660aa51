/*
 * Feeds an expandable list in which each group is a list of Subscription objects. A group's header
 * text is found by matching its first subscription's service group id, as a string, against index
 * 0 of each groupNames pair and showing index 1. Children show the subscription name, in bold when
 * subscribed. changeData copies the subscribed flag from an updated Subscription onto entries with
 * the same id and then refreshes the list.
 */
package kz.fenvovan.otautv.Adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import kz.fenvovan.otautv.Model.Subscription;
import kz.fenvovan.otautv.OtauTV;

public class SubscriptionsAdapter extends BaseExpandableListAdapter {
	Context context;
	ArrayList<ArrayList<Subscription>> data;
	ArrayList<String[]> groupNames;
	int groupLayoutResource, childLayoutResource;

	public SubscriptionsAdapter(Context context, int groupLayoutResource,
			int childLayoutResource, ArrayList<ArrayList<Subscription>> data,
			ArrayList<String[]> groupNames) {
		super();
		this.context = context;
		this.groupLayoutResource = groupLayoutResource;
		this.childLayoutResource = childLayoutResource;
		this.data = data;
		this.groupNames = groupNames;
	}

	/**
	 * Matches by id across all groups and copies only the subscribed flag.
	 */
	public void changeData(Subscription subscription) {
		for (int i = 0; i < data.size(); i++)
			for (int j = 0; j < data.get(i).size(); j++) {
				if (data.get(i).get(j).getId() == subscription.getId()) {
					if (data.get(i).get(j).isSubscribed() != subscription
							.isSubscribed()) {
						data.get(i).get(j)
								.setSubscribed(subscription.isSubscribed());
					}
					// Breaks only the inner loop, so the outer loop goes on and an id found in
					// several groups is updated in each.
					break;
				}
			}
		// Notifies even when no flag changed.
		notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return data.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return data.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return data.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// The group id is the first child's service group id, or 0 when that child is null.
		return null != data.get(groupPosition).get(0) ? data
				.get(groupPosition).get(0).getServiceGroupId() : 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return data.get(groupPosition).get(childPosition).getId();
	}

	@Override
	public boolean hasStableIds() {
		// True because group and child ids come from service group ids and subscription ids, not
		// from positions.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LayoutInflater lInf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TextView lb = (TextView) lInf
				.inflate(groupLayoutResource, null);
		if (null != data.get(groupPosition).get(0)) {
			// If no pair matches, the header keeps whatever text the inflated layout had.
			for (int i = 0; i < groupNames.size(); i++) {
				if (String.valueOf(data.get(groupPosition).get(0)
						.getServiceGroupId()).equals(groupNames.get(i)[0])) {
					lb.setText(groupNames.get(i)[1]);
					break;
				}
			}
			// Headers use twice the base size; a base of 20 px gives 40 px.
			lb.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.round(OtauTV
					.getContext().getMetrics().getTextSize() * 2));
			return lb;
		}
		// A null first child yields no header view.
		return null;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		LayoutInflater lInf = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new view is inflated on every call; convertView is not reused.
		TextView tv = ((TextView) lInf.inflate(childLayoutResource, null));
		tv.setText(data.get(groupPosition).get(childPosition).getName());
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(OtauTV.getContext().getMetrics().getTextSize()*1.5));
		tv.setTextColor(Color.WHITE);
		if (data.get(groupPosition).get(childPosition).isSubscribed())
			tv.setTypeface(Typeface.DEFAULT_BOLD);
		return tv;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
