/*
 * List adapter that shows an array of phrase strings, one row per element, each row built from a
 * layout holding a radio button and a text view.
 */
package com.cg.android.countdown.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cg.android.countdown.R;

public class PhraseDialogAdapter extends BaseAdapter {

    Context context;
    private String[] phrase;

    PhraseDialogAdapter(Context context, String[] phrases){
        this.context = context;
        this.phrase = phrases;
    }

    @Override
    public int getCount() {
        // There is one row per array element; an empty array gives an empty list.
        return phrase.length;
    }

    @Override
    public Object getItem(int position) {
        return phrase[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so callers must rely on the position rather than the id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered; otherwise the old view is reused.
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.phrase_list_adpater,null);

            RadioButton radioButton = convertView.findViewById(R.id.radioButton);
        }

        // The text is set on every call, so a recycled row always shows the phrase for its current
        // position.
        TextView txt_phrase_value = convertView.findViewById(R.id.txt_phrase_value);
        txt_phrase_value.setText(phrase[position]);
        return convertView;
    }
}
