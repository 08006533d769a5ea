package inews.model;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.artifex.mupdf.ImageWithOverlays;
import com.artifex.mupdf.MuPDFPageView;

import java.util.ArrayList;

/**
 * Puts the media box icons of an e-paper page over the PDF reader's page view.
 */
public interface IMediaBoxesClient {

	void createAndAddEntirePageOverlays(int forPage, Context context, MuPDFPageView pageView, ArrayList<View> target, Point size);

	void layoutMediaBoxes(int forPage, int left, int top, int right, int bottom, ImageWithOverlays imagesWithOverlays, Context context, MuPDFPageView pageView);
}
