/*
 * Runs the first page of a registration form, which collects a first name, a last name and a
 * birthday and marks each field's state through the backgrounds of its containers. onCreateView
 * binds the views and wires the click, focus and text listeners, then defaults the birthday to
 * thirteen years before today. Three boolean error flags are shared by the code: validateData and
 * setErrors set them, each field's text watcher clears its own flag on the next edit, and the
 * focus listeners read them to choose the background. The Next button validates the fields, then
 * hands off to a hosting RegistrationActivity, and getData returns the trimmed values keyed by
 * field.
 */
package com.dalrador.androidnative.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.activities.RegistrationActivity;
import com.dalrador.androidnative.models.responses.RegistrationErrorResponse;
import com.dalrador.androidnative.util.SimpleTextWatcher;
import com.dalrador.androidnative.util.TimestampUtils;
import com.dalrador.androidnative.views.CustomButton;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class RegistrationPage1Fragment extends BaseDalradorFragment {
    private EditText mFirstNameEditText;
    private EditText mLastNameEditText;
    /**
     * Set in onCreateView and changed only by the date picker, so after onCreateView it is never
     * null; validateData and getData still check it for null.
     */
    private Calendar mBirthday;
    /**
     * The three error TextViews stay hidden until validateData or setErrors shows them, and each
     * text watcher hides its own again.
     */
    private TextView mBirthdayText, mFirstNameErrorText, mLastNameErrorText, mBirthdayErrorText;
    private CustomButton mNextButton;
    /**
     * Outer containers carry a state drawable (active, inactive or error), while inner containers
     * get a plain colour, white or error red.
     */
    private FrameLayout mFirstNameEditTextContainer, mLastNameEditTextContainer, mBirthdayEditTextContainer,
            mFirstNameEditTextInnerContainer, mLastNameEditTextInnerContainer, mBirthdayEditTextInnerContainer;

    /**
     * Set true by validateData or setErrors, reset only by that field's text watcher; hasErrors
     * ORs all three.
     */
    private boolean mHasFirstNameError = false;
    private boolean mHasLastNameError = false;
    private boolean mHasBirthdayError = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's view is returned to the framework to
        // attach, not added to container here.
        View view = inflater.inflate(R.layout.registration_page_1, container, false);

        mFirstNameEditText = (EditText) view.findViewById(R.id.registration_form_first_name_edit_text);
        mLastNameEditText = (EditText) view.findViewById(R.id.registration_form_last_name_edit_text);
        mBirthdayText = (TextView) view.findViewById(R.id.registration_form_birthday_edit_text);

        mFirstNameEditTextContainer = (FrameLayout) view.findViewById(R.id.registration_form_first_name_container);
        mLastNameEditTextContainer = (FrameLayout) view.findViewById(R.id.registration_form_last_name_container);
        mBirthdayEditTextContainer = (FrameLayout) view.findViewById(R.id.registration_form_birthday_container);

        mNextButton = (CustomButton) view.findViewById(R.id.registration_form_page_1_next_button);

        mFirstNameErrorText = (TextView) view.findViewById(R.id.registration_form_first_name_error_text);
        mLastNameErrorText = (TextView) view.findViewById(R.id.registration_form_last_name_error_text);
        mBirthdayErrorText = (TextView) view.findViewById(R.id.registration_form_birthday_error_text);

        mFirstNameEditTextInnerContainer = (FrameLayout) view.findViewById(
            R.id.registration_form_first_name_inner_container);
        mLastNameEditTextInnerContainer = (FrameLayout) view.findViewById(
            R.id.registration_form_last_name_inner_container);
        mBirthdayEditTextInnerContainer = (FrameLayout) view.findViewById(
            R.id.registration_form_birthday_inner_container);

        // Tapping anywhere in the container sends focus to the EditText, so the whole framed area
        // acts as the input.
        mFirstNameEditTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mFirstNameEditText.requestFocus();
            }
        });

        mLastNameEditTextContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLastNameEditText.requestFocus();
            }
        });

        // The birthday container and its text share this listener. It hides the keyboard using the
        // first name field's window token, which works for any view in that window, and clears
        // focus from both name fields so their focus listeners reset their backgrounds before the
        // dialog opens.
        View.OnClickListener onBirthdayClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (getContext() != null) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(mFirstNameEditText.getWindowToken(), 0);
                    }
                }
                mFirstNameEditText.clearFocus();
                mLastNameEditText.clearFocus();
                openDatePicker();
            }
        };
        mBirthdayEditTextContainer.setOnClickListener(onBirthdayClickListener);
        mBirthdayText.setOnClickListener(onBirthdayClickListener);

        // Focused fields show the active background; on losing focus the error flag picks the
        // error or inactive background, so an error outline survives the focus leaving the field.
        mFirstNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mFirstNameEditTextContainer.setBackgroundResource(
                        R.drawable.registration_form_field_active_background);
                } else {
                    if (mHasFirstNameError) {
                        mFirstNameEditTextContainer.setBackgroundResource(
                            R.drawable.registration_form_field_error_background);
                    } else {
                        mFirstNameEditTextContainer.setBackgroundResource(
                            R.drawable.registration_form_field_inactive_background);
                    }
                }
            }
        });

        mLastNameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    mLastNameEditTextContainer.setBackgroundResource(
                        R.drawable.registration_form_field_active_background);
                } else {
                    if (mHasLastNameError) {
                        mLastNameEditTextContainer.setBackgroundResource(
                            R.drawable.registration_form_field_error_background);
                    } else {
                        mLastNameEditTextContainer.setBackgroundResource(
                            R.drawable.registration_form_field_inactive_background);
                    }
                }
            }
        });

        // Does something only while the error flag is set: the first edit after an error clears
        // the flag, hides the message and restores the active background and a white inner colour;
        // later keystrokes do nothing.
        mFirstNameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mHasFirstNameError) {
                    mHasFirstNameError = false;
                    mFirstNameEditTextContainer.setBackgroundResource(
                        R.drawable.registration_form_field_active_background);
                    mFirstNameEditTextInnerContainer.setBackgroundColor(
                        getResources().getColor(R.color.white));
                    mFirstNameErrorText.setVisibility(View.GONE);
                }
            }
        });

        mLastNameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mHasLastNameError) {
                    mHasLastNameError = false;
                    mLastNameEditTextContainer.setBackgroundResource(
                        R.drawable.registration_form_field_active_background);
                    mLastNameEditTextInnerContainer.setBackgroundColor(
                        getResources().getColor(R.color.white));
                    mLastNameErrorText.setVisibility(View.GONE);
                }
            }
        });

        // The birthday text changes only through setText, in onCreateView and after a date is
        // picked, so picking a date clears a birthday error. The setText in onCreateView runs
        // while the flag is still false, so it changes nothing.
        mBirthdayText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (mHasBirthdayError) {
                    mHasBirthdayError = false;
                    mBirthdayEditTextContainer.setBackgroundResource(
                        R.drawable.registration_form_field_active_background);
                    mBirthdayEditTextInnerContainer.setBackgroundColor(
                        getResources().getColor(R.color.white));
                    mBirthdayErrorText.setVisibility(View.GONE);
                }
            }
        });

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // validateData is evaluated first, so error states are shown even when the host is
                // not a RegistrationActivity.
                if (validateData() && getActivity() != null && getActivity() instanceof RegistrationActivity) {
                    ((RegistrationActivity) getActivity()).onFirstPageCompleted();
                }
            }
        });

        // Keeps the current month, day and time of day and moves the year back thirteen. For
        // example, if today is the fifth of March, the default is the fifth of March thirteen
        // years earlier.
        mBirthday = Calendar.getInstance();
        mBirthday.add(Calendar.YEAR, -13);
        mBirthdayText.setText(TimestampUtils.getMonthDayYearString(getContext(), mBirthday));

        return view;
    }

    @Override
    public void initialize() {
        // Only marks the fragment as initialized; views are set up in onCreateView, not here.
        mIsInitialized = true;
    }

    private void openDatePicker() {
        // Without a context no dialog can be built, so a tap while the fragment is detached does
        // nothing.
        if (getContext() != null) {
            DatePickerDialog datePickerDialog = new DatePickerDialog(
                getContext(), R.style.DateTimePickerDialogTheme, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                    // Only year, month and day are replaced; the time-of-day fields taken from
                    // Calendar.getInstance stay as they were.
                    mBirthday.set(year, monthOfYear, dayOfMonth);
                    mBirthdayText.setText(TimestampUtils.getMonthDayYearString(getContext(), mBirthday));
                }
            }, mBirthday.get(Calendar.YEAR), mBirthday.get(Calendar.MONTH), mBirthday.get(Calendar.DAY_OF_MONTH));

            // Dates after now cannot be picked; no minimum date is set.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();
        }
    }


    /**
     * Checks every field without returning early, so all failing fields show their errors at once.
     * A name made only of whitespace counts as empty. Fields that pass are not reset here; their
     * flags and backgrounds keep any earlier error until the field is edited.
     */
    public boolean validateData() {
        boolean valid = true;
        if (mFirstNameEditText.getText().toString().trim().length() ==  0) {
            valid = false;
            mHasFirstNameError = true;
            mFirstNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mFirstNameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
            mFirstNameErrorText.setText(getResources().getString(R.string.registration_error_required_field));
            mFirstNameErrorText.setVisibility(View.VISIBLE);
        }

        if (mLastNameEditText.getText().toString().trim().length() ==  0) {
            valid = false;
            mHasLastNameError = true;
            mLastNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mLastNameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
            mLastNameErrorText.setText(getResources().getString(R.string.registration_error_required_field));
            mLastNameErrorText.setVisibility(View.VISIBLE);
        }

        // This branch fires only if mBirthday is null, which cannot happen once onCreateView has
        // run.
        if (mBirthday == null) {
            valid = false;
            mHasBirthdayError = true;
            mBirthdayEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mBirthdayEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
            mBirthdayErrorText.setText(getResources().getString(R.string.registration_error_required_field));
            mBirthdayErrorText.setVisibility(View.VISIBLE);
        }

        return valid;
    }


    /**
     * Blank names are left out of the map rather than stored as empty strings. The birthday is
     * split into three Integer entries, and birthday_1 holds the zero-based Calendar month, so a
     * July birthday gives 6.
     */
    public HashMap<String, Object> getData() {
        HashMap<String, Object> data = new HashMap<>();
        if (mFirstNameEditText.getText().toString().trim().length() !=  0) {
            data.put("first_name", mFirstNameEditText.getText().toString().trim());
        }
        if (mLastNameEditText.getText().toString().trim().length() !=  0) {
            data.put("last_name", mLastNameEditText.getText().toString().trim());
        }
        if (mBirthday != null) {
            data.put("birthday_2", mBirthday.get(Calendar.DAY_OF_MONTH));
            data.put("birthday_1", mBirthday.get(Calendar.MONTH));
            data.put("birthday_0", mBirthday.get(Calendar.YEAR));
        }

        return data;
    }

    /**
     * Shows only the first message of each field's list. A field whose list is null, empty or
     * starts with null is left as it was, so its earlier error state is not cleared. The errors
     * argument must not be null, and the views must already be bound by onCreateView.
     */
    public void setErrors(RegistrationErrorResponse.Errors errors) {
        // first name
        if (errors.firstName != null && errors.firstName.size() > 0 && errors.firstName.get(0) != null) {
            mHasFirstNameError = true;
            mFirstNameErrorText.setText(errors.firstName.get(0).message);
            mFirstNameErrorText.setVisibility(View.VISIBLE);
            mFirstNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mFirstNameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
        }
        // last name
        if (errors.lastName != null && errors.lastName.size() > 0 && errors.lastName.get(0) != null) {
            mHasLastNameError = true;
            mLastNameErrorText.setText(errors.lastName.get(0).message);
            mLastNameErrorText.setVisibility(View.VISIBLE);
            mLastNameEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mLastNameEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
        }
        // birthday
        if (errors.birthday != null && errors.birthday.size() > 0 && errors.birthday.get(0) != null) {
            mHasBirthdayError = true;
            mBirthdayErrorText.setText(errors.birthday.get(0).message);
            mBirthdayErrorText.setVisibility(View.VISIBLE);
            mBirthdayEditTextContainer.setBackgroundResource(R.drawable.registration_form_field_error_background);
            mBirthdayEditTextInnerContainer.setBackgroundColor(getResources().getColor(R.color.error_red));
        }
    }

    /**
     * Reflects the flags, not the current text: it stays true until each field with an error has
     * been edited.
     */
    public boolean hasErrors() {
        return mHasFirstNameError || mHasLastNameError || mHasBirthdayError;
    }

    @Override
    public int getTitle() {
        // Supplies the string resource used as this page's title.
        return R.string.title_activity_registration;
    }
}
