package com.belroto.core.multiplepanellib;

/**
 * A list item that names the model (row view type) that shows it.
 */
public interface ItemEntity {

	String getModelType();
}
