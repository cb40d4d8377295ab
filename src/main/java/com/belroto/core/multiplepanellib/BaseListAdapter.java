/*
 * Holds the items of a list that starts empty and is handed out by getList to be filled. Count,
 * items and ids are read straight from that list, and subclasses supply getView.
 */
package com.belroto.core.multiplepanellib;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list of items of one type.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

	private Context context;
	private List<T> list = new ArrayList<T>();

	public BaseListAdapter(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Returns the live backing list, not a copy, so changes to it show in getCount and getItem at
	 * once.
	 */
	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so an item's id changes when items before it are added or
		// removed.
		return position;
	}
}
