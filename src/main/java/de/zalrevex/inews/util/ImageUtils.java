/*
 * Fits a bitmap to a view by cropping it to the view's aspect ratio, either as an ImageView's
 * image or as any view's background. When the view is relatively wider, the top of the bitmap is
 * kept; when it is narrower, the horizontal centre is kept. ImageView sizes come from the layout
 * params, background sizes from the measured view. Cropped copies are made with
 * Bitmap.createBitmap. An OutOfMemoryError triggers one gc and a retry, and a second failure shows
 * a short error toast. setImageOnUiThread posts the image through the Activity when one is given,
 * and otherwise sets it on the calling thread.
 */
package de.zalrevex.inews.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cz.galrirex.inewshd.R;

public class ImageUtils {

    public static void fitImageBitmap(ImageView imageView, Bitmap bitmap) {
        fitImageBitmap(imageView, bitmap, null);
    }

    public static void fitImageBitmap(ImageView imageView, Bitmap bitmap, Activity activity) {
        // Nothing is done without a view or layout params, since the target size comes from the
        // params rather than the measured view.
        if(imageView == null || imageView.getLayoutParams() == null)
            return;
        try {
            int ivHeight = imageView.getLayoutParams().height;
            int ivWidth = imageView.getLayoutParams().width;
            // match-parent and wrap-content (negative sizes) give nothing to crop to, so the
            // bitmap is shown whole.
            if (ivHeight < 0 || ivWidth < 0) {
                ImageUtils.setImageOnUiThread(imageView, bitmap, activity);
                return;
            }

            // The cast avoids integer division, e.g. a 1000x800 bitmap gives 1.25.
            double bitmapRatio = (double) bitmap.getWidth()/bitmap.getHeight();

            // A view at least as wide, relative to its height, as the bitmap keeps the full width
            // and the top rows. For example, a 400x200 view (2.0) and a 1000x800 bitmap (1.25)
            // give croppedHeight 1000*200/400 = 500, so the top 1000x500 is shown.
            if((double) ivWidth/ivHeight >= bitmapRatio) {
                //crop by height
                int croppedHeight = bitmap.getWidth() * ivHeight / ivWidth;
                // Falls back to the whole bitmap if the computed height would exceed it.
                if(croppedHeight > bitmap.getHeight()) {
                    //NOT ENOUGH
                    ImageUtils.setImageOnUiThread(imageView, bitmap, activity);
                } else {
                    //crop bitmap
                    try {
                        ImageUtils.setImageOnUiThread(imageView,Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), croppedHeight), activity);
                    } catch(OutOfMemoryError error) {
                        // One garbage collection and a single retry follow. A second
                        // OutOfMemoryError only shows a toast, and only when an Activity was
                        // given, leaving the view unchanged.
                        System.gc();
                        try {
                            ImageUtils.setImageOnUiThread(imageView, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), croppedHeight), activity);
                        } catch(OutOfMemoryError error2) {
                            if(activity != null) {
                                activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.error_oom), Toast.LENGTH_SHORT).show());
                            }
                        }
                    }
                }
            } else {
                //crop by width
                int croppedWidth = bitmap.getHeight() * ivWidth / ivHeight / 2;
                // Narrower views keep the full height and a centred strip. A 200x400 view and a
                // 1000x800 bitmap give croppedWidth 800*200/400/2 = 200, offset 500-200 = 300 and
                // width 400, i.e. columns 300 to 699. Halving before doubling makes the width
                // even.
                int croppedWidthOffset = bitmap.getWidth()/2 - croppedWidth;
                int croppedWidthDouble = 2 * croppedWidth;
                try {
                    ImageUtils.setImageOnUiThread(imageView, Bitmap.createBitmap(bitmap, croppedWidthOffset, 0, croppedWidthDouble, bitmap.getHeight()), activity);
                } catch(OutOfMemoryError error) {
                    System.gc();
                    try {
                        ImageUtils.setImageOnUiThread(imageView, Bitmap.createBitmap(bitmap, croppedWidthOffset, 0, croppedWidthDouble, bitmap.getHeight()), activity);
                    } catch(OutOfMemoryError error2) {
                        if(activity != null) {
                            activity.runOnUiThread(() -> Toast.makeText(activity, activity.getString(R.string.error_oom), Toast.LENGTH_SHORT).show());
                        }
                    }
                }
            }
        }catch(IllegalArgumentException | NullPointerException e){
            e.printStackTrace();
        }
    }

    public static void fitImageBitmapBackground(Context context, View view, Bitmap bitmap) {
        // Uses the measured size, so the view must already be laid out; before layout both are 0
        // and the background is left unchanged. setBackground and the toast are called directly,
        // so this method must run on the UI thread.
        int ivHeight = view.getHeight();
        int ivWidth = view.getWidth();

        if(ivHeight == 0 || ivWidth == 0)
            return;

        double bitmapRatio = (double) bitmap.getWidth()/bitmap.getHeight();

        // Same top or centre cropping as fitImageBitmap, but the result becomes a BitmapDrawable
        // background.
        if((double) ivWidth/ivHeight >= bitmapRatio) {
            //crop by height
            int croppedHeight = bitmap.getWidth() * ivHeight / ivWidth;
            if(croppedHeight > bitmap.getHeight()) {
                //NOT ENOUGH
                view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
            } else {
                //crop bitmap
                try {
                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),croppedHeight);
                    view.setBackground(new BitmapDrawable(context.getResources(), croppedBitmap));
                } catch(OutOfMemoryError error) {
                    System.gc();
                    try {
                        Bitmap croppedBitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),croppedHeight);
                        view.setBackground(new BitmapDrawable(context.getResources(), croppedBitmap));
                    } catch(OutOfMemoryError error2) {
                        if(context != null) {
                            Toast.makeText(context, context.getString(R.string.error_oom), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        } else {
            //crop by width
            int croppedWidth = bitmap.getHeight() * ivWidth / ivHeight / 2;
            int croppedWidthOffset = bitmap.getWidth()/2 - croppedWidth;
            int croppedWidthDouble = 2 * croppedWidth;
            try {
                Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, croppedWidthOffset, 0, croppedWidthDouble, bitmap.getHeight());
                view.setBackground(new BitmapDrawable(context.getResources(), croppedBitmap));
            } catch(OutOfMemoryError error) {
                System.gc();
                try {
                    Bitmap croppedBitmap = Bitmap.createBitmap(bitmap, croppedWidthOffset, 0, croppedWidthDouble, bitmap.getHeight());
                    view.setBackground(new BitmapDrawable(context.getResources(), croppedBitmap));
                } catch(OutOfMemoryError error2) {
                    if(context != null) {
                        Toast.makeText(context, context.getString(R.string.error_oom), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    private static void setImageOnUiThread(final ImageView imageView, final Bitmap bitmap, Activity activity) {
        if(activity == null) {
            // Without an Activity the bitmap is set on the calling thread. A null bitmap is
            // skipped, and any exception from setImageBitmap is logged instead of thrown.
            if(bitmap != null) {
                try {
                    imageView.setImageBitmap(bitmap);
                } catch(Exception e) {
                    LogUtils.e("ImageUtils setImageOnUiThread Exception: " + e.getMessage());
                }
            }
        } else {
            // runOnUiThread runs at once when already on the UI thread and otherwise posts, so the
            // view may update after this method returns. A null bitmap is passed through on this
            // path.
            activity.runOnUiThread(() -> imageView.setImageBitmap(bitmap));
        }
    }
}
