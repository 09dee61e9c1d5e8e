/*
 * Draws quiz percentage scores as three line series, one per level (0 easy, 1 medium, 2 hard),
 * each with a dashed average line, and lets checkboxes hide or show a level together with its
 * average. Records must reach tmpArray through setData before onCreateView, or come back from the
 * saved state, because onCreateView reads them with no null check. The share menu item carries a
 * PNG snapshot of the plot written to the cache dir and served through a FileProvider. It is first
 * built by a task started from onCreateOptionsMenu and rebuilt whenever a share target is picked,
 * and the file is deleted on detach.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.androidplot.Plot;
import com.androidplot.ui.AnchorPosition;
import com.androidplot.ui.XLayoutStyle;
import com.androidplot.ui.XPositionMetric;
import com.androidplot.ui.YLayoutStyle;
import com.androidplot.util.PixelUtils;
import com.androidplot.xy.BoundaryMode;
import com.androidplot.xy.LineAndPointFormatter;
import com.androidplot.xy.PointLabelFormatter;
import com.androidplot.xy.SimpleXYSeries;
import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.XYStepMode;
import com.androidplot.xy.YValueMarker;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class QuizTrendsFragment extends Fragment{
	private final String TAG = "QuizTrendsFragment";
	private ShareActionProvider mShareActionProvider;
	/**
	 * The task that sets the first share intent, kept so onDetach can cancel it.
	 */
	private getShareIntent loader;
	/**
	 * The snapshot's file name in the cache dir, reused on every rebuild so each snapshot
	 * overwrites the last.
	 */
	private String tempShareScreen = "pic.jpg";
	/**
	 * Raw score records: part 1 of each picks the series, and parts 3 and 4 give the percentage.
	 */
	private ArrayList<String> tmpArray;
	private XYPlot plot;
	/**
	 * The series, formats and average markers are held in fields because the checkbox listeners
	 * add and remove them after onCreateView returns.
	 */
	private XYSeries series1;
	private XYSeries series2;
	private XYSeries series3;
	private LineAndPointFormatter series1Format;
	private LineAndPointFormatter series2Format;
	private LineAndPointFormatter series3Format;
	private YValueMarker avg1, avg2, avg3;

//==--------------------------- overrides -------------------------------------==
 @Override
 public void onAttach(Activity activity) {super.onAttach(activity);}
 
 @Override
 public void onCreate(Bundle saveInstanceState) {
	super.onCreate(saveInstanceState);
	// Without this the fragment's onCreateOptionsMenu is not called and the share item never
	// appears.
	setHasOptionsMenu(true);
 }
 
 @Override  
 public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	 inflater.inflate(R.menu.share_menu, menu);
	 MenuItem item = menu.findItem(R.id.menu_item_share);
	 mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
	 // Rebuilds the snapshot each time a target is picked, so the cached file follows whichever
	 // series are currently toggled on.
	 mShareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
		@Override
		public boolean onShareTargetSelected(ShareActionProvider source,
				Intent intent) {
			setShareIntent(createShareIntent());
			return false;
		}
	});
	
	// Builds the first share intent on a later pass of the main thread, so the menu has a share
	// target before anything is picked.
	loader = new getShareIntent();
	loader.execute();
	 
    super.onCreateOptionsMenu(menu, inflater);
 }
 
 private void setShareIntent(Intent shareIntent){
	 // The provider is null until the menu has been created.
	 if(mShareActionProvider != null)
		 mShareActionProvider.setShareIntent(shareIntent);
 }
 
 private Intent createShareIntent(){
	 // The plot is looked up through the activity, so this works only while the fragment's view is
	 // attached.
	 View root = getActivity().findViewById(R.id.mySimpleXYPlot);
	 // A plot not yet laid out has no size to make a bitmap of.
	 if(root.getWidth() == 0 || root.getHeight() == 0) return null;
	 Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);  
     Canvas canvas = new Canvas(bitmap);  
     root.draw(canvas);  
	 
	 File imagePath = new File(getContext().getCacheDir(), tempShareScreen);
	 // The URI is built before the file is written; the authority must match the app's
	 // FileProvider, and the cache path must be one that provider shares.
	 Uri contentUri = FileProvider.getUriForFile(getContext(), "com.belmelio.epistats.fileprovider", imagePath);
	 // If writing fails, a toast is shown but the intent is still returned, pointing at the URI
	 // built above.
	 try (FileOutputStream out = new FileOutputStream(imagePath)) {
	     bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
	     out.flush();
	 }catch (Exception e) {
		 Toast.makeText(getActivity(), "Error Creating Bitmap", Toast.LENGTH_SHORT).show();
	 }
	
	 Intent shareIntent = new Intent(Intent.ACTION_SEND);
	 shareIntent.setType("image/png");
	 shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
	 return shareIntent;
 }
 
// Fragment Interface ... 
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInstanceState) {
  // retrieve the root layout:
  final View rootView = inflater.inflate(R.layout.quiztrends_fragment, container, false);
  plot = (XYPlot) rootView.findViewById(R.id.mySimpleXYPlot);
  // Drops the legend widget from the layout so it takes no space; it is also hidden further down.
  plot.getLayoutManager().remove(plot.getLegendWidget());		
  plot.setBorderStyle(Plot.BorderStyle.ROUNDED, 20f, 20f); 
  plot.getBorderPaint().setColor(ContextCompat.getColor(getContext(), R.color.graph_backgroud));
  Paint p = new Paint();
  p.setColor(ContextCompat.getColor(getContext(), R.color.graph_backgroud));
  plot. getGraphWidget().setBackgroundPaint(p);
  plot.getBackgroundPaint().setColor(ContextCompat.getColor(getContext(), R.color.graph_backgroud));  // entire plot backgroud
  
  final CheckBox cbeasy = (CheckBox) rootView.findViewById(R.id.quiz_trendeasy);
  final CheckBox cbmedium = (CheckBox) rootView.findViewById(R.id.quiz_trendmedium);
  final CheckBox cbhard = (CheckBox) rootView.findViewById(R.id.quiz_trendhard);
  
  // After recreation the saved list replaces tmpArray; otherwise tmpArray keeps whatever setData
  // set, and a null list fails at the loop below.
  if (saveInstanceState != null)  {// If frag killed reload data
	  tmpArray = saveInstanceState.getStringArrayList("tmparray");
  }
  
  // Each listener shows or hides one level's series together with its average marker, then
  // redraws. The series and markers must already exist, and onCreateView builds them before it
  // sets the boxes checked.
  cbeasy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	  @Override
	  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		 if (isChecked) {
			plot.addSeries(series1, series1Format);
			plot.addMarker(avg1);
		 } else {
			plot.removeSeries(series1);
			plot.removeMarker(avg1);
		 }
		 plot.redraw();		 
	  }
  });
  
  cbmedium.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	  @Override
	  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			plot.addSeries(series2, series2Format);
			plot.addMarker(avg2);
		} else {
			plot.removeSeries(series2);
			plot.removeMarker(avg2);
		}
		plot.redraw();
	  }
  });
  
  cbhard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	  @Override
	  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			plot.addSeries(series3, series3Format);
			plot.addMarker(avg3);
		} else {
			plot.removeSeries(series3);
			plot.removeMarker(avg3);
		}
		plot.redraw();
	  }
  });
  
	ArrayList<QuizScoreItem> easyScore = new ArrayList<QuizScoreItem>();
	ArrayList<QuizScoreItem> mediumScore = new ArrayList<QuizScoreItem>();
	ArrayList<QuizScoreItem> hardScore = new ArrayList<QuizScoreItem>();
	// A record whose level is not 0, 1 or 2 is dropped; part 1 must parse as an int.
	for (int i = 0; i < tmpArray.size(); i++ )
	{
		QuizScoreItem qs = new QuizScoreItem(tmpArray.get(i));
		switch (Integer.parseInt( qs.getPart(1)))
		{			
		case 0: easyScore.add(qs);break;
		case 1: mediumScore.add(qs);break;
		case 2: hardScore.add(qs);break;
		}
	}
	
	// Each score is part 3 over part 4 times 100, truncated: 3 of 4 gives 75. With Y values only,
	// each point's x is its index within its level's list, so point i of every level lines up at x
	// = i.
	Number[] easyNumbers = new Number[easyScore.size()];
	for (int i = 0; i < easyScore.size(); i++) {
		int score = (int) ( ((double)Integer.parseInt(easyScore.get(i).getPart(3)) / (double)Integer.parseInt(easyScore.get(i).getPart(4))) * 100.0);
		easyNumbers[i] = score;
	}
	series1 = new SimpleXYSeries(Arrays.asList(easyNumbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Easy");
	
	Number[] mediumNumbers = new Number[mediumScore.size()];
	for (int i = 0; i < mediumScore.size(); i++) {
		int score = (int) ( ((double)Integer.parseInt(mediumScore.get(i).getPart(3)) / (double)Integer.parseInt(mediumScore.get(i).getPart(4))) * 100.0);
		mediumNumbers[i] = score;
	}
	series2 = new SimpleXYSeries(Arrays.asList(mediumNumbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Medium");
	
	Number[] hardNumbers = new Number[hardScore.size()];
	for (int i = 0; i < hardScore.size(); i++) {
		int score = (int) ( ((double)Integer.parseInt(hardScore.get(i).getPart(3)) / (double)Integer.parseInt(hardScore.get(i).getPart(4))) * 100.0);
		hardNumbers[i] = score;
	}
	series3 = new SimpleXYSeries(Arrays.asList(hardNumbers), SimpleXYSeries.ArrayFormat.Y_VALS_ONLY, "Hard");
		
	plot.getGraphWidget().getGridBackgroundPaint().setColor(Color.WHITE);  // graph grid backgroud
	plot.getGraphWidget().getDomainGridLinePaint().setColor(Color.BLACK);  	//lines Vertical
	plot.getGraphWidget().getRangeGridLinePaint().setColor(Color.BLACK);		// lines Horisontal
	// Subdivides the domain into as many steps as the longest series has points: with 4 easy, 6
	// medium and 2 hard scores, that is 6.
	plot.setDomainStep(XYStepMode.SUBDIVIDE, Math.max(hardNumbers.length, Math.max(easyNumbers.length, mediumNumbers.length)));				// fixed number of plot points
	// Fixed at 0 to 100 because every value is a percentage, so the axis does not shift as levels
	// are shown or hidden.
	plot.setRangeBoundaries(0, 100, BoundaryMode.FIXED);
	plot.setDomainValueFormat(new DecimalFormat("#")); // whole-number domain labels
	
	series1Format = new LineAndPointFormatter();
	series1Format.setPointLabelFormatter(new PointLabelFormatter());
	// Each format takes its colours and point labels from its own XML resource, and the series are
	// added in easy, medium, hard order.
	series1Format.configure(getActivity(), R.xml.line_point_formatter_with_plf1);
	plot.addSeries(series1, series1Format);
	
	series2Format = new LineAndPointFormatter();
	series2Format.setPointLabelFormatter(new PointLabelFormatter());
	series2Format.configure(getActivity(), R.xml.line_point_formatter_with_plf2);
	plot.addSeries(series2, series2Format);
	
	series3Format = new LineAndPointFormatter();
	series3Format.setPointLabelFormatter(new PointLabelFormatter());
	series3Format.configure(getActivity(), R.xml.line_point_formatter_with_plf3);
	plot.addSeries(series3, series3Format);
	
	// A label is drawn on every third tick of each axis.
	plot.setTicksPerRangeLabel(3);
	plot.setTicksPerDomainLabel(3);
	plot.getDomainLabelWidget().position(0, XLayoutStyle.ABSOLUTE_FROM_CENTER, 0, YLayoutStyle.ABSOLUTE_FROM_BOTTOM, AnchorPosition.BOTTOM_MIDDLE);
	
	plot.getLegendWidget().setVisible(false);
	
	// yLineSetup builds each average and adds it to the plot, and the marker is kept so its
	// checkbox can remove it. The label rounds to one decimal, so a mean of 76.666 shows as 76.7%.
	double avg = mean(easyNumbers);
	avg1 = yLineSetup(avg, "Avg Easy: " + String.format("%.1f", avg) + "%", Color.BLUE);
	
	avg = mean(mediumNumbers);
	avg2 = yLineSetup(avg, "Avg Medium: " + String.format("%.1f", avg) + "%", ContextCompat.getColor(getContext(), R.color.medium_title));
	
	avg = mean(hardNumbers);
	avg3 = yLineSetup(avg, "Avg Hard: " + String.format("%.1f", avg) + "%", Color.RED);
	
	// setChecked calls a listener only when the state changes, so a box that is already checked
	// adds nothing, and a box that was unchecked runs its add branch.
	cbeasy.setChecked(true);
	cbmedium.setChecked(true);
	cbhard.setChecked(true);
	return rootView;
 }
 
 @Override
 public void onActivityCreated(Bundle saveInstanceState) {
    super.onActivityCreated(saveInstanceState);
 }
 
 @Override
 public void onSaveInstanceState(Bundle saveInstanceState){	 
	 // Keeps the records across recreation; onCreateView reads them back under the same key.
	 saveInstanceState.putStringArrayList("tmparray", tmpArray);
	 super.onSaveInstanceState(saveInstanceState);
 }

//==-------------------------------- Methods --------------------------------------------------==
 // close async loader
 @Override
 public void onDetach(){
	 super.onDetach();
	 // Cancelling keeps onPostExecute from running, so no snapshot is taken after the fragment
	 // leaves its activity.
	 if(loader != null) loader.cancel(true);
	 new File(getContext().getCacheDir(), tempShareScreen).delete(); // Delete any temp graph images saved to cache			
 }
 
// Calc the mean 
 private static double mean(Number[] scores) {
     double sum = 0.0;
     for(int i=0;i<scores.length;i++) {sum+=scores[i].doubleValue();}
     // An empty array gives 0.0 / 0, which is NaN, and the marker label then reads NaN%. For
     // scores 70, 80 and 90 the result is 80.0.
     return sum / scores.length;
   }
 
// set the quiz score records to plot
 public void setData(ArrayList<String> data){
	 // Must be called before the view is created; the list is used as given and read later by
	 // onCreateView and onSaveInstanceState.
	 tmpArray = data;
 }

// Create line markers
 private YValueMarker yLineSetup(Number yLevel, String name, int color){
	 	// The label sits 5 dp in from the plot's right edge, and the line and text share one
	 	// colour. The line is dashed 2 dp on and 2 dp off, and the text is 14 dp.
	 	YValueMarker marker = new YValueMarker(yLevel, name, new XPositionMetric(PixelUtils.dpToPix(5), XLayoutStyle.ABSOLUTE_FROM_RIGHT), color, color);
	    marker.getTextPaint().setTextSize(PixelUtils.dpToPix(14));
	    DashPathEffect dpe = new DashPathEffect(new float[]{PixelUtils.dpToPix(2), PixelUtils.dpToPix(2)}, 0);
	    marker.getLinePaint().setPathEffect(dpe);
	    // The marker is added here as well as returned, so the plot shows it before any checkbox
	    // changes.
	    plot.addMarker(marker);
	    return marker;
 } 
	     
//==-------------------------------- ASYNC --------------------------------------------------==	
 private class getShareIntent extends AsyncTask<Void, Void, Intent> {
		@Override
		protected Intent doInBackground(Void... params) {		
			// Nothing runs off the main thread; the task only defers the snapshot to
			// onPostExecute.
			return null;
		}
		
		// The plot is drawn and any toast shown here, on the main thread.
		@Override
		protected void onPostExecute(Intent result) {
			setShareIntent(createShareIntent());
		}	
 }
}
