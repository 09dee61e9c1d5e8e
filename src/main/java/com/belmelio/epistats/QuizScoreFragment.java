/*
 * Lists each score string as a QuizScoreItem row under a "Clear Scores" footer. Scores come from
 * setScores or, after recreation, from the saved bundle. The listener comes from getListener or
 * from the host in onAttach. Tapping the footer empties the shown rows and raises OnScoreClear.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class QuizScoreFragment extends Fragment {

    private final String TAG = "QuizScoreFragment";
    /**
     * The list given by setScores. It is saved under "tmparray" so a recreated tab can rebuild its
     * rows.
     */
    private ArrayList<String> tmpArray;
    private QuizResultsFragment.OnQuizResultListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A tab restored by the system is not built by getItem, so it takes the listener here.
        if (activity instanceof QuizResultsFragment.OnQuizResultListener)
            listener = (QuizResultsFragment.OnQuizResultListener) activity;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        final View rootView = inflater.inflate(R.layout.quizscore_fragment, container, false);
        ListView listScore = (ListView)rootView.findViewById(R.id.list_score);
        final ArrayList<QuizScoreItem>quizItem = new ArrayList<>();
        if (saveInstanceState != null)
            tmpArray = saveInstanceState.getStringArrayList("tmparray");
        for (int i = 0; i < tmpArray.size(); i++)
            quizItem.add(new QuizScoreItem(tmpArray.get(i)));

        final QuizScoreListAdapter adapter = new QuizScoreListAdapter(getActivity(), quizItem);
        LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View foot = inf.inflate(R.layout.hist_footer, null, false);
        TextView txt = (TextView) foot.findViewById(R.id.footer);
        txt.setText("Clear Scores");
        // The footer is added before setAdapter, because older ListView versions reject
        // addFooterView after an adapter is set.
        listScore.addFooterView(foot);
        listScore.setAdapter(adapter);
        listScore.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView <?> parent, View view, int position, long id) {
                // The footer row reports an id of -1
                if (id == -1){
                    // Only the shown rows are cleared; tmpArray is untouched, so a later save
                    // still writes the old strings.
                    quizItem.clear();
                    adapter.notifyDataSetChanged();
                    listener.OnScoreClear();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        saveInstanceState.putStringArrayList("tmparray", tmpArray);
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    public void setScores(ArrayList<String> scores)
    {
        tmpArray = scores;
    }

    /**
     * Stores the given listener; the results pager adapter calls it when it builds this tab.
     */
    public void getListener(QuizResultsFragment.OnQuizResultListener listener)
    {
        this.listener = listener;
    }
}
