// Stand-in for the airsaid pickerview library's OptionsPickerView: a bottom dialog with one to
// three option wheels. Here show() opens an android.app.Dialog with a title, Cancel and OK
// buttons and one android.widget.NumberPicker per level; with linkage a lower wheel lists the
// children of the item chosen above it. OK reports the chosen indexes to the listener.
package com.airsaid.pickerviewlibrary;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> {

    /**
     * Told the chosen index of each wheel; a wheel that is not shown, or that has no items,
     * reports 0.
     */
    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3);
    }

    private final Context context;
    private ArrayList<T> options1Items = new ArrayList<>();
    private ArrayList<ArrayList<T>> options2Items;
    private ArrayList<ArrayList<ArrayList<T>>> options3Items;
    private boolean linkage;
    private String title;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        this.context = context;
    }

    /** One wheel. */
    public void setPicker(ArrayList<T> options1Items) {
        setPicker(options1Items, null, null, false);
    }

    /** Two wheels; with linkage the second lists options2Items.get(first choice). */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
            boolean linkage) {
        setPicker(options1Items, options2Items, null, linkage);
    }

    /**
     * Three wheels; with linkage the second lists options2Items.get(first) and the third
     * options3Items.get(first).get(second). Without linkage each lower wheel lists the entry at
     * index 0 of its list, whatever is chosen above.
     */
    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items,
            ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        this.options1Items = options1Items != null ? options1Items : new ArrayList<T>();
        this.options2Items = options2Items;
        this.options3Items = options3Items;
        this.linkage = linkage;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setOnOptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setBackgroundColor(Color.TRANSPARENT);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(Color.BLACK);
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setBackgroundColor(Color.TRANSPARENT);
        bar.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        bar.addView(confirm, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        final NumberPicker wheel1 = newWheel();
        final NumberPicker wheel2 = options2Items != null ? newWheel() : null;
        final NumberPicker wheel3 = options2Items != null && options3Items != null ? newWheel() : null;
        for (NumberPicker wheel : new NumberPicker[]{wheel1, wheel2, wheel3}) {
            if (wheel != null) {
                wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        }
        root.addView(wheels, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        fill(wheel1, options1Items);
        refreshLower(wheel1, wheel2, wheel3);
        wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                refreshLower(wheel1, wheel2, wheel3);
            }
        });
        if (wheel2 != null) {
            wheel2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    refreshThird(wheel1, wheel2, wheel3);
                }
            });
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int o1 = chosen(wheel1);
                int o2 = chosen(wheel2);
                int o3 = chosen(wheel3);
                dialog.dismiss();
                if (listener != null) {
                    listener.onOptionsSelect(o1, o2, o3);
                }
            }
        });

        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }

    private NumberPicker newWheel() {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(false);
        return wheel;
    }

    private void refreshLower(NumberPicker wheel1, NumberPicker wheel2, NumberPicker wheel3) {
        if (wheel2 != null) {
            fill(wheel2, secondLevel(chosen(wheel1)));
        }
        refreshThird(wheel1, wheel2, wheel3);
    }

    private void refreshThird(NumberPicker wheel1, NumberPicker wheel2, NumberPicker wheel3) {
        if (wheel3 != null) {
            fill(wheel3, thirdLevel(chosen(wheel1), chosen(wheel2)));
        }
    }

    private List<T> secondLevel(int first) {
        int index = linkage ? first : 0;
        if (options2Items == null || index < 0 || index >= options2Items.size()
                || options2Items.get(index) == null) {
            return Collections.emptyList();
        }
        return options2Items.get(index);
    }

    private List<T> thirdLevel(int first, int second) {
        int i = linkage ? first : 0;
        int j = linkage ? second : 0;
        if (options3Items == null || i < 0 || i >= options3Items.size() || options3Items.get(i) == null) {
            return Collections.emptyList();
        }
        ArrayList<ArrayList<T>> middle = options3Items.get(i);
        if (j < 0 || j >= middle.size() || middle.get(j) == null) {
            return Collections.emptyList();
        }
        return middle.get(j);
    }

    /**
     * Puts the items on the wheel and selects the first; an empty list shows one blank entry and
     * reports index 0.
     */
    private static void fill(NumberPicker wheel, List<?> items) {
        String[] labels;
        if (items == null || items.isEmpty()) {
            labels = new String[]{" "};
        } else {
            labels = new String[items.size()];
            for (int i = 0; i < labels.length; i++) {
                Object item = items.get(i);
                labels[i] = item == null ? "" : item.toString();
            }
        }
        // Displayed values must be cleared before the range shrinks below their count.
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(0);
        wheel.setWrapSelectorWheel(false);
    }

    private static int chosen(NumberPicker wheel) {
        return wheel == null ? 0 : wheel.getValue();
    }
}
