/*
 * Drives a car search screen built on an autocomplete field that draws its suggestions from a
 * database search cursor. Focus on the field controls the cursor's life: gaining focus rebuilds
 * the adapter over a fresh cursor, and losing it hides the soft keyboard and closes that cursor.
 * Typing hides the action bar and tabs and shows a cancel button, and clearing the text brings
 * them back. Picking a suggestion opens the car's details screen and remembers its row, so
 * onResume can reopen the drop-down on it. The browse button asks the host activity to swap in the
 * class listing, so the host must implement OnRequestReplaceFragmentListener and be a
 * CarInspectorActivity.
 */
package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.SearchAdapter;
import au.com.welberia.carinspector.ui.OnRequestReplaceFragmentListener;
import au.com.welberia.carinspector.ui.activity.CarDetailsActivity;
import au.com.welberia.carinspector.ui.activity.CarInspectorActivity;
import au.com.welberia.carinspector.ui.activity.StateSelectionActivity;
import au.com.welberia.carinspector.view.CustomAutoCompleteTextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;

public class SearchFragment extends SherlockFragment implements BackableViewPagerFragment {

	protected static final String TAG = "SearchFragment";

	/**
	 * Set in onAttach from the host activity and used by the browse button to request the fragment
	 * swap.
	 */
	private OnRequestReplaceFragmentListener mOnRequestReplaceFragmentListener;

	private CustomAutoCompleteTextView mAutoCompleteTextView;

	private SearchAdapter mCursorAdapter;

	/**
	 * Cursor owned by this fragment: closed when initItemFilter replaces it and when the field
	 * loses focus.
	 */
	private Cursor mItemCursor;

	private Button mCancelButton;

	/**
	 * Set through setViewPagerId and handed back unchanged by getViewPagerId.
	 */
	String mId;

	/**
	 * Row of the last suggestion opened. onResume reselects it in the reopened drop-down; -1 until
	 * a suggestion is picked.
	 */
	int mPosition = -1;
	
	ImageView mLogo;

	/**
	 * Restores the header first, so the action bar and tabs are visible before the host replaces
	 * this fragment.
	 */
	View.OnClickListener mBrowseClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			toggleHeader(true);
			mOnRequestReplaceFragmentListener.onRequestReplaceFragment(SearchFragment.this, CarInspectorActivity.FRAGMENT_TYPE_CLASS);
			CarInspector.getTracker().trackPage("Browse all vehicles");
		}
	};

	/**
	 * Any non-empty text hides the header and empty text restores it; repeated keystrokes don't
	 * re-hide, because toggleHeader(false) only acts while the action bar is showing.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {

		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			int size = s.length();
			if (size > 0) {
				toggleHeader(false);
			} else {
				toggleHeader(true);
			}
		}
	};

	public static SearchFragment newInstance() {
		return new SearchFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View fragmentContainer = inflater.inflate(R.layout.fragment_search, null);

		View parent = fragmentContainer.findViewById(R.id.search_container);

		fragmentContainer.findViewById(R.id.browse_button).setOnClickListener(mBrowseClickListener);

		mCancelButton = (Button) fragmentContainer.findViewById(R.id.cancel);

		mAutoCompleteTextView = (CustomAutoCompleteTextView) fragmentContainer.findViewById(R.id.search);
		// This listener builds the suggestion cursor when focus arrives, so no cursor is opened
		// here.
		mAutoCompleteTextView.setOnFocusChangeListener(mFocusChanged);

		// move focus from the text view to its container
		mAutoCompleteTextView.clearFocus();
		parent.clearFocus();
		parent.requestFocus();

		return fragmentContainer;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The retained instance keeps fields such as mPosition across activity recreation, while
		// onCreateView runs again and rebinds the views.
		setRetainInstance(true);
		// Needed for onOptionsItemSelected to receive the change_region item.
		setHasOptionsMenu(true);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception.
		try {
			mOnRequestReplaceFragmentListener = (OnRequestReplaceFragmentListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnRequestReplaceFragmentListener");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mAutoCompleteTextView != null) {
			// The drop-down is reopened only when a suggestion was opened before, the field still
			// has focus and it still holds text.
			if (mPosition >= 0 && mAutoCompleteTextView.hasFocus()
					&& !TextUtils.isEmpty(mAutoCompleteTextView.getText())) {
				// Queued on the UI thread to run after onResume returns, and only then are the
				// drop-down width and selection set.
				mAutoCompleteTextView.post(new Runnable() {

					@Override
					public void run() {
						mAutoCompleteTextView.requestFocus();
						mAutoCompleteTextView.setDropDownWidth(getDropDownWidth());
						if (!mAutoCompleteTextView.isPopupShowing()) {
							mAutoCompleteTextView.showDropDown();
						}
						mAutoCompleteTextView.setListSelection(mPosition);
					}
				});
			}
			// move focus from the text view to its container
			View parent = getView().findViewById(R.id.search_container);
			// Runs even when the drop-down is reopened, leaving focus on the container as
			// onCreateView does.
			parent.clearFocus();
			parent.requestFocus();
		}		
		initItemFilter();
	}

	private void initItemFilter() {
		// The previous starting cursor is closed here; the new one stays open while the adapter
		// shows it. An empty filter gives the starting cursor. Threshold 1 offers suggestions
		// from the first typed character.
		if (mItemCursor != null) {
			mItemCursor.close();
		}
		mItemCursor = CarInspector.getDatabaseHelper().getSearchCursor("");
		mCursorAdapter = new SearchAdapter(getActivity(), CarInspector.getDatabaseHelper(), mItemCursor,
				false);
		mAutoCompleteTextView.setAdapter(mCursorAdapter);
		mAutoCompleteTextView.setThreshold(1);
		mAutoCompleteTextView.setDropDownWidth(getDropDownWidth());
		mAutoCompleteTextView.addTextChangedListener(mTextWatcher);
		mAutoCompleteTextView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// The adapter's item at that row is read as a Cursor; its "iid" column gives the
				// car id passed to the details screen.
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);

				Intent car = new Intent(getActivity(), CarDetailsActivity.class);
				car.putExtra(ClassCarListFragment.EXTRA_CAR_ID,
						cursor.getString(cursor.getColumnIndex("iid")));
				startActivity(car);
				// Stored after the details screen is started, so returning to this fragment can
				// reselect the same row.
				mPosition = position;
				CarInspector.getTracker().trackTraceWithURL(CarInspector.Tracking.SEARCH,
						String.format("q=%s", mAutoCompleteTextView.getText()));
			}
		});
	}

	/**
	 * Example: a 400 px text view and an 80 px cancel button give 400 + 74 = 474; while the
	 * button's width is 0 the result is 6 px narrower than the text view.
	 */
	private int getDropDownWidth() {
		// the drop down spans the text view and the cancel button, less 6 px
		int buttonWidth = mCancelButton.getWidth() - 6;
		return mAutoCompleteTextView.getWidth() + buttonWidth;
	}

	View.OnFocusChangeListener mFocusChanged = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus)
				initItemFilter();
			else {
				// Close the soft pad
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), 0);
				if (mItemCursor != null) {
					// The adapter keeps this closed cursor until focus returns and initItemFilter
					// builds a new one.
					mItemCursor.close();
				}
			}
		}
	};

	private void toggleHeader(boolean show) {
		// Does nothing while detached, so a text change arriving with no activity leaves the
		// header alone.
		if (getActivity() != null) {
			if (show) {
				mCancelButton.setVisibility(View.GONE);
				getSherlockActivity().getSupportActionBar().show();
				((CarInspectorActivity) getActivity()).hideTabs(false);
			} else {
				if (getSherlockActivity().getSupportActionBar().isShowing()) {
					mCancelButton.setVisibility(View.VISIBLE);
					// The cancel listener is reattached every time the header is hidden.
					mCancelButton.setOnClickListener(mCancelClick);
					getSherlockActivity().getSupportActionBar().hide();
					((CarInspectorActivity) getActivity()).hideTabs(true);
				}
			}
		}
	}

	View.OnClickListener mCancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			clearText();
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Hides the keyboard whenever the fragment pauses, including while a details screen it
		// started is in front.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mAutoCompleteTextView.getWindowToken(), 0);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Opens region selection but still passes the item on to the superclass.
		if (item.getItemId() == R.id.change_region) {
			Intent changeRegion = new Intent(getActivity(), StateSelectionActivity.class);
			startActivity(changeRegion);
		}
		return super.onOptionsItemSelected(item);
	}

	private void clearText() {
		if (mAutoCompleteTextView != null) {
			mAutoCompleteTextView.clearComposingText();
			// Clearing focus triggers mFocusChanged, which hides the keyboard and closes the
			// cursor before the text is emptied.
			mAutoCompleteTextView.clearFocus();

			// Emptying the text also fires mTextWatcher, which restores the header as well.
			mAutoCompleteTextView.setText("");

			toggleHeader(true);
		}
	}

	@Override
	public String getTitle() {
		return getString(R.string.app_name);
	}

	@Override
	public void setViewPagerId(String id) {
		mId = id;
	}

	@Override
	public String getViewPagerId() {
		return mId;
	}

	@Override
	public boolean back() {
		return false;
	}

}
