/*
 * Holds one city's fuel prices with English and Hindi names. It serves as a search suggestion
 * whose body is "city, state" in the language set on the object. Through SearchSuggestion it is
 * also Parcelable: writeToParcel and the Parcel constructor must use the same field order, two
 * ints, then four strings, then eight doubles. appLanguage and priceDate are not written, so a
 * copy rebuilt from a parcel has appLanguage "en" and a null priceDate.
 */
package com.alneren.petrol.dailyprice.dataclasses;

import android.os.Parcel;
import android.os.Parcelable;

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.util.Date;

public class PriceRow implements SearchSuggestion {
    public int cityId;
    public int priceId;
    /**
     * Chooses which name pair getBody returns; only "hi" selects the Hindi pair.
     */
    public String appLanguage = "en";

    public String cityName;
    public String stateName;
    public String cityNameHi;
    public String stateNameHi;

    public double petrolPrice;
    public double dieselPrice;

    public Date priceDate;

    public double diffPetrol;
    public double diffDiesel;

    public double petrolPrice_io;
    public double dieselPrice_io;

    public double diffPetrol_io;
    public double diffDiesel_io;


    /**
     * Reads in exactly the order writeToParcel writes; moving one read shifts every later value
     * into the wrong field.
     */
    public PriceRow(Parcel source) {
        this.cityId = source.readInt();
        this.priceId = source.readInt();
        this.cityName = source.readString();
        this.stateName = source.readString();
        this.cityNameHi = source.readString();
        this.stateNameHi = source.readString();

        this.petrolPrice = source.readDouble();
        this.dieselPrice = source.readDouble();
        this.diffPetrol = source.readDouble();
        this.diffDiesel = source.readDouble();

        this.petrolPrice_io = source.readDouble();
        this.dieselPrice_io = source.readDouble();
        this.diffPetrol_io = source.readDouble();
        this.diffDiesel_io = source.readDouble();
    }

    /**
     * Leaves every field at its default for callers that assign the public fields directly.
     */
    public PriceRow() {
    }

    @Override
    public String getBody() {
        switch (this.appLanguage)
        {
            case "hi":
                // String concatenation turns a null name into the text "null", e.g. "null, "
                // followed by the state.
                return cityNameHi + ", " + stateNameHi;
            default:
                return cityName + ", " + stateName;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.cityId);
        dest.writeInt(this.priceId);
        dest.writeString(this.cityName);
        dest.writeString(this.stateName);
        dest.writeString(this.cityNameHi);
        dest.writeString(this.stateNameHi);

        dest.writeDouble(this.petrolPrice);
        dest.writeDouble(this.dieselPrice);
        dest.writeDouble(this.diffPetrol);
        dest.writeDouble(this.diffDiesel);

        dest.writeDouble(this.petrolPrice_io);
        dest.writeDouble(this.dieselPrice_io);
        dest.writeDouble(this.diffPetrol_io);
        dest.writeDouble(this.diffDiesel_io);
    }

    /**
     * Android uses this to rebuild PriceRow objects, through the Parcel constructor, and to size
     * arrays of them.
     */
    public static final Parcelable.Creator<PriceRow> CREATOR
            = new Parcelable.Creator<PriceRow>() {
        @Override
        public PriceRow createFromParcel(Parcel in) {
            return new PriceRow(in);
        }

        @Override
        public PriceRow[] newArray(int size) {
            return new PriceRow[size];
        }
    };
}
