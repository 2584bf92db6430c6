/*
 * Holds the Context subclasses need to build rows; the list data and row views are left to each
 * subclass.
 */
package com.melnolin.framework.core;

import android.content.Context;
import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters: keeps the context the rows are built with.
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context context;

	public BaseListAdapter(Context context) {
		this.context = context;
	}
}
