/*
 * Shows the home list and passes each tapped row's position to the host activity, which decides
 * what to open. Once the activity is created, it also reports the home screen as started. The host
 * becomes the listener in onAttach if it implements the interface, and is released in onDetach.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Home screen: six entries that open Calculator, Info, Flash Cards, Quiz, About and Exit.
 */
public class WelcomeFragment extends Fragment {

    private OnWelcomeItemSelectListener listener;

    public interface OnWelcomeItemSelectListener {
        /**
         * dispItem is the zero-based row position, so reordering the layout's entries changes what
         * each value means to the host.
         */
        void onWelcomeItemSelected(int dispItem);

        void OnFragmentStart(int fragment);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnWelcomeItemSelectListener) {
            listener = (OnWelcomeItemSelectListener) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welcome_fragment, container, false);
        ListView list = (ListView) view.findViewById(R.id.welcome_list);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Passes the position, not the row id, and relies on the host having been set as
                // listener in onAttach.
                listener.onWelcomeItemSelected(position);
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Like the item clicks, this needs the host to implement the interface, because listener
        // is not null-checked.
        listener.OnFragmentStart(MainActivity.HOME_VIEW);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
