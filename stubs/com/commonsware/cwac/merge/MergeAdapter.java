package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A stand-in for CommonsWare's cwac-merge MergeAdapter, which no registry serves, written from
 * this app's callers (AbstractCarDetailsFragment.getMergeAdapter and the row click of
 * CarDetailsComparisonFragment); it is not the original code.
 * <p>
 * One list adapter made of pieces, shown in the order they were added: single views
 * ({@link #addView(View)}, one row that cannot be clicked) and whole adapters
 * ({@link #addAdapter(ListAdapter)}). Items, ids and views come from the piece at its own
 * position, so an id is the piece's id. Changes of an added adapter are passed on to this one's
 * observers.
 */
public class MergeAdapter extends BaseAdapter {

	/** The pieces, in list order; an added view is held as a one-row adapter. */
	private final List<ListAdapter> mPieces = new ArrayList<ListAdapter>();

	/** Passes the changes of any added adapter on to this adapter's observers. */
	private final DataSetObserver mPieceObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public MergeAdapter() {
	}

	/**
	 * Adds an adapter as the next piece; its rows follow those already added.
	 * 
	 * @param adapter the piece to add
	 */
	public void addAdapter(ListAdapter adapter) {
		mPieces.add(adapter);
		adapter.registerDataSetObserver(mPieceObserver);
		notifyDataSetChanged();
	}

	/**
	 * Adds a view as the next piece: one row, not clickable.
	 * 
	 * @param view the row's view
	 */
	public void addView(View view) {
		mPieces.add(new ViewPiece(view));
		notifyDataSetChanged();
	}

	/**
	 * Returns the piece adapter that holds the given list position, or null past the end.
	 * 
	 * @param position a position in this adapter
	 * @return the piece adapter at that position
	 */
	public ListAdapter getAdapter(int position) {
		for (ListAdapter piece : mPieces) {
			int count = piece.getCount();
			if (position < count) {
				return piece;
			}
			position -= count;
		}
		return null;
	}

	/**
	 * Returns the position inside its piece of the given list position.
	 */
	private int getPositionInPiece(int position) {
		for (ListAdapter piece : mPieces) {
			int count = piece.getCount();
			if (position < count) {
				return position;
			}
			position -= count;
		}
		return -1;
	}

	/**
	 * Returns the number of view types of the pieces before the given piece, the first view type
	 * of that piece in this adapter.
	 */
	private int getTypeOffset(ListAdapter piece) {
		int offset = 0;
		for (ListAdapter each : mPieces) {
			if (each == piece) {
				break;
			}
			offset += each.getViewTypeCount();
		}
		return offset;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (ListAdapter piece : mPieces) {
			count += piece.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		ListAdapter piece = getAdapter(position);
		return piece != null ? piece.getItem(getPositionInPiece(position)) : null;
	}

	/**
	 * Returns the piece's own id of the item, so it can be handed back to that piece.
	 */
	@Override
	public long getItemId(int position) {
		ListAdapter piece = getAdapter(position);
		return piece != null ? piece.getItemId(getPositionInPiece(position)) : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListAdapter piece = getAdapter(position);
		return piece.getView(getPositionInPiece(position), convertView, parent);
	}

	/**
	 * The sum of the pieces' view types, at least one.
	 */
	@Override
	public int getViewTypeCount() {
		int count = 0;
		for (ListAdapter piece : mPieces) {
			count += piece.getViewTypeCount();
		}
		return Math.max(count, 1);
	}

	/**
	 * The piece's own view type, shifted past the view types of the pieces before it.
	 */
	@Override
	public int getItemViewType(int position) {
		ListAdapter piece = getAdapter(position);
		if (piece == null) {
			return IGNORE_ITEM_VIEW_TYPE;
		}
		int type = piece.getItemViewType(getPositionInPiece(position));
		if (type < 0) {
			// IGNORE_ITEM_VIEW_TYPE or a header type stays as it is
			return type;
		}
		return getTypeOffset(piece) + type;
	}

	@Override
	public boolean areAllItemsEnabled() {
		for (ListAdapter piece : mPieces) {
			if (!piece.areAllItemsEnabled()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean isEnabled(int position) {
		ListAdapter piece = getAdapter(position);
		return piece != null && piece.isEnabled(getPositionInPiece(position));
	}

	/**
	 * One row holding a single view, which is not clickable.
	 */
	private static class ViewPiece extends BaseAdapter {

		private final View mView;

		ViewPiece(View view) {
			mView = view;
		}

		@Override
		public int getCount() {
			return 1;
		}

		@Override
		public Object getItem(int position) {
			return mView;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Always the same view; it has a view type of its own, so no other row reuses it.
			return mView;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}
	}
}
