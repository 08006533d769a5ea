// Stand-in for the MuPDF reader's ImageViewWithPosition (com.artifex.mupdf), which can't be had
// here: an image laid over a page at x,y .. x2,y2 (pixels of the view it is added to). Own code,
// written from the app's calls.
package com.artifex.mupdf;

import android.content.Context;
import android.widget.ImageView;

public class ImageViewWithPosition extends ImageView {
	public int x;
	public int y;
	public int x2;
	public int y2;

	public ImageViewWithPosition(Context context) {
		super(context);
	}
}
