/*
 * Shows quiz results as a stacked bar chart of correct and incorrect answer counts per equation. A
 * radio group filters the chart by difficulty, a tap opens a summary dialog for one bar, and a
 * share action sends a PNG snapshot of the chart. The host supplies raw score strings through
 * setData, or they are restored from saved state, and onCreateView sums them into four pairs of
 * count arrays (all, easy, medium, hard). After that, the radio listener and updatePlot only
 * switch which pair is drawn. onPlotClicked sets the selected bar index, and MyBarRenderer paints
 * that index with the selection formatter.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidplot.LineRegion;
import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.SeriesRenderer;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

public class QuizMaterialFragment extends Fragment {

    private final String TAG = "QuizMaterialFragment";

    private XYPlot plot;
    private XYSeries series1;
    private XYSeries series2;
    /**
     * The pair currently drawn; these point at one of the four pairs below rather than holding
     * copies, with series1 for correct counts and series2 for incorrect.
     */
    private Number[] series1Numbers;
    private Number[] series2Numbers;
    /**
     * Per-position totals over every score; left null when there are no scores, which the radio
     * listener checks before switching.
     */
    private Number[] series1NumbersAll;
    private Number[] series2NumbersAll;
    private Number[] series1NumbersEasy;
    private Number[] series2NumbersEasy;
    private Number[] series1NumbersMedium;
    private Number[] series2NumbersMedium;
    private Number[] series1NumbersHard;
    private Number[] series2NumbersHard;
    private MyBarFormatter selectionFormatter;
    /**
     * Index and series of the tapped bar, or null; MyBarRenderer compares only the index, so both
     * stacked segments at that position are highlighted.
     */
    private Pair<Integer, XYSeries> selection;
    /**
     * Raw score strings, one per quiz result, from setData or the saved state; onCreateView reads
     * it without a null check.
     */
    private ArrayList<String> tmpArray;

    private ShareActionProvider mShareActionProvider;
    private getShareIntent loader;
    /**
     * Cache file name that each share snapshot overwrites and that onDetach deletes.
     */
    private String tempShareScreen = "pic2.jpg";

    public QuizMaterialFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, so no share item appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.share_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);

        // Rebuilds the snapshot when a target is chosen, so the shared image shows the difficulty
        // filter selected at that moment rather than when the menu was created.
        mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                setShareIntent(createShareIntent());
                return false;
            }
        });
        // Builds a first share intent on a later pass of the main thread, so the share item has an
        // intent before the user first picks a target.
        loader = new getShareIntent();
        loader.execute();
        super.onCreateOptionsMenu(menu, inflater);
    }

    // Call to update the share intent
    private void setShareIntent(Intent shareIntent) {
        // The provider is null until onCreateOptionsMenu has run.
        if (mShareActionProvider != null) {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }

    /**
     * Renders the plot view into a bitmap, writes it to the cache directory and wraps it in an
     * ACTION_SEND intent. Returns null when the plot view is not in the activity or not yet laid
     * out, and setShareIntent then passes null on.
     */
    private Intent createShareIntent(){
        View plotView = getActivity().findViewById(R.id.myMaterialXYPlot);
        if(plotView==null || plotView.getWidth()==0 || plotView.getHeight()==0){
            return null;
        }
        // The bitmap matches the view's laid-out size, and the view draws itself into it through
        // the canvas.
        Bitmap b = Bitmap.createBitmap(plotView.getWidth(), plotView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        plotView.draw(c);
        File file = new File(getContext().getCacheDir(), tempShareScreen);
        // The authority must equal the one declared for the app's FileProvider; the content URI
        // lets the receiving app read a file in the private cache directory.
        Uri uri = FileProvider.getUriForFile(getContext(), "com.belmelio.epistats.fileprovider", file);

        // If writing fails a toast is shown, but the intent is still returned and points at
        // whatever the file holds.
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
        } catch (Exception e) {
            Toast.makeText(getActivity(), "Error Creating Bitmap", Toast.LENGTH_SHORT).show();
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
        // Temp permission for receiving app to read this file
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.quizmaterial_fragment, container,
                false);

        plot = (XYPlot) rootView.findViewById(R.id.myMaterialXYPlot);

        // The legend is removed, and the border, plot background and graph background all take the
        // same color resource.
        plot.getLayoutManager().remove(plot.getLegendWidget());
        plot.setBorderStyle(Plot.BorderStyle.ROUNDED, 20f, 20f);
        plot.getBorderPaint().setColor(ContextCompat.getColor(getContext(), R.color.graph_backgroud));
        Paint p = new Paint();
        p.setColor(ContextCompat.getColor(getContext(), R.color.graph_backgroud));
        plot.getGraphWidget().setBackgroundPaint(p);
        plot.getBackgroundPaint().setColor(ContextCompat.getColor(getContext(), R.color.graph_backgroud));
        RadioGroup rg = (RadioGroup) rootView.findViewById(R.id.quiz_materialgroup);
        // Only changes which precomputed pair is drawn; the counts are summed once below, so a
        // filter change just re-renders.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // With no scores there are no count arrays to plot.
                if (series1NumbersAll == null)
                    return;
                switch (checkedId) {
                    case R.id.quiz_materialall:
                        series1Numbers = series1NumbersAll;
                        series2Numbers = series2NumbersAll;
                        break;
                    case R.id.quiz_materialeasy:
                        series1Numbers = series1NumbersEasy;
                        series2Numbers = series2NumbersEasy;
                        break;
                    case R.id.quiz_materialmedium:
                        series1Numbers = series1NumbersMedium;
                        series2Numbers = series2NumbersMedium;
                        break;
                    case R.id.quiz_materialhard:
                        series1Numbers = series1NumbersHard;
                        series2Numbers = series2NumbersHard;
                        break;
                    // Any other id keeps the pair already shown and still redraws it.
                    default:
                        break;
                }
                updatePlot();
            }
        });

        // Plotted positions number one less than the equations array; the dialog later reads its
        // title at pos + 1, so plotted position 0 maps to the second entry there.
        int NumOfEq = getResources().getStringArray(R.array.equations).length-1;
        // Offset passed to getNumbers for the correct-answer block; the incorrect block is
        // requested at startAddr + NumOfEq, directly after it.
        int startAddr = getResources().getInteger(R.integer.CORRERCT_START);

        // After recreation the saved strings replace whatever setData supplied.
        if (saveInstanceState != null)
            tmpArray = saveInstanceState.getStringArrayList("tmparray");

        // With no scores the chart stays empty: the count arrays remain null, and the domain
        // format and touch listener below are never set.
        if(tmpArray.size()==0){
            return rootView;
        }

        ArrayList<QuizScoreItem> easyScore = new ArrayList<>();
        ArrayList<QuizScoreItem> mediumScore = new ArrayList<>();
        ArrayList<QuizScoreItem> hardScore = new ArrayList<>();
        int i;
        // Part 1 holds the difficulty: 0 easy, 1 medium, 2 hard
        for (i = 0; i < tmpArray.size(); i++) {
            QuizScoreItem qs = new QuizScoreItem(tmpArray.get(i));
            // parseInt throws on a non-numeric part; a value outside 0 to 2 puts the score in no
            // difficulty list, though it still counts toward the All totals.
            switch (Integer.parseInt(qs.getPart(1))) {
                case 0:
                    easyScore.add(qs);
                    break;
                case 1:
                    mediumScore.add(qs);
                    break;
                case 2:
                    hardScore.add(qs);
                    break;
                default:
                    break;
            }
        }

        series1NumbersAll = new Number[NumOfEq];
        series2NumbersAll = new Number[NumOfEq];
        series1NumbersEasy = new Number[NumOfEq];
        series2NumbersEasy = new Number[NumOfEq];
        series1NumbersMedium = new Number[NumOfEq];
        series2NumbersMedium = new Number[NumOfEq];
        series1NumbersHard = new Number[NumOfEq];
        series2NumbersHard = new Number[NumOfEq];
        // A new Number array holds nulls, so every slot is set to 0 before the sums below call
        // intValue on it.
        for (i = 0; i < NumOfEq; i++) {
            series1NumbersAll[i] = 0;
            series2NumbersAll[i] = 0;
            series1NumbersEasy[i] = 0;
            series2NumbersEasy[i] = 0;
            series1NumbersMedium[i] = 0;
            series2NumbersMedium[i] = 0;
            series1NumbersHard[i] = 0;
            series2NumbersHard[i] = 0;
        }

        //Build "All Score" Graph
        for (i = 0; i < tmpArray.size(); i++) {
            QuizScoreItem qs = new QuizScoreItem(tmpArray.get(i));
            int nums[] = qs.getNumbers(NumOfEq, startAddr);
            int nums2[] = qs.getNumbers(NumOfEq, startAddr + NumOfEq);

            for (int j = 0; j < NumOfEq; j++) {
                series1NumbersAll[j] = series1NumbersAll[j].intValue() + nums[j];
                series2NumbersAll[j] = series2NumbersAll[j].intValue() + nums2[j];
            }
        }
        //Easy Score Graph
        for (i = 0; i < easyScore.size(); i++) {
            int nums[] = easyScore.get(i).getNumbers(NumOfEq, startAddr);
            int nums2[] = easyScore.get(i).getNumbers(NumOfEq, startAddr + NumOfEq);

            for (int j = 0; j < NumOfEq; j++) {
                series1NumbersEasy[j] = series1NumbersEasy[j].intValue() + nums[j];
                series2NumbersEasy[j] = series2NumbersEasy[j].intValue() + nums2[j];
            }
        }
        //Medium Score Graph
        for (i = 0; i < mediumScore.size(); i++) {
            int nums[] = mediumScore.get(i).getNumbers(NumOfEq, startAddr);
            int nums2[] = mediumScore.get(i).getNumbers(NumOfEq, startAddr + NumOfEq);

            for (int j = 0; j < NumOfEq; j++) {
                series1NumbersMedium[j] = series1NumbersMedium[j].intValue() + nums[j];
                series2NumbersMedium[j] = series2NumbersMedium[j].intValue() + nums2[j];
            }
        }
        //Hard Score Graph
        for (i = 0; i < hardScore.size(); i++) {
            int nums[] = hardScore.get(i).getNumbers(NumOfEq, startAddr);
            int nums2[] = hardScore.get(i).getNumbers(NumOfEq, startAddr + NumOfEq);

            for (int j = 0; j < NumOfEq; j++) {
                series1NumbersHard[j] = series1NumbersHard[j].intValue() + nums[j];
                series2NumbersHard[j] = series2NumbersHard[j].intValue() + nums2[j];
            }
        }

        plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);
        // Y-values-only series put each value at x equal to its index, so the domain value is
        // parsed, rounded to a position and used to index the eq_abr abbreviations.
        plot.getGraphWidget().setDomainValueFormat(new Format() {

            // Labels each domain position with the abbreviated equation name
            @Override
            public StringBuffer format(Object object, StringBuffer buffer,
                                       FieldPosition field) {
                int pos=  Math.round(Float.parseFloat(object.toString()));
                String eq = getActivity().getResources().getStringArray(R.array.eq_abr)[pos];
                buffer.append(eq);
                return buffer;
            }

            // Labels are only formatted, never parsed, so this returns null.
            @Override
            public Object parseObject(String string, ParsePosition position) {
                return null;
            }
        });
        plot.setGridPadding(20, 0, 20, 0);
        // A step of 1 on the domain gives each bar position its own label.
        plot.setDomainStep(XYStepMode.INCREMENT_BY_VAL, 1);
        plot.getGraphWidget().setDomainLabelOrientation(-90);
        plot.getGraphWidget().setDomainLabelVerticalOffset(-2);
        plot.getGraphWidget().setDomainLabelHorizontalOffset(1);
        plot.getDomainLabelWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_CENTER, 0, YLayoutStyle.ABSOLUTE_FROM_BOTTOM, AnchorPosition.BOTTOM_MIDDLE);
        // Consumes every touch and acts only on ACTION_UP, so a selection happens once per lift
        // rather than on each move.
        plot.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onPlotClicked(new PointF(motionEvent.getX(), motionEvent.getY()));
                }
                return true;
            }
        });

        // The chart opens on the All totals.
        series1Numbers = series1NumbersAll;
        series2Numbers = series2NumbersAll;
        updatePlot();
        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        // Saves the raw strings rather than the summed arrays; onCreateView rebuilds the counts
        // from them.
        saveInstanceState.putStringArrayList("tmparray", tmpArray);
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cancelling keeps the posted task from building a share intent after the fragment has
        // left its activity.
        if(loader!=null)
            loader.cancel(true);

        // The share image is written to the cache directory
        new File(getContext().getCacheDir(), tempShareScreen).delete();
    }

    /**
     * Rebuilds both series from series1Numbers and series2Numbers and rescales the range; runs on
     * first display and on every filter change.
     */
    private void updatePlot() {
        // Removes the previous series so only the two new ones are drawn.
        Iterator<XYSeries> iterator = plot.getSeriesSet().iterator();
        while (iterator.hasNext()) {
            XYSeries setElement = iterator.next();
            plot.removeSeries(setElement);
        }

        MyBarFormatter formatter1 = new MyBarFormatter(Color.argb(200, 100, 250, 100), Color.LTGRAY);
        MyBarFormatter formatter2 = new MyBarFormatter(Color.argb(200, 250, 100, 100), Color.LTGRAY);
        // Recreated on each rebuild; MyBarRenderer returns it for the selected index.
        selectionFormatter = new MyBarFormatter(Color.YELLOW, Color.WHITE);

        // Y_VALS_ONLY gives each value an x equal to its array index, which the domain format and
        // the dialog rely on.
        series1 = new SimpleXYSeries(Arrays.asList(series1Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Correct");
        series2 = new SimpleXYSeries(Arrays.asList(series2Numbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Incorrect");

        plot.addSeries(series1, formatter1);
        plot.addSeries(series2, formatter2);

        // The range top is at least the tallest stacked bar plus BAR_OVERHEAD; for example, totals
        // [1,1,3] and [2,0,1] give a maximum of 4, so the top is at least 4 plus that overhead.
        int maxData = maxSum(series1Numbers, series2Numbers);
        plot.setRangeValueFormat(new DecimalFormat("#"));
        // Splits the range into ten steps with a label on every second tick; the "#" format drops
        // decimals so labels read as whole counts.
        plot.setRangeStep(XYStepMode.SUBDIVIDE, 10.0);
        plot.setTicksPerRangeLabel(2);
        plot.setRangeTopMin(getResources().getInteger(R.integer.BAR_OVERHEAD) + maxData);

        // Looked up after addSeries, since the series' MyBarFormatter is what makes the plot
        // create this renderer.
        MyBarRenderer renderer = ((MyBarRenderer)plot.getRenderer(MyBarRenderer.class) );
        // STACKED puts the two series on top of each other at each position, so a bar's full
        // height is correct plus incorrect.
        renderer.setBarRenderStyle(BarRenderer.BarRenderStyle.STACKED);
        renderer.setBarWidthStyle(BarRenderer.BarWidthStyle.VARIABLE_WIDTH);
        renderer.setBarWidth(30);
        renderer.setBarGap(1);

        plot.redraw();
    }

    /**
     * Largest per-position sum of the two arrays, returning 0 for empty or all-zero counts; n2 is
     * indexed up to n1's length, so it must be at least as long.
     */
    private int maxSum(Number[] n1, Number[] n2){
        int max=0;
        for(int i=0;i<n1.length;i++){
            if(n1[i].intValue()+n2[i].intValue()>max)
                max = n1[i].intValue()+n2[i].intValue();
        }
        return max;
    }

    /**
     * Picks the bar whose top lies above the tap and is nearest in x, then shows that position's
     * totals in a dialog.
     */
    private void onPlotClicked(PointF point) {

        // make sure the point lies within the graph area.  we use gridrect
        // because it accounts for margins and padding as well.
        if(plot.getGraphWidget().getGridRect().contains(point.x, point.y)) {
            // Converts the touch position from pixels into domain and range values.
            Number x = plot.getXVal(point);
            Number y = plot.getYVal(point);

            selection = null;
            double xDistance = 0;
            double yDistance = 0;

            // find the closest value to the selection:
            for(XYSeries series : plot.getSeriesSet()) {
                for (int i = 0; i < series.size(); i++){
                    Number thisX = series.getX(i);
                    Number thisY = series.getY(i);
                    if(thisX != null && thisY != null) {
                        // Only points whose value is above the tap qualify, so the tap has to land
                        // below a bar's top to select it.
                        if(y.doubleValue() < thisY.doubleValue()) {
                            double thisXDistance =
                                    LineRegion.measure(x, thisX).doubleValue();
                            double thisYDistance =
                                    LineRegion.measure(y, thisY).doubleValue();
                            // Keeps the candidate with the smallest x distance; on an equal x
                            // distance the nearer top wins, which chooses between the two stacked
                            // series at the same position.
                            if(selection == null) {
                                selection = new Pair<Integer, XYSeries>(i, series);
                                xDistance = thisXDistance;
                                yDistance = thisYDistance;
                            } else if(thisXDistance < xDistance) {
                                selection = new Pair<Integer, XYSeries>(i, series);
                                xDistance = thisXDistance;
                                yDistance = thisYDistance;
                            } else if (thisXDistance == xDistance &&
                                    thisYDistance < yDistance &&
                                    thisY.doubleValue() >= y.doubleValue()) {
                                selection = new Pair<Integer, XYSeries>(i, series);
                                xDistance = thisXDistance;
                                yDistance = thisYDistance;
                            }
                        }
                    }
                }
            }
        } else {
            // if the press was outside the graph area, deselect:
            selection = null;
        }
        if (selection != null){
            // Only the index is used: both series are read at that position, whichever series was
            // hit.
            int pos = selection.first;
            Number correct = series1.getY(pos);
            Number incorrect = series2.getY(pos);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The score is correct over attempts as a percentage with one decimal; for example, 3
            // correct and 1 incorrect give 4 attempts and 75.0%.
            builder.setTitle(getResources().getStringArray(R.array.equations_alfa)[pos+1])
                    .setMessage("Questions Attempted: "+String.valueOf(correct.intValue()+incorrect.intValue())
                            +"\nCorrect Answers: "+correct.toString()+
                            "\nScore: "+String.format("%.1f",(correct.doubleValue()/(correct.intValue()+incorrect.intValue()))*100)+"%")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        // Redraws so MyBarRenderer paints the new selection, or drops the highlight when selection
        // is null.
        plot.redraw();
    }

    /**
     * On a fresh fragment this must be called before onCreateView runs, since that method reads
     * tmpArray directly; the list is stored as given, not copied.
     */
    public void setData(ArrayList<String> data){
        tmpArray = data;
    }

    /**
     * An inner class, so it can read the fragment's selection and selectionFormatter on each draw.
     */
    class MyBarRenderer extends BarRenderer<MyBarFormatter> {

        public MyBarRenderer(XYPlot plot) {
            super(plot);
        }

        /**
         * Returns the selection formatter for the bar at the selected index,
         * otherwise the series' own formatter.
         */
        @Override
        public MyBarFormatter getFormatter(int index, XYSeries series) {
            if(selection != null &&
                    selection.first == index) {
                return selectionFormatter;
            } else {
                return getFormatter(series);
            }
        }
    }

    /**
     * These two overrides tie the formatter to MyBarRenderer, so every series added with a
     * MyBarFormatter is drawn by the custom renderer.
     */
    class MyBarFormatter extends BarFormatter {
        public MyBarFormatter(int fillColor, int lineColor) {
            super(fillColor, lineColor);
        }

        @Override
        public Class<? extends SeriesRenderer> getRendererClass() {
            return MyBarRenderer.class;
        }

        @Override
        public SeriesRenderer getRendererInstance(XYPlot plot) {
            return new MyBarRenderer(plot);
        }
    }

    /**
     * Captures and writes the image in onPostExecute, because views may only be drawn and toasts
     * shown on the main thread.
     */
    private class getShareIntent extends AsyncTask<Void, Void, Intent> {
        @Override
        protected Intent doInBackground(Void... params) {
            // No background work is done; the null result is ignored in onPostExecute.
            return null;
        }

        @Override
        protected void onPostExecute(Intent result) {
            // A view not yet laid out yields a null intent here; the target-selected listener
            // builds the intent again when the user shares.
            setShareIntent(createShareIntent());
        }
    }
}
