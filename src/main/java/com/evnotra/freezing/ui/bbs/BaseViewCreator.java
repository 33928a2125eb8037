/*
 * No-op IViewCreator: onCreateView returns null and the update and release callbacks do nothing,
 * so subclasses override only what they need.
 */
package com.evnotra.freezing.ui.bbs;

import android.view.LayoutInflater;
import android.view.View;

@Deprecated
public class BaseViewCreator<T> implements IViewCreator<T> {

	@Override
	public View onCreateView(LayoutInflater inflater, int position, T data) {
		return null;
	}

	@Override
	public void onUpdateView(View view, int position, T data) {

	}

	@Override
	public void onReleaseView(View view, T data) {

	}
}
