/*
 * Turns the score strings handed in by setData into a stacked horizontal bar chart of correct and
 * incorrect counts for each item, which can be filtered by difficulty, and lets the user share a
 * PNG snapshot of the chart. onCreateView parses each string into a QuizScoreItem and groups it by
 * the integer in field 1. It sums each group into its own entry list and first shows the
 * all-scores list. The radio group then swaps which list backs data set 0. The share menu draws
 * the chart view into a cache file exposed through a FileProvider, and onDetach deletes that file.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.AxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class QuizMaterialFragment_v2 extends Fragment {

    private final String TAG = "QuizMaterialFragment";
    protected HorizontalBarChart mChart;
    private Typeface allerRegular;
    /**
     * Space-separated score strings from setData, which must be called before onCreateView. After
     * the fragment is recreated they come back from the "tmparray" bundle entry.
     */
    private ArrayList<String> tmpArray;
    private ShareActionProvider mShareActionProvider;
    /**
     * Started when the options menu is built and cancelled in onDetach.
     */
    private getShareIntent loader;
    /**
     * Name of the snapshot file in the app cache directory. createShareIntent writes it and
     * onDetach deletes it.
     */
    private String tempShareScreen = "pic2.jpg";
    /**
     * Each list has one entry per item, at x = item index, with a stack of {correct, incorrect}.
     * All four lists stay null when there are no scores.
     */
    private ArrayList<BarEntry> allData;
    private ArrayList<BarEntry> easyData;
    private ArrayList<BarEntry> mediumData;
    private ArrayList<BarEntry> hardData;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Without this, onCreateOptionsMenu is never called and no share item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu,final MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        // The cast only works if the menu item declares a support ShareActionProvider.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
        // Set the listener for the ShareActionProvider.
        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                // Refresh the share intent with a current screenshot of the chart.
                setShareIntent(createShareIntent());
                return false;
            }
        });
        // The first intent is set from onPostExecute on the UI thread after the task runs, rather
        // than here, while the menu is being built.
        loader = new getShareIntent();
        loader.execute();
        super.onCreateOptionsMenu(menu,inflater);
    }

    private void setShareIntent(Intent shareIntent) {
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Returns null if the chart view is missing or not yet laid out (zero width or height).
     * Otherwise it renders the view into an ARGB bitmap, writes it as PNG to the cache file, and
     * builds an ACTION_SEND intent carrying the content URI. If the write throws, a toast is shown
     * and the intent is still built for the same URI.
     */
    private Intent createShareIntent() {
        Intent shareIntent = null;
        View screen = getActivity().findViewById(R.id.chart);
        if(screen != null && screen.getWidth() !=0 && screen.getHeight() !=0)
        {
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            screen.draw(canvas);
            File tempFile = new File(getContext().getCacheDir(), tempShareScreen);
            // getUriForFile throws IllegalArgumentException unless this authority and the cache
            // path are configured for the provider.
            Uri bmpUri = FileProvider.getUriForFile(getContext(), "com.belmelio.epistats.fileprovider", tempFile);
            // Try-with-resources closes the stream even when compress or flush throws.
            try (FileOutputStream out = new FileOutputStream(tempFile)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } catch (Exception e) {
                Toast.makeText(getActivity(), "Error Creating Bitmap", Toast.LENGTH_SHORT).show();
            }
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/png");
            shareIntent.putExtra(Intent.EXTRA_STREAM, bmpUri);
            // Lets the receiving app read the content URI without any file permission of its own.
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return  shareIntent;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.quizmaterial_fragment_v2, container, false);
        mChart = (HorizontalBarChart) rootView.findViewById(R.id.chart);
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // x is the entry index, because generateVales uses i as x, so rounding gives the
                // list position.
                int pos = Math.round(e.getX());
                // Set 0 is the only set, and it holds whichever filtered list is shown, so pos
                // indexes the active data.
                BarDataSet set = (BarDataSet)mChart.getData().getDataSetByIndex(0);
                List<BarEntry> data = set.getValues();
                float[] vals =  data.get(pos).getYVals();
                Number correct = vals[0];
                Number incorrect = vals[1];
                AlertDialog.Builder scoreBuilder = new AlertDialog.Builder(getActivity());
                // Example: a stack of {3, 1} gives 4 attempted, 3 correct and a score of 3/4*100 =
                // 75.0%. With {0, 0} the division is 0.0/0, which gives NaN.
                scoreBuilder.setTitle(getResources().getStringArray(R.array.equations_alfa)[pos+1])
                        .setMessage("Questions Attempted: " + String.valueOf(correct.intValue() + incorrect.intValue())
                                + "\nCorrect Answers: " + correct.intValue()
                                + "\nScore: "+String.format("%.1f",correct.doubleValue()/(correct.intValue() + incorrect.intValue())*100)+"%")
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        })
                        .create()
                        .show();
            }

            @Override
            public void onNothingSelected() {
            }
        });
        mChart.setDrawGridBackground(false);
        mChart.setPinchZoom(false);
        mChart.setMaxVisibleValueCount(25);
        mChart.setDrawValueAboveBar(false);
        mChart.setDrawBarShadow(false);
        mChart.setDescription("");
        mChart.getLegend().setEnabled(false);
        mChart.setDrawGridBackground(true);
        allerRegular = Typeface.createFromAsset(getActivity().getAssets(),"AllerRegular.ttf");
        // Entry 0 of this array is never shown; both the label formatter and the dialog title add
        // 1 to the bar index.
        final String[] eqNames = getActivity().getResources().getStringArray(R.array.equations_alfa);

        XAxis xAxis = mChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTypeface(allerRegular);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setDrawAxisLine(true);
        xAxis.setDrawGridLines(false);
        // Granularity 1 keeps labels on whole bar indices so each label maps to one item name.
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(eqNames.length - 1);
        xAxis.setValueFormatter(new AxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // value is a bar index, so value 0 shows eqNames[1].
                return eqNames[Math.round(value)+1];
            }

            @Override
            public int getDecimalDigits() {
                return 0;
            }
        });

        YAxis yAxisLeft = mChart.getAxisLeft();
        yAxisLeft.setTypeface(allerRegular);
        yAxisLeft.setDrawAxisLine(true);
        yAxisLeft.setDrawGridLines(true);
        // Both axes start at zero, so bars grow from the origin.
        yAxisLeft.setAxisMinValue(0f);
        yAxisLeft.setTextColor(Color.LTGRAY);


        YAxis yAxisRight = mChart.getAxisRight();
        yAxisRight.setTypeface(allerRegular);
        yAxisRight.setDrawAxisLine(true);
        yAxisRight.setDrawGridLines(true);
        yAxisRight.setAxisMinValue(0f);
        yAxisRight.setTextColor(Color.LTGRAY);


        // Pads the x range by half a bar width at each end so the edge bars are not clipped.
        mChart.setFitBars(true);
        mChart.animateY(800);

        RadioGroup radioGroup = (RadioGroup) rootView.findViewById(R.id.quiz_materialgroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Replaces the values of data set 0 in place. Both notify calls recompute data and
                // axis bounds before the redraw, and the animation is replayed. With no scores no
                // data is set, so there is nothing to filter.
                if (mChart.getData() == null)
                    return;
                BarDataSet set = (BarDataSet)mChart.getData().getDataSetByIndex(0);
                switch (checkedId) {
                    case R.id.quiz_materialall:
                        set.setValues(allData);
                        break;
                    case R.id.quiz_materialeasy:
                        set.setValues(easyData);
                        break;
                    case R.id.quiz_materialmedium:
                        set.setValues(mediumData);
                        break;
                    case R.id.quiz_materialhard:
                        set.setValues(hardData);
                        break;
                }
                mChart.getData().notifyDataChanged();
                mChart.notifyDataSetChanged();
                mChart.setFitBars(true);
                mChart.invalidate();
                mChart.animateY(800);
                mChart.getLegend().setEnabled(false);
            }
        });

        // NumOfEq is the number of items, the array length minus its first entry. startAddr is the
        // index of the first correct-count field in a score string; generateVales reads the
        // incorrect counts NumOfEq fields later.
        int NumOfEq = getResources().getStringArray(R.array.equations).length - 1;
        int startAddr = getResources().getInteger(R.integer.CORRERCT_START);

        // After recreation the saved list replaces whatever setData gave.
        if (saveInstanceState != null)
            tmpArray = saveInstanceState.getStringArrayList("tmparray");

        // With no scores no chart data is set, and the radio listener returns early.
        if (tmpArray.size() != 0)
        {
            ArrayList<QuizScoreItem>allScore = new ArrayList<>();
            ArrayList<QuizScoreItem>easyScore = new ArrayList<>();
            ArrayList<QuizScoreItem>mediumScore = new ArrayList<>();
            ArrayList<QuizScoreItem>hardScore = new ArrayList<>();

            for (int i=0; i<tmpArray.size(); i++)
            {
                QuizScoreItem qs = new QuizScoreItem(tmpArray.get(i));
                allScore.add(qs);
                // Throws NumberFormatException if field 1 is not an integer. Values other than 0,
                // 1 and 2 appear only in allScore.
                switch(Integer.parseInt(qs.getPart(1)))
                {
                    case 0:
                        easyScore.add(qs);
                        break;

                    case 1:
                        mediumScore.add(qs);
                        break;
                    case 2:
                        hardScore.add(qs);
                        break;
                }
            }

            // All four lists are built once, so changing the filter only swaps values and never
            // reparses strings.
            allData = generateVales(allScore,NumOfEq,startAddr);
            easyData = generateVales(easyScore,NumOfEq,startAddr);
            mediumData = generateVales(mediumScore,NumOfEq,startAddr);
            hardData = generateVales(hardScore,NumOfEq,startAddr);

            mChart.setData(generateBarData(allData));
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        // A fragment recreated by the system does not get setData called again, so the scores must
        // travel in the bundle.
        saveInstanceState.putStringArrayList("tmparray", tmpArray);
        super.onSaveInstanceState(saveInstanceState);
    }




    @Override
    public void onDetach()
    {
        super.onDetach();
        if (loader != null)
            loader.cancel(true);
        // File.delete returns false when the snapshot was never written; the result is ignored.
        new File(getContext().getCacheDir(), tempShareScreen).delete();
    }


    /**
     * Returns NumOfEq entries built from two per-item sums over vals. Correct counts come from
     * fields startAddr to startAddr+NumOfEq-1, and incorrect counts from the next NumOfEq fields;
     * missing fields count as 0. Example: NumOfEq=2, startAddr=3, fields 3..6 of two scores are "2
     * 1 0 1" and "1 0 1 1". That gives correct {3,1} and incorrect {1,2}, so the entries are
     * (0,[3,1]) and (1,[1,2]). An empty vals gives [0,0] stacks.
     */
    private ArrayList<BarEntry> generateVales(ArrayList<QuizScoreItem> vals,int NumOfEq, int startAddr)
    {
        int[]numAll = new int[NumOfEq];
        int[]numAll2 = new int[NumOfEq];

        for (int i=0; i<vals.size(); i++)
        {
            int[] nums = vals.get(i).getNumbers(NumOfEq,startAddr);
            int[] nums2 = vals.get(i).getNumbers(NumOfEq,(startAddr+NumOfEq));
            for (int j=0; j<NumOfEq; j++)
            {
                numAll[j] += nums[j];
                numAll2[j] += nums2[j];
            }
        }
        ArrayList<BarEntry> valAll = new ArrayList<>();
        for (int i = 0; i < NumOfEq; i++) {
            valAll.add(new BarEntry(i,new float[]{numAll[i],numAll2[i]}));
        }
        return valAll;
    }


    private BarData generateBarData(ArrayList<BarEntry> valAll)
    {
        BarDataSet setAll;
        setAll = new BarDataSet(valAll, "");
        // Colours apply per stack slot: blue for correct and red for incorrect.
        setAll.setColors(new int[]{Color.BLUE,Color.RED});
        setAll.setValueTextColor(Color.WHITE);
        setAll.setValueTypeface(allerRegular);
        ArrayList<IBarDataSet> dataSets = new ArrayList<>();
        dataSets.add(setAll);
        BarData data = new BarData(dataSets);
        data.setValueTextSize(10f);
        data.setValueTypeface(allerRegular);
        // With one bar per unit of x, a width of 0.8 leaves a 0.2 gap between bars.
        data.setBarWidth(0.8f);
        return data;
    }

    /**
     * Returns the largest n1[i]+n2[i], or 0 when n1 is empty. n2 must be at least as long as n1.
     */
    private int maxSum(Number[]n1, Number[]n2)
    {
        int max = 0;
        for (int i=0; i<n1.length;i++)
        {
            if (n1[i].intValue()+n2[i].intValue() > max)
                max = n1[i].intValue()+n2[i].intValue();
        }
        return max;
    }

    public void setData(ArrayList<String> data)
    {
        // Keeps the caller's list itself, not a copy.
        tmpArray = data;
    }

    /**
     * Builds the share intent and hands it to the provider in onPostExecute, because views may
     * only be drawn and toasts shown on the UI thread.
     */
    private class getShareIntent extends AsyncTask<Void, Void, Intent> {

        @Override
        protected Intent doInBackground(Void... params) {
            // There is no background work here; returning null only lets onPostExecute run on the
            // UI thread.
            return null;
        }

        @Override
        protected void onPostExecute(Intent result) {
            setShareIntent(createShareIntent());
        }
    }
}
