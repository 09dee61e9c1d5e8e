/*
 * Hosts three tabs over the same score strings: a score list, trends and the material chart.
 * setScores stores the list in a static field shared by every instance, and the pager adapter
 * hands it to each tab it builds. Once the activity is created, an empty list triggers a toast and
 * a back-stack pop. The fragment then reports its screen index to the host and wires the ViewPager
 * and TabLayout found in the activity's view tree. The host activity supplies the callbacks by
 * implementing OnQuizResultListener.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

public class QuizResultsFragment extends Fragment {


    private final String TAG = "QuizResultsFragment";
    /**
     * Static, so it outlives any one instance and is shared by all of them; setScores must run
     * before onActivityCreated.
     */
    private static ArrayList<String> tmpArray;
    /**
     * Set only when the host activity implements the interface, and cleared on detach.
     */
    private OnQuizResultListener listener;
    ResultSectionsPagerAdapter mResultSectionPagerAdapter;
    ViewPager mViewPager;


    /**
     * OnFragmentStart receives the index of the screen being shown. OnScoreClear is raised by the
     * score tab's footer row.
     */
    public interface OnQuizResultListener {
        void OnFragmentStart(int fragmentIndex);
        void OnScoreClear();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnQuizResultListener) {
            listener = (OnQuizResultListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.quizresult_fragment, container, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        if (tmpArray.size() == 0)
        {
            Toast.makeText(getContext(),"No Scores to Display",Toast.LENGTH_SHORT).show();
            // popBackStack only queues the pop, so the setup below still runs.
            getActivity().getSupportFragmentManager().popBackStack();
        }
        // Passes QUIZ_VIEW to the activity as this screen's index.
        listener.OnFragmentStart(MainActivity.QUIZ_VIEW);
        // Using the child manager makes the tab fragments belong to this fragment rather than to
        // the activity.
        mResultSectionPagerAdapter = new ResultSectionsPagerAdapter(getChildFragmentManager(),getActivity());
        mViewPager = (ViewPager)getActivity().findViewById(R.id.quiz_resultpager);
        mViewPager.setAdapter(mResultSectionPagerAdapter);
        final TabLayout tabLayout = (TabLayout)getActivity().findViewById(R.id.quiz_resultpager_tab_strip);
        tabLayout.setupWithViewPager(mViewPager);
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

    public class ResultSectionsPagerAdapter extends FragmentPagerAdapter {

        private Context mContext;

        public ResultSectionsPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        /**
         * FragmentPagerAdapter calls this only when it has no fragment for the position. Tabs it
         * restores skip setScores and setData, so the score and material tabs rebuild from their
         * saved "tmparray" bundle.
         */
        @Override
        public Fragment getItem(int i) {
            Fragment fragment;
            switch (i) {
                case 0:
                    QuizScoreFragment scoreFragment = new QuizScoreFragment();
                    fragment = scoreFragment;
                    scoreFragment.setScores(tmpArray);
                    scoreFragment.getListener(listener);
                    break;
                case 1:
                    QuizTrendsFragment trendsFragment = new QuizTrendsFragment();
                    fragment = trendsFragment;
                    trendsFragment.setData(tmpArray);
                    break;
                case 2:
                    QuizMaterialFragment_v2 materialFragment = new QuizMaterialFragment_v2();
                    fragment = materialFragment;
                    materialFragment.setData(tmpArray);
                    break;

                default:
                    fragment = null;
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Must match the cases in getItem and the length of the titles array.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mContext.getResources().getStringArray(R.array.quizresults_fragments)[position];
        }
    }
}
