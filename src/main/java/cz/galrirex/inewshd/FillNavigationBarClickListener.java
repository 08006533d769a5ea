/*
 * View click handler for one navigation entry: it captures a Page, a LinearLayout and a TextView
 * and, on click, hands them plus the clicked view to onNavigationItemClick.
 */
package cz.galrirex.inewshd;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import inews.model.Page;

public final class FillNavigationBarClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final LinearLayout layout;
    public final Page page;
    public final TextView textView;

    /**
     * Parameters arrive as page, layout, textView, the same order onNavigationItemClick receives
     * them in, even though the fields declare layout before page.
     */
    public FillNavigationBarClickListener(MainActivity activity, Page page,
                                          LinearLayout layout, TextView textView) {
        this.activity = activity;
        this.page = page;
        this.layout = layout;
        this.textView = textView;
    }

    @Override
    public final void onClick(View view) {
        activity.onNavigationItemClick(page, layout, textView, view);
    }
}
