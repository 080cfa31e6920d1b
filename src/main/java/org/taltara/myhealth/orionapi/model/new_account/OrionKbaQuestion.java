/*
 * Represents a knowledge-based question with its id, its text and its answer choices, built either
 * from model data in init or from a Parcel. The answers are Parcelable OrionKbaAnswer objects, so
 * a whole question, answers included, is written to one Parcel and rebuilt from it through
 * CREATOR.
 */
package org.taltara.myhealth.orionapi.model.new_account;

import android.os.Parcel;
import android.os.Parcelable;

import org.taltara.myhealth.orionapi.model.OrionModel;

public class OrionKbaQuestion extends OrionModel implements Parcelable {
    private String text;
    private int questionId;
    private OrionKbaAnswer[] kbaAnswerList;

    public OrionKbaQuestion() {}

    @Override
    protected void init() {
        this.text = (String) getValue("text");
        // A missing text becomes an empty string, as in OrionKbaAnswer.
        if (this.text == null) {
            this.text = "";
        }
        // questionId is unboxed from an Integer, so a null value throws a NullPointerException.
        this.questionId = (Integer) getValue("questionId");
        this.kbaAnswerList = getOrionModelArray(OrionKbaAnswer.class, "kbaAnswerList");
    }

    /**
     * The field order must match writeToParcel: text, questionId, then the typed answer array
     * rebuilt through OrionKbaAnswer.CREATOR.
     */
    protected OrionKbaQuestion(Parcel in) {
        text = in.readString();
        questionId = in.readInt();
        kbaAnswerList = in.createTypedArray(OrionKbaAnswer.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(text);
        dest.writeInt(questionId);
        // writeTypedArray records a null array in a way that makes createTypedArray return null
        // again on the reading side.
        dest.writeTypedArray(kbaAnswerList, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrionKbaQuestion> CREATOR = new Creator<OrionKbaQuestion>() {
        @Override
        public OrionKbaQuestion createFromParcel(Parcel in) {
            return new OrionKbaQuestion(in);
        }

        @Override
        public OrionKbaQuestion[] newArray(int size) {
            return new OrionKbaQuestion[size];
        }
    };

    public OrionKbaAnswer[] getKbaAnswerList() {
        return this.kbaAnswerList;
    }

    public int getQuestionId() {
        return this.questionId;
    }

    public String getText() {
        return this.text;
    }
}
