package au.com.welberia.carinspector.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import au.com.welberia.carinspector.CarInspector;
import au.com.welberia.carinspector.Constants;
import au.com.welberia.carinspector.R;

/**
 * The activity that handles state selection.
 * 
 */
public class StateSelectionActivity extends BaseCarInspectorActivity {

	/** The constant used by debugging purpose */
	private static final String TAG = "StateSelectionActivity";

	/** The static constants for colours */
	private static final int TASMANIA = -8739;

	/**
	 * These values are compared against exact pixel values read from the hotspot bitmap, so each
	 * must equal that image's fill colour for its region bit for bit, alpha included.
	 */
	private static final int ACT = -14533762;

	private static final int VICTORIA = -16776961;

	private static final int NT = -65281;

	private static final int SA = -256;

	private static final int QLD = -65536;

	private static final int WA = -2236929;

	private static final int NSW = -16711936;

	/**
	 * A pixel value of 0 matches no region and falls through with the default case, so touches
	 * outside every region do nothing.
	 */
	private static final int NOTHING = 0;

	/** The layers to map colours to draw regions */
	Bitmap mHotspots;

	/** The image views to be mapped and manipulated */
	ImageView mMap;

	/** {@inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with the pull-down transition in onCreate, so the screen slides back up when it
		// is left.
		overridePendingTransition(R.anim.push_up_to_top, R.anim.hold);
	}

	/** {@inheritDoc} */
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.pull_down_from_top, R.anim.hold);
		setContentView(R.layout.activity_theme_selection);
		setActionBarIconVisibility(false);

		// This is the visible map that is swapped per state; touches are read from the separate
		// transparent overlay view.
		mMap = (ImageView) findViewById(R.id.australia);

		// Render the map images for working with coordinates and colours.
		loadIntoMemory();

		// Set the touch listener for getting the coordinates.
		findViewById(R.id.australia_transparent).setOnTouchListener(new View.OnTouchListener() {

			/** {@inheritDoc} */
			@SuppressWarnings("synthetic-access")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The event coordinates are relative to the overlay view that owns this listener.
				int stateColour = getColour((int) event.getX(), (int) event.getY());
				switch (stateColour) {
				case QLD:
					mMap.setImageResource(R.drawable.map_qld);
					// The number is the row preselected in the theme_entries list, so 0 to 5 must
					// keep the order of that array and of theme_values.
					showConfirmationDialog(0);
				break;
				case NSW:
					mMap.setImageResource(R.drawable.map_nsw);
					showConfirmationDialog(1);
				break;
				case ACT:
					mMap.setImageResource(R.drawable.map_act);
					showConfirmationDialog(2);
				break;
				case TASMANIA:
					mMap.setImageResource(R.drawable.map_tas);
					showConfirmationDialog(3);
				break;
				case SA:
					mMap.setImageResource(R.drawable.map_sa);
					showConfirmationDialog(4);
				break;
				case WA:
					mMap.setImageResource(R.drawable.map_wa);
					showConfirmationDialog(5);
				break;
				case VICTORIA:
					// Victoria and NT only show a message; the map image is left as it is and no
					// dialog opens.
					Toast.makeText(StateSelectionActivity.this,
					        String.format(getString(R.string.application_not_available), "Victoria"), Toast.LENGTH_SHORT)
					        .show();
				break;
				case NT:
					Toast.makeText(StateSelectionActivity.this,
					        String.format(getString(R.string.application_not_available), "NT"), Toast.LENGTH_SHORT)
					        .show();
				break;
				case NOTHING:
				default:
				break;

				}

				// The switch runs for every event delivered here, not only the initial press;
				// returning false leaves each event unconsumed.
				return false;
			}
		});
	}

	/**
	 * Load bitmap from view.
	 * 
	 * @param v
	 *            The v
	 * @return The bitmap
	 */
	public static Bitmap loadBitmapFromView(View v) {
		// The view must already be laid out, because createBitmap rejects a width or height of 0.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);

		v.layout(0, 0, v.getWidth(), v.getHeight());
		v.draw(c);

		return b;
	}

	/**
	 * Loads the colour-coded hotspot map into memory using the original, unscaled image.
	 */
	private void loadIntoMemory() {
		// Decoding at native size matters because getHotspotColour scales touches by the bitmap's own
		// dimensions, and any scaling or dithering would alter edge colours and break the exact
		// matches against the colour constants.
		BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
		/** Unscale the image. This attribute has an effect only if the source image is density-specific */
		bitmapOptions.inTargetDensity = 1;
		/** Unscale the image. This attribute has an effect only if the source image is density-specific */
		bitmapOptions.inDensity = 1;
		/** Keep the exact colours by disabling dithering */
		bitmapOptions.inDither = false;
		/** Have the OS provide an 'original' image rather than a scaled copy */
		bitmapOptions.inScaled = false;
		/** Define a preference for the color depth of the output Bitmap */
		bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// For working with coordinates and colours
		mHotspots = BitmapFactory.decodeResource(getResources(), R.drawable.map_none_colored, bitmapOptions);
	}

	/**
	 * Finds the colour of the hotspot map at the touched coordinates.
	 * 
	 * @param x
	 *            The x coordinate
	 * @param y
	 *            The y coordinate
	 * @return The pixel colour
	 */
	private int getHotspotColour(int x, int y) {
		// The overlay must have a drawable set; its bounds give the size and offset of the image
		// as drawn.
		ImageView view = (ImageView) findViewById(R.id.australia_transparent);
		Drawable imageViewDrawable = view.getDrawable();
		// To know image position
		Rect imageBounds = imageViewDrawable.getBounds();
		// The displayed image dimensions
		final int actualImageHeight = imageBounds.height();
		final int actualImageWidth = imageBounds.width();

		// To know margin of view and image
		int imageViewLeft = imageBounds.left;
		int imageViewTop = imageBounds.top;

		// Event.x and y location of touch event
		int touchedX = Math.round(x) - imageViewLeft;
		int touchedY = Math.round(y) - imageViewTop;

		// Calculating touched position in actual bitmap image
		int i = mHotspots.getWidth() * touchedX / actualImageWidth;
		int j = mHotspots.getHeight() * touchedY / actualImageHeight;

		// Making sure touched point are inside bitmap width and height
		if (i < 0) {
			i = 0;
		}
		if (j < 0) {
			j = 0;
		}
		if (i >= mHotspots.getWidth()) {
			i = mHotspots.getWidth() - 1;
		}
		if (j >= mHotspots.getHeight()) {
			j = mHotspots.getHeight() - 1;
		}

		return mHotspots.getPixel(i, j);
	}

	/**
	 * @param x
	 *            The x coordinate
	 * @param y
	 *            The y coordinate
	 * @return The colour
	 */
	private int getColour(int x, int y) {
		return getHotspotColour(x, y);
	}

	/** The click listener for the state sections/items. */
	DialogInterface.OnClickListener mItemClickedListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The list view's tag carries the tapped row to the positive button handler; tapping a
			// row does not close the dialog.
			ListView lv = ((AlertDialog) dialog).getListView();

			// Store the selected item in the list to the tag of the list view
			lv.setTag(Integer.valueOf(which));
		}
	};

	/**
	 * Shows the confirmation dialog.
	 * 
	 * @param selected
	 *            the selected
	 */
	private void showConfirmationDialog(final int selected) {
		// The wrapper applies the ConfirmDialog style to the dialog built from this context.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ConfirmDialog));

		String[] values = getResources().getStringArray(R.array.theme_entries);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.list_item_single_choice, android.R.id.text1,
		        values);

		// The state touched on the map starts as the checked row.
		builder.setSingleChoiceItems(adapter, selected, mItemClickedListener);
		builder.setTitle(R.string.confirm_your_region);

		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ListView lv = ((AlertDialog) dialog).getListView();

				// lv.getTag() stores the list item the user clicked, if any.
				Integer actualSelected = (Integer) lv.getTag();
				// With no tag the user confirmed without tapping a row, so the state picked on the
				// map is kept.
				if (actualSelected == null || actualSelected.intValue() == -1) {
					// Otherwise, use the state that is passed in to the function.
					actualSelected = selected;
				}

				SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(StateSelectionActivity.this);
				// The index taken from theme_entries is used on theme_values, so both arrays must
				// stay parallel.
				String value = getResources().getStringArray(R.array.theme_values)[actualSelected.intValue()];
				// commit writes synchronously, so the value is stored before the next activity
				// starts.
				sharedPreferences.edit().putString(Constants.PREF_THEME_SELECTED, value).commit();

				finish();

				Intent mainIntent = new Intent(StateSelectionActivity.this, CarInspectorActivity.class);
				StateSelectionActivity.this.startActivity(mainIntent);

				CarInspector.getTracker().trackExtraData(String.format("c-state=%s", Constants.resolveTrackingStateName
						(StateSelectionActivity.this)));

				dialog.dismiss();
			}
		});

		AlertDialog alertDialog = builder.create();

		alertDialog.show();
	}
}
