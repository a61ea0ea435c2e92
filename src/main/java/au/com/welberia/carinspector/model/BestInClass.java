/*
 * Best-in-class record that adds no fields of its own, so its parcel layout is exactly the base
 * layout.
 */
package au.com.welberia.carinspector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class BestInClass extends BaseCar {


    @Override
    public double getEstimatedAnnualFuelCost(String fuelSystem) {
        return estimatedAnnualFuelCost;
    }

    /**
     * Declared as a Creator of BaseCar but builds BestInClass objects, relying on covariant return
     * types.
     */
    public static final Parcelable.Creator<BaseCar> CREATOR = new Parcelable.Creator<BaseCar>() {
        @Override
        public BestInClass createFromParcel(Parcel source) {
            return new BestInClass(source);
        }

        @Override
        public BestInClass[] newArray(int size) {
            return new BestInClass[size];
        }
    };

    protected BestInClass(Parcel in) {
        super(in);
    }

    public BestInClass() {
    }
}
