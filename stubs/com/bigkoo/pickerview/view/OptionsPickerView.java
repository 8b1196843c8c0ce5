// Stand-in for PickerView (not served): up to three linked columns of options, shown as an
// AlertDialog of NumberPickers; OK reports the chosen positions.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final String title;
    private final int textColor;
    private final int textSizeSp;
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;
    private AlertDialog dialog;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, String title, int textColor, int textSizeSp) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.textColor = textColor;
        this.textSizeSp = textSizeSp;
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
    }

    /** While the picker is showing, another show() leaves it as it is. */
    public void show() {
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        LinearLayout row = new LinearLayout(context);
        NumberPicker p1 = column(row);
        NumberPicker p2 = column(row);
        NumberPicker p3 = column(row);
        p2.setVisibility(options2 == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
        p3.setVisibility(options3 == null ? NumberPicker.GONE : NumberPicker.VISIBLE);
        fill(p1, options1);
        fill(p2, options2 == null ? null : options2.get(0));
        fill(p3, options3 == null ? null : options3.get(0).get(0));
        p1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            fill(p2, options2 == null ? null : options2.get(newVal));
            fill(p3, options3 == null ? null : options3.get(newVal).get(0));
        });
        p2.setOnValueChangedListener((picker, oldVal, newVal) ->
                fill(p3, options3 == null ? null : options3.get(p1.getValue()).get(newVal)));
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(row)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                        listener.onOptionsSelect(p1.getValue(), p2.getValue(), p3.getValue(), null))
                .show();
    }

    private NumberPicker column(LinearLayout row) {
        NumberPicker picker = new NumberPicker(context);
        // Text colour and size are set only from Android 10 up, because NumberPicker gained those
        // setters then. Older devices keep the platform look, unlike PickerView, whose own wheels
        // take the style on every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            picker.setTextColor(textColor);
            picker.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
                    context.getResources().getDisplayMetrics()));
        }
        picker.setWrapSelectorWheel(false);
        row.addView(picker, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return picker;
    }

    private static void fill(NumberPicker picker, List<?> items) {
        int size = items == null || items.isEmpty() ? 1 : items.size();
        String[] names = new String[size];
        for (int i = 0; i < size; i++) {
            Object item = items == null || items.isEmpty() ? "" : items.get(i);
            names[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(size - 1);
        picker.setDisplayedValues(names);
        picker.setValue(0);
    }
}
