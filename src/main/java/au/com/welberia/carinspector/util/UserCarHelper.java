/*
 * Keeps lists of car ids in the default shared preferences, one string per key. Each entry is the
 * prefix "Car", the id and a trailing comma, newest first, so adding 7 and then 3 stores
 * "Car3,Car7,". Adding to favourites ignores an id that is already there, while adding to recents
 * moves it to the front and then trims the list to 20. Membership and removal match whole entries
 * through indexOf, so id 1 does not match Car12.
 */
package au.com.welberia.carinspector.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

public class UserCarHelper {

	private static final String TAG = "UserCarHelper";

	private static final boolean LOG = false;
	
	public static final String KEY_FAVOURITES = "favourites";
	public static final String KEY_RECENTS = "recents";
	
	private static final String PREFIX = "Car";	
	private static final String SEPARATOR = ",";	
	
	SharedPreferences mSharedPreferences;
	
	static UserCarHelper _instance;

	/* Singleton */
	private UserCarHelper(Context context) {
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public static UserCarHelper getInstance(Context context) {
		if (_instance == null)
			_instance = new UserCarHelper(context);

		return _instance;
	}			
	
	public String[] getCars(String key) {
		// "Car3,Car7," yields {"3", "7"} because split drops the trailing empty piece; an empty
		// value yields one empty string, not an empty array.
		String[] result = mSharedPreferences.getString(key, "").split(",");
		for(int i=0; i<result.length; i++) {
			result[i] = result[i].replace(UserCarHelper.PREFIX, "");
		}
		return result;
	}
	
	public boolean isCars(String key) {
		String carsForKey = mSharedPreferences.getString(key, "");
		// True as soon as any text is stored under the key.
		return (carsForKey.length() > 0);
	}
	
	public boolean exists(String key, String carId) {
		String actualCarId = PREFIX + carId;
		String cars = mSharedPreferences.getString(key, "");
		
		return !TextUtils.isEmpty(cars) && indexOf(cars, actualCarId) >= 0;
	}
	
	/**
	 * Trims recents to the newest 20 cars.
	 */
	public void cleanRecents() {
		String[] cars = getCars(KEY_RECENTS);		
		int MAX = 20;
		if(cars.length > MAX) {
			int numToRemove = cars.length - MAX;
			// the oldest cars are at the end of the list
			for(int j=0; j<numToRemove; j++) {
				// With 22 cars this removes cars[21] and then cars[20]; getCars already strips the
				// prefix that removeCar adds back.
				removeCar(UserCarHelper.KEY_RECENTS, cars[cars.length-1-j]);
			}			
		}
	}	
		
	public void addCar(String key, String newCarId){
		addCar(key, newCarId, true);
	}
	
	private void addCar(String key, String newCarId, boolean checkRecents){
		String actualCarId = PREFIX + newCarId;
		StringBuilder newCars = new StringBuilder();

		newCars.append(mSharedPreferences.getString(key, ""));
		
		// A duplicate favourite leaves the stored value untouched.
		if (indexOf(newCars.toString(), actualCarId) >= 0) {
			if(!key.equals(UserCarHelper.KEY_RECENTS)) {
				return;
			} else {
				// move an already recent car to the front
				removeCar(UserCarHelper.KEY_RECENTS, newCarId);
				newCars.delete(0, newCars.length());
				// Re-read after removal, so the moved car is not left behind at its old position.
				newCars.append(mSharedPreferences.getString(key, ""));
			}
		}
		// Add this car to the preference
		newCars.insert(0, SEPARATOR); // add comma at the beginning
		// Inserting the comma first and then the id before it puts "CarN," at the front.
		newCars.insert(0, actualCarId);

		mSharedPreferences.edit().putString(key, newCars.toString()).commit();
		
		if(checkRecents && key.equals(UserCarHelper.KEY_RECENTS)) {
			// Trimming runs only for recents and only when checkRecents is true.
			cleanRecents();
		}
	}

	public void removeCar(String key, String newCarId) {
		String actualCarId = PREFIX + newCarId;

		// Remove this car from the preference
		StringBuilder newCars = new StringBuilder();

		newCars.append(mSharedPreferences.getString(key, ""));

		// An empty stored value is not written back.
		if (newCars.length() >= 1) {
			int start = indexOf(newCars.toString(), actualCarId);

			if (start >= 0) {
				// end is one past the entry's comma, so the whole entry is cut: in "Car3,Car7,",
				// removing 7 gives start 5 and end 10, leaving "Car3,".
				int end = newCars.indexOf(SEPARATOR, start) + 1;

				if (end >= 0) {
					try {
						newCars.replace(start, end, "");
					} catch (StringIndexOutOfBoundsException e) {
						newCars.replace(start, end, "");
					}
				}
			}

			// Update the preferences
			mSharedPreferences.edit().putString(key, newCars.toString()).commit();
		}
	}

	/**
	 * Where the whole entry "CarN," starts in cars, or -1: "Car1" is not found in "Car12,".
	 */
	private static int indexOf(String cars, String actualCarId) {
		// Prefixing a comma lets the first entry match too, and the match index in the prefixed
		// string equals the entry's start in cars.
		return (SEPARATOR + cars).indexOf(SEPARATOR + actualCarId + SEPARATOR);
	}

	public void clear(String key) {
		// Removes the key itself, so later reads fall back to the empty default.
		mSharedPreferences.edit().remove(key).commit();
	}

}
