/*
 * Handles a long press on an edition view whose tag holds the edition: while that edition
 * downloads, it asks for confirmation and then cancels the download by edition id.
 */
package cz.galrirex.inewshd;

import android.app.AlertDialog;
import android.view.View;

import inews.model.PDFTitle;

class CancelDownloadLongClickListener implements View.OnLongClickListener {
    final MainActivity activity;

    CancelDownloadLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        PDFTitle.PublicationDate.PDFEdition edition = (PDFTitle.PublicationDate.PDFEdition)view.getTag();
        // Either the edition's own flag or the activity's record by id is enough to treat the
        // download as running.
        if (edition.downloading || MainActivity.isEditionDownloading(edition.id)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.instance);
            builder.setMessage(R.string.cancel_edition_download).setCancelable(true).setPositiveButton(MainActivity.instance.getString(R.string.yes), (dialog, which) -> {
                dialog.dismiss();
                MainActivity.cancelEditionDownload(edition.id);
            }).setNegativeButton(MainActivity.instance.getString(R.string.no), (dialog, which) -> {
                dialog.cancel();
            });
            builder.create().show();
            // True consumes the long press, and false leaves it unhandled when nothing downloads.
            return true;
        } else {
            return false;
        }
    }
}
