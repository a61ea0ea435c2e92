/*
 * Shows saved Car objects as two-line rows: a title of make, model and optional series, and a
 * summary made from the car's short description with model, series and year removed, followed by
 * the year range. The edit-mode flag picks the row layout, and checkbox changes are pushed into
 * the given ListView's checked state.
 */
package au.com.welberia.carinspector.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import au.com.welberia.carinspector.R;
import au.com.welberia.carinspector.model.Car;

import java.util.ArrayList;
import java.util.List;

public class FavouriteCarListAdapter extends CIBaseAdapter implements CompoundButton.OnCheckedChangeListener{
	private static final String TAG = FavouriteCarListAdapter.class.getSimpleName();

	final LayoutInflater mInflater;
	List<Car> mCars;
	boolean mEditMode;
	ListView mList;
	ArrayList<Boolean> itemChecked = new ArrayList<Boolean>();

	public FavouriteCarListAdapter(Context context, List<Car> cars, boolean editMode, ListView list) {
		super(context);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mList = list;
		mCars = cars;
		mEditMode = editMode;
	}

	@Override
	public int getCount() {
		return mCars.size();
	}

	@Override
	public Object getItem(int position) {
		return mCars.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A new row is inflated on every call and convertView is never reused; the edit flag, fixed at
	 * construction, picks the edit layout or the plain one.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Car car = mCars.get(position);
		View view;
		if (mEditMode) {
			view = mInflater.inflate(R.layout.list_item_two_line_edit_text_black, null, false);
		} else {
			view = mInflater.inflate(R.layout.list_item_two_line_text_black, null, false);
		}
		TextView text1 = (TextView) view.findViewById(android.R.id.text1);
		TextView text2 = (TextView) view.findViewById(android.R.id.text2);


		// A year such as "2010-2012" becomes "2010 - 2012" for the last line of the summary.
		String modelYear = car.year.replace("-", " - ");
		String modelTitle = String.format("%s %s %s", car.vehicleMake, car.vehicleModel, TextUtils.isEmpty(car.series) ? "" : car.series);
		// Removing model, then series, then year leaves the other words; e.g. "Corolla Ascent 1.8L
		// 2010-2012" with model "Corolla" and series "Ascent" trims to "1.8L".
		String modelSummary = car.shortVehicle.replace(car.vehicleModel, "");
		if (!TextUtils.isEmpty(car.series)) {
			modelSummary = modelSummary.replace(car.series, "");
		}
		modelSummary = modelSummary.replace(car.year, "").trim();
		modelSummary = String.format("%s\n%s", modelSummary, modelYear);

		// Trimming drops the trailing space the format leaves when series is empty.
		text1.setText(modelTitle.trim());
		text2.setText(modelSummary);


		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The button's view id is used as the list position, so each checkbox needs its row index
		// as its id for the right row to be marked.
		int position = buttonView.getId();
		buttonView.setChecked(isChecked);
		mList.setItemChecked(position, isChecked);
	}


}
