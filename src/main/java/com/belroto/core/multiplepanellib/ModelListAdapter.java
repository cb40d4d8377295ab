/*
 * Adapter that hands view-type mapping and row view creation to an IModelManager, keyed by each
 * item's model type string. Views are created only when none is recycled, and every row view is
 * then rebound to its item, position and this adapter.
 */
package com.belroto.core.multiplepanellib;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ModelListAdapter extends BaseListAdapter<ItemEntity> {

	protected IModelManager iModelManager;

	public ModelListAdapter(Context context, IModelManager iModelManager) {
		super(context);
		this.iModelManager = iModelManager;
	}

	@Override
	public int getItemViewType(int position) {
		String type = getItem(position).getModelType();
		return iModelManager.getViewType(type);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View convertedView;
		if (convertView == null) {
			// The manager must return a BaseItemModel here, since new and recycled views alike are
			// cast to it below.
			convertedView = iModelManager.createModel(getContext(), getItem(position).getModelType());
		} else {
			// A recycled view is reused as it is, with only its data rebound below.
			convertedView = convertView;
		}

		((BaseItemModel) convertedView).setViewPosition(position);
		((BaseItemModel) convertedView).setModel(getItem(position), getList());
		((BaseItemModel) convertedView).setAdapter(this);

		return convertedView;
	}

	@Override
	public int getViewTypeCount() {
		// The manager's count must cover every value getViewType returns, because Android requires
		// view types in the range from 0 to this count minus one.
		return iModelManager.getViewTypeCount();
	}

}
