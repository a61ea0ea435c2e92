package au.com.welberia.carinspector.adapter;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * A loader whose work is done for its side effects, such as reading cars into fields of the
 * fragment that creates it. Subclasses implement {@link #loadInBackground()} and return whether
 * the load succeeded; that result is kept and delivered again when the loader restarts.
 */
public abstract class CarLoader extends AsyncTaskLoader<Boolean> {

	/** The result last delivered, or null before the first load. */
	private Boolean mResult;

	public CarLoader(Context context) {
		super(context);
	}

	/**
	 * Runs on a worker thread.
	 */
	@Override
	public abstract Boolean loadInBackground();

	@Override
	public void deliverResult(Boolean result) {
		// Nothing is delivered once the loader has been reset
		if (isReset()) {
			return;
		}
		mResult = result;
		if (isStarted()) {
			super.deliverResult(result);
		}
	}

	/**
	 * Hands out the result already held, and loads again when there is none or the content has
	 * changed since.
	 */
	@Override
	protected void onStartLoading() {
		if (mResult != null) {
			deliverResult(mResult);
		}
		if (takeContentChanged() || mResult == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		mResult = null;
	}
}
