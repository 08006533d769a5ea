// Stand-in for CommonsWare's MergeAdapter (com.commonsware.cwac.merge), which no registry here
// serves: a list adapter that shows the views and adapters added to it one after another, in the
// order they were added. A change in an added adapter is passed on to the list. Own code, written
// from the app's needs (the TOC list).
package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MergeAdapter extends BaseAdapter {
	/** Each piece is a ListAdapter or a single View. */
	private final List<Object> pieces = new ArrayList<>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addAdapter(ListAdapter adapter) {
		pieces.add(adapter);
		adapter.registerDataSetObserver(observer);
		notifyDataSetChanged();
	}

	public void addView(View view) {
		pieces.add(view);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object piece : pieces) {
			count += piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		for (Object piece : pieces) {
			if (piece instanceof ListAdapter) {
				ListAdapter adapter = (ListAdapter) piece;
				if (position < adapter.getCount()) {
					return adapter.getItem(position);
				}
				position -= adapter.getCount();
			} else {
				if (position == 0) {
					return piece;
				}
				position--;
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// the types of each adapter in turn; single views are never recycled
		int count = 0;
		for (Object piece : pieces) {
			if (piece instanceof ListAdapter) {
				count += ((ListAdapter) piece).getViewTypeCount();
			}
		}
		return Math.max(count, 1);
	}

	@Override
	public int getItemViewType(int position) {
		int typeOffset = 0;
		for (Object piece : pieces) {
			if (piece instanceof ListAdapter) {
				ListAdapter adapter = (ListAdapter) piece;
				if (position < adapter.getCount()) {
					int type = adapter.getItemViewType(position);
					return type < 0 ? type : typeOffset + type;
				}
				position -= adapter.getCount();
				typeOffset += adapter.getViewTypeCount();
			} else {
				if (position == 0) {
					return IGNORE_ITEM_VIEW_TYPE;
				}
				position--;
			}
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		for (Object piece : pieces) {
			if (piece instanceof ListAdapter) {
				ListAdapter adapter = (ListAdapter) piece;
				if (position < adapter.getCount()) {
					return adapter.isEnabled(position);
				}
				position -= adapter.getCount();
			} else {
				if (position == 0) {
					return ((View) piece).isEnabled();
				}
				position--;
			}
		}
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		for (Object piece : pieces) {
			if (piece instanceof ListAdapter) {
				ListAdapter adapter = (ListAdapter) piece;
				if (position < adapter.getCount()) {
					return adapter.getView(position, convertView, parent);
				}
				position -= adapter.getCount();
			} else {
				if (position == 0) {
					return (View) piece;
				}
				position--;
			}
		}
		return null;
	}
}
