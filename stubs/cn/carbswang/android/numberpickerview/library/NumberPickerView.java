/*
 * Turns the layout's android:entries into displayed values with index i at value i, and hands
 * value changes to the listener with this view as the picker.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * Stand-in for the NumberPickerView library (not served): a platform NumberPicker whose values
 * come from the layout's android:entries.
 */
public class NumberPickerView extends NumberPicker {

    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            String[] values = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                values[i] = entries[i].toString();
            }
            setMinValue(0);
            setMaxValue(values.length - 1);
            setDisplayedValues(values);
        }
    }

    public void setOnValueChangedListener(final OnValueChangeListener listener) {
        super.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                listener.onValueChange(NumberPickerView.this, oldVal, newVal);
            }
        });
    }

    /**
     * Picks the value at index (counted from the first entry).
     */
    public void setPickedIndexRelativeToRaw(int index) {
        setValue(getMinValue() + index);
    }
}
