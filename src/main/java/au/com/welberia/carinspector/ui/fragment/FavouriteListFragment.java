/*
 * Lists the cars stored by UserCarHelper under one key (mType) by querying the "cars" table for
 * rows whose nvic is among the stored ids; only for the recents key are the rows sorted to match
 * the stored order. The edit and compare menu items flip mEditMode, start an action mode and
 * restart the loader, so the adapter is rebuilt with multi-choice rows. Ending either action mode
 * flips mEditMode back and reloads. Checked positions are mapped through mAdapter to Car objects:
 * nvic values are removed from favourites, and iid values are sent to the comparison screen.
 */
package au.com.welberia.carinspector.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.adapter.FavouriteCarListAdapter;
import au.com.welberia.carinspector.adapter.SimpleCursorLoader;
import au.com.welberia.carinspector.data.CarsTable;
import au.com.welberia.carinspector.model.Car;
import au.com.welberia.carinspector.ui.activity.CarDetailsActivity;
import au.com.welberia.carinspector.ui.activity.FavoriteComparisionActivity;
import au.com.welberia.carinspector.util.UserCarHelper;

import com.actionbarsherlock.app.SherlockListFragment;
import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.util.ArrayList;
import java.util.List;

public class FavouriteListFragment extends SherlockListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    @SuppressWarnings("unused")
    private static final String TAG = FavouriteListFragment.class.getSimpleName();
    /**
     * When true the list is multi-choice and a tap only updates the action mode title instead of
     * opening details; every toggle is followed by a loader restart so the adapter picks up the
     * new mode.
     */
    private boolean mEditMode = false;
    FavouriteCarListAdapter mAdapter;
    UserCarHelper mUserCarHelper;
    /**
     * The UserCarHelper key whose cars are listed, read from the arguments in onCreate; the loader
     * compares it with KEY_RECENTS to decide ordering.
     */
    String mType;
    /**
     * Set while an action mode started here is showing and cleared in onDestroyActionMode; the
     * menu handlers start a new mode only when it is null.
     */
    ActionMode mActionMode;

    /**
     * The type goes in the arguments, so a fragment the system makes again after the process was
     * killed keeps it; loadInBackground calls mType.equals.
     */
    public static FavouriteListFragment newInstance(String type) {
        FavouriteListFragment fragment = new FavouriteListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarting rather than initialising re-reads the stored ids on every resume, so the list
        // reflects changes made on other screens.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null here, so the fragment has to be created through
        // newInstance.
        mType = getArguments().getString("type");
        // A retained instance keeps mType and mEditMode across configuration changes.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Comparing needs at least two favourites, so the item is dropped when fewer are stored;
        // the count always comes from the favourites key, whatever mType is.
        if (UserCarHelper.getInstance(getActivity()).getCars(UserCarHelper.KEY_FAVOURITES).length < 2) {
            menu.removeItem(R.id.compare);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        v.setBackgroundColor(Color.WHITE);
        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mUserCarHelper = UserCarHelper.getInstance(activity);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Normal mode opens the details screen for the tapped car's iid; in edit mode the list
        // toggles the check itself and only the title is refreshed.
        if (!mEditMode) {

            Intent intent = new Intent(getActivity(), CarDetailsActivity.class);
            intent.putExtra(ClassCarListFragment.EXTRA_CAR_ID, ((Car) mAdapter.getItem(position)).iid);
            startActivity(intent);

        } else {

            // Counts only positions whose value is true, e.g. two checked rows give the title
            // formatted with 2, and none gives an empty title.
            int count = getCheckedItemCount();
            if (count > 0) {
                mActionMode.setTitle(String.format(getSherlockActivity().getString(R.string.action_mode_selected_count), count));
            } else {
                mActionMode.setTitle("");
            }

        }

    }

    /**
     * Emits one placeholder per id, e.g. size 3 gives "nvic IN  (?,?,?) ", so the ids are bound as
     * selection arguments rather than written into the SQL.
     */
    private String buildWhere(int size){
        StringBuilder whereStr = new StringBuilder();

        // nvic IN ('sa',''..)
        whereStr.append("nvic").append(" IN ").append(" (");
        for(int i=0; i<size; i++){
            whereStr.append("?");
            if (i < size-1) whereStr.append(",");
        }
        whereStr.append(") ");

        return whereStr.toString();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return new SimpleCursorLoader(getActivity()) {

            @Override
            public Cursor loadInBackground() {
                // Runs off the main thread and reads the stored ids fresh on each load; their
                // count must match the placeholders built below.
                String[] cars = mUserCarHelper.getCars(mType);
                String orderBy = null;
                // Other keys keep a null order, leaving row order to the database.
                if (mType.equals(UserCarHelper.KEY_RECENTS)) {
                    orderBy = getOrderby(cars);
                }
                return CarInspector.getDatabaseHelper().query("cars", CarsTable.ALL_COLUMNS, buildWhere(cars.length), cars, orderBy);
            }
        };
    }

    /**
     * Builds a CASE that maps each id to its array index, so rows sort in stored order, e.g.
     * {"A","B"} gives " case nvic when 'A'  then 0 when 'B'  then 1 end"; with zero or one id it
     * returns an empty string.
     */
    private String  getOrderby(String[] ids) {
        StringBuilder orderBy = new StringBuilder();
        if (ids.length > 1) {
            orderBy.append(" case nvic");
            for (int i = 0; i < ids.length; i++) {
                // quotes are doubled so the id stays an SQL string literal
                orderBy.append(" when '").append(ids[i].replace("'", "''")).append("' ").append(" then ").append(i);
            }
            orderBy.append(" end");
        }
        return orderBy.toString();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        List<Car> cars = new ArrayList<Car>();
        // On an empty cursor moveToFirst leaves isAfterLast true, so the loop adds nothing and the
        // list shows empty.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()) {
            cars.add(CarInspector.getDatabaseHelper().carFromCursor(cursor));
            cursor.moveToNext();
        }
        // The choice mode is set before the new adapter is attached; items that cannot take focus
        // let row taps reach the list so they toggle checks.
        if (mEditMode) {
            getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            getListView().setItemsCanFocus(false);
        } else {
            getListView().setChoiceMode(ListView.CHOICE_MODE_NONE);
        }
        // A fresh adapter per load receives the copied Car list, the edit flag and the list view,
        // so the cursor itself is not kept.
        mAdapter = new FavouriteCarListAdapter(getActivity(), cars, mEditMode, getListView());
        setListAdapter(mAdapter);

        // The list fades in only when the fragment is resumed, otherwise it appears at once.
        if(isResumed()) {
            setListShown(true);
        } else {
           setListShownNoAnimation(true);
        }
    }

    /**
     * The adapter holds Car objects copied from the cursor rather than the cursor, so nothing here
     * refers to it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // none

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isHandled = false;
        // Edit flips the mode and starts the remove action mode; the restart rebuilds the list
        // with checkable rows.
        if (item.getItemId() == R.id.edit) {
            mEditMode = !mEditMode;
            if (mActionMode == null) {
                mActionMode = getSherlockActivity().startActionMode(mActionModeCallback);
                getLoaderManager().restartLoader(0, null, this);
                isHandled = true;
            }
        } else {
            // Clear empties the recents key whatever mType is, then reloads.
            if (item.getItemId() == R.id.clear) {
                UserCarHelper.getInstance(getActivity()).clear(UserCarHelper.KEY_RECENTS);
                getLoaderManager().restartLoader(0, null, this);
            } else if (item.getItemId() == R.id.compare) {
                mEditMode = !mEditMode;
                if (mActionMode == null) {
                    mActionMode = getSherlockActivity().startActionMode(mActionModeCompareCallback);
                    getLoaderManager().restartLoader(0, null,this);
                    isHandled = true;
                }
                // Compare returns at once, so the superclass never sees this item.
                return isHandled;
            }
            isHandled = super.onOptionsItemSelected(item);
        }
        return isHandled;
    }

    @Override
    public void onPause() {
        // Finishing the mode runs onDestroyActionMode, which flips mEditMode back and reloads, so
        // the fragment does not come back still in edit mode.
        if (mActionMode != null) {
            mActionMode.finish();
        }
        super.onPause();
    }

    private ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.action_bar_favourite_edit, menu);
            // Drops checks left from an earlier mode so removal acts only on rows picked now.
            getListView().clearChoices();
            return true;
        }

        // Called each time the action mode is shown. Always called after
        // onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean ret = false;
            switch (item.getItemId()) {
                case R.id.remove_selected:
                    removeSelectedItems();
                    mode.finish(); // Action picked, so close the CAB
                    // Rebuilds the options menu so onCreateOptionsMenu rechecks the favourite
                    // count and can hide compare after removal.
                    getSherlockActivity().invalidateOptionsMenu();
                    ret = true;
                    break;
                default:
                    break;
            }
            return ret;
        }

        // Called when the user exits the action mode
        public void onDestroyActionMode(ActionMode mode) {
            // Shared by both callbacks: flipping the flag back and reloading redraws plain rows,
            // and clearing mActionMode lets a menu item start a new mode.
            mEditMode = !mEditMode;
            getLoaderManager().restartLoader(0, null, FavouriteListFragment.this);
            mActionMode = null;
        }
    };


    private ActionMode.Callback mActionModeCompareCallback = new ActionMode.Callback() {

        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Unlike the edit callback, no choices are cleared when this mode starts.
            mode.getMenuInflater().inflate(R.menu.action_bar_favourite_compare, menu);
            return true;
        }

        // Called each time the action mode is shown. Always called after onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false; // Return false if nothing is done
        }

        // Called when the user selects a contextual menu item
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            boolean ret = false;
            switch (item.getItemId()) {
                case R.id.compare_selected:
                    String[] carIds = getSelectedItemIds();
		            // Null means no selection info was available, and one id is not enough to
		            // compare, so both cases fall to the toast.
		            if (carIds != null && carIds.length > 1) {
			            Intent intent = new Intent(FavouriteListFragment.this.getActivity(),
			                                       FavoriteComparisionActivity.class);
			            intent.putExtra(ClassCarListFragment.EXTRA_CAR_IDS, carIds);
			            startActivity(intent);

			            // track comparison page
			            StringBuilder trackingValue = new StringBuilder();
			            // Joins the ids with hyphens, e.g. {"12","34"} tracks
			            // "/compare/view/12-34".
			            for (int i = 0; i < carIds.length; i++) {
				            trackingValue.append(carIds[i]);
				            if (i < (carIds.length - 1))
					            trackingValue.append("-");

			            }
			            CarInspector.getTracker().trackPage(String.format("/compare/view/%s", trackingValue.toString()));
					} else {
			            Toast.makeText(getActivity(), R.string.select_more_than_one, Toast.LENGTH_SHORT).show();
		            }
                    // The mode closes whether or not the comparison started, which also leaves
                    // edit mode.
                    mode.finish(); // Action picked, so close the CAB
                    ret = true;
                    break;
                default:
                    break;
            }
            return ret;
        }

        // Called when the user exits the action mode
        public void onDestroyActionMode(ActionMode mode) {
            mEditMode = !mEditMode;
            getLoaderManager().restartLoader(0, null, FavouriteListFragment.this);
            mActionMode = null;
        }
    };

    /**
     * The removal itself happens in removeCheckedItems.
     */
    private void removeSelectedItems() {
        if (getListView().getCheckedItemPositions() != null) {
            removeCheckedItems();
        }
    }

    private void removeCheckedItems() {
        UserCarHelper userCarHelper =  UserCarHelper.getInstance(getActivity());

        SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();

        if (checkedItemPositions == null) {
            Toast.makeText(getActivity(), "No selection info available", Toast.LENGTH_LONG).show();
        } else {
            // The array can hold false entries for unchecked positions, so each value is tested
            // rather than trusting the key count.
            int checkedItemsCount = checkedItemPositions.size();
            for (int idx = 0; idx < checkedItemsCount; idx++) {
                int itemPosition = checkedItemPositions.keyAt(idx);
                boolean itemChecked = checkedItemPositions.valueAt(idx);
                if (itemChecked) {
                    // now do something with the identified ListItem position
                    userCarHelper.removeCar(UserCarHelper.KEY_FAVOURITES, String.valueOf(((Car)mAdapter.getItem(itemPosition)).nvic));
                }
            }
        }
    }

    private String[] getSelectedItemIds() {
        SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();

        if (checkedItemPositions != null) {
            int checkedItemsCount = checkedItemPositions.size();
            List<String> checkedItemIds = new ArrayList<String>();

            for (int idx = 0; idx < checkedItemsCount; idx++) {
                int itemPosition = checkedItemPositions.keyAt(idx);
                boolean itemChecked = checkedItemPositions.valueAt(idx);
                if (itemChecked) {
                    // now do something with the identified ListItem position
                    checkedItemIds.add(String.valueOf(((Car)mAdapter.getItem(itemPosition)).iid));
                }
            }

            return checkedItemIds.toArray(new String[checkedItemIds.size()]);
        } else {
            Toast.makeText(getActivity(), "No selection info available", Toast.LENGTH_LONG).show();
        }

        // Null is returned only after the toast, and the compare handler checks for it.
        return null;
    }

    private int getCheckedItemCount() {
        SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();
        int checkedItemsCount = 0;

        if (checkedItemPositions == null) {
            return 0;
        } else {
            checkedItemsCount = checkedItemPositions.size();
            int actualCheckedItemsCount = 0;
            for (int idx = 0; idx < checkedItemsCount; idx++) {
                boolean itemChecked = checkedItemPositions.valueAt(idx);
                if (itemChecked) {
                    actualCheckedItemsCount++;
                }
            }

            return actualCheckedItemsCount;
        }
    }

    @SuppressWarnings("unused")
    private void resetCheckedItems() {
        SparseBooleanArray checkedItemPositions = getListView().getCheckedItemPositions();
        int checkedItemsCount = checkedItemPositions.size();
        for (int idx = 0; idx < checkedItemsCount; idx++) {
            int itemPosition = checkedItemPositions.keyAt(idx);
            boolean itemChecked = checkedItemPositions.valueAt(idx);
            if (itemChecked) {
                // Un-select the checked item.
                getListView().setItemChecked(itemPosition, false);
            }
        }
    }

}
