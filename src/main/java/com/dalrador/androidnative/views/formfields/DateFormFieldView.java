/*
 * Shows a date as a text field that opens a DatePickerDialog each time it gains focus, and keeps
 * the chosen date in a nullable Calendar. The picker starts at the stored date or, when none is
 * set, at today. The picked date goes through setDate, which stores the Calendar and writes its
 * formatted month-day-year text into the field. getValue formats the stored Calendar, or returns
 * an empty string when none is set, and the header becomes the floating hint of the
 * TextInputLayout.
 */
package com.dalrador.androidnative.views.formfields;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.dalrador.androidnative.R;
import com.dalrador.androidnative.interfaces.FormField;
import com.dalrador.androidnative.util.TimestampUtils;

import java.util.Calendar;

public class DateFormFieldView extends FrameLayout implements FormField {

    private TextInputLayout mTextInputLayout;
    private TextInputEditText mTextInputEditText;

    /**
     * Null until a date is picked or setDate is called, and both getValue and the picker's start
     * date depend on it.
     */
    @Nullable
    private Calendar mCalendar;

    private String mHeaderText;

    public DateFormFieldView(@NonNull Context context) {
        super(context);
        initView();
    }

    public DateFormFieldView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Unlike the one-argument constructor, these constructors go through initAttrs, which
        // first reads the header into mHeaderText and then calls initView. That way the header is
        // applied only after the views exist.
        initAttrs(attrs);
    }

    public DateFormFieldView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(attrs);
    }

    private void initView() {
        inflate(getContext(), R.layout.date_form_field, this);

        mTextInputLayout = findViewById(R.id.text_input_layout);
        mTextInputEditText = findViewById(R.id.text_input_edit_text);

        final DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // getInstance carries the current time of day, and only the year, month and day
                // are replaced. month is zero-based as in Calendar, so picking January passes 0
                // and stores 0.
                Calendar c = Calendar.getInstance();
                c.set(Calendar.YEAR, year);
                c.set(Calendar.MONTH, month);
                c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                setDate(c);
            }
        };

        mTextInputEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus opens the picker, and losing focus is ignored. A new dialog
                // is built on each focus gain.
                if (!hasFocus) {
                    return;
                }

                int year;
                int month;
                int day;
                if (mCalendar == null) {
                    Calendar calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR);
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DAY_OF_MONTH);
                } else {
                    // This branch is reached only while mCalendar is set, so these getters never
                    // fall back to their 0 defaults here.
                    year = getYear();
                    month = getMonth();
                    day = getDay();
                }

                final DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(),
                        onDateSetListener, year, month, day);
                datePickerDialog.show();
            }
        });

        // With the one-argument constructor, mHeaderText is still null here, so the hint is set to
        // null.
        setHeader(mHeaderText);
    }

    private void initAttrs(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.FormFieldView);
            if (typedArray != null) {
                try {
                    mHeaderText = typedArray.getString(0);
                } finally {
                    typedArray.recycle();
                }
            }
        }
        initView();
    }

    private void updateTextInputEditTextWithDate() {
        if (mCalendar != null) {
            // Does nothing while no date is set, which leaves whatever text the field already
            // holds.
            mTextInputEditText.setText(TimestampUtils.getMonthDayYearString(getContext(), mCalendar));
        }
    }

    private int getYear() {
        if (mCalendar != null) {
            return mCalendar.get(Calendar.YEAR);
        }
        return 0;
    }

    private int getMonth() {
        if (mCalendar != null) {
            return mCalendar.get(Calendar.MONTH);
        }
        return 0;
    }

    private int getDay() {
        if (mCalendar != null) {
            return mCalendar.get(Calendar.DAY_OF_MONTH);
        }
        return 0;
    }

    @Nullable
    public Calendar getDate() {
        return mCalendar;
    }

    public void setDate(Calendar calendar) {
        mCalendar = calendar;
        updateTextInputEditTextWithDate();
    }

    @Override
    public String getHeader() {
        // A null hint comes back as an empty string, so callers never get null.
        if (mTextInputLayout.getHint() == null) {
            return "";
        } else {
            return mTextInputLayout.getHint().toString();
        }
    }

    @Override
    public void setHeader(String header) {
        mTextInputLayout.setHint(header);
    }

    @Override
    public String getError() {
        if (mTextInputLayout.getError() == null) {
            return "";
        } else {
            return mTextInputLayout.getError().toString();
        }
    }

    @Override
    public void setError(String error) {
        mTextInputLayout.setError(error);
    }

    @Override
    public String getValue() {
        if (mCalendar == null) return "";
        return TimestampUtils.getMonthDayYearString(getContext(), mCalendar);
    }

    @Override
    public void setValue(String value) {
        mTextInputEditText.setText(value);
    }
}
