/*
 * Shows saved history records in a ListView, one row per HistViewItem. Each row field is taken
 * from the record at an index defined in integer resources (EQ_POS, ANS_POS and the others). The
 * equation index is mapped to a title in equations_alfa. The answer gets a percent sign unless it
 * contains a decimal point, and any field stored as "-1" is shown blank. The adapter works on the
 * caller's list directly, so the caller must call notifyDataSetChanged after changing that list.
 */
package com.belmelio.epistats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class HistViewListAdapter extends BaseAdapter {

    private Context context;
    /**
     * Same list object the caller passed in; the adapter never adds to or removes from it.
     */
    private ArrayList<HistViewItem> histViewItems;

    public HistViewListAdapter(Context context, ArrayList<HistViewItem> histViewItems) {
        this.context = context;
        this.histViewItems = histViewItems;
    }

    @Override
    public int getCount() {
        return histViewItems.size();
    }

    @Override
    public Object getItem(int position) {
        return histViewItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions and so are never negative; HistoryFragment relies on this to tell
        // its footer, which reports id -1, apart from real rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are; a new row is inflated without a parent, so layout
        // parameters on the root of hist_list_item are not applied by inflate.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.hist_list_item, null);
        }

        TextView ans = (TextView) convertView.findViewById(R.id.hist_ans);
        TextView eq = (TextView) convertView.findViewById(R.id.hist_eq);
        TextView a = (TextView) convertView.findViewById(R.id.hist_a);
        TextView b = (TextView) convertView.findViewById(R.id.hist_b);
        TextView c = (TextView) convertView.findViewById(R.id.hist_c);
        TextView d = (TextView) convertView.findViewById(R.id.hist_d);

        TextView ab = (TextView) convertView.findViewById(R.id.hist_ab);
        TextView cd = (TextView) convertView.findViewById(R.id.hist_cd);
        TextView ac = (TextView) convertView.findViewById(R.id.hist_ac);
        TextView bd = (TextView) convertView.findViewById(R.id.hist_bd);
        TextView total = (TextView) convertView.findViewById(R.id.hist_total);

        // Set equation selected from array
        String[] EqArray = convertView.getResources().getStringArray(R.array.equations_alfa);
        // The EQ_POS field must be an integer string; for example "3" shows equations_alfa[3]. A
        // non-numeric field throws NumberFormatException, and an index past the array end throws
        // ArrayIndexOutOfBoundsException.
        int eq_Sel = Integer.parseInt(histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.EQ_POS)));
        eq.setText(EqArray[eq_Sel]);

        // Set the Answer on top, shown either as a value (has a decimal point) or as a percentage
        String Ans = histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.ANS_POS));

        // For example "12.5" has '.' at index 2 and is shown unchanged, while "45" becomes "45%".
        // A string that starts with '.' also gets the percent sign, because the check requires an
        // index above 0.
        if (Ans.indexOf('.') > 0) ans.setText(Ans);
        else ans.setText(Ans+"%");

        // Set the data in fields.
        if (histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.A_POS)).equals("-1")) {
            a.setText("");
        } else {
            a.setText(histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.A_POS)));
        }

        if (histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.B_POS)).equals("-1")) {
            b.setText("");
        } else {
            b.setText(histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.B_POS)));
        }

        if (histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.C_POS)).equals("-1")) {
            c.setText("");
        } else {
            c.setText(histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.C_POS)));
        }

        if (histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.D_POS)).equals("-1")) {
            d.setText("");
        } else {
            d.setText(histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.D_POS)));
        }

        // set calculated fields if used.
        if (histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.AB_POS)).equals("-1")) {
            ab.setText("");
        } else {
            ab.setText(histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.AB_POS)));
        }

        if (histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.CD_POS)).equals("-1")) {
            cd.setText("");
        } else {
            cd.setText(histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.CD_POS)));
        }

        if (histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.AC_POS)).equals("-1")) {
            ac.setText("");
        } else {
            ac.setText(histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.AC_POS)));
        }

        if (histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.BD_POS)).equals("-1")) {
            bd.setText("");
        } else {
            bd.setText(histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.BD_POS)));
        }

        // Blank when the record carries no total.
        if (histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.TOTAL_POS)).equals("-1")) {
            total.setText("");
        } else {
            total.setText(histViewItems.get(position).getPart(convertView.getResources().getInteger(R.integer.TOTAL_POS)));
        }
        return convertView;
    }

}
