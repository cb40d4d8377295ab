/*
 * Base of a list row view. It keeps the row's position, its model together with the whole model
 * list, and the adapter. setModel stores the model and the list before it calls onModelSet, where
 * a subclass fills the row.
 */
package com.belroto.core.multiplepanellib;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.List;

/**
 * A row view of ModelListAdapter; it shows the model it is handed.
 */
public abstract class BaseItemModel extends FrameLayout {

	protected int viewPosition;
	protected ItemEntity model;
	protected List<ItemEntity> modelList;
	protected BaseListAdapter adapter;

	public BaseItemModel(Context context) {
		super(context);
	}

	public void setViewPosition(int viewPosition) {
		this.viewPosition = viewPosition;
	}

	/**
	 * Both fields are set before onModelSet runs, so the subclass can read modelList and model
	 * there.
	 */
	public void setModel(ItemEntity model, List<ItemEntity> modelList) {
		this.model = model;
		this.modelList = modelList;
		onModelSet(model);
	}

	public void setAdapter(BaseListAdapter adapter) {
		this.adapter = adapter;
	}

	protected abstract void onModelSet(ItemEntity model);
}
