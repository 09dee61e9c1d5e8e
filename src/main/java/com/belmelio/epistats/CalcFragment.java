package com.belmelio.epistats;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * The host activity is expected to implement OnItemSelectedListener: onActivityCreated, the Answer
 * click, the info dialog and the video thumbnail all call through listener, which onAttach sets
 * and onDetach clears. Every widget is looked up through the activity, so none of them exists
 * before onActivityCreated has run.
 */
public class CalcFragment extends Fragment {

    private final String TAG = "CalcFragment";

    //widgets
    private TextView col1;
    /**
     * col1, col2, row1 and row2 are header labels whose text onSelection sets per equation; case 0
     * blanks them with the clr string.
     */
    private TextView col2;
    private TextView row1;
    private TextView row2;
    /**
     * Tapping info opens showInfo for the selected equation, or a prompt when position 0 is
     * selected.
     */
    private ImageView info;
    /**
     * The nine input fields keep one fixed order throughout: A, B, C, D, AB, CD, AC, BD, Total. It
     * is the order of hl, of the setHighlight and setRedHighlight parameters, of the indices 0 to
     * 8 the label listeners pass to InfoDialog, and of the field values in a history line.
     */
    private EditText A;
    private EditText B;
    private EditText C;
    private EditText D;
    /**
     * AB, CD, AC and BD hold sums of two cells (A+B, C+D, A+C, B+D) and Total the sum of all four;
     * the cell watchers fill them when both inputs hold text, and the sum watchers check typed
     * values against the cells.
     */
    private EditText AB;
    private EditText CD;
    private EditText AC;
    private EditText BD;
    private EditText Total;
    /**
     * Answer shows the formatted result, is hidden while the layout listener sees a squeezed
     * container, and opens the history through the host when tapped.
     */
    private TextView Answer;
    /**
     * The spinner lists equations_alfa in order, so its position indexes eqArrayAlfa directly and
     * is what mEquation stores.
     */
    private Spinner spinner;
    /**
     * Each label opens an InfoDialog about its field, but only when an equation is selected and
     * that field is highlighted.
     */
    private TextView aLabel;
    private TextView bLabel;
    private TextView cLabel;
    private TextView dLabel;
    private TextView abLabel;
    private TextView cdLabel;
    private TextView acLabel;
    private TextView bdLabel;
    private TextView totalLabel;

    //equation variables
    private String[] eqArray;
    /**
     * eqArray is the canonical order that onSelection and setAnswer switch on, eqArrayAlfa the
     * spinner's display order; a display position becomes a case number by finding the eqArray
     * index whose text equals eqArrayAlfa[position].
     */
    private String[] eqArrayAlfa;
    /**
     * hl holds one flag per field, true when the current equation uses it; setHighlight writes it,
     * the cell watchers read it to decide whether to recompute, the label listeners to decide
     * whether to explain, and validUpdate to decide which fields count when spotting a repeat.
     */
    private boolean[] hl;

    //save state for fragment
    private String EQUATION_KEY = "equation";
    /**
     * mEquation and the m-prefixed strings mirror the spinner position and the nine fields; each
     * watcher updates its mirror on every change, so onSaveInstanceState and getData can save
     * state without reading the views. The *_KEY strings are the Bundle keys shared by
     * onSaveInstanceState, getData, setData and the restore block in onActivityCreated.
     */
    private int mEquation = 0;
    private String A_KEY = "a";
    private String mA = "";
    private String B_KEY = "b";
    private String mB = "";
    private String C_KEY = "c";
    private String mC = "";
    private String D_KEY = "d";
    private String mD = "";
    private String AB_KEY = "ab";
    private String mAB = "";
    private String CD_KEY = "cd";
    private String mCD = "";
    private String AC_KEY = "ac";
    private String mAC = "";
    /**
     * BD's text is stored under the key "db"; what matters is that the same key string is used in
     * all four places that read or write it.
     */
    private String BD_KEY = "db";
    private String mBD = "";
    private String TOTAL_KEY = "total";
    private String mTotal = "";
    /**
     * Holds the most recently shown InfoDialog.
     */
    private DialogFragment dialogBox;

    //save state feature for orientation changes
    private Bundle saveState;

    //call-back interface to main activity
    private OnItemSelectedListener listener;

    //history file variables
    private File tempFile;
    /**
     * Holds history lines in the layout saveHistory writes, oldest at index 0; the host receives
     * this same object through onHistorySelected and histGet, histClear empties it, and onDetach
     * writes it to tempFile.
     */
    private ArrayList<String> list;
    /**
     * True only while histSelect refills the fields, so the setAnswer calls their watchers trigger
     * do not log a new history entry.
     */
    private boolean mSuppres;

    // Added on the activity's container in onActivityCreated, removed in onDestroyView.
    private ViewTreeObserver.OnGlobalLayoutListener mLayoutListener;

    /**
     * The host becomes the listener only when it implements the interface; otherwise listener
     * stays null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnItemSelectedListener) {
            listener = (OnItemSelectedListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to container
     * itself.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_main_v4, container, false);
    }

    /**
     * Wires the screen in a fixed order: look up widgets, load the equation arrays and hl, restore
     * state, load history, fill the fields, then attach listeners. hl and the arrays must exist
     * before onSelection and setAnswer run, and the fields are filled before the watchers exist so
     * that restoring does not start the recalculation cascade. The OnFragmentStart call first
     * tells the host which view is now showing.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //notify main activity page the fragment was created so if correct fragment is loaded
        listener.OnFragmentStart(MainActivity.CALC_VIEW);

        // Views are found through the activity, so these ids must be unique across the activity's
        // current layout, including any other fragment shown beside this one.
        aLabel = (TextView) getActivity().findViewById(R.id.lab_a);
        bLabel = (TextView) getActivity().findViewById(R.id.lab_b);
        cLabel = (TextView) getActivity().findViewById(R.id.lab_c);
        dLabel = (TextView) getActivity().findViewById(R.id.lab_d);
        abLabel = (TextView) getActivity().findViewById(R.id.lab_ab);
        cdLabel = (TextView) getActivity().findViewById(R.id.lab_cd);
        acLabel = (TextView) getActivity().findViewById(R.id.lab_ac);
        bdLabel = (TextView) getActivity().findViewById(R.id.lab_bd);
        totalLabel = (TextView) getActivity().findViewById(R.id.lab_total);
        ImageView clr = (ImageView) getActivity().findViewById(R.id.clr);
        A = (EditText) getActivity().findViewById(R.id.A);
        B = (EditText) getActivity().findViewById(R.id.B);
        C = (EditText) getActivity().findViewById(R.id.C);
        D = (EditText) getActivity().findViewById(R.id.D);
        AB = (EditText) getActivity().findViewById(R.id.AB);
        CD = (EditText) getActivity().findViewById(R.id.CD);
        AC = (EditText) getActivity().findViewById(R.id.AC);
        BD = (EditText) getActivity().findViewById(R.id.BD);
        Total = (EditText) getActivity().findViewById(R.id.Total);
        Answer = (TextView) getActivity().findViewById(R.id.answer);
        info = (ImageView) getActivity().findViewById(R.id.info);
        col1 = (TextView) getActivity().findViewById(R.id.col1);
        col2 = (TextView) getActivity().findViewById(R.id.col2);
        row1 = (TextView) getActivity().findViewById(R.id.row1);
        row2 = (TextView) getActivity().findViewById(R.id.row2);
        spinner = (Spinner) getActivity().findViewById(R.id.equation);
        //set spinner values from strings.xml arrays to show all options
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.equations_alfa,
                R.layout.dropdown_item);
        spinner.setAdapter(adapter);

        //initialize arrays for highlight and equations
        hl = new boolean[9];
        // Both arrays are expected to hold the same labels in different orders; a display label
        // with no match in eqArray leaves the lookup index equal to eqArray.length.
        eqArray = getActivity().getResources().getStringArray(R.array.equations);
        eqArrayAlfa = getActivity().getResources().getStringArray(R.array.equations_alfa);

        // Values from a configuration-change Bundle are read first; a Bundle handed in through
        // setBundle is applied right after and so wins when both exist. getString returns null for
        // a missing key, which the later setText calls show as empty text.
        if (savedInstanceState != null) {
            //initialize values from bundle if instance saved
            mEquation = savedInstanceState.getInt(EQUATION_KEY);
            mA = savedInstanceState.getString(A_KEY);
            mB = savedInstanceState.getString(B_KEY);
            mC = savedInstanceState.getString(C_KEY);
            mD = savedInstanceState.getString(D_KEY);
            mAB = savedInstanceState.getString(AB_KEY);
            mCD = savedInstanceState.getString(CD_KEY);
            mAC = savedInstanceState.getString(AC_KEY);
            mBD = savedInstanceState.getString(BD_KEY);
            mTotal = savedInstanceState.getString(TOTAL_KEY);
        }
        if (saveState != null) setData(saveState);

        //history file code
        if (tempFile == null) {
            // The history file is read only the first time a view is built for this fragment
            // instance, while tempFile is still null; later rebuilds keep the list already in
            // memory, which may hold entries not yet written back.
            tempFile = new File(getActivity().getFilesDir().getPath() + "/" + getResources().getString(R.string.histTempFile));
            list = new ArrayList<String>();
            String strLine;
            try {
                // A missing file raises FileNotFoundException, an IOException, so on first run the
                // catch leaves list empty and the calculator still works.
                FileReader fr = new FileReader(tempFile);
                BufferedReader br = new BufferedReader(fr);

                // Each file line becomes one entry in file order, keeping the oldest at index 0,
                // where saveHistory trims from.
                while ((strLine = br.readLine()) != null) {
                    list.add(strLine);
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //set widget values
        spinner.setSelection(mEquation);
        onSelection(mEquation);
        // These calls restore text before any watcher is attached, so no sums or checks run here;
        // the last statement of this method sets A's text again after the watchers exist, which
        // runs the A watcher once and, through its setText calls, the dependent sum watchers.
        A.setText(mA);
        B.setText(mB);
        C.setText(mC);
        D.setText(mD);
        AB.setText(mAB);
        CD.setText(mCD);
        AC.setText(mAC);
        BD.setText(mBD);
        Total.setText(mTotal);

        // Computes from the restored fields with the restored highlighting; the result also goes
        // through saveHistory, where validUpdate drops it when it repeats the last entry.
        setAnswer();

        //check if the keyboard if open (used to hide answer window if keyboard is open)
        final View rootView = getActivity().getWindow().getDecorView().findViewById(
                R.id.fragment_container);
        // The listener is kept in mLayoutListener so onDestroyView can remove this same instance
        // from the same container view.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // Compares the height of the whole window hierarchy with the fragment
                        // container; the difference grows when the container is squeezed, as by an
                        // on-screen keyboard. Example: at density 2.0 the threshold is 400 px, so
                        // a 1920 px root with a 1100 px container (difference 820) hides Answer,
                        // while a difference of 100 shows it.
                        int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
                        // If getActivity() returns null, dpToPx gives 0, and then any positive
                        // difference hides Answer.
                        if (heightDiff > dpToPx(getActivity(), 200)) { // if more than 200 dp, its probably a keyboard...
                            Answer.setVisibility(View.GONE);
                        } else {
                            Answer.setVisibility(View.VISIBLE);
                        }
                    }
                });

        /**
         * functions to handle numeric inputs
         */
        //text change listener for A
        A.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // On every change to A: updates mA, refills the sums that depend on A (AB, AC and
            // Total) when their other inputs hold text, reapplies the equation's highlighting, and
            // recomputes only when the equation uses A. Each setText on a sum field runs that
            // field's watcher synchronously, which checks the sum and may itself call onSelection
            // and setAnswer.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mA = A.getText().toString();

                //if A+B calculate and set value
                if (B.getText().toString().trim().length() > 0 && A.getText().toString().trim().length() > 0) {
                    // Expects whole-number text. Example: A = 12 and B = 30 write "42" into AB,
                    // whose watcher then finds 12 + 30 = 42 and passes.
                    AB.setText(String.valueOf(Integer.parseInt(A.getText().toString()) + Integer.parseInt(B.getText().toString())));
                }

                //if A+C calculate and set value
                if (C.getText().toString().trim().length() > 0 && A.getText().toString().trim().length() > 0) {
                    AC.setText(String.valueOf(Integer.parseInt(A.getText().toString()) + Integer.parseInt(C.getText().toString())));
                }

                //if total and A,B,C,D calculate and set value
                if (A.getText().toString().trim().length() > 0 && B.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0) {
                    // Total is refilled only when all four cells hold text; otherwise its current
                    // text is left as it is.
                    Total.setText(String.valueOf(Integer.parseInt(A.getText().toString()) + Integer.parseInt(B.getText().toString()) + Integer.parseInt(C.getText().toString()) + Integer.parseInt(D.getText().toString())));
                }

                // Reapplying onSelection repaints normal highlighting, which also removes any
                // error backgrounds a sum watcher left; position 0 is skipped, as it stands for no
                // equation elsewhere in this class.
                if (mEquation > 0) {
                    onSelection(mEquation);
                }

                // hl[0] is A's flag, so a change in A recomputes the answer only for equations
                // that read A.
                if (hl[0]) {
                    //calculate answer if appropriate
                    setAnswer();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //text change listener for B
        B.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same steps as the A watcher, for B: refills AB, BD and Total, reapplies
            // highlighting, and recomputes when hl[1] marks B as used.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mB = B.getText().toString();
                //if A+B calculate and set value
                if (A.getText().toString().trim().length() > 0 && B.getText().toString().trim().length() > 0) {
                    AB.setText(String.valueOf(Integer.parseInt(A.getText().toString()) + Integer.parseInt(B.getText().toString())));
                }

                //if B+D calculate and set value
                if (D.getText().toString().trim().length() > 0 && B.getText().toString().trim().length() > 0) {
                    // Example: D = 7 and B = 5 write "12" into BD.
                    BD.setText(String.valueOf(Integer.parseInt(D.getText().toString()) + Integer.parseInt(B.getText().toString())));
                }

                //if total and A,B,C,D calculate and set value
                if (A.getText().toString().trim().length() > 0 && B.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0) {
                    Total.setText(String.valueOf(Integer.parseInt(A.getText().toString()) + Integer.parseInt(B.getText().toString()) + Integer.parseInt(C.getText().toString()) + Integer.parseInt(D.getText().toString())));
                }

                if (mEquation > 0) {
                    onSelection(mEquation);
                }

                if (hl[1]) {
                    //calculate answer if appropriate
                    setAnswer();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //text change listener for C
        C.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same steps for C: refills AC, CD and Total, reapplies highlighting, and recomputes
            // when hl[2] marks C as used.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mC = C.getText().toString();
                //if A+C calculate and set value
                if (A.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0) {
                    AC.setText(String.valueOf(Integer.parseInt(A.getText().toString()) + Integer.parseInt(C.getText().toString())));
                }

                //if C+D calculate and set value
                if (D.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0) {
                    CD.setText(String.valueOf(Integer.parseInt(D.getText().toString()) + Integer.parseInt(C.getText().toString())));
                }

                //if total and A,B,C,D calculate and set value
                if (A.getText().toString().trim().length() > 0 && B.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0) {
                    Total.setText(String.valueOf(Integer.parseInt(A.getText().toString()) + Integer.parseInt(B.getText().toString()) + Integer.parseInt(C.getText().toString()) + Integer.parseInt(D.getText().toString())));
                }

                if (mEquation > 0) {
                    onSelection(mEquation);
                }

                if (hl[2]) {
                    //calculate answer if appropriate
                    setAnswer();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //text change listener for D
        D.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same steps for D: refills CD, BD and Total, reapplies highlighting, and recomputes
            // when hl[3] marks D as used.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mD = D.getText().toString();
                //if C+D calculate and set value
                if (C.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0) {
                    CD.setText(String.valueOf(Integer.parseInt(C.getText().toString()) + Integer.parseInt(D.getText().toString())));
                }

                //if B+D calculate and set value
                if (B.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0) {
                    BD.setText(String.valueOf(Integer.parseInt(B.getText().toString()) + Integer.parseInt(D.getText().toString())));
                }

                //if total and A,B,C,D calculate and set value
                if (A.getText().toString().trim().length() > 0 && B.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0) {
                    Total.setText(String.valueOf(Integer.parseInt(A.getText().toString()) + Integer.parseInt(B.getText().toString()) + Integer.parseInt(C.getText().toString()) + Integer.parseInt(D.getText().toString())));
                }

                if (mEquation > 0) {
                    onSelection(mEquation);
                }

                if (hl[3]) {
                    //calculate answer if appropriate
                    setAnswer();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //text change listener for AB
        AB.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Checks AB, typed or computed, against A + B when all three hold text. On a match it
            // reapplies highlighting and falls through to setAnswer; on a mismatch it marks A, B
            // and AB, clears Answer, shows num_error and returns without computing. When A or B is
            // empty no check is possible and setAnswer works with whatever fields are filled.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAB = AB.getText().toString();
                //if A+B doesn't equal AB display error and don't calculate else calculate answer
                if (A.getText().toString().trim().length() > 0 && B.getText().toString().trim().length() > 0 && AB.getText().toString().trim().length() > 0) {
                    int sum_ab = Integer.parseInt(A.getText().toString()) + Integer.parseInt(B.getText().toString());
                    int ab = Integer.parseInt(AB.getText().toString());
                    // Example: A = 3, B = 4, AB = 7 passes; AB = 8 fails, and the error marks stay
                    // until a later onSelection call repaints the normal backgrounds.
                    if (sum_ab == ab) {
                        //calculate answer if appropriate
                        if (mEquation > 0) {
                            onSelection(mEquation);
                        }
                    } else {
                        // The flags follow the field order, so this marks A, B and AB;
                        // setRedHighlight paints every other field with its normal background.
                        setRedHighlight(true, true, false, false, true, false, false, false, false);
                        Toast.makeText(getActivity(), R.string.num_error, Toast.LENGTH_SHORT).show();
                        // Returning skips setAnswer, so Answer keeps the empty text
                        // setRedHighlight put there.
                        return;
                    }
                }
                // setAnswer runs here whatever hl holds; each of its cases computes only when
                // every field it reads holds text.
                setAnswer();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //text change listener for CD
        CD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same check for C + D against CD; a mismatch marks C, D and CD. Example: C = 10, D =
            // 5 with CD = 15 passes.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mCD = CD.getText().toString();
                //if C+D doesn't equal CD display error and don't calculate else calculate answer
                if (C.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0 && CD.getText().toString().trim().length() > 0) {
                    int sum_cd = Integer.parseInt(C.getText().toString()) + Integer.parseInt(D.getText().toString());
                    int cd = Integer.parseInt(CD.getText().toString());
                    if (sum_cd == cd) {
                        //calculate answer if appropriate
                        if (mEquation > 0) {
                            onSelection(mEquation);
                        }
                    } else {
                        setRedHighlight(false, false, true, true, false, true, false, false, false);
                        Toast.makeText(getActivity(), R.string.num_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                setAnswer();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //text change listener for AC
        AC.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same check for A + C against AC; a mismatch marks A, C and AC. Example: A = 2, C = 6
            // with AC = 9 fails.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mAC = AC.getText().toString();
                //if A+C doesn't equal AC display error and don't calculate else calculate answer
                if (A.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && AC.getText().toString().trim().length() > 0) {
                    int sum_ac = Integer.parseInt(A.getText().toString()) + Integer.parseInt(C.getText().toString());
                    int ac = Integer.parseInt(AC.getText().toString());
                    if (sum_ac == ac) {
                        //calculate answer if appropriate
                        if (mEquation > 0) {
                            onSelection(mEquation);
                        }
                    } else {
                        setRedHighlight(true, false, true, false, false, false, true, false, false);
                        Toast.makeText(getActivity(), R.string.num_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                setAnswer();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //text change listener for BD
        BD.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Same check for B + D against BD; a mismatch marks B, D and BD.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mBD = BD.getText().toString();
                //if B+D doesn't equal BD display error and don't calculate else calculate answer
                if (B.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0 && BD.getText().toString().trim().length() > 0) {
                    int sum_bd = Integer.parseInt(B.getText().toString()) + Integer.parseInt(D.getText().toString());
                    int bd = Integer.parseInt(BD.getText().toString());
                    if (sum_bd == bd) {
                        //calculate answer if appropriate
                        if (mEquation > 0) {
                            onSelection(mEquation);
                        }
                    } else {
                        setRedHighlight(false, true, false, true, false, false, false, true, false);
                        Toast.makeText(getActivity(), R.string.num_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                setAnswer();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //text change listener for Total
        Total.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Compares Total with the sum of all four cells, which needs all five fields to hold
            // text; a mismatch marks A, B, C, D and Total. Example: cells 1, 2, 3, 4 with Total =
            // 10 pass, with Total = 11 fail.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mTotal = Total.getText().toString();
                //if A+B+C+D doesn't equal the total display error and don't calculate else calculate answer
                if (A.getText().toString().trim().length() > 0 && B.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0 && Total.getText().toString().trim().length() > 0) {
                    int sum_abcd = Integer.parseInt(A.getText().toString()) + Integer.parseInt(B.getText().toString()) + Integer.parseInt(C.getText().toString()) + Integer.parseInt(D.getText().toString());
                    int abcd = Integer.parseInt(Total.getText().toString());
                    if (sum_abcd == abcd) {
                        //calculate answer if appropriate
                        if (mEquation > 0) {
                            onSelection(mEquation);
                        }
                    } else {
                        setRedHighlight(true, true, true, true, false, false, false, false, true);
                        Toast.makeText(getActivity(), R.string.num_error, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                setAnswer();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        //listener for pop-up more information button
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only positions above 0 reach showInfo, which also keeps its videoIDs lookup at
                // position − 1 from going below index 0.
                if (mEquation > 0) {
                    showInfo(mEquation);
                } else {
                    Toast.makeText(getActivity(), "Please Select an Equation", Toast.LENGTH_LONG).show();
                }
            }
        });
        //listener for equation spinner selection
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Answer is cleared only when the selection really changes; when the spinner
                // reports the position already stored, as after restoring, the displayed result is
                // kept.
                if (position != mEquation) {
                    Answer.setText(getResources().getString(R.string.clr));
                }
                // mEquation is stored before onSelection runs because the watchers fired by its
                // setText calls read mEquation; when the new position is 0 they skip calling
                // onSelection again.
                mEquation = position;
                //pass position selected to onSelection
                onSelection(position);
                //update icon values upon selection change
                setAnswer();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        //listener for mean a label selected
        aLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs an equation selected and field A in use; index 0 picks A's title from
                // label_message_tilte and A's place in the field order. The other label listeners
                // follow the same pattern with indices 1 to 8.
                if (spinner.getSelectedItemPosition() > 0) {
                    if (hl[0]) {
                        // newInstance stores its arguments in static fields, so the show call must
                        // follow it before any other newInstance call.
                        dialogBox = InfoDialog.newInstance(0, mEquation);
                        // Shown through the activity's framework fragment manager because
                        // InfoDialog extends the framework DialogFragment, not the support-library
                        // Fragment this class extends.
                        dialogBox.show(getActivity().getFragmentManager(), "dialog");
                    } else {
                        Toast.makeText(getActivity(), "Input Not Required", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select an Equation", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //listener for mean b label selected
        bLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 1 is B's place in hl and in the field order.
                if (spinner.getSelectedItemPosition() > 0) {
                    if (hl[1]) {
                        dialogBox = InfoDialog.newInstance(1, mEquation);
                        dialogBox.show(getActivity().getFragmentManager(), "dialog");
                    } else {
                        Toast.makeText(getActivity(), "Input Not Required", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select an Equation", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //listener for mean c label selected
        cLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 2 is C's place in hl and in the field order.
                if (spinner.getSelectedItemPosition() > 0) {
                    if (hl[2]) {
                        dialogBox = InfoDialog.newInstance(2, mEquation);
                        dialogBox.show(getActivity().getFragmentManager(), "dialog");
                    } else {
                        Toast.makeText(getActivity(), "Input Not Required", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select an Equation", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //listener for mean d label selected
        dLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 3 is D's place in hl and in the field order.
                if (spinner.getSelectedItemPosition() > 0) {
                    if (hl[3]) {
                        dialogBox = InfoDialog.newInstance(3, mEquation);
                        dialogBox.show(getActivity().getFragmentManager(), "dialog");
                    } else {
                        Toast.makeText(getActivity(), "Input Not Required", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select an Equation", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //listener for mean ab label selected
        abLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 4 is AB's place in hl and in the field order.
                if (spinner.getSelectedItemPosition() > 0) {
                    if (hl[4]) {
                        dialogBox = InfoDialog.newInstance(4, mEquation);
                        dialogBox.show(getActivity().getFragmentManager(), "dialog");
                    } else {
                        Toast.makeText(getActivity(), "Input Not Required", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select an Equation", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //listener for mean cd label selected
        cdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 5 is CD's place in hl and in the field order.
                if (spinner.getSelectedItemPosition() > 0) {
                    if (hl[5]) {
                        dialogBox = InfoDialog.newInstance(5, mEquation);
                        dialogBox.show(getActivity().getFragmentManager(), "dialog");
                    } else {
                        Toast.makeText(getActivity(), "Input Not Required", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select an Equation", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //listener for mean ac label selected
        acLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 6 is AC's place in hl and in the field order.
                if (spinner.getSelectedItemPosition() > 0) {
                    if (hl[6]) {
                        dialogBox = InfoDialog.newInstance(6, mEquation);
                        dialogBox.show(getActivity().getFragmentManager(), "dialog");
                    } else {
                        Toast.makeText(getActivity(), "Input Not Required", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select an Equation", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //listener for mean bd label selected
        bdLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 7 is BD's place in hl and in the field order.
                if (spinner.getSelectedItemPosition() > 0) {
                    if (hl[7]) {
                        dialogBox = InfoDialog.newInstance(7, mEquation);
                        dialogBox.show(getActivity().getFragmentManager(), "dialog");
                    } else {
                        Toast.makeText(getActivity(), "Input Not Required", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select an Equation", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //label listener for mean total label selected
        totalLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 8 is Total's place in hl and in the field order.
                if (spinner.getSelectedItemPosition() > 0) {
                    if (hl[8]) {
                        dialogBox = InfoDialog.newInstance(8, mEquation);
                        dialogBox.show(getActivity().getFragmentManager(), "dialog");
                    } else {
                        Toast.makeText(getActivity(), "Input Not Required", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getActivity(), "Please Select an Equation", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //listener for clear button
        clr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each setText runs that field's watcher with empty text; sums are computed only
                // from non-empty fields, so nothing is refilled, and Answer is blanked last
                // because setAnswer leaves it untouched when its fields are empty.
                A.setText("");
                B.setText("");
                C.setText("");
                D.setText("");
                AB.setText("");
                CD.setText("");
                AC.setText("");
                BD.setText("");
                Total.setText("");
                Answer.setText(R.string.clr);
            }
        });
        //listener for answer window  (for history)
        Answer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the fragment's own list object, so the host sees later additions and
                // histClear without another call.
                listener.onHistorySelected(list);
            }
        });

        //call A editText listener to start change listener cycle
        A.setText(mA);
    }

    /**
     * Saves the mirrored values, not the widgets' text, under the keys the restore block and
     * setData read.
     */
    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        //save state in bundle for orientation changes
        saveInstanceState.putInt(EQUATION_KEY, mEquation);
        saveInstanceState.putString(A_KEY, mA);
        saveInstanceState.putString(B_KEY, mB);
        saveInstanceState.putString(C_KEY, mC);
        saveInstanceState.putString(D_KEY, mD);
        saveInstanceState.putString(AB_KEY, mAB);
        saveInstanceState.putString(CD_KEY, mCD);
        saveInstanceState.putString(AC_KEY, mAC);
        saveInstanceState.putString(BD_KEY, mBD);
        saveInstanceState.putString(TOTAL_KEY, mTotal);
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Removes the keyboard-detection listener added in onActivityCreated; otherwise later layout
     * passes would still run it against this fragment's detached Answer view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().getWindow().getDecorView().findViewById(R.id.fragment_container)
                .getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
    }

    /**
     * History is written after the listener is dropped; writeHistory uses only tempFile and list,
     * so it does not need the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        writeHistory();
    }

    /**
     * Packs the same state as onSaveInstanceState into a new Bundle that another CalcFragment can
     * receive through setBundle. The local saveState shadows the field of the same name, which is
     * left unchanged.
     */
    public Bundle getData() {
        //returns bundle from saved instance
        Bundle saveState = new Bundle();
        saveState.putInt(EQUATION_KEY, mEquation);
        saveState.putString(A_KEY, mA);
        saveState.putString(B_KEY, mB);
        saveState.putString(C_KEY, mC);
        saveState.putString(D_KEY, mD);
        saveState.putString(AB_KEY, mAB);
        saveState.putString(CD_KEY, mCD);
        saveState.putString(AC_KEY, mAC);
        saveState.putString(BD_KEY, mBD);
        saveState.putString(TOTAL_KEY, mTotal);
        return saveState;
    }

    /**
     * Stores a Bundle from getData; setData applies it at the next onActivityCreated, after and so
     * over any saved-instance values. The Bundle is kept, so every later rebuild of the view
     * applies it again.
     */
    public void setBundle(Bundle saveState) {
        //bundle used to pass data between fragments created at different times
        this.saveState = saveState;
    }

    /**
     * Copies each key into the mirrors only; the widgets change when onActivityCreated later sets
     * their text, so a call on its own changes nothing on screen. A missing key yields 0 for the
     * equation and null for a field.
     */
    public void setData(Bundle saveState) {
        //initialize values from bundle if instance saved
        mEquation = saveState.getInt(EQUATION_KEY);
        mA = saveState.getString(A_KEY);
        mB = saveState.getString(B_KEY);
        mC = saveState.getString(C_KEY);
        mD = saveState.getString(D_KEY);
        mAB = saveState.getString(AB_KEY);
        mCD = saveState.getString(CD_KEY);
        mAC = saveState.getString(AC_KEY);
        mBD = saveState.getString(BD_KEY);
        mTotal = saveState.getString(TOTAL_KEY);
    }

    /**
     * Turns a display position into the canonical case number, then sets the header labels and
     * highlighting for that equation. Example: if eqArrayAlfa[3] equals eqArray[7], position 3
     * runs case 7.
     */
    private void onSelection(int position) {
        //labels and highlight values based on equation selected

        int i = 0;
        // Linear search for the display label in eqArray; with no match the loop ends with i equal
        // to eqArray.length.
        while (i < eqArray.length) {
            if (eqArray[i].equals(eqArrayAlfa[position])) {
                break;
            }
            i++;
        }

        switch (i) {
            // Case 0 resets the screen: headers go blank, all nine fields are emptied, each firing
            // its watcher, and no field is highlighted.
            case 0:
                col1.setText(R.string.clr);
                col2.setText(R.string.clr);
                row1.setText(R.string.clr);
                row2.setText(R.string.clr);
                A.setText("");
                B.setText("");
                C.setText("");
                D.setText("");
                AB.setText("");
                CD.setText("");
                AC.setText("");
                BD.setText("");
                Total.setText("");
                Answer.setText(R.string.clr);
                setHighlight(false, false, false, false, false, false, false, false, false);
                break;
            case 1:
                // Cases 1 to 25 set the four headers and highlight the fields the matching
                // setAnswer case reads; row1_2/row2_2, row1_1/row2_1 and col1_2/col2_2 replace the
                // default headers for some cases from 15 onward.
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                // Highlights A and AC, the two fields setAnswer divides in case 1.
                setHighlight(true, false, false, false, false, false, true, false, false);
                break;
            case 2:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                setHighlight(false, false, true, false, false, false, true, false, false);
                break;
            case 3:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                setHighlight(false, false, false, true, false, false, false, true, false);
                break;
            case 4:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                setHighlight(false, true, false, false, false, false, false, true, false);
                break;
            case 5:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                // Cases 5 and 14 highlight the same fields, A and AB, and setAnswer computes the
                // same A / AB percentage for both.
                setHighlight(true, false, false, false, true, false, false, false, false);
                break;
            case 6:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                setHighlight(false, true, false, false, true, false, false, false, false);
                break;

            case 7:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                setHighlight(false, false, false, true, false, true, false, false, false);
                break;
            case 8:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                setHighlight(false, false, true, false, false, true, false, false, false);
                break;
            case 9:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                // Case 9 uses A, B, AC and BD, the four values of its ratio of two proportions in
                // setAnswer.
                setHighlight(true, true, false, false, false, false, true, true, false);
                break;
            case 10:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                setHighlight(false, false, true, true, false, false, true, true, false);
                break;
            case 11:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                setHighlight(true, false, false, true, false, false, true, true, false);
                break;
            case 12:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                // Highlights A, D, AB and CD, the fields case 12 of setAnswer reads.
                setHighlight(true, false, false, true, true, true, false, false, false);
                break;
            case 13:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                // Highlights A, D and Total, the fields case 13 of setAnswer reads.
                setHighlight(true, false, false, true, false, false, false, false, true);
                break;
            case 14:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1);
                row2.setText(R.string.row2);
                setHighlight(true, false, false, false, true, false, false, false, false);
                break;
            case 15:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1_2);
                row2.setText(R.string.row2_2);
                // Cases 15 to 20 all highlight A, C, AB and CD; they differ only in headers and in
                // the formula setAnswer applies.
                setHighlight(true, false, true, false, true, true, false, false, false);
                break;
            case 16:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1_2);
                row2.setText(R.string.row2_2);
                setHighlight(true, false, true, false, true, true, false, false, false);
                break;
            case 17:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1_1);
                row2.setText(R.string.row2_1);
                setHighlight(true, false, true, false, true, true, false, false, false);
                break;
            case 18:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1_1);
                row2.setText(R.string.row2_1);
                setHighlight(true, false, true, false, true, true, false, false, false);
                break;
            case 19:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1_2);
                row2.setText(R.string.row2_2);
                setHighlight(true, false, true, false, true, true, false, false, false);
                break;
            case 20:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1_2);
                row2.setText(R.string.row2_2);
                setHighlight(true, false, true, false, true, true, false, false, false);
                break;
            case 21:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1_2);
                row2.setText(R.string.row2_2);
                // Case 21 highlights A and C, case 22 B and D, and case 23 all four cells.
                setHighlight(true, false, true, false, false, false, false, false, false);
                break;
            case 22:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1_2);
                row2.setText(R.string.row2_2);
                setHighlight(false, true, false, true, false, false, false, false, false);
                break;
            case 23:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(R.string.row1_2);
                row2.setText(R.string.row2_2);
                setHighlight(true, true, true, true, false, false, false, false, false);
                break;
            case 24:
                col1.setText(R.string.col1_2);
                col2.setText(R.string.col2_2);
                row1.setText(getString(R.string.row1_2));
                row2.setText(getString(R.string.row2_2));
                // Cases 24 and 25 highlight AC and Total, the two values of their AC / Total
                // percentage.
                setHighlight(false, false, false, false, false, false, true, false, true);
                break;
            case 25:
                col1.setText(R.string.col1);
                col2.setText(R.string.col2);
                row1.setText(getString(R.string.row1_2));
                row2.setText(getString(R.string.row2_2));
                setHighlight(false, false, false, false, false, false, true, false, true);
                break;
        }
    }

    /**
     * Records which fields the equation uses, then styles every field: used cells get selectbox,
     * used sums selectbox_secondary, and their labels turn bold in the selected color; unused
     * fields get the plain input backgrounds and normal labels. Because every field is repainted,
     * a call also erases earlier error backgrounds.
     */
    private void setHighlight(boolean a, boolean b, boolean c, boolean d, boolean ab, boolean cd, boolean ac, boolean bd, boolean total) {
        //set arrays of boolean for each cell in fx all true values
        hl[0] = a;
        hl[1] = b;
        hl[2] = c;
        hl[3] = d;
        hl[4] = ab;
        hl[5] = cd;
        hl[6] = ac;
        hl[7] = bd;
        hl[8] = total;

        //transform each cell using input boolean variables

        if (a) {
            A.setBackgroundResource(R.drawable.selectbox);
            aLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text_selected));
            aLabel.setTypeface(aLabel.getTypeface(), Typeface.BOLD);
        } else {
            A.setBackgroundResource(R.color.inputs);
            aLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text));
            aLabel.setTypeface(aLabel.getTypeface(), Typeface.NORMAL);
        }
        if (b) {
            B.setBackgroundResource(R.drawable.selectbox);
            bLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text_selected));
            bLabel.setTypeface(bLabel.getTypeface(), Typeface.BOLD);
        } else {
            B.setBackgroundResource(R.color.inputs);
            bLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text));
            bLabel.setTypeface(bLabel.getTypeface(), Typeface.NORMAL);
        }
        if (c) {
            C.setBackgroundResource(R.drawable.selectbox);
            cLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text_selected));
            cLabel.setTypeface(cLabel.getTypeface(), Typeface.BOLD);
        } else {
            C.setBackgroundResource(R.color.inputs);
            cLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text));
            cLabel.setTypeface(cLabel.getTypeface(), Typeface.NORMAL);
        }
        if (d) {
            D.setBackgroundResource(R.drawable.selectbox);
            dLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text_selected));
            dLabel.setTypeface(dLabel.getTypeface(), Typeface.BOLD);
        } else {
            D.setBackgroundResource(R.color.inputs);
            dLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text));
            dLabel.setTypeface(dLabel.getTypeface(), Typeface.NORMAL);
        }
        if (ab) {
            AB.setBackgroundResource(R.drawable.selectbox_secondary);
            abLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text_selected));
            abLabel.setTypeface(abLabel.getTypeface(), Typeface.BOLD);
        } else {
            AB.setBackgroundResource(R.color.inputs_secondary);
            abLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text));
            abLabel.setTypeface(abLabel.getTypeface(), Typeface.NORMAL);
        }
        if (cd) {
            CD.setBackgroundResource(R.drawable.selectbox_secondary);
            cdLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text_selected));
            cdLabel.setTypeface(cdLabel.getTypeface(), Typeface.BOLD);
        } else {
            CD.setBackgroundResource(R.color.inputs_secondary);
            cdLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text));
            cdLabel.setTypeface(cdLabel.getTypeface(), Typeface.NORMAL);
        }
        if (ac) {
            AC.setBackgroundResource(R.drawable.selectbox_secondary);
            acLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text_selected));
            acLabel.setTypeface(acLabel.getTypeface(), Typeface.BOLD);
        } else {
            AC.setBackgroundResource(R.color.inputs_secondary);
            acLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text));
            acLabel.setTypeface(acLabel.getTypeface(), Typeface.NORMAL);
        }
        if (bd) {
            BD.setBackgroundResource(R.drawable.selectbox_secondary);
            bdLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text_selected));
            bdLabel.setTypeface(bdLabel.getTypeface(), Typeface.BOLD);
        } else {
            BD.setBackgroundResource(R.color.inputs_secondary);
            bdLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text));
            bdLabel.setTypeface(bdLabel.getTypeface(), Typeface.NORMAL);
        }
        if (total) {
            Total.setBackgroundResource(R.drawable.selectbox_secondary);
            totalLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text_selected));
            totalLabel.setTypeface(totalLabel.getTypeface(), Typeface.BOLD);
        } else {
            Total.setBackgroundResource(R.color.inputs_secondary);
            totalLabel.setTextColor(ContextCompat.getColor(getContext(), R.color.info_text));
            totalLabel.setTypeface(totalLabel.getTypeface(), Typeface.NORMAL);
        }
    }

    /**
     * Paints the listed fields with error backgrounds and every other field with its normal input
     * background, and blanks Answer so a result from inconsistent numbers does not stay on screen.
     * hl and the labels are left alone, so the next onSelection call brings the equation's
     * highlighting back.
     */
    private void setRedHighlight(boolean a, boolean b, boolean c, boolean d, boolean ab, boolean cd, boolean ac, boolean bd, boolean total) {
        //clear answer when setting error to avoid incorrect answers
        Answer.setText(R.string.clr);

        if (a) {
            A.setBackgroundResource(R.drawable.errorbox);
        } else {
            A.setBackgroundResource(R.color.inputs);
        }
        if (b) {
            B.setBackgroundResource(R.drawable.errorbox);
        } else {
            B.setBackgroundResource(R.color.inputs);
        }
        if (c) {
            C.setBackgroundResource(R.drawable.errorbox);
        } else {
            C.setBackgroundResource(R.color.inputs);
        }
        if (d) {
            D.setBackgroundResource(R.drawable.errorbox);
        } else {
            D.setBackgroundResource(R.color.inputs);
        }
        if (ab) {
            AB.setBackgroundResource(R.drawable.errorbox_secondary);
        } else {
            AB.setBackgroundResource(R.color.inputs_secondary);
        }
        if (cd) {
            CD.setBackgroundResource(R.drawable.errorbox_secondary);
        } else {
            CD.setBackgroundResource(R.color.inputs_secondary);
        }
        if (ac) {
            AC.setBackgroundResource(R.drawable.errorbox_secondary);
        } else {
            AC.setBackgroundResource(R.color.inputs_secondary);
        }
        if (bd) {
            BD.setBackgroundResource(R.drawable.errorbox_secondary);
        } else {
            BD.setBackgroundResource(R.color.inputs_secondary);
        }
        if (total) {
            Total.setBackgroundResource(R.drawable.errorbox_secondary);
        } else {
            Total.setBackgroundResource(R.color.inputs_secondary);
        }
    }

    /**
     * Computes the result for the spinner's equation, using the same label lookup as onSelection,
     * writes it to Answer and passes the number without its % sign to saveHistory. Each case runs
     * only when every field it reads holds text, so a partly filled table leaves Answer unchanged.
     * Values are parsed as doubles, so the divisions keep their fractions.
     */
    private void setAnswer() {
        //calculate answer based on A,B,C,D,... values set

        int i = 0;
        while (i < eqArray.length) {
            if (eqArray[i].equals(eqArrayAlfa[spinner.getSelectedItemPosition()])) {
                break;
            }
            i++;
        }

        switch (i) {
            case 0:
                break;
            case 1:
                // Percentage of A in AC, rounded to a whole number by "%.0f". Example: A = 1, AC =
                // 4 gives 25, shown as "25%" and logged as "25".
                if (A.getText().toString().trim().length() > 0 && AC.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double ca2 = Double.parseDouble(AC.getText().toString());
                    String sAnswer = String.format("%.0f", (ca1 / ca2) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 2:
                // Same percentage pattern with C / AC; cases 3 to 8 follow it with D / BD, B / BD,
                // A / AB, B / AB, D / CD and C / CD.
                if (C.getText().toString().trim().length() > 0 && AC.getText().toString().trim().length() > 0) {
                    double cc1 = Double.parseDouble(C.getText().toString());
                    double cc2 = Double.parseDouble(AC.getText().toString());
                    String sAnswer = String.format("%.0f", (cc1 / cc2) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 3:
                if (D.getText().toString().trim().length() > 0 && BD.getText().toString().trim().length() > 0) {
                    double cd1 = Double.parseDouble(D.getText().toString());
                    double cd2 = Double.parseDouble(BD.getText().toString());
                    String sAnswer = String.format("%.0f", (cd1 / cd2) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 4:
                if (B.getText().toString().trim().length() > 0 && BD.getText().toString().trim().length() > 0) {
                    double cb1 = Double.parseDouble(B.getText().toString());
                    double cb2 = Double.parseDouble(BD.getText().toString());
                    String sAnswer = String.format("%.0f", (cb1 / cb2) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 5:
                if (A.getText().toString().trim().length() > 0 && AB.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double ca2 = Double.parseDouble(AB.getText().toString());
                    String sAnswer = String.format("%.0f", (ca1 / ca2) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 6:
                if (B.getText().toString().trim().length() > 0 && AB.getText().toString().trim().length() > 0) {
                    double cb1 = Double.parseDouble(B.getText().toString());
                    double cb2 = Double.parseDouble(AB.getText().toString());
                    String sAnswer = String.format("%.0f", (cb1 / cb2) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 7:
                if (D.getText().toString().trim().length() > 0 && CD.getText().toString().trim().length() > 0) {
                    double cd1 = Double.parseDouble(D.getText().toString());
                    double cd2 = Double.parseDouble(CD.getText().toString());
                    String sAnswer = String.format("%.0f", (cd1 / cd2) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 8:
                if (C.getText().toString().trim().length() > 0 && CD.getText().toString().trim().length() > 0) {
                    double cc1 = Double.parseDouble(C.getText().toString());
                    double cc2 = Double.parseDouble(CD.getText().toString());
                    String sAnswer = String.format("%.0f", (cc1 / cc2) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 9:
                // Ratio of the proportions A / AC and B / BD, to two decimals. Example: A = 2, AC
                // = 10, B = 1, BD = 10 gives 0.2 / 0.1 = "2.00".
                if (A.getText().toString().trim().length() > 0 && B.getText().toString().trim().length() > 0 && AC.getText().toString().trim().length() > 0 && BD.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(B.getText().toString());
                    double ca2 = Double.parseDouble(AC.getText().toString());
                    double cb2 = Double.parseDouble(BD.getText().toString());
                    String sAnswer = String.format("%.2f", (ca1 / ca2) / (cb1 / cb2));
                    Answer.setText(sAnswer);
                    saveHistory(sAnswer);
                }
                break;
            case 10:
                // Same ratio with C / AC over D / BD.
                if (C.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0 && AC.getText().toString().trim().length() > 0 && BD.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(C.getText().toString());
                    double cb1 = Double.parseDouble(D.getText().toString());
                    double ca2 = Double.parseDouble(AC.getText().toString());
                    double cb2 = Double.parseDouble(BD.getText().toString());
                    String sAnswer = String.format("%.2f", (ca1 / ca2) / (cb1 / cb2));
                    Answer.setText(sAnswer);
                    saveHistory(sAnswer);
                }
                break;
            case 11:
                if (A.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0 && AC.getText().toString().trim().length() > 0 && BD.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(D.getText().toString());
                    double ca2 = Double.parseDouble(AC.getText().toString());
                    double cb2 = Double.parseDouble(BD.getText().toString());
                    // A / AC plus D / BD minus 1, as a percentage. Example: A = 8, AC = 10, D = 9,
                    // BD = 10 gives (0.8 + 0.9 − 1) × 100 = "70%".
                    String sAnswer = String.format("%.0f", ((ca1 / ca2) + (cb1 / cb2) - 1) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 12:
                // Same formula over the other sums: A / AB plus D / CD minus 1.
                if (A.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0 && AB.getText().toString().trim().length() > 0 && CD.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(D.getText().toString());
                    double ca2 = Double.parseDouble(AB.getText().toString());
                    double cb2 = Double.parseDouble(CD.getText().toString());
                    String sAnswer = String.format("%.0f", ((ca1 / ca2) + (cb1 / cb2) - 1) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 13:
                if (A.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0 && Total.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(D.getText().toString());
                    double ca2 = Double.parseDouble(Total.getText().toString());
                    // Share of A plus D in Total. Example: A = 40, D = 50, Total = 100 gives
                    // "90%".
                    String sAnswer = String.format("%.0f", ((ca1 + cb1) / ca2) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 14:
                // Same A / AB percentage as case 5.
                if (A.getText().toString().trim().length() > 0 && AB.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double ca2 = Double.parseDouble(AB.getText().toString());
                    String sAnswer = String.format("%.0f", (ca1 / ca2) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 15:
                if (A.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && AB.getText().toString().trim().length() > 0 && CD.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(C.getText().toString());
                    double ca2 = Double.parseDouble(AB.getText().toString());
                    double cb2 = Double.parseDouble(CD.getText().toString());
                    // Ratio of A / AB to C / CD, to two decimals. Example: A = 1, AB = 10, C = 2,
                    // CD = 10 gives 0.1 / 0.2 = "0.50".
                    String sAnswer = String.format("%.2f", (ca1 / ca2) / (cb1 / cb2));
                    Answer.setText(sAnswer);
                    saveHistory(sAnswer);
                }
                break;
            case 16:
                if (A.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && AB.getText().toString().trim().length() > 0 && CD.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(C.getText().toString());
                    double ca2 = Double.parseDouble(AB.getText().toString());
                    double cb2 = Double.parseDouble(CD.getText().toString());
                    // One minus the case 15 ratio, in percent with two decimals; the same numbers
                    // give (1 − 0.5) × 100 = "50.00%".
                    String sAnswer = String.format("%.2f", (1 - ((ca1 / ca2) / (cb1 / cb2))) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 17:
                if (A.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && AB.getText().toString().trim().length() > 0 && CD.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(C.getText().toString());
                    double ca2 = Double.parseDouble(AB.getText().toString());
                    double cb2 = Double.parseDouble(CD.getText().toString());
                    // C / CD minus A / AB, in percent. Example: 0.3 − 0.1 gives "20%".
                    String sAnswer = String.format("%.0f", ((cb1 / cb2) - (ca1 / ca2)) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 18:
                if (A.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && AB.getText().toString().trim().length() > 0 && CD.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(C.getText().toString());
                    double ca2 = Double.parseDouble(AB.getText().toString());
                    double cb2 = Double.parseDouble(CD.getText().toString());
                    // Reciprocal of the case 17 difference, rounded up before formatting, so a
                    // whole number is shown. Example: 0.3 − 0.15 = 0.15, 1 / 0.15 ≈ 6.67, rounded
                    // up to "7".
                    String sAnswer = String.format("%.0f", Math.ceil(1 / ((cb1 / cb2) - (ca1 / ca2))));
                    Answer.setText(sAnswer);
                    saveHistory(sAnswer);
                }
                break;
            case 19:
                if (A.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && AB.getText().toString().trim().length() > 0 && CD.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(C.getText().toString());
                    double ca2 = Double.parseDouble(AB.getText().toString());
                    double cb2 = Double.parseDouble(CD.getText().toString());
                    // Case 17 with the terms swapped: A / AB minus C / CD, in percent.
                    String sAnswer = String.format("%.0f", ((ca1 / ca2) - (cb1 / cb2)) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
            case 20:
                if (A.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && AB.getText().toString().trim().length() > 0 && CD.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(C.getText().toString());
                    double ca2 = Double.parseDouble(AB.getText().toString());
                    double cb2 = Double.parseDouble(CD.getText().toString());
                    // Case 18 with the terms swapped: the rounded-up reciprocal of A / AB minus C
                    // / CD.
                    String sAnswer = String.format("%.0f", Math.ceil(1 / ((ca1 / ca2) - (cb1 / cb2))));
                    Answer.setText(sAnswer);
                    saveHistory(sAnswer);
                }
                break;
            case 21:
                if (A.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(C.getText().toString());
                    // Plain ratio A / C to two decimals; case 22 does the same with B / D.
                    String sAnswer = String.format("%.2f", (ca1 / cb1));
                    Answer.setText(sAnswer);
                    saveHistory(sAnswer);
                }
                break;
            case 22:
                if (B.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(B.getText().toString());
                    double cb1 = Double.parseDouble(D.getText().toString());
                    String sAnswer = String.format("%.2f", (ca1 / cb1));
                    Answer.setText(sAnswer);
                    saveHistory(sAnswer);
                }
                break;
            case 23:
                if (A.getText().toString().trim().length() > 0 && B.getText().toString().trim().length() > 0 && C.getText().toString().trim().length() > 0 && D.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(A.getText().toString());
                    double cb1 = Double.parseDouble(B.getText().toString());
                    double ca2 = Double.parseDouble(C.getText().toString());
                    double cb2 = Double.parseDouble(D.getText().toString());
                    // Cross ratio (A / C) / (B / D). Example: A = 6, C = 3, B = 2, D = 4 gives 2 /
                    // 0.5 = "4.00".
                    String sAnswer = String.format("%.2f", (ca1 / ca2) / (cb1 / cb2));
                    Answer.setText(sAnswer);
                    saveHistory(sAnswer);
                }
                break;
            case 24:
                if (Total.getText().toString().trim().length() > 0 && AC.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(Total.getText().toString());
                    double ca2 = Double.parseDouble(AC.getText().toString());
                    // Percentage of AC in Total. Example: AC = 25, Total = 100 gives "25".
                    String sAnswer = String.format("%.0f", (ca2 / ca1) * 100);
                    SpannableString ss1 = new SpannableString(sAnswer + "%" + "\n" + "/ Time Period");
                    // "/ Time Period" is 13 characters, so the span starting 13 from the end
                    // shrinks exactly that suffix to 40 % size; changing the suffix text needs
                    // this offset changed with it.
                    ss1.setSpan(new RelativeSizeSpan(0.4f), ss1.length() - 13, ss1.length(), 0);
                    Answer.setText(ss1);
                    // Only the number is logged, without the % sign or the suffix.
                    saveHistory(sAnswer);
                }
                break;
            case 25:
                if (Total.getText().toString().trim().length() > 0 && AC.getText().toString().trim().length() > 0) {
                    double ca1 = Double.parseDouble(Total.getText().toString());
                    double ca2 = Double.parseDouble(AC.getText().toString());
                    // Same value as case 24, shown without the suffix line.
                    String sAnswer = String.format("%.0f", (ca2 / ca1) * 100);
                    Answer.setText(sAnswer + "%");
                    saveHistory(sAnswer);
                }
                break;
        }
    }

    /**
     * Passes the spinner's display position, not the canonical case number, to the host.
     */
    public void showDetails() {
        //communicate with main activity to show more details in support frame
        listener.onInfoItemSelected(spinner.getSelectedItemPosition());
    }

    /**
     * True when this fragment's manager holds a fragment with id calc_fragment.
     */
    private boolean isInTwoPaneMode() {
        //true if the calc fragment is present in the current layout
        return getFragmentManager().findFragmentById(R.id.calc_fragment) != null;
    }

    /**
     * Builds and shows the formula dialog for a display position: title, formula image, video
     * thumbnail, and up to four rows of paired texts from two string arrays whose names come from
     * the equation label. Callers pass positions above 0, since videoIDs is read at position − 1.
     */
    private void showInfo(final int position) {
        //pop up box with formulae information for menu selection
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        //get equation names text and image and pre-processed as a string
        final String[] eqArray = getResources().getStringArray(R.array.equations_alfa);

        // The content comes from calc_info; its views are looked up only after show(), once the
        // dialog has installed that layout.
        builder.setView(inflater.inflate(R.layout.calc_info, null))
                .setTitle(eqArray[position])

                .setNegativeButton("More Information", new DialogInterface.OnClickListener() {
                    //move to show more info frame
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Asks the host to show the detailed page for the current spinner
                        // position, then closes this dialog.
                        showDetails();
                        dialog.cancel();
                    }
                })

                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();

        //get equation names text and image and pre-processed as a string
        int eqIDa = getResources().getIdentifier(eqArray[position].replaceAll(" ", "_").replaceAll("\\(", "").replaceAll("\\)", "") + "_info_a", "array", getActivity().getPackageName());
        // The resource name is the label with spaces turned into underscores and parentheses
        // removed, plus "_info_a" or "_info_b"; for example a label "Risk Ratio (RR)" would give
        // "Risk_Ratio_RR_info_a". The _info_b array must be at least as long as _info_a, since
        // rows are filled in pairs by the same index.
        String[] eqA = getResources().getStringArray(eqIDa);
        int eqIDb = getResources().getIdentifier(eqArray[position].replaceAll(" ", "_").replaceAll("\\(", "").replaceAll("\\)", "") + "_info_b", "array", getActivity().getPackageName());
        String[] eqB = getResources().getStringArray(eqIDb);

        ImageView iv = (ImageView) dialog.findViewById(R.id.calc_info_image);
        // Image names carry a three-digit number: positions below 20 map to themselves, positions
        // from 20 up to one less. Example: 7 gives image007.png, 19 and 20 both give image019.png,
        // 21 gives image020.png.
        iv.setImageBitmap(getBitmapFromAssets("quickinfo/quick_info_eq_files/" + "image" + String.format("%03d", position < 20 ? position : position - 1) + ".png"));

        //onclick listener to direct to video tutorial
        final String[] videoIDs = getResources().getStringArray(R.array.youtube_video_stepbystep);
        ImageView ibThumbnail = (ImageView) dialog.findViewById(R.id.info_thumbnail);
        // Video ids are indexed from 0 for position 1; Picasso loads the thumbnail built from the
        // id into the view asynchronously, so the dialog is usable before the image arrives.
        String loadString = "http://img.youtube.com/vi/" + videoIDs[position - 1] + "/hqdefault.jpg";
        Picasso.with(getActivity().getApplicationContext())
                .load(loadString)
                .into(ibThumbnail);
        ibThumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the video id and equation label to the host, then closes the dialog.
                listener.onVideoSelected(videoIDs[position - 1], eqArray[position]);
                dialog.dismiss();
            }
        });

        //format and add equation components to the table, in some cases there are less than 4 rows
        TextView tv1 = (TextView) dialog.findViewById(R.id.calc_info_box1a);
        // The first row is always filled, so _info_a needs at least one entry; rows 2 to 4 are
        // filled only when the array is long enough and set to GONE otherwise. Example: a
        // two-entry array fills rows 1 and 2 and hides rows 3 and 4.
        tv1.setText(eqA[0]);
        TextView tv2 = (TextView) dialog.findViewById(R.id.calc_info_box1b);
        tv2.setText(eqB[0]);
        if (eqA.length > 1) {
            TextView tv1a = (TextView) dialog.findViewById(R.id.calc_info_box2a);
            tv1a.setText(eqA[1]);
            TextView tv2a = (TextView) dialog.findViewById(R.id.calc_info_box2b);
            tv2a.setText(eqB[1]);
        } else {
            final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.calc_info_row2);
            linearLayout.setVisibility(View.GONE);
        }
        if (eqA.length > 2) {
            TextView tv1a = (TextView) dialog.findViewById(R.id.calc_info_box3a);
            tv1a.setText(eqA[2]);
            TextView tv2a = (TextView) dialog.findViewById(R.id.calc_info_box3b);
            tv2a.setText(eqB[2]);
        } else {
            final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.calc_info_row3);
            linearLayout.setVisibility(View.GONE);
        }
        if (eqA.length > 3) {
            TextView tv1a = (TextView) dialog.findViewById(R.id.calc_info_box4a);
            tv1a.setText(eqA[3]);
            TextView tv2a = (TextView) dialog.findViewById(R.id.calc_info_box4b);
            tv2a.setText(eqB[3]);
        } else {
            final LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.calc_info_row4);
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * If opening the asset fails, a toast is shown and the stream stays null;
     * BitmapFactory.decodeStream then returns null, and the caller's setImageBitmap(null) leaves
     * the image view empty. The stream is closed after decoding whenever it was opened.
     */
    private Bitmap getBitmapFromAssets(String fileName) {
        //load an equation image from the assets folder
        InputStream istr = null;
        Bitmap bitmap = null;
        try {
            AssetManager assetManager = getActivity().getAssets();
            istr = assetManager.open(fileName);
        } catch (Exception e) {
            Toast toast = Toast.makeText(getActivity(),"Get Equation Exception",Toast.LENGTH_SHORT);
            toast.show();
        }
        bitmap = BitmapFactory.decodeStream(istr);
        if (istr != null) {
            try {
                istr.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * fragment listener for two pane connection to main and history selection
     */

    public interface OnItemSelectedListener {
        /**
         * Host callbacks: onInfoItemSelected gets a spinner position, onHistorySelected the live
         * history list, OnFragmentStart the CALC_VIEW tag from onActivityCreated, and
         * onVideoSelected a video id with the equation label.
         */
        void onInfoItemSelected(int position);

        void onHistorySelected(ArrayList<String> list);

        void OnFragmentStart(int tag);

        void onVideoSelected(String videoID, String title);
    }


    /**
     * returns the position of the selected equation
     */
    public int eqSel() {
        // Reads the spinner directly, so it may be called only after onActivityCreated has found
        // the widgets.
        return spinner.getSelectedItemPosition();
    }

    /**
     * Information dialog box fragment
     */
    public static class InfoDialog extends DialogFragment {

        /**
         * The dialog's inputs live in static fields shared by every instance: newInstance
         * overwrites them, and onCreateDialog reads whatever was stored last. post_msg is a field
         * index 0 to 8 and mEq a spinner display position.
         */
        private static int post_msg = 0;
        private static int mEq;

        /**
         * Records the field index and equation before creating the dialog; nothing is put in the
         * fragment's arguments Bundle.
         */
        public static InfoDialog newInstance(int msg, int eq) {
            post_msg = msg;
            mEq = eq;
            return new InfoDialog();
        }

        /**
         * Shows the explanation for one field: loads the same _info_a/_info_b arrays as showInfo,
         * builds a label such as "Box A:" or "Total:", and shows the _info_b entry whose _info_a
         * partner equals that label.
         */
        @Override
        public Dialog onCreateDialog(Bundle saveInstanceState) {
            String[] title = getResources().getStringArray(R.array.label_message_tilte);
            TextView textView = new TextView(getActivity());
            TextView titleView = new TextView(getActivity());

            //get equation names text and image and pre-processed as a string
            final String[] eqArray = getResources().getStringArray(R.array.equations_alfa);
            int eqIDa = getResources().getIdentifier(eqArray[mEq].replaceAll(" ", "_").replaceAll("\\(", "").replaceAll("\\)", "") + "_info_a", "array", getActivity().getPackageName());
            String[] eqA = getResources().getStringArray(eqIDa);
            int eqIDb = getResources().getIdentifier(eqArray[mEq].replaceAll(" ", "_").replaceAll("\\(", "").replaceAll("\\)", "") + "_info_b", "array", getActivity().getPackageName());
            String[] eqB = getResources().getStringArray(eqIDb);

            String label;
            // Only the title "Total" keeps its own form; any other title loses its spaces and gets
            // the prefix "Box ", so a title "A B" would become "Box AB:".
            if (title[post_msg].equals("Total")) {
                label = "Total:";
            } else {
                label = "Box " + title[post_msg].replaceAll(" ", "") + ":";
            }
            // If no entry matches, the text view stays empty; if several match, the last one is
            // shown.
            for (int i = 0; i < eqA.length; i++) {
                if (eqA[i].equals(label)) {
                    textView.setText(eqB[i]);
                }
            }
            textView.setGravity(Gravity.CENTER);
            titleView.setText(title[post_msg]);
            titleView.setGravity(Gravity.CENTER_HORIZONTAL);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            titleView.setTextColor(0xFF33B5E5);

            // The text view is the whole content and titleView replaces the default title; OK
            // simply cancels the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setCustomTitle(titleView)
                    .setView(textView)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            return builder.create();
        }
    }


    /**
     * history file code
     */

    //selects a value and enters inputs into fields
    public void histSelect(int position) {
        // Restores one history entry: splits the line on single spaces and reads each value at the
        // index held in the matching integer resource, with "-1" emptying a field. mSuppres is
        // raised first so the watcher cascade set off by each setText logs nothing, and lowered at
        // the end.
        String[] parts = list.get(position).split(" ");
        mSuppres = true;
        // The equation is stored before the fields are filled because the watchers they trigger
        // read mEquation.
        mEquation = Integer.parseInt(parts[getResources().getInteger(R.integer.EQ_POS)]);
        spinner.setSelection(mEquation);
        // Answer is set before the fields and always gets a % sign; a watcher's setAnswer call may
        // replace it once the restored fields allow a calculation.
        Answer.setText(parts[getResources().getInteger(R.integer.ANS_POS)] + "%");
        if (parts[getResources().getInteger(R.integer.A_POS)].equals("-1"))
            A.setText("");
        else
            A.setText(parts[getResources().getInteger(R.integer.A_POS)]);
        if (parts[getResources().getInteger(R.integer.B_POS)].equals("-1"))
            B.setText("");
        else
            B.setText(parts[getResources().getInteger(R.integer.B_POS)]);
        if (parts[getResources().getInteger(R.integer.C_POS)].equals("-1"))
            C.setText("");
        else
            C.setText(parts[getResources().getInteger(R.integer.C_POS)]);
        if (parts[getResources().getInteger(R.integer.D_POS)].equals("-1"))
            D.setText("");
        else
            D.setText(parts[getResources().getInteger(R.integer.D_POS)]);
        if (parts[getResources().getInteger(R.integer.AB_POS)].equals("-1"))
            AB.setText("");
        else
            AB.setText(parts[getResources().getInteger(R.integer.AB_POS)]);
        if (parts[getResources().getInteger(R.integer.CD_POS)].equals("-1"))
            CD.setText("");
        else
            CD.setText(parts[getResources().getInteger(R.integer.CD_POS)]);
        if (parts[getResources().getInteger(R.integer.AC_POS)].equals("-1"))
            AC.setText("");
        else
            AC.setText(parts[getResources().getInteger(R.integer.AC_POS)]);
        if (parts[getResources().getInteger(R.integer.BD_POS)].equals("-1"))
            BD.setText("");
        else
            BD.setText(parts[getResources().getInteger(R.integer.BD_POS)]);
        if (parts[getResources().getInteger(R.integer.TOTAL_POS)].equals("-1"))
            Total.setText("");
        else
            Total.setText(parts[getResources().getInteger(R.integer.TOTAL_POS)]);
        mSuppres = false;

    }

    /**
     * Returns the same list object the fragment keeps adding to.
     */
    public ArrayList<String> histGet() {
        //builds list for history display
        return list;
    }

    /**
     * Empties the list in memory; the file gets the emptied list at the next onDetach.
     */
    public void histClear() {
        //clears history list
        list.clear();
    }

    //saves an entry to history
    private void saveHistory(String answer) {
        // Builds a history line and appends it only if its sums are consistent (checkMath) and,
        // when the list already has entries, it is not a repeat of the last one (validUpdate).
        // Nothing is logged while histSelect is refilling the fields.
        if (!mSuppres) {
            // Line layout: answer, spinner position, then A, B, C, D, AB, CD, AC, BD, Total,
            // separated by single spaces, with "-1" for an empty field. Example: answer 38 for
            // equation 1 with A = 3 and AC = 8 gives "38 1 3 -1 -1 -1 -1 -1 8 -1 -1". checkMath,
            // validUpdate and histSelect all read these positions. A decimal comma from the
            // device locale is stored as a point, which validUpdate and the history list expect.
            String writeLine = answer.replace(',', '.') + " " + String.valueOf(mEquation) + " " +
                    (A.getText().toString().trim().length() > 0 ? A.getText().toString() : "-1") + " " +
                    (B.getText().toString().trim().length() > 0 ? B.getText().toString() : "-1") + " " +
                    (C.getText().toString().trim().length() > 0 ? C.getText().toString() : "-1") + " " +
                    (D.getText().toString().trim().length() > 0 ? D.getText().toString() : "-1") + " " +
                    (AB.getText().toString().trim().length() > 0 ? AB.getText().toString() : "-1") + " " +
                    (CD.getText().toString().trim().length() > 0 ? CD.getText().toString() : "-1") + " " +
                    (AC.getText().toString().trim().length() > 0 ? AC.getText().toString() : "-1") + " " +
                    (BD.getText().toString().trim().length() > 0 ? BD.getText().toString() : "-1") + " " +
                    (Total.getText().toString().trim().length() > 0 ? Total.getText().toString() : "-1");

            //if list empty don't check against last entry and add writeLine
            if (list.size() < 1) {
                if (checkMath(writeLine))
                    list.add(writeLine);
            } else {
                if (checkMath(writeLine)) {
                    //if writeLine is unique then write to history, if not don't update
                    if (validUpdate(writeLine, list.get(list.size() - 1))) {
                        // Once the list holds MAX_HIST entries, the oldest at index 0 is dropped
                        // before each add, so adding no longer grows the list.
                        if (list.size() >= getResources().getInteger(R.integer.MAX_HIST)) {
                            //if full then remove first entry
                            list.remove(0);
                        }
                        list.add(writeLine);
                    }
                }
            }
        }
    }

    /**
     * Tells whether line1 differs enough from line2 to be logged. A different answer or equation
     * always counts as new; with both equal, the line is new only if a field the current equation
     * uses differs. Example: with only A and AC highlighted, "25 1 1 -1 -1 -1 -1 -1 4 -1 -1" after
     * "25 1 1 9 -1 -1 -1 -1 4 -1 -1" is a repeat, since only B changed.
     */
    private boolean validUpdate(String line1, String line2) {
        HistViewItem histViewItem1 = new HistViewItem(line1);
        HistViewItem histViewItem2 = new HistViewItem(line2);

        // The answer part is parsed as a double, so "25" and "25.0" compare equal; field parts
        // must be whole numbers or "-1".
        double ans1 = Double.valueOf(histViewItem1.getPart(0));
        int eq1 = Integer.valueOf(histViewItem1.getPart(1));

        double ans2 = Double.valueOf(histViewItem2.getPart(0));
        int eq2 = Integer.valueOf(histViewItem2.getPart(1));

        boolean unique = true;

        if (ans1 == ans2 && eq1 == eq2) {
            int a1 = Integer.valueOf(histViewItem1.getPart(2));
            int b1 = Integer.valueOf(histViewItem1.getPart(3));
            int c1 = Integer.valueOf(histViewItem1.getPart(4));
            int d1 = Integer.valueOf(histViewItem1.getPart(5));
            int ab1 = Integer.valueOf(histViewItem1.getPart(6));
            int cd1 = Integer.valueOf(histViewItem1.getPart(7));
            int ac1 = Integer.valueOf(histViewItem1.getPart(8));
            int bd1 = Integer.valueOf(histViewItem1.getPart(9));
            int total1 = Integer.valueOf(histViewItem1.getPart(10));

            int a2 = Integer.valueOf(histViewItem2.getPart(2));
            int b2 = Integer.valueOf(histViewItem2.getPart(3));
            int c2 = Integer.valueOf(histViewItem2.getPart(4));
            int d2 = Integer.valueOf(histViewItem2.getPart(5));
            int ab2 = Integer.valueOf(histViewItem2.getPart(6));
            int cd2 = Integer.valueOf(histViewItem2.getPart(7));
            int ac2 = Integer.valueOf(histViewItem2.getPart(8));
            int bd2 = Integer.valueOf(histViewItem2.getPart(9));
            int total2 = Integer.valueOf(histViewItem2.getPart(10));

            // Only highlighted fields are compared, so changes in fields the equation ignores
            // never make a line new.
            if ((hl[0] && a1 != a2) || (hl[1] && b1 != b2) || (hl[2] && c1 != c2) || (hl[3] && d1 != d2) || (hl[4] && ab1 != ab2) || (hl[5] && cd1 != cd2) || (hl[6] && ac1 != ac2) || (hl[7] && bd1 != bd2) || (hl[8] && total1 != total2))
                unique = true;
            else
                unique = false;
        }
        return unique;
    }

    /**
     * Rechecks each sum in a history line, treating "-1" as unknown: a constraint fails only when
     * all its values are present and disagree. Example: A = 3, B = 5, AB = 8 passes, AB = 9 fails,
     * AB = -1 passes.
     */
    private boolean checkMath(String line) {
        HistViewItem histViewItem = new HistViewItem(line);

        int a = Integer.valueOf(histViewItem.getPart(2));
        int b = Integer.valueOf(histViewItem.getPart(3));
        int c = Integer.valueOf(histViewItem.getPart(4));
        int d = Integer.valueOf(histViewItem.getPart(5));
        int ab = Integer.valueOf(histViewItem.getPart(6));
        int cd = Integer.valueOf(histViewItem.getPart(7));
        int ac = Integer.valueOf(histViewItem.getPart(8));
        int bd = Integer.valueOf(histViewItem.getPart(9));
        int total = Integer.valueOf(histViewItem.getPart(10));

        return (a + b + c + d == total || a == -1 || b == -1 || c == -1 || d == -1 || total == -1) &&
                (a + b == ab || a == -1 || b == -1 || ab == -1) &&
                (c + d == cd || c == -1 || d == -1 || cd == -1) &&
                (a + c == ac || a == -1 || c == -1 || ac == -1) &&
                (b + d == bd || d == -1 || b == -1 || bd == -1);
    }

    /**
     * Overwrites the file with the list, one entry per line, oldest first, the same layout
     * onActivityCreated reads back; an IOException is caught and ignored.
     */
    private void writeHistory() {
        if (tempFile != null) {
            try {
                FileWriter fw = new FileWriter(tempFile);
                BufferedWriter bw = new BufferedWriter(fw);

                for (int i = 0; i < list.size(); i++) {
                    bw.write(list.get(i));
                    bw.newLine();
                }

                bw.close();
            } catch (IOException e) {
            }
        }
    }

    //convert margin value in dp to pixel value
    public static float dpToPx(Context context, float valueInDp) {
        // Scales dp by the display density, e.g. 200 dp at density 3.0 gives 600 px; a null
        // context gives 0.
        float px = 0;
        if (context != null) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, valueInDp, metrics);
        }
        return px;
    }
}
