package de.zalrevex.inews.view;

import android.content.Context;
import android.widget.ImageView;

import cz.galrirex.inewshd.MainActivity;

/**
 * The image view of the section-page boxes: it crops the image to the box (CENTER_CROP) on phones
 * and stretches it to the box (FIT_XY) on tablets.
 */
public class AutoCropImageView extends ImageView {

    public AutoCropImageView(Context context) {
        super(context);
        setScaleType(MainActivity.PHONE_LAYOUT ? ScaleType.CENTER_CROP : ScaleType.FIT_XY);
    }
}
