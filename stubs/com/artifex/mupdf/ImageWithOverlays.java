// Stand-in for the MuPDF reader's ImageWithOverlays (com.artifex.mupdf), which can't be had here:
// a view with a layer of overlay images (ImageViewWithPosition, placed at their positions) for
// the page forPage. Own code, written from the app's calls.
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ImageWithOverlays extends FrameLayout {
	public int forPage = -1;

	private final List<View> layer = new ArrayList<>();

	public ImageWithOverlays(Context context) {
		super(context);
	}

	public void addLayerView(ImageViewWithPosition view) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(view.x2 - view.x, view.y2 - view.y);
		params.leftMargin = view.x;
		params.topMargin = view.y;
		addView(view, params);
		layer.add(view);
	}

	public void clearLayer() {
		for (View view : layer) {
			removeView(view);
		}
		layer.clear();
	}
}
