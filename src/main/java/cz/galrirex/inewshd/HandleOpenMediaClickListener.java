/*
 * Dialog button callback that captures two ArrayLists and a QueryData at construction and, on
 * click, forwards them with the dialog and button index to the static
 * MainActivity.handleOpenMediaQueryChoice.
 */
package cz.galrirex.inewshd;

import android.content.DialogInterface;

import inews.model.QueryData;

import java.util.ArrayList;

public final class HandleOpenMediaClickListener implements DialogInterface.OnClickListener {
    public final ArrayList extraList;
    public final QueryData data;
    public final ArrayList list;

    /**
     * Constructor order list, data, extraList matches the order the static call receives them in.
     */
    public HandleOpenMediaClickListener(ArrayList list, QueryData data, ArrayList extraList) {
        this.list = list;
        this.data = data;
        this.extraList = extraList;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity.handleOpenMediaQueryChoice(list, data, extraList, dialog, which);
    }
}
