/*
 * Shows each quiz score record as a four-column list row: the first part as is, a level word, a
 * minutes:seconds time and a whole percentage. The string parts of each QuizScoreItem are parsed
 * again on every getView call, and a row view handed back by the list is reused.
 */
package com.belmelio.epistats;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class QuizScoreListAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<QuizScoreItem> mQuizScoreItem;
	
	public QuizScoreListAdapter(Context context, ArrayList<QuizScoreItem> quizScoreItems){
		this.context = context;
		this.mQuizScoreItem = quizScoreItems;
	}
 
	@Override
	public int getCount() {
		return mQuizScoreItem.size();
	}
 
	@Override
	public Object getItem(int position) {
		return mQuizScoreItem.get(position);
	}
 
	@Override
	public long getItemId(int position) {
		return position;
	}
 
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused and only a missing one is inflated; all four columns are
		// rewritten below, so no text from an earlier position stays.
		if (convertView == null) {
	            LayoutInflater mInflater = (LayoutInflater)
	                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	            convertView = mInflater.inflate(R.layout.quizscore_item, null);
	        }
 
        TextView col1 = (TextView) convertView.findViewById(R.id.quizscore_col1);
        TextView col2 = (TextView) convertView.findViewById(R.id.quizscore_col2);
        TextView col3 = (TextView) convertView.findViewById(R.id.quizscore_col3);
        TextView col4 = (TextView) convertView.findViewById(R.id.quizscore_col4);
        
        col1.setText( mQuizScoreItem.get(position).getPart(0));
          
        // Change level back to string
        String level = "";
        // Part 1 must parse as an int; a value other than 0, 1 or 2 leaves the level column empty.
        switch ( Integer.parseInt( mQuizScoreItem.get(position).getPart(1) ) ) {
        	case 0: level = "Easy"; break;
        	case 1: level = "Medium"; break;
        	case 2: level = "Hard";
        }
        col2.setText(level);		
        
        // Change time to minutes and seconds
        Double seconds = Double.parseDouble( mQuizScoreItem.get(position).getPart(2) );
        // Both values are truncated: 125.7 seconds gives minutes 2 and mod_seconds 5, shown as
        // 2:05.
        int minutes=(int)(seconds/60);
        int mod_seconds=(int)(seconds%60);
        col3.setText(String.format("%d:%02d", minutes, mod_seconds));
        
        // percentage score
        int score = (int) ( ((double)Integer.parseInt(mQuizScoreItem.get(position).getPart(3)) / (double)Integer.parseInt(mQuizScoreItem.get(position).getPart(4))) * 100.0);
        // The score is part 3 over part 4 times 100, truncated toward zero: 7 of 9 gives 77.7,
        // shown as 77%.
        col4.setText(String.valueOf(score) + "%");
        
        return convertView;
	}
}
