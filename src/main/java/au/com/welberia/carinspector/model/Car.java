/*
 * Full car record that adds make, model, series, engine and safety-feature details to the shared
 * base fields. It parcels these extras after the base fields. Its Creator rebuilds Car objects
 * through the protected constructor, which reads the extras in the same order that writeToParcel
 * writes them.
 */
package au.com.welberia.carinspector.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Car extends BaseCar {
    public String standardSafetyFeatures;
    public String safetyFeaturesActive;
    public String vehicleMake;
    public int standardSafetyFeaturesLength;
    public String approval;
    public String safetyFeaturesPassive;
    public String safetyRatingPassive;
    public String cylinders;
    public String iid;
    public String year;
    public String engineDisplacement;
    public String safetyRatingActive;
    public String vehicle;
    public String shortVehicle;
    public String vehicleModel;
    public String body;
    public String nswCleanCar;
    public String epaRating;
    public String nvic;
    public String series;

    /**
     * Typed as a Creator of BaseCar yet returns Car instances. The Parcel must hold data written
     * by Car.writeToParcel, not by another subclass.
     */
    public static final Parcelable.Creator<BaseCar> CREATOR = new Parcelable.Creator<BaseCar>() {
        @Override
        public Car createFromParcel(Parcel source) {
            return new Car(source);
        }

        @Override
        public Car[] newArray(int size) {
            return new Car[size];
        }
    };

    /**
     * Calls super first so the base fields lead the parcel. The extra fields follow in an order
     * unlike their declaration order, starting with the int standardSafetyFeaturesLength.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest,flags);
        dest.writeInt(this.standardSafetyFeaturesLength);
        dest.writeString(this.safetyRatingPassive);
        dest.writeString(this.cylinders);
        dest.writeString(this.iid);
        dest.writeString(this.year);
        dest.writeString(this.engineDisplacement);
        dest.writeString(this.safetyRatingActive);
        dest.writeString(this.vehicle);
        dest.writeString(this.vehicleModel);
        dest.writeString(this.body);
        dest.writeString(this.nswCleanCar);
        dest.writeString(this.nvic);
        dest.writeString(this.series);
        dest.writeString(this.standardSafetyFeatures);
        dest.writeString(this.safetyFeaturesActive);
        dest.writeString(this.vehicleMake);
        dest.writeString(this.approval);
        dest.writeString(this.safetyFeaturesPassive);
        dest.writeString(this.shortVehicle);
        dest.writeString(this.epaRating);
    }

    /**
     * Must mirror writeToParcel step by step: super reads the base fields, then the one int and
     * nineteen strings are read in the written order. A new field has to go at the same position
     * in both methods.
     */
    protected Car(Parcel in) {
        super(in);
        this.standardSafetyFeaturesLength = in.readInt();
        this.safetyRatingPassive = in.readString();
        this.cylinders = in.readString();
        this.iid = in.readString();
        this.year = in.readString();
        this.engineDisplacement = in.readString();
        this.safetyRatingActive = in.readString();
        this.vehicle = in.readString();
        this.vehicleModel = in.readString();
        this.body = in.readString();
        this.nswCleanCar = in.readString();
        this.nvic = in.readString();
        this.series = in.readString();
        this.standardSafetyFeatures = in.readString();
        this.safetyFeaturesActive = in.readString();
        this.vehicleMake = in.readString();
        this.approval = in.readString();
        this.safetyFeaturesPassive = in.readString();
        this.shortVehicle = in.readString();
        this.epaRating = in.readString();
    }

    /**
     * Empty constructor for building a Car field by field.
     */
    public Car() {
    }
}
