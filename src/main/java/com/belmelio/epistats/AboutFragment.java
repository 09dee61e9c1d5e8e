/*
 * Shows the about layout with the app's version name read from the package manager. When the host
 * activity has been created, it reports the about screen as started through the listener. The
 * fragment takes that listener from the activity in onAttach and drops it in onDetach.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * About screen: the app's name, version and what it offers.
 */
public class AboutFragment extends Fragment {

    /**
     * Set only when the host activity implements OnAboutListener, and null again after onDetach.
     */
    private OnAboutListener listener;

    public interface OnAboutListener {
        void OnFragmentStart(int fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnAboutListener) {
            listener = (OnAboutListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.about_fragment, container, false);
        TextView version = (TextView) view.findViewById(R.id.about_version);
        try {
            // If the package lookup throws NameNotFoundException, the stack trace is printed and
            // the version view keeps whatever text the layout gave it.
            version.setText("Version " + getActivity().getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host must implement OnAboutListener, because listener is used here without a null
        // check.
        listener.OnFragmentStart(MainActivity.ABOUT_VIEW);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
