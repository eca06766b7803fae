package com.briretra.coffeewithlovephotoframes;

import android.content.Context;

/**
 * Holds the editor's context; EditScreen only creates it.
 */
public class ContextHolder {

	Context context;

	public ContextHolder(Context context) {
		this.context = context;
	}
}
