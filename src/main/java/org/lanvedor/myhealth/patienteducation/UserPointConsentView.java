/*
 * Shows a yes/no "understood" choice and a free-text question field for one education point, and
 * tracks whether the answer differs from what the point already records. setupLayout must run
 * before any other method: it binds the child views, resets them, restores the saved response,
 * then locks the controls for a read-only point or wires listeners for an editable one. Each click
 * or differing edit updates the response code and the changed flag, then notifies a
 * UserConsentActionListener. Callers read the result through getCurrentResponseCode, getQuestion
 * and hasResponseChanged.
 */
package org.lanvedor.myhealth.patienteducation;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.KeyListener;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import epic.mychart.android.library.R;
import epic.mychart.customactivities.MyChartActivity;

import org.taltara.myhealth.orionapi.model.patienteducation.OrionPatientEducationEncounterPoint;
import org.taltara.myhealth.orionapi.model.patienteducation.PatientEducationEnums;

public class UserPointConsentView extends LinearLayout {

    RadioGroup mRGAnswerStatus;
    RadioButton mYesButton;
    RadioButton mNoButton;
    TextView mQuestionTitleTV;
    EditText mQuestionET;
    OrionPatientEducationEncounterPoint mPoint;
    /**
     * True when the on-screen answer or comment differs from the point's saved response; resetView
     * clears it on each setupLayout.
     */
    boolean mUserResponseHasChanged = false;
    /**
     * Response code the user has chosen, NONE while neither button is chosen.
     */
    PatientEducationEnums.PatientEducationPointResponseCode mCurrentPointUserResponseCode;
    TextView mReadOnlyTV;
    /**
     * Key listener of the question field, kept while a read-only point has removed it so a later
     * editable point can restore typing.
     */
    KeyListener oldKeyListener;
    UserConsentActionListener mListener;

    public interface UserConsentActionListener {
        /**
         * Called after each click on yes or no and after each edit whose text differs from the
         * saved comment.
         */
        void onUserRespponseChanged();
    }

    public UserPointConsentView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.patienteducation_userconsent_view, this);
        // The host context becomes the listener only if it implements the interface;
        // setUserConsentActionListener can replace it later.
        if (context instanceof UserConsentActionListener) {
            mListener = (UserConsentActionListener) context;
        }
    }

    public UserPointConsentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.patienteducation_userconsent_view, this);
        if (context instanceof UserConsentActionListener) {
            mListener = (UserConsentActionListener) context;
        }
    }

    public UserPointConsentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.patienteducation_userconsent_view, this);
        if (context instanceof UserConsentActionListener) {
            mListener = (UserConsentActionListener) context;
        }
    }

    public String getQuestion() {
        // Needs setupLayout to have run, since mQuestionET is bound there.
        return mQuestionET.getText().toString();
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Has no effect before setupLayout or for a read-only point, so a read-only point stays
        // locked whatever the caller passes.
        if (mPoint != null && !mPoint.isReadOnly()) {
            mRGAnswerStatus.setEnabled(enabled);
            mYesButton.setClickable(enabled);
            mNoButton.setClickable(enabled);
            mNoButton.setEnabled(enabled);
            mYesButton.setEnabled(enabled);
            mQuestionET.setEnabled(enabled);
            mQuestionET.setTextColor(ContextCompat.getColor(enabled ? getContext() : getContext(), enabled ? R.color.shcBlack : R.color.shcBrightGray));
        }
    }

    public void setupLayout(OrionPatientEducationEncounterPoint point) {
        mPoint = point;
        mRGAnswerStatus = findViewById(R.id.rg_answer_status);
        mYesButton = mRGAnswerStatus.findViewById(R.id.yes_button);
        mNoButton = mRGAnswerStatus.findViewById(R.id.no_button);
        mQuestionTitleTV = findViewById(R.id.understand_question);

        mQuestionET = findViewById(R.id.question_edittext);
        mReadOnlyTV = findViewById(R.id.readonly_textview);

        // Clears text, response state and keyboard left by a previous point before this point's
        // values are applied, so one view can be reused for several points.
        resetView();

        // NOT_ACCEPTED gives NOT_UNDERSTOOD with the saved comment shown and No checked, ACCEPTED
        // gives UNDERSTOOD with Yes checked, and any other response gives NONE with nothing
        // checked.
        switch (point.getResponse()) {
            case NOT_ACCEPTED:
                mCurrentPointUserResponseCode = PatientEducationEnums.PatientEducationPointResponseCode.NOT_UNDERSTOOD;
                mQuestionET.setText(point.getComment());
                mQuestionET.setVisibility(View.VISIBLE);
                mRGAnswerStatus.check(R.id.no_button);
                break;
            case ACCEPTED:
                mCurrentPointUserResponseCode = PatientEducationEnums.PatientEducationPointResponseCode.UNDERSTOOD;
                mRGAnswerStatus.check(R.id.yes_button);
                break;
            default:
                mCurrentPointUserResponseCode = PatientEducationEnums.PatientEducationPointResponseCode.NONE;
                mRGAnswerStatus.clearCheck();
                break;
        }


        if (point.isReadOnly()) {
            // A read-only point without the message hides the whole view; with it, the view and
            // the read-only note are shown.
            if (point.getShowReadOnlyMessage()) {
                setVisibility(View.VISIBLE);
                mReadOnlyTV.setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
            mRGAnswerStatus.setClickable(false);
            mQuestionET.setEnabled(false);
            // Saves the key listener only once; with two read-only points in a row the second
            // would otherwise store null and lose the listener the editable branch restores.
            if (oldKeyListener == null) {
                oldKeyListener = mQuestionET.getKeyListener();
            }
            // Removing the key listener blocks typing in addition to disabling the field.
            mQuestionET.setKeyListener(null);
            mQuestionET.setTextColor(ContextCompat.getColor(getContext(), R.color.shcBrightGray));
            mYesButton.setClickable(false);
            mNoButton.setClickable(false);
            mNoButton.setEnabled(false);
            mYesButton.setEnabled(false);
            mYesButton.setTextColor(getContext().getResources().getColor(R.color.shcBrightGray));
            mNoButton.setTextColor(getContext().getResources().getColor(R.color.shcBrightGray));
            mQuestionTitleTV.setTextColor(getContext().getResources().getColor(R.color.shcBrightGray));
        } else {
            //Resetting any state variables for read only in case we have readonly points followed by enabled points
            //Brining original state into view
            setVisibility(View.VISIBLE);
            mReadOnlyTV.setVisibility(View.GONE);
            mRGAnswerStatus.setClickable(true);
            mQuestionET.setEnabled(true);
            // Restores typing only if a read-only point removed it, then clears the saved copy so
            // the next read-only point saves it afresh.
            if (oldKeyListener != null) {
                mQuestionET.setKeyListener(oldKeyListener);
                oldKeyListener = null;
            }
            mQuestionET.setTextColor(ContextCompat.getColor(getContext(), R.color.shcBlack));
            mYesButton.setClickable(true);
            mNoButton.setClickable(true);
            mYesButton.setEnabled(true);
            mNoButton.setEnabled(true);
            mYesButton.setTextColor(getContext().getResources().getColor(R.color.shcBlack));
            mNoButton.setTextColor(getContext().getResources().getColor(R.color.shcBlack));
            mQuestionTitleTV.setTextColor(getContext().getResources().getColor(R.color.shcBlack));
            mRGAnswerStatus.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Yes hides the question field and the keyboard, which needs the context to be
                    // a MyChartActivity; No shows the field.
                    if (checkedId == R.id.yes_button) {
                        mQuestionET.setVisibility(View.GONE);
                        ((MyChartActivity)getContext()).hideKeyboard();
                    } else if (checkedId == R.id.no_button) {
                        mQuestionET.setVisibility(View.VISIBLE);
                    }
                }
            });
            mYesButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCurrentPointUserResponseCode = PatientEducationEnums.PatientEducationPointResponseCode.UNDERSTOOD;
                    // Picking Yes counts as a change only when the saved response is not ACCEPTED,
                    // so re-selecting the stored answer clears the flag.
                    if (point.getResponse() != PatientEducationEnums.PatientEducationPointResponse.ACCEPTED) {
                        mUserResponseHasChanged = true;
                    } else {
                        mUserResponseHasChanged = false;
                    }

                    //Notifying the listener that the response has been changed
                    if (mListener != null) {
                        mListener.onUserRespponseChanged();
                    }
                }
            });
            mNoButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCurrentPointUserResponseCode = PatientEducationEnums.PatientEducationPointResponseCode.NOT_UNDERSTOOD;
                    // Picking No when the saved response is already NOT_ACCEPTED counts as a
                    // change only if the typed comment differs; with saved comment "ok" and field
                    // text "ok" the flag becomes false. This needs getComment to be non-null.
                    if (point.getResponse() != PatientEducationEnums.PatientEducationPointResponse.NOT_ACCEPTED) {
                        mUserResponseHasChanged = true;
                    } else {
                        mUserResponseHasChanged = !mPoint.getComment().equals(mQuestionET.getText().toString());
                    }

                    //Notifying the listener that the response has been changed
                    if (mListener != null) {
                        mListener.onUserRespponseChanged();
                    }
                }
            });
            mQuestionET.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // Marks a change for any text that differs from the saved comment but never
                    // clears the flag; typing "ok?" over "ok" and then deleting the question mark
                    // leaves it true.
                    if (!mPoint.getComment().equals(editable.toString())) {
                        mUserResponseHasChanged = true;
                        //Notifying the listener that the response has been changed
                        if (mListener != null) {
                            mListener.onUserRespponseChanged();
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns the field and response state to no answer and hides the keyboard, which needs the
     * context to be a MyChartActivity.
     */
    private void resetView() {
        mQuestionET.setText("");
        mQuestionET.setVisibility(View.GONE);
        mCurrentPointUserResponseCode = PatientEducationEnums.PatientEducationPointResponseCode.NONE;
        mUserResponseHasChanged = false;
        ((MyChartActivity)getContext()).hideKeyboard();
    }

    public PatientEducationEnums.PatientEducationPointResponseCode getCurrentResponseCode() {
        return mCurrentPointUserResponseCode;
    }

    public boolean hasResponseChanged() {
        // For a read-only point no listeners are attached, so this stays false after setupLayout.
        return mUserResponseHasChanged;
    }

    public void setUserConsentActionListener(UserConsentActionListener userConsentActionListener) {
        // Replaces any listener taken from the context in the constructor; passing null stops
        // notifications.
        mListener = userConsentActionListener;
    }
}
