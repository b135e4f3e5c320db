/*
 * Shows a fixed array of strings, one per row, in R.layout.common_date_area_list_item. The
 * TextView itself is stored as the row's tag instead of a holder object, so recycled rows reuse it
 * with no lookup.
 */
package com.cydaro.smgtnlib.UI.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydaro.smgtnlib.R;

public class CommonDateAreaAdapter extends MyAdapter {
    private Context mContext;
    private LayoutInflater mInflater;

    private String[] names;

    public CommonDateAreaAdapter(Context context, String[] date_area) {
        this.mContext = context;
        this.names = date_area;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return names != null ? names.length : 0;
    }

    @Override
    public Object getItem(int position) {
        // A null array or an out-of-range position yields null; negative positions are not
        // checked.
        return (names != null && (position < names.length)) ? names[position] : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name_text;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.common_date_area_list_item, null);
            name_text = convertView.findViewById(R.id.common_date_area_name);
            convertView.setTag(name_text);
        } else {
            name_text = (TextView)convertView.getTag();
        }

        // getCount returns zero for a null array, so this line only runs when names holds rows.
        name_text.setText(names[position]);

        return convertView;
    }
}
