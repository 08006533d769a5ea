/*
 * Draws a TextView's content rotated a quarter turn. The only constructor sets topDown to true, so
 * text runs top to bottom. Measuring and framing swap width and height, so layout reserves space
 * for the rotated size.
 */
package cz.galrirex.inewshd;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerticalTextView extends TextView {
    final boolean topDown;
    
    public VerticalTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        topDown = true;
    }
    
    @Override
    public void draw(Canvas canvas){
        if(topDown){
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        }else{
        	canvas.translate(0, getWidth());
            canvas.rotate(-90);            
        }
        
        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
        super.draw(canvas);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {    
        // Measures with the specs swapped, then swaps the result back, so a 100×30 text becomes
        // 30×100.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);   
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }
    
    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l,t,l+(b-t),t+(r-l));
    }
}
