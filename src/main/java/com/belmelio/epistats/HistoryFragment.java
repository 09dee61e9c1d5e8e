/*
 * Lists saved history records and lets the user pick one or clear them all. The host gives the raw
 * record strings to readFile before the fragment's activity is created. onActivityCreated then
 * builds the list with a clear-all footer and starts an AsyncTask that turns each string into a
 * HistViewItem off the UI thread and appends it on the UI thread. Taps go to the host through
 * OnItemClearListener. onDetach cancels the loader and drops the activity reference so late
 * updates are ignored.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class HistoryFragment extends Fragment {

    private final String TAG = "HistoryFragment";
    private HistViewLoader mLoader;
    private HistViewListAdapter adapter;
    private ArrayList<HistViewItem> histItem;
    /**
     * Raw history strings set by readFile; must be assigned before onActivityCreated passes it to
     * the loader.
     */
    private ArrayList<String> tmpArray;
    Activity mActivity;
    private OnItemClearListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach( activity );
        // Kept so onProgressUpdate can tell whether the fragment is still attached.
        mActivity = activity;

        // Keep the hosting Activity as listener if it implements the fragment's listener.
        if ( activity instanceof OnItemClearListener ) {
            listener = (OnItemClearListener) activity;
        }

    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle saveInstanceState) {
        return inflater.inflate(R.layout.history_fragment, container, false);
    }

    @Override
    public void onActivityCreated(Bundle saveInstanceState) {
        super.onActivityCreated(saveInstanceState);
        // listener is used without a null check here, so the host Activity has to implement
        // OnItemClearListener.
        listener.OnFragmentStart(MainActivity.CALC_VIEW);
        // Get the Layout, set adapter and listener
        ListView listHist = (ListView)getActivity().findViewById(R.id.list_hist);
        histItem = new ArrayList<HistViewItem>();
        adapter = new HistViewListAdapter(getActivity(), histItem);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View foot = inflater.inflate(R.layout.hist_footer, null, false);
        // The footer is added before setAdapter; older Android versions require that order.
        listHist.addFooterView(foot);
        listHist.setAdapter(adapter);
        listHist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Load the history values based on selection
            @Override

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // With a footer, ListView reports the footer with id -1, while real rows report
                // their position through HistViewListAdapter.getItemId. Because there is no
                // header, position also equals the index in histItem.
                if (id == -1) {
                    // We clicked footer. Remove all list and data
                    histItem.clear();
                    adapter.notifyDataSetChanged();
                    listener.onHistoryClear();

                } else {
                    listener.onItemSel(position);
                }

            }
        });
        mLoader = new HistViewLoader();
        // The records are converted on a background thread; each one is posted back separately, so
        // rows appear one by one.
        mLoader.execute(tmpArray);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (mLoader != null) {
            // Cancelling stops further publishing, but progress messages already posted can still
            // run; the mActivity check in onProgressUpdate covers them.
            mLoader.cancel(true);
        }
        listener = null;
        mActivity = null;
    }


    public interface OnItemClearListener {
        void onItemSel(int value);
        void onHistoryClear();
        void OnFragmentStart(int fragmentNum);
    }


    /**
     * Counts and publishes one HistViewItem per record. It loops up to the size of the list passed
     * to execute and reads each entry from tmpArray, which is that same list. The Integer result
     * is the number of records published.
     */
    public class AsyncHistLoader extends AsyncTask<ArrayList<String>, HistViewItem, Integer> {


        @Override
        protected Integer doInBackground(ArrayList<String>... params) {

            int runs = 0,i = 0;
            for (i = 0; i < params[0].size(); i++) {

                // Publish searched item.
                publishProgress(new HistViewItem(tmpArray.get(i)));
                runs++;
            }
            return runs;
        }
    }

    /**
     * Subclass of the loader that handles the results on the UI thread
     */
    private class HistViewLoader extends AsyncHistLoader {

        /**
         * Method called by manually calling publishProgress
         * Adds the published item to the list and refreshes the adapter
         */
        @Override
        protected void onProgressUpdate(HistViewItem... units) {
            // mActivity is null after onDetach, so items that arrive after detaching are dropped
            // instead of touching the adapter.
            if (mActivity != null) {
                histItem.add(units[0]);
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Called after doInBackground finishes
         */
        @Override
        protected void onPostExecute(Integer result) {

        }
    }

    public void readFile(ArrayList<String> histfile) {

        // Only the reference is kept; adding to or removing from histfile later also changes what
        // the loader reads.
        tmpArray = histfile;

    }
}
