package au.com.welberia.carinspector.ui.fragment;

import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.SimpleCursorLoader;
import au.com.welberia.carinspector.model.BestInClass;
import au.com.welberia.carinspector.model.Car;
import au.com.welberia.carinspector.model.QueryData;
import au.com.welberia.carinspector.ui.activity.CarDetailsActivity;
import au.com.welberia.carinspector.util.UserCarHelper;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * The super class of car details pages
 * 
 */
public abstract class AbstractCarDetailFragment extends AbstractCarDetailsFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	// Need to track car information (Car and BestInClass) which is being viewed by the fragment
	private Car mCar;
	private BestInClass mBestInClass;
	private String mCarId;
	/**
	 * Kept so the favourite icon and the compare action view can be updated after the menu has
	 * been built.
	 */
	private Menu mOptionsMenu;

	// Whether to track the page view
	boolean mShouldTrack = true;

	/**
	 * @see #mCar
	 * @return the mCar
	 */
	protected Car getCar() {
		return this.mCar;
	}

	/**
	 * @see #mBestInClass
	 * @return the mBestInClass
	 */
	protected BestInClass getBestInClass() {
		return this.mBestInClass;
	}

	/**
	 * @see #mCarId
	 * @return the mCarId
	 */
	protected String getCarId() {
		return this.mCarId;
	}

	/**
	 * @see #mOptionsMenu
	 * @return the mOptionsMenu
	 */
	protected Menu getOptionsMenu() {
		return this.mOptionsMenu;
	}

	/**
	 * Updates the options menu with star icon depending on whether car is a favourite or not
	 * 
	 * @param menu
	 *            The menu view
	 * @param favoriteCar
	 *            The favoriteCar
	 */
	protected void updateFavoriteIcon(Menu menu, boolean favoriteCar) {
		if (menu != null) {
			MenuItem item = menu.findItem(R.id.favourite);
			if (item != null) {
				if (favoriteCar) {
					item.setIcon(R.drawable.ic_tab_favourites_selected);
				} else {
					item.setIcon(R.drawable.ic_tab_favourites_empty);
				}
			}
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onStart() {
		super.onStart();

		View glossaryLink = getView().findViewById(R.id.glossary);
		if (glossaryLink != null) {
			glossaryLink.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((CarDetailsActivity) getActivity()).switchToGlossary();
				}
			});
		}
	}

	/** {@inheritDoc} */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Get the argument data
		if (getArguments() != null && getArguments().containsKey(ClassCarListFragment.EXTRA_CAR_ID)) {
			mCarId = getArguments().getString(ClassCarListFragment.EXTRA_CAR_ID);
		}
		// restore saved state
		if (savedInstanceState != null) {
			// Saved state is applied after the arguments, so after recreation the saved id wins;
			// restoring mCar lets the favourite icon show before the reload finishes.
			mCarId = savedInstanceState.getString("mCarId");
			mCar = (Car) savedInstanceState.getParcelable("mCar");
		}

		if (mCarId == null) {
			// Without a car id nothing can be loaded, so the host activity is closed.
			getActivity().finish();
		}

		// Start the loader
		startLoader();
	}

	/** Restarts the loader; page tracking is disabled if the loader already existed. */
	private void startLoader() {
		// An existing loader 0 means this fragment has loaded before, so the page view is not
		// counted again.
		Loader<Cursor> loader = getLoaderManager().getLoader(0);
		if (loader != null) {
			mShouldTrack = false;
		}
		// restartLoader drops any earlier load and queries again with the current car id.
		getLoaderManager().restartLoader(0, null, this);
	}

	/** {@inheritDoc} */
	public void onSaveInstanceState(Bundle outState) {
		// mCar is stored as a Parcelable so it can be read back in onActivityCreated.
		outState.putString("mCarId", mCarId);
		outState.putParcelable("mCar", mCar);
		super.onSaveInstanceState(outState);
	}

	/** Updates the menu icon to match the state of the current car */
	protected void invalidateActionBar() {
		if (mCar != null) {
			boolean isFavorite = UserCarHelper.getInstance(getActivity()).exists(UserCarHelper.KEY_FAVOURITES, mCar.nvic);
			updateFavoriteIcon(mOptionsMenu, isFavorite);
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clear any existing items before inflating.
		if (menu.size() > 0) {
			// Clearing first stops repeated calls from adding the same items twice.
			menu.clear();
		}
		inflater.inflate(R.menu.car_details_bar, menu);
		mOptionsMenu = menu;
		// Below API 11 a bold text view becomes the compare item's action view, and tapping it is
		// forwarded to onOptionsItemSelected as if the item were chosen.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			TextView textView = new TextView(getActivity());
			textView.setText(getSwitchFragmentText());
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
			textView.setTypeface(Typeface.DEFAULT_BOLD);
			textView.setTextSize(11);
			textView.setTextColor(Color.WHITE);
			textView.setGravity(Gravity.CENTER);
			textView.setBackgroundResource(R.drawable.abs__item_background_holo_dark);
			textView.setPadding(0, 14, 0, 14);
			textView.setOnClickListener(new View.OnClickListener() {

				@SuppressWarnings("synthetic-access")
				@Override
				public void onClick(View view) {
					onOptionsItemSelected(mOptionsMenu.findItem(R.id.compare));
				}
			});

			mOptionsMenu.findItem(R.id.compare).setActionView(textView);
		}

		// The menu and the car load can finish in either order; onLoadFinished also calls this, so
		// whichever comes last sets the icon.
		invalidateActionBar();
	}

	/**
	 * Returns the text that should be displayed as the menutitle
	 * 
	 * @return Menutitle
	 */
	abstract String getSwitchFragmentText();

	/** {@inheritDoc} */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Load this car's data in the background
		return new SimpleCursorLoader(getActivity()) {

			@Override
			public Cursor loadInBackground() {
				// This runs on the loader's background thread and reads the car id at load time.
				QueryData qd = QueryData.getVehicleQueryData(getCarId());
				return CarInspector.getDatabaseHelper().simpleQuery(qd);
			}

		};
	}

	/** {@inheritDoc} */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// An empty cursor leaves mCar at its previous value, which may be the one restored from
		// saved state.
		if (data.moveToFirst()) {
			mCar = CarInspector.getDatabaseHelper().carFromCursor(data);
		}
		// attempt to set menu item's text and icon
		invalidateActionBar();

		// add car to recents
		UserCarHelper.getInstance(getActivity()).addCar(UserCarHelper.KEY_RECENTS, mCar.nvic);

		// get the best in class information for the car
		QueryData qd = QueryData.getBestInClassQueryData(mCar.vehicleClass);
		Cursor c = CarInspector.getDatabaseHelper().simpleQuery(qd);

		// With no best-in-class row, mBestInClass keeps its previous value.
		if (c.moveToFirst()) {
			mBestInClass = CarInspector.getDatabaseHelper().bestInClassFromCursor(c);
		}

		c.close();
	}
}
