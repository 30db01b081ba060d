/*
 * Thin ArrayAdapter subclass that passes the array and row layout straight to the superclass,
 * which shows each element's toString in that layout.
 */
package report.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * The texts of a spinner, each in the given row layout.
 */
public class SpinnerTextAdapter<T> extends ArrayAdapter<T> {
    public SpinnerTextAdapter(Context context, int rowLayout, T[] texts) {
        super(context, rowLayout, texts);
    }
}
