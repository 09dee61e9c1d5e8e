/*
 * Shows a tabbed quick-info screen. Once the host activity is created, it tells the host listener
 * which view is showing. It then binds a pager adapter to the activity's ViewPager and TabLayout.
 * Each page is a WebView that loads a bundled HTML asset, and the sections string array supplies
 * the page count, titles and view tags. The listener is kept only between attach and detach, and
 * mEq is written to saved state.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Spinner;

public class InfoFragment extends Fragment {
	
	private final String TAG = "InfoFragment";
	
	private Spinner mInfo;
	/**
	 * Defaults to 1 and is stored under EQUATION_KEY when instance state is saved.
	 */
	private int mEq = 1;
	private String[] mEqArray;
	private SectionPagerAdapter mSectionPagerAdapter;
	private ViewPager mViewPager;
	
	private OnInfoSelectedListener listener;
	
	static final String EQUATION_KEY = "equation";
	
	public interface OnInfoSelectedListener {
		public void OnFragmentStart(int section);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that doesn't implement the interface leaves listener null.
		if (activity instanceof OnInfoSelectedListener) {
			listener = (OnInfoSelectedListener) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater.inflate(R.layout.info_fragment, container, false);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(EQUATION_KEY, mEq);
		super.onSaveInstanceState(outState);
	}
	
	public void setSel(int eq){
		if(mInfo != null) {
			mInfo.setSelection(eq);
		}
	}
	
	public class SectionPagerAdapter extends PagerAdapter{

		private Context mContext;

		public SectionPagerAdapter(Context context){
			super();
			mContext = context;
		}

		@Override
		public int getCount() {
			// The page count follows the sections array, so three entries give positions 0 to 2,
			// matching the switch cases below.
			return mContext.getResources().getStringArray(R.array.sections).length;
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			WebView wv = new WebView(mContext);
			// A position above 2 gets a WebView with no URL loaded, though it still receives a
			// tag.
			switch(position){
				case 0:
					wv.loadUrl("file:///android_asset/quickinfo/quick_info_def.htm");
					break;
				case 1:
					wv.loadUrl("file:///android_asset/quickinfo/quick_info_eq.htm");
					break;
				case 2:
					wv.loadUrl("file:///android_asset/quickinfo/quick_info_calc.htm");
					break;
			}
			wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
			wv.setTag(mContext.getResources().getStringArray(R.array.sections)[position]);
			// The WebView itself is both the page view and the key object, which is why
			// isViewFromObject compares by identity.
			collection.addView(wv);
			return wv;
		}

		@Override
		public void destroyItem(ViewGroup collection, int position, Object view) {
			collection.removeView((View) view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public CharSequence getPageTitle(int position){
			return mContext.getResources().getStringArray(R.array.sections)[position];
		}
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Update by calling the parent activity
		listener.OnFragmentStart(MainActivity.INFO_VIEW);

		mSectionPagerAdapter = new SectionPagerAdapter(getActivity());
		// Both views are found in the activity's hierarchy, so this must run after the activity
		// has its layout. setupWithViewPager labels the tabs from getPageTitle.
		mViewPager = (ViewPager) getActivity().findViewById(R.id.pager);
		mViewPager.setAdapter(mSectionPagerAdapter);
		TabLayout tabLayout = (TabLayout) getActivity().findViewById(R.id.pager_tab_strip);
		tabLayout.setupWithViewPager(mViewPager);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference stops the fragment from holding the activity after detach.
		listener = null;
	}

}
