/*
 * Binds QuizNewItems to checkbox rows and mirrors each row's selection into a boolean array passed
 * in by the caller, indexed by position. Binding a row copies the item's state into the array, and
 * a user tap updates both the array and the item. clearStates resets every slot and item, and
 * isUnselected reports whether no slot is set.
 */
package com.belmelio.epistats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;

public class QuizNewItemAdapter extends ArrayAdapter<QuizNewItems> {

    private String TAG = "QuizNewItemAdapter";
    /**
     * Holds one slot per position. It must be at least as long as the item list, and clearStates
     * needs the item list to be at least as long as the array.
     */
    private boolean[] chState;

    public QuizNewItemAdapter(Context context, ArrayList<QuizNewItems> items,boolean[]chState) {
        super(context, 0, items);
        this.chState = chState;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final QuizNewItems item = getItem(position);

        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.eqlist_item, parent, false);
        }
        CheckBox chEq = (CheckBox)convertView.findViewById(R.id.quiz_eqlist_select);
        chEq.setText(item.getName());
        chEq.setChecked(item.getState());
        // Slots for rows that have not been bound yet keep whatever the caller passed in.
        chState[position] = item.getState();
        chEq.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                // setChecked during binding also fires the listener that a recycled view still
                // holds. isPressed limits updates to real touches, so a recycled row cannot write
                // its old position's slot.
                if(buttonView.isPressed()){
                    chState[position] = buttonView.isChecked();
                    item.setState(chState[position]);
                }
            }
        });
        return convertView;
    }

    public boolean[]getStates()
    {
        return chState;
    }

    public void clearStates()
    {
        for (int i=0; i<chState.length; i++)
        {
            chState[i] = false;
            getItem(i).setState(false);
        }
        this.notifyDataSetChanged();
    }
    /**
     * Also true for an empty array.
     */
    public boolean isUnselected()
    {
        boolean unchecked = true;
        for (boolean aChState : chState) {
            if (aChState) {
                unchecked = false;
                break;
            }
        }
        return unchecked;
    }
}
