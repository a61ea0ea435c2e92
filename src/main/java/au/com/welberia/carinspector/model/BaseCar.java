/*
 * Holds the vehicle fields shared by the car and best-in-class records and flattens them into an
 * Android Parcel. Subclasses call super in writeToParcel and in their Parcel constructor before
 * handling their own fields. Both sides therefore handle the base fields first, in one fixed
 * order. The two rating getters turn the not-tested marker and empty strings into defaults before
 * display.
 */
package au.com.welberia.carinspector.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import au.com.welberia.carinspector.Constants;

public abstract class BaseCar implements Parcelable {
    public int id;
    public double estimatedAnnualFuelCost;
    public String maxScoreCrashRating;
    public String driverVisionIndex;
    public String fuelConsumption;
    public String overall;
    public String fuelsystem;
    public String crashRepairRating;
    public String crashSafetyRatingSuffix;
    public String headRestraintRating;
    public String greenhouseGas;
    public String vehicleClass;
    public String personalSecurityRating;
    public String antitheftSecurityRating;
    public String crashSafetyRating;
    public String reversingVisibilityRating;


    public String headRestraintRatingReported;

    private static final String LIQUID_PETROLEUM_GAS = "LIQUID PETROLEUM GAS";
    private static final String DIESEL = "DIESEL";

    public BaseCar() {
    }

    /**
     * Returns null instead of the stored suffix when it is null, empty or equal to
     * Constants.ABBR_NOT_TESTED, so callers need only one null check.
     */
    public String getCrashRatingSuffix() {
        if (!TextUtils.isEmpty(crashSafetyRatingSuffix) && !crashSafetyRatingSuffix.equals(Constants.ABBR_NOT_TESTED))
            return crashSafetyRatingSuffix;
        else
            return null;
    }

    /**
     * Parses the stored text as an int. Null, empty or the not-tested marker fall back to 5. Text
     * that is not a whole number, such as "4.5", makes Integer.parseInt throw
     * NumberFormatException.
     */
    public int getMaxScoreCrashRating() {
        if (!TextUtils.isEmpty(maxScoreCrashRating) && !maxScoreCrashRating.equals(Constants.ABBR_NOT_TESTED))
            return Integer.parseInt(maxScoreCrashRating);

        return 5;
    }

    /**
     * Returns the stored cost whatever fuelSystem is passed. Subclasses may override it.
     */
    public double getEstimatedAnnualFuelCost(String fuelSystem){
        return estimatedAnnualFuelCost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every base field in declaration order. The Parcel constructor below must read them
     * back in exactly this order and with the same types, or each later field is read from the
     * wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeDouble(this.estimatedAnnualFuelCost);
        dest.writeString(this.maxScoreCrashRating);
        dest.writeString(this.driverVisionIndex);
        dest.writeString(this.fuelConsumption);
        dest.writeString(this.overall);
        dest.writeString(this.fuelsystem);
        dest.writeString(this.crashRepairRating);
        dest.writeString(this.crashSafetyRatingSuffix);
        dest.writeString(this.headRestraintRating);
        dest.writeString(this.greenhouseGas);
        dest.writeString(this.vehicleClass);
        dest.writeString(this.personalSecurityRating);
        dest.writeString(this.antitheftSecurityRating);
        dest.writeString(this.crashSafetyRating);
        dest.writeString(this.reversingVisibilityRating);
        dest.writeString(this.headRestraintRatingReported);
    }

    protected BaseCar(Parcel in) {
        this.id = in.readInt();
        this.estimatedAnnualFuelCost = in.readDouble();
        this.maxScoreCrashRating = in.readString();
        this.driverVisionIndex = in.readString();
        this.fuelConsumption = in.readString();
        this.overall = in.readString();
        this.fuelsystem = in.readString();
        this.crashRepairRating = in.readString();
        this.crashSafetyRatingSuffix = in.readString();
        this.headRestraintRating = in.readString();
        this.greenhouseGas = in.readString();
        this.vehicleClass = in.readString();
        this.personalSecurityRating = in.readString();
        this.antitheftSecurityRating = in.readString();
        this.crashSafetyRating = in.readString();
        this.reversingVisibilityRating = in.readString();
        this.headRestraintRatingReported = in.readString();
    }
}
