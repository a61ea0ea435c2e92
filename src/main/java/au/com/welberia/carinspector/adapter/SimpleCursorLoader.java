package au.com.welberia.carinspector.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader of a {@link Cursor} that needs no content provider. Subclasses only implement
 * {@link #loadInBackground()}, usually as an anonymous class querying the database helper.
 * The loader keeps the last cursor it delivered and closes it once it is replaced or the loader
 * is reset.
 */
public abstract class SimpleCursorLoader extends AsyncTaskLoader<Cursor> {

	/** The cursor last delivered, kept so a restarted loader can hand it out again. */
	private Cursor mCursor;

	public SimpleCursorLoader(Context context) {
		super(context);
	}

	/**
	 * Runs on a worker thread and returns the cursor to deliver.
	 */
	@Override
	public abstract Cursor loadInBackground();

	/**
	 * Runs on the main thread. Closes a cursor arriving after a reset, and closes the previous
	 * cursor once the new one has been handed over.
	 */
	@Override
	public void deliverResult(Cursor cursor) {
		if (isReset()) {
			// Nobody is listening any more
			closeCursor(cursor);
			return;
		}
		Cursor oldCursor = mCursor;
		mCursor = cursor;

		if (isStarted()) {
			super.deliverResult(cursor);
		}

		if (oldCursor != cursor) {
			closeCursor(oldCursor);
		}
	}

	/**
	 * Hands out the cursor already held, and loads again when there is none or the content has
	 * changed since.
	 */
	@Override
	protected void onStartLoading() {
		if (mCursor != null) {
			deliverResult(mCursor);
		}
		if (takeContentChanged() || mCursor == null) {
			forceLoad();
		}
	}

	/**
	 * Cancels a load in progress, if any.
	 */
	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	/**
	 * A cursor loaded after the load was cancelled is never delivered, so it is closed here.
	 */
	@Override
	public void onCanceled(Cursor cursor) {
		if (cursor != mCursor) {
			closeCursor(cursor);
		}
	}

	/**
	 * Stops loading and closes the held cursor.
	 */
	@Override
	protected void onReset() {
		super.onReset();

		// Ensure the loader is stopped
		onStopLoading();

		closeCursor(mCursor);
		mCursor = null;
	}

	private static void closeCursor(Cursor cursor) {
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
	}
}
