/*
 * Represents one answer choice for a knowledge-based question. It is filled either from model data
 * in init or from an Android Parcel, and can be written back to a Parcel so it can pass between
 * Android components through CREATOR.
 */
package org.taltara.myhealth.orionapi.model.new_account;

import android.os.Parcel;
import android.os.Parcelable;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionKbaAnswer extends OrionModel implements Parcelable {
    private int choiceId;
    private String text;

    /**
     * Leaves both fields at their defaults until init assigns them.
     */
    public OrionKbaAnswer() {}

    @Override
    protected void init() {
        this.text = (String) getValue("text");
        // A missing text becomes an empty string, so getText does not return null after init.
        if (this.text == null) {
            this.text = "";
        }
        // choiceId is unboxed from an Integer, so a null value throws a NullPointerException.
        this.choiceId = (Integer) getValue("choiceId");
    }

    /**
     * Reads fields in the same order writeToParcel writes them, text then choiceId. Changing one
     * order without the other swaps the data.
     */
    protected OrionKbaAnswer(Parcel in) {
        text = in.readString();
        choiceId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(choiceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrionKbaAnswer> CREATOR = new Creator<OrionKbaAnswer>() {
        @Override
        public OrionKbaAnswer createFromParcel(Parcel in) {
            return new OrionKbaAnswer(in);
        }

        @Override
        public OrionKbaAnswer[] newArray(int size) {
            return new OrionKbaAnswer[size];
        }
    };

    public int getChoiceId() {
        return this.choiceId;
    }

    public String getText() {
        return this.text;
    }
}
