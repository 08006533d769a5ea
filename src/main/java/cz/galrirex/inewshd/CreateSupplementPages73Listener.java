package cz.galrirex.inewshd;

import android.content.DialogInterface;

/**
 * Stateless dialog listener. The click's dialog and index go to a static handler.
 */
public final class CreateSupplementPages73Listener implements DialogInterface.OnClickListener {
    public CreateSupplementPages73Listener() {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity.cancelOnDialog(dialogInterface, i);
    }
}
