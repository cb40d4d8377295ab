package com.belroto.core.multiplepanellib;

import android.content.Context;
import android.view.View;

/**
 * Maps model types to view types and creates the row view (a BaseItemModel) of a model type.
 */
public interface IModelManager {

	int getViewType(String modelType);

	View createModel(Context context, String modelType);

	int getViewTypeCount();
}
