package cz.galrirex.inewshd;

import android.view.View;

import androidx.gridlayout.widget.GridLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Binds one map, grid layout and list to onArchiveEditionLongClick. The view argument tells the
 * handler which attached edition view triggered it.
 */
final class FillArchiveEditionRemover implements MainActivity.ArchiveEditionRemover {
	private final MainActivity mainActivity;
	private final HashMap map;
	private final GridLayout layout;
	private final ArrayList list;

	FillArchiveEditionRemover(MainActivity mainActivity, HashMap map, GridLayout layout, ArrayList list) {
		this.mainActivity = mainActivity;
		this.map = map;
		this.layout = layout;
		this.list = list;
	}

	@Override
	public boolean removeEditionFromArchive(View view) {
		return mainActivity.onArchiveEditionLongClick(map, layout, list, view);
	}
}
