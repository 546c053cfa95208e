/*
 * List adapter that shows an array of unit names, one row per element, each row built from a
 * layout holding a checkbox and a text view.
 */
package com.cg.android.countdown.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cg.android.countdown.R;

public class UnitDialogListAdapter extends BaseAdapter {

    Context context;
    /**
     * Public, so callers can read the same array the rows are drawn from.
     */
    public String[] unit_list;

    public UnitDialogListAdapter(Context context, String[] unit_list) {
        this.context = context;
        this.unit_list = unit_list;
    }

    @Override
    public int getCount() {
        return unit_list.length;
    }

    @Override
    public Object getItem(int position) {
        return unit_list[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0; positions are the only way to tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Passing false for attachToRoot returns the inflated row without adding it to a
            // parent, which the list does itself.
            convertView = inflater.inflate(R.layout.unit_list_adpater_layout, null, false);

            CheckBox checkBox = convertView.findViewById(R.id.checkbox_unit);
        }

        final TextView txtUnitValues = convertView.findViewById(R.id.txt_unit_value);
        // Reset on every call so reused rows show the unit for the requested position.
        txtUnitValues.setText(unit_list[position]);

        return convertView;
    }
}
