/*
 * A multi-line TextView with end ellipsizing that, after each measure pass, sets its line count at
 * the next draw to the number of whole lines its height fits. onMeasure raises a flag and onDraw
 * applies and clears it.
 */
package cz.galrirex.inewshd;

import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class EllipsizingTextView extends AppCompatTextView {

    protected boolean isEllipsized;

    public EllipsizingTextView(Context context) {
        this(context, null);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EllipsizingTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(false);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    protected int getVisibleLines() {
        int fullHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Integer division keeps whole lines only: 100 px height minus 10 px padding over a 20 px
        // line height gives 4.
        int visibleLines = fullHeight/getLineHeight();
        return visibleLines;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed once per measure pass, because the flag is cleared as soon as the lines are
        // applied.
        if (isEllipsized) {
            setLines(getVisibleLines());
            setMaxLines(getVisibleLines());
            isEllipsized = false;
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        isEllipsized = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

}
