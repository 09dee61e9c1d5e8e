/*
 * Lets a subclass show an indeterminate progress dialog with a message and dismiss it later. Only
 * the most recent dialog is kept.
 */
package com.belmelio.epistats;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * A Fragment that can show one progress dialog while it loads.
 */
public class ProgressDialogFragmentBase extends Fragment {

    private ProgressDialog mProgressDialog;

    public void showProgressDialog(Context context, String message) {
        // Each call builds a new dialog and overwrites the stored reference.
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(message);
        mProgressDialog.show();
    }

    public void hideProgressDialog() {
        // When no dialog is stored, the call does nothing, so calling hide twice in a row is
        // harmless.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
