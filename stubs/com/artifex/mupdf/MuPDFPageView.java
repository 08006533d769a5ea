// Stand-in for the MuPDF reader's MuPDFPageView (com.artifex.mupdf), which can't be had here: the
// view of one page. It renders nothing itself; its children fill it, except the overlays
// (ImageViewWithPosition), which sit at their own positions. Own code, written from the app's calls.
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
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

	/**
	 * The page drawn at pageW x pageH, for cutting out the box at x, y, w, h. No renderer here: the
	 * page is the reader's plain grey placeholder.
	 */
	public Bitmap getPageBoxPreview(int pageW, int pageH, int x, int y, int w, int h) {
		Bitmap page = Bitmap.createBitmap(pageW, pageH, Bitmap.Config.RGB_565);
		page.eraseColor(Color.LTGRAY);
		return page;
	}
}
