// Stand-in for the MuPDF reader's MuPDFPageView (com.artifex.mupdf), which can't be had here: the
// view of one page. It renders nothing itself; its children fill it, except the overlays
// (ImageViewWithPosition), which sit at their own positions. Own code, written from the app's calls.
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class MuPDFPageView extends ViewGroup {

	public MuPDFPageView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		setMeasuredDimension(width, height);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ImageViewWithPosition) {
				ImageViewWithPosition overlay = (ImageViewWithPosition) child;
				width = overlay.x2 - overlay.x;
				height = overlay.y2 - overlay.y;
			}
			child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof ImageViewWithPosition) {
				ImageViewWithPosition overlay = (ImageViewWithPosition) child;
				child.layout(overlay.x, overlay.y, overlay.x2, overlay.y2);
			} else {
				child.layout(0, 0, right - left, bottom - top);
			}
		}
	}
}
