/*
 * Click listener that carries everything the activity's newsstandEditChooseEditionTask needs: two
 * lists, a text view, a newsstand config and a holder, all captured at construction. A click
 * passes them in that fixed order, with the clicked view last; the argument order must stay
 * aligned with the handler's signature.
 */
package cz.galrirex.inewshd;

import android.view.View;
import android.widget.TextView;

import de.zalrevex.inews.util.GlobalPurchaseUtil;
import de.zalrevex.inews.util.Holder;

import java.util.List;

public final class NewsstandChooseEditionListener implements View.OnClickListener {
    public final MainActivity activity;
    /**
     * Raw List types: element types are not checked here, so list and list2 hold whatever the
     * creator and the handler agree on.
     */
    public final List list;
    public final TextView textView;
    public final GlobalPurchaseUtil.NewsstandConfig config;
    public final List list2;
    public final Holder holder;

    public NewsstandChooseEditionListener(MainActivity mainActivity, List list, TextView textView, GlobalPurchaseUtil.NewsstandConfig newsstandConfig, List list2, Holder holder) {
        this.activity = mainActivity;
        this.list = list;
        this.textView = textView;
        this.config = newsstandConfig;
        this.list2 = list2;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        this.activity.newsstandEditChooseEditionTask(this.list, this.textView, this.config, this.list2, this.holder, view);
    }
}
