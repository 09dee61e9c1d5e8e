/*
 * Runs a multiple-choice exam screen. newQuiz shows a setup dialog that sets level, question
 * count, seconds per question and categories; startQuiz resets the counters, starts the clock, and
 * nextQuestion draws questions from a QuizItem and records each as a QuizHistory entry. The back
 * and forward buttons page through those entries, storing the ticked box into the shown entry
 * before redrawing. On completion or timeout, onExitQuiz grades every entry, saveScore appends a
 * line to mScoreList, and writeScore persists that list to a file. saveBundle and restoreBundle
 * carry all quiz state through onStop, the fragment arguments and the saved instance state.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class QuizFragment extends Fragment
{
	/**
	 * Host activity, set only when it implements OnQuizListener and cleared in onDetach; several
	 * handlers call it without a null check.
	 */
	private OnQuizListener listener;
	private TextView mQuestion, mDispScore, mDispTime, tvTimed;
	/**
	 * Text of the newest generated question, redrawn when the view is rebuilt while a quiz runs.
	 */
	private CharSequence mQuestionText;
	/**
	 * The Next button's label doubles as state: its click handler chooses between submitting and
	 * starting by comparing this text.
	 */
	private String mNextText;
	private Button mShowAnswer, mNext;
	/**
	 * Four answer boxes made to act as a single choice by their click handlers; a box's index
	 * equals the answer position stored in QuizHistory.
	 */
	private CheckBox[] cbAns = new CheckBox[4];
	private CheckBox checkBox, checkBox_qSel;
	private RadioGroup lvlGroup, durGroup, timeGroup;
	private QuizItem mQuizItem;
	private ImageButton btBack, btForward;
	/**
	 * mContinueQuiz is written by the purchase dialog's buttons; mIsPurchased decides whether the
	 * setup dialog starts a quiz or shows that dialog.
	 */
	private boolean mContinueQuiz, mIsPurchased;
	private ScrollView scrollView;
	/**
	 * IDs of the questions already asked in this quiz; nextQuestion redraws until it gets one not
	 * in this list.
	 */
	private ArrayList<Integer> mID;
	private LinearLayout mExtraOptions;
	private ListView listView_qSel;
	/**
	 * One flag per category; element i matches bit i of the CATEGORIES_SEL_KEY mask and row i+1 of
	 * the category list.
	 */
	private boolean[] selEq;

	// Quiz Configuration Keys
	private final String QUIZ_PREF = "quizpreferences";
	/**
	 * DIFFICULTY, QUESTIONS and TIMED hold radio-button child indexes (0 to 2, or -1 for an
	 * untimed quiz), not the raw values; CATEGORIES_SEL holds a bit mask.
	 */
	private final String DIFFICULTY_KEY = "difficulty";
	private final String NUM_OF_QUESTIONS_KEY = "questions";
	private final String TIMED_KEY = "timed";
	private final String CATEGORIES_KEY = "categories";
	private final String CATEGORIES_SEL_KEY = "categories_sel";

	// Exit Mode
	private final int NORMAL = 0;
	/**
	 * Exit modes for onExitQuiz; ABORT returns before the score is saved or a result dialog is
	 * shown.
	 */
	private final int TIMEOUT = 1;
	private final int ABORT = 2;

	/**
	 * mTime is seconds per question (-1 when untimed), mTotal is how many questions have been
	 * generated, mNumOfEq is the category count and mSeconds the whole seconds elapsed since
	 * startTime.
	 */
	private int mLevel, mTime = -1, mNumOfQuestions, mAnsNum, mScore = 0, mTotal = 0, mNumOfEq,
			mExitType, mSeconds;

	// true while no quiz is running
	private boolean mExit = true;
	/**
	 * Holds QUIZ_MODE while answering and SUMITTED_MODE after grading, when answers are locked and
	 * the correct one is marked on every page.
	 */
	private int mQuizMode;

	// Review Modes
	private final int QUIZ_MODE = 0;
	private final int REVIEW_MODE = 1;
	private final int SUMITTED_MODE = 2;

	/**
	 * Per-category tallies indexed by the entry's equation number; both arrays have mNumOfEq slots
	 * and are reset by startQuiz.
	 */
	private int[] mCorrectPerEq, mWrongPerEq;

	/**
	 * One text line per graded quiz, read from tempFile, capped at MAX_LIST entries by saveScore.
	 */
	private ArrayList<String> mScoreList;
	private File tempFile;

	/**
	 * Wall-clock millis when the clock started; it is saved and restored, so elapsed time keeps
	 * counting across view rebuilds.
	 */
	private long startTime = 0;

	/**
	 * Every question asked in the current quiz, in order; mHistPos indexes the entry on screen.
	 */
	private ArrayList<QuizHistory> mQuizHistory;

	private int mHistPos;

	private final String TAG = "QuizFragment";

	/**
	 * An empty arguments Bundle lets onStop store quiz state with putBundle and lets
	 * onActivityCreated use isEmpty to tell whether any state was stored.
	 */
	public QuizFragment()
	{
		setArguments(new Bundle());
	}

	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);

		if (activity instanceof OnQuizListener)
		{
			listener = (OnQuizListener) activity;
		}
	}

	/**
	 * Installed packages whose package name contains "calcul", filled in onActivityCreated; the
	 * calculator icon launches only the first one.
	 */
	ArrayList<HashMap<String, Object>> items = new ArrayList<>();

	@Override
	public void onCreate(final Bundle saveInstanceState)
	{
		super.onCreate(saveInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle saveInstanceState)
	{
		return inflater.inflate(R.layout.quiz_fragment, container, false);
	}

	/**
	 * Binds views, restores any quiz state, loads the score file once and installs every click
	 * handler. The views must be bound before restoreBundle runs, because it writes into them.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState)
	{
		Button btExit;
		ImageView imCalc;

		super.onActivityCreated(savedInstanceState);

		// Assumes the host implements OnQuizListener; with another host, listener is null here.
		listener.OnFragmentStart(MainActivity.QUIZ_VIEW);

		// Buttons
		btBack = (ImageButton) getActivity().findViewById(R.id.quiz_back);
		btForward = (ImageButton) getActivity().findViewById(R.id.quiz_forward);
		btExit = (Button) getActivity().findViewById(R.id.quiz_exit);
		imCalc = (ImageView) getActivity().findViewById(R.id.quiz_calc);
		mNext = (Button) getActivity().findViewById(R.id.quiz_next);
		mShowAnswer = (Button) getActivity().findViewById(R.id.quiz_showAnswer);
		mDispScore = (TextView) getActivity().findViewById(R.id.quiz_score);
		mDispTime = (TextView) getActivity().findViewById(R.id.quiz_disptime);

		mExtraOptions = (LinearLayout) getActivity().findViewById(R.id.quiz_extraOptions);
		mExtraOptions.setVisibility(View.GONE);

		scrollView = (ScrollView) getActivity().findViewById(R.id.quiz_scrollview);

		mQuestion = (TextView) getActivity().findViewById(R.id.quiz_question);

		cbAns[0] = (CheckBox) getActivity().findViewById(R.id.quiz1);
		cbAns[1] = (CheckBox) getActivity().findViewById(R.id.quiz2);
		cbAns[2] = (CheckBox) getActivity().findViewById(R.id.quiz3);
		cbAns[3] = (CheckBox) getActivity().findViewById(R.id.quiz4);

		// The answer loops run to mAnsNum, so this resource value must not exceed the four slots
		// in cbAns.
		mAnsNum = getActivity().getResources().getInteger(R.integer.ANS_NUM);

		// One fewer than the entries of the equations array, just as the category dialog skips
		// entry 0 of equations_alfa.
		mNumOfEq = getResources().getStringArray(R.array.equations).length - 1;

		mCorrectPerEq = new int[mNumOfEq];
		mWrongPerEq = new int[mNumOfEq];

		// These empty lists are replaced by restoreBundle whenever saved state exists.
		mQuizHistory = new ArrayList<>();
		mID = new ArrayList<>();

		// A state saved while the quiz layout was absent (on the back stack) holds no quiz keys;
		// the arguments' copy from onStop is read then, as for a fragment that was kept.
		if (savedInstanceState == null || !savedInstanceState.containsKey("exit"))
		{
			// Fields survive only when this same instance is reused, so a running quiz is redrawn
			// from them; a fresh instance shows the start screen.
			if (mQuestionText != null && !mExit)
			{
				mShowAnswer.setText("Show Answer");

				mQuestion.setText(mQuestionText);

				mNext.setText(mNextText);

				mDispScore.setText("Question " + Integer.toString(mTotal) + " of "
						+ Integer.toString(mNumOfQuestions));
			} else
			{
				mShowAnswer.setText("View Scores");

				mNextText = "Start Exam";

				mNext.setText(mNextText);
			}

			btBack.setEnabled(false);
			btForward.setEnabled(true);

			// The arguments are non-empty once onStop has stored a "test" bundle; restoring it
			// overrides the defaults just set.
			if (!getArguments().isEmpty())
				restoreBundle(getArguments().getBundle("test"));
		} else
			restoreBundle(savedInstanceState);

		// tempFile is null only on this instance's first view build, so the file is read once;
		// later rebuilds keep the in-memory list. A read failure, such as the file not existing
		// yet, leaves the list empty.
		if (tempFile == null)
		{
			tempFile = new File(getActivity().getFilesDir().getPath() + "/"
					+ getResources().getString(R.string.scoreTempFile));

			mScoreList = new ArrayList<>();

			String strLine;

			try
			{
				FileReader fr = new FileReader(tempFile);
				BufferedReader br = new BufferedReader(fr);

				while ((strLine = br.readLine()) != null)
					mScoreList.add(strLine);

				br.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}


		/************************************
		 * Set Onclick Listener for Next Bt *
		 ************************************/
		mNext.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// "Submit" is the label from startQuiz or after Review; "Start Exam" is the label
				// when no quiz runs.
				if (mNext.getText().equals("Submit"))
				{
					// Records the choice ticked on the shown question before it is redrawn.
					for (int i = 0; i < mAnsNum; i++)
						if (cbAns[i].isChecked())
							mQuizHistory.get(mHistPos).setAnsSelected(i);

					onEndQuiz(mExitType, true);
				} else if (mNext.getText().equals("Start Exam"))
				{
					newQuiz();
				}
			}
		});

		/*******************************************
		 * Set Onclick Listener for Show Answer Bt *
		 *******************************************/
		mShowAnswer.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Reveals the answer for the shown entry. The revealed flag is permanent, and
				// onExitQuiz counts a revealed entry as wrong even when the ticked box matches.
				if (mShowAnswer.getText().toString().equals("Show Answer"))
				{
					QuizHistory item = mQuizHistory.get(mHistPos);

					cbAns[item.getAnsPos()].setBackgroundResource(R.drawable.quiz_correctanswer);

					item.setShowAns(true);

					// Record the checked answer
					for (int i = 0; i < mAnsNum; i++)
					{
						// Only the first ticked box is recorded; the box handlers keep at most one
						// ticked.
						if (cbAns[i].isChecked())
						{
							item.setAnsSelected(i);

							break;
						}
					}

					if ((item.getAnsPos() != item.getAnsSelected())
							&& (item.getAnsSelected() != -1))
					{
						cbAns[item.getAnsSelected()]
								.setBackgroundResource(R.drawable.quiz_wronganswer);
					}
				} else
				{
					// With the label "View Scores", mExit is set before handing over the list, so
					// a quiz cannot be left marked as running.
					if (mScoreList.size() > 0)
					{
						// Tells the listener that the quiz has terminated so no
						// issue if cancelled from dialog
						mExit = true;

						listener.OnQuizScores(mScoreList);
					} else
					{
						Toast.makeText(getContext(), "No Scores to Display", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

		/*************************************************
		 * Set Onclick Listeners for answer check boxes *
		 *************************************************/
		cbAns[0].setOnClickListener(new View.OnClickListener()
		{
			// Unticks the other boxes so one answer stays chosen. Once the answer is revealed or
			// the quiz is submitted, the click is undone and the stored choice is ticked again, so
			// answers cannot change.
			@Override
			public void onClick(final View v)
			{
				cbAns[1].setChecked(false);
				cbAns[2].setChecked(false);
				cbAns[3].setChecked(false);

				if ((mQuizHistory.size() > 0)
						&& ((mQuizHistory.get(mHistPos).getShowAns()) || (mQuizMode == SUMITTED_MODE)))
				{
					cbAns[0].setChecked(false);

					int ansPos = mQuizHistory.get(mHistPos).getAnsSelected();

					if (ansPos != -1)
					{
						cbAns[ansPos].setChecked(true);
					}
				}
			}
		});
		// Same single-choice and lock behaviour as the first box, for index 1.
		cbAns[1].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				cbAns[0].setChecked(false);
				cbAns[2].setChecked(false);
				cbAns[3].setChecked(false);

				if ((mQuizHistory.size() > 0)
						&& ((mQuizHistory.get(mHistPos).getShowAns()) || (mQuizMode == SUMITTED_MODE)))
				{
					cbAns[1].setChecked(false);

					int ansPos = mQuizHistory.get(mHistPos).getAnsSelected();

					if (ansPos != -1)
					{
						cbAns[ansPos].setChecked(true);
					}
				}
			}
		});
		// Same single-choice and lock behaviour, for index 2.
		cbAns[2].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				cbAns[0].setChecked(false);
				cbAns[1].setChecked(false);
				cbAns[3].setChecked(false);

				if ((mQuizHistory.size() > 0)
						&& ((mQuizHistory.get(mHistPos).getShowAns()) || (mQuizMode == SUMITTED_MODE)))
				{
					cbAns[2].setChecked(false);

					int ansPos = mQuizHistory.get(mHistPos).getAnsSelected();

					if (ansPos != -1)
					{
						cbAns[ansPos].setChecked(true);
					}
				}
			}
		});
		// Same single-choice and lock behaviour, for index 3.
		cbAns[3].setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				cbAns[1].setChecked(false);
				cbAns[2].setChecked(false);
				cbAns[0].setChecked(false);

				if ((mQuizHistory.size() > 0)
						&& ((mQuizHistory.get(mHistPos).getShowAns()) || (mQuizMode == SUMITTED_MODE)))
				{
					cbAns[3].setChecked(false);

					int ansPos = mQuizHistory.get(mHistPos).getAnsSelected();

					if (ansPos != -1)
					{
						cbAns[ansPos].setChecked(true);
					}
				}
			}
		});

		// initialise calculator image
		final PackageManager pm = getActivity().getPackageManager();
		// Flag 0 asks for basic package info only; the match is a case-insensitive substring test
		// on the package name.
		List<PackageInfo> packs = pm.getInstalledPackages(0);

		for (PackageInfo pi : packs)
		{
			// if package name contains the string then add to list
			if (pi.packageName.toString().toLowerCase().contains("calcul"))
			{
				HashMap<String, Object> map = new HashMap<>();

				map.put("appName", pi.applicationInfo.loadLabel(pm));
				map.put("packageName", pi.packageName);

				items.add(map);
			}
		}

		/********************************
		 * Set Onclick Listener for Bts *
		 ********************************/
		imCalc.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// getLaunchIntentForPackage returns null for a package with no launcher entry; the
				// click then does nothing.
				if (items.size() >= 1) // at least 1
				{
					String packageName = (String) items.get(0).get("packageName");

					// start the app
					Intent i = pm.getLaunchIntentForPackage(packageName);

					if (i != null)
					{
						startActivity(i);
					}
				} else
				{
					Toast.makeText(getActivity(), "Calculator Application Not Found",
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		/********************************
		 * Set Onclick Listener for Bts *
		 ********************************/
		btExit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				exitQuizDlg();
			}
		});

		/********************************
		 * Set Onclick Listener for Bts *
		 ********************************/
		btBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Stores the ticked box into the entry being left, then clears all boxes.
				// Unticking a box does not reset the stored choice, because only ticked boxes are
				// written.
				int i;

				for (i = 0; i < mAnsNum; i++)
				{
					if (cbAns[i].isChecked())
						mQuizHistory.get(mHistPos).setAnsSelected(i);

					cbAns[i].setChecked(false);
				}

				// Steps back one entry, e.g. mHistPos 3 becomes 2 and the label reads "Question 3
				// of 10". The entry is then redrawn with its saved choice and, if revealed or
				// submitted, the correct and wrong colours.
				if ((mTotal > 1) && (mHistPos > 0))
				{
					mHistPos--;

					mDispScore.setText("Question " + Integer.toString(mHistPos + 1) + " of "
							+ Integer.toString(mNumOfQuestions));

					scrollQuestionToTop();

					QuizHistory item = mQuizHistory.get(mHistPos);

					mQuestion.setText(item.getQuestion());

					String[] ans = item.getAnswers();

					for (i = 0; i < ans.length; i++)
					{
						cbAns[i].setText(ans[i]);
						cbAns[i].setBackgroundResource(R.color.background_label);
						cbAns[i].setChecked(false);
					}

					if (item.getAnsSelected() != -1)
					{
						cbAns[item.getAnsSelected()].setChecked(true);
					}

					if ((item.getShowAns()) || (mQuizMode == SUMITTED_MODE))
					{
						cbAns[item.getAnsPos()].setBackgroundResource(R.drawable.quiz_correctanswer);

						if ((item.getAnsPos() != item.getAnsSelected())
								&& (item.getAnsSelected() != -1))
						{
							cbAns[item.getAnsSelected()]
									.setBackgroundResource(R.drawable.quiz_wronganswer);
						}
					}
				}

				if (mHistPos == 0)
				{
					btBack.setEnabled(false);
				}

				// Leaving the last page always re-enables forward, because the new position is
				// below the final index.
				if (mHistPos < mNumOfQuestions - 1)
				{
					btForward.setEnabled(true);
				}
			}
		});

		/********************************
		 * Set Onclick Listener for Bts *
		 ********************************/
		btForward.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Moves to the next recorded entry if one exists. Otherwise, while answering, it
				// generates a new question; in submitted mode it disables forward.
				int i;

				for (i = 0; i < mAnsNum; i++)
				{
					if (cbAns[i].isChecked())
						mQuizHistory.get(mHistPos).setAnsSelected(i);

					cbAns[i].setChecked(false);
				}

				// if there are more questions in history, display them
				if (mHistPos < (mTotal - 1))
				{
					mHistPos++;

					mDispScore.setText("Question " + Integer.toString(mHistPos + 1) + " of "
							+ Integer.toString(mNumOfQuestions));

					scrollQuestionToTop();

					QuizHistory item = mQuizHistory.get(mHistPos);

					mQuestion.setText(item.getQuestion());

					String[] ans = item.getAnswers();

					for (i = 0; i < ans.length; i++)
					{
						cbAns[i].setText(ans[i]);
						cbAns[i].setBackgroundResource(R.color.background_label);
						cbAns[i].setChecked(false);
					}

					if (item.getAnsSelected() != -1)
					{
						cbAns[item.getAnsSelected()].setChecked(true);
					}

					if ((item.getShowAns()) || (mQuizMode == SUMITTED_MODE))
					{
						cbAns[item.getAnsPos()].setBackgroundResource(R.drawable.quiz_correctanswer);

						if ((item.getAnsPos() != item.getAnsSelected())
								&& (item.getAnsSelected() != -1))
						{
							cbAns[item.getAnsSelected()]
									.setBackgroundResource(R.drawable.quiz_wronganswer);
						}
					}
				}
				// Otherwise generate a new question
				else if (mHistPos < mNumOfQuestions)
				{
					if (mQuizMode == QUIZ_MODE)
					{
						for (i = 0; i < mAnsNum; i++)
						{
							if (cbAns[i].isChecked())
								mQuizHistory.get(mTotal - 1).setAnsSelected(i);

							cbAns[i].setChecked(false);
							cbAns[i].setBackgroundResource(R.color.background_label);
						}

						nextQuestion();

						btBack.setEnabled(true);
					} else
						btForward.setEnabled(false);
				}

				// In submitted mode the last page has nothing ahead, so forward is disabled there.
				if ((mHistPos == (mNumOfQuestions - 1)) && (mQuizMode == SUMITTED_MODE))
				{
					btForward.setEnabled(false);
				}

				if (mHistPos > 0)
				{
					btBack.setEnabled(true);
				}
			}
		});



	}

	/**
	 * Copies the quiz state into the arguments so that a later onActivityCreated on this instance
	 * can restore it even without a saved-state Bundle.
	 */
	@Override
	public void onStop()
	{
		getArguments().putBundle("test", saveBundle(new Bundle()));

		// The process may be killed once stopped, so the score list is written here as well.
		writeScore();

		super.onStop();
	}

	/**
	 * Quiz keys are written only while this fragment's layout is in the activity. Otherwise the
	 * bundle lacks "exit", and onActivityCreated falls back to the arguments.
	 */
	@Override
	public void onSaveInstanceState(final Bundle saveState)
	{
		Bundle temp = saveState;

		if (getActivity().findViewById(R.id.quiz_showAnswer) != null)
			temp = saveBundle(saveState);

		super.onSaveInstanceState(temp);
	}

	/**
	 * Writes every field restoreBundle reads, including the button labels and enabled flags, so
	 * the restored screen matches. Booleans are stored as 1 or 0 ints.
	 */
	private Bundle saveBundle(Bundle bundle)
	{
		bundle.putInt("level", mLevel);

		bundle.putInt("time", mTime);

		bundle.putInt("numofquestions", mNumOfQuestions);

		bundle.putInt("score", mScore);

		bundle.putInt("total", mTotal);

		bundle.putInt("exit", mExit ? 1 : 0);

		bundle.putInt("seconds", mSeconds);

		bundle.putIntArray("correctpereq", mCorrectPerEq);

		bundle.putIntArray("wrongpereq", mWrongPerEq);

		bundle.putBooleanArray("seleq", selEq);

		bundle.putParcelable("quizitem", mQuizItem);

		bundle.putParcelableArrayList("quizhistory", mQuizHistory);

		bundle.putInt("histpos", mHistPos);

		bundle.putIntegerArrayList("mid", mID);

		bundle.putCharSequence("questiontext", mQuestionText);

		bundle.putString("nexttext", mNextText);

		bundle.putString("showanswer", mShowAnswer.getText().toString());

		bundle.putInt("reviewmode", mQuizMode);

		bundle.putInt("back", btBack.isEnabled() ? 1 : 0);

		bundle.putInt("forward", btForward.isEnabled() ? 1 : 0);

		bundle.putLong("starttime", startTime);

		return bundle;
	}

	/**
	 * Reads back what saveBundle wrote and redraws the screen, so the views must already be bound.
	 * A missing int key reads as 0 in a Bundle, which for "exit" means a running quiz.
	 */
	private void restoreBundle(Bundle bundle)
	{
		mLevel = bundle.getInt("level");

		mTime = bundle.getInt("time");

		mNumOfQuestions = bundle.getInt("numofquestions");

		mScore = bundle.getInt("score");

		mTotal = bundle.getInt("total");

		mExit = (bundle.getInt("exit") != 0);

		mSeconds = bundle.getInt("seconds");

		mCorrectPerEq = bundle.getIntArray("correctpereq");

		mWrongPerEq = bundle.getIntArray("wrongpereq");

		selEq = bundle.getBooleanArray("seleq");

		mQuizItem = bundle.getParcelable("quizitem");

		// An item read back from a Parcel keeps no activity to draw the next question with.
		if (mQuizItem != null)
			mQuizItem = new QuizItem(getActivity(), mLevel, selEq);

		mQuizHistory = bundle.getParcelableArrayList("quizhistory");

		mHistPos = bundle.getInt("histpos");

		mID = bundle.getIntegerArrayList("mid");

		mQuestionText = bundle.getCharSequence("questiontext");

		mNextText = bundle.getString("nexttext");

		mQuizMode = bundle.getInt("reviewmode");

		startTime = bundle.getLong("starttime");

		// A running quiz redraws the entry at mHistPos, while the label shows mTotal, the count of
		// generated questions.
		if (!mExit)
		{
			String[] ans;

			mExtraOptions.setVisibility(View.VISIBLE);

			mQuestion.setText(mQuestionText);

			mDispScore.setText("Question " + Integer.toString(mTotal) + " of "
					+ Integer.toString(mNumOfQuestions));

			ans = mQuizHistory.get(mHistPos).getAnswers();

			for (int i = 0; i < ans.length; i++)
			{
				cbAns[i].setText(ans[i]);
				cbAns[i].setBackgroundResource(R.color.background_label);
				cbAns[i].setChecked(false);
			}

			if (mQuizHistory.get(mHistPos).getAnsSelected() != -1)
			{
				cbAns[mQuizHistory.get(mHistPos).getAnsSelected()].setChecked(true);
			}

			if (mQuizMode == SUMITTED_MODE)
			{
				int minutes, seconds;

				// Example: mSeconds 135 gives minutes 2 and seconds 15, shown as "2:15".
				minutes = mSeconds / 60;
				seconds = mSeconds % 60;

				mDispTime.setText(String.format("%d:%02d", minutes, seconds));

				cbAns[mQuizHistory.get(mHistPos).getAnsPos()]
						.setBackgroundResource(R.drawable.quiz_correctanswer);
			} else
			{
				// The clock resumes from the restored startTime, so time spent away from the
				// screen still counts toward the limit.
				timerHandler.postDelayed(timerRunnable, 0);
			}
		} else
		{
			// With no quiz running, all quiz text and the extra options are cleared.
			for (int i = 0; i < cbAns.length; i++)
			{
				cbAns[i].setText("");
				cbAns[i].setBackgroundResource(R.color.background_label);
				cbAns[i].setChecked(false);
			}

			mQuestion.setText("");

			mDispTime.setText("");
			mDispScore.setText("");

			mExtraOptions.setVisibility(View.GONE);
		}

		mNext.setText(mNextText);

		mShowAnswer.setText(bundle.getString("showanswer"));

		btBack.setEnabled((bundle.getInt("back") == 0) ? false : true);

		btForward.setEnabled((bundle.getInt("forward") == 0) ? false : true);
	}

	/**
	 * Persists the scores and stops the clock so the runnable no longer updates views after the
	 * fragment leaves.
	 */
	@Override
	public void onDetach()
	{
		super.onDetach();

		listener = null;

		writeScore();

		if (timerHandler != null)
		{
			timerHandler.removeCallbacks(timerRunnable);
		}
	}

	/**
	 * Decides which path the setup dialog's Start button takes.
	 */
	public void setPurchased(boolean purchased)
	{
		mIsPurchased = purchased;
	}

	/**
	 * Posting defers the scroll until the current click handling has finished, after the new
	 * question text has been set.
	 */
	private void scrollQuestionToTop()
	{
		new Handler().post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollView.smoothScrollTo(0, mQuestion.getTop());
			}
		});
	}

	/**
	 * Ok starts a limited quiz: level 1, ten questions and only the second-to-last category.
	 * Purchase hands off to the listener, and Cancel does nothing further. mTime keeps whatever
	 * the setup dialog chose.
	 */
	private void purchaseDialog()
	{
		AlertDialog dialog;

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setTitle("Evaluation Version")
				.setMessage(getResources().getString(R.string.purchase))
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						mContinueQuiz = true;
						mLevel = 1;
						mNumOfQuestions = 10;
						Arrays.fill(selEq, false);
						selEq[selEq.length - 2] = true;
						checkBox_qSel.setChecked(false);
						startQuiz();
						dialog.dismiss();
					}
				}).setNeutralButton("Purchase", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						listener.OnPurchase();

						mContinueQuiz = false;

						dialog.dismiss();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						mContinueQuiz = false;
						dialog.dismiss();
					}
				});

		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Builds the setup dialog from the saved preferences. The category mask is decoded bit by bit:
	 * a stored 5 (binary 101) with four categories gives selEq {true, false, true, false}.
	 */
	private void newQuiz()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		LayoutInflater inflater = getActivity().getLayoutInflater();

		SharedPreferences pref = getActivity().getSharedPreferences(QUIZ_PREF, Activity.MODE_PRIVATE);
		final SharedPreferences.Editor prefEditor =
				getActivity().getSharedPreferences(QUIZ_PREF, Activity.MODE_PRIVATE).edit();

		// Read in saved settings from the last instance of run
		int difficulty = pref.getInt(DIFFICULTY_KEY, 0);
		int numofquestions = pref.getInt(NUM_OF_QUESTIONS_KEY, 0);
		int timed = pref.getInt(TIMED_KEY, -1);
		boolean categories = pref.getBoolean(CATEGORIES_KEY, true);
		int categoriesSel = pref.getInt(CATEGORIES_SEL_KEY, 0);

		final String[] eqList = getActivity().getResources().getStringArray(R.array.equations_alfa);

		selEq = new boolean[eqList.length - 1];

		for (int i = selEq.length - 1; i >= 0; i--)
		{
			if ((categoriesSel & (1 << i)) != 0)
				selEq[i] = true;
			else
				selEq[i] = false;
		}

		builder.setTitle("")
				.setView(inflater.inflate(R.layout.quiz_newdlg, null))
				.setPositiveButton("Start", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(final DialogInterface dialog,
							final int which)
					{
						// The widgets are read again here because the saved defaults were ticked
						// before the change listeners existed, so no change events fired for them.
						getNewQuizCurrentSelection();

						// Preferences store indexes, not values: for example 25 questions is
						// stored as 1 and 60 seconds as 1. They are saved only on this path.
						if (mIsPurchased)
						{
							prefEditor.putInt(DIFFICULTY_KEY, mLevel);

							switch (mNumOfQuestions)
							{
								case -1:
									prefEditor.putInt(NUM_OF_QUESTIONS_KEY, -1);
									break;
								case 10:
									prefEditor.putInt(NUM_OF_QUESTIONS_KEY, 0);
									break;
								case 25:
									prefEditor.putInt(NUM_OF_QUESTIONS_KEY, 1);
									break;
								case 50:
									prefEditor.putInt(NUM_OF_QUESTIONS_KEY, 2);
									break;
							}

							switch (mTime)
							{
								case -1:
									prefEditor.putInt(TIMED_KEY, -1);
									break;
								case 30:
									prefEditor.putInt(TIMED_KEY, 0);
									break;
								case 60:
									prefEditor.putInt(TIMED_KEY, 1);
									break;
								case 120:
									prefEditor.putInt(TIMED_KEY, 2);
									break;
							}

							prefEditor.putBoolean(CATEGORIES_KEY, checkBox_qSel.isChecked());

							prefEditor.apply();

							// The all-categories box overrides any subset chosen in the list
							// dialog.
							if (checkBox_qSel.isChecked())
								Arrays.fill(selEq, true);

							startQuiz();
						} else
						{
							// The purchase dialog opens asynchronously; its buttons set
							// mContinueQuiz and may start the quiz themselves.
							purchaseDialog();

							if (!mContinueQuiz)
							{
								mExit = true;
								dialog.cancel();
							}
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface dialog,
					final int i)
			{
				dialog.cancel();
				mExit = true;
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();

		// These views exist only after show(), so the lookups must follow it.
		lvlGroup = (RadioGroup) dialog.findViewById(R.id.quiz_lvlgroup);
		durGroup = (RadioGroup) dialog.findViewById(R.id.quiz_durgroup);
		timeGroup = (RadioGroup) dialog.findViewById(R.id.quiz_timegroup);
		tvTimed = (TextView) dialog.findViewById(R.id.quiz_time);
		checkBox = (CheckBox) dialog.findViewById(R.id.quiz_timed);
		checkBox_qSel = (CheckBox) dialog.findViewById(R.id.quiz_eqsel);

		((RadioButton) lvlGroup.getChildAt(difficulty)).setChecked(true);
		((RadioButton) durGroup.getChildAt(numofquestions)).setChecked(true);

		// A stored -1 means untimed; otherwise the time row is shown and the saved index is
		// ticked.
		if (timed == -1)
			checkBox.setChecked(false);
		else
		{
			timeGroup.setVisibility(View.VISIBLE);
			checkBox.setChecked(true);
			tvTimed.setVisibility(View.VISIBLE);
			((RadioButton) timeGroup.getChildAt(timed)).setChecked(true);
		}

		// When "all categories" was saved, every flag is set, but the stored mask stays in
		// preferences for the next time the box is unticked.
		if (categories)
			Arrays.fill(selEq, true);

		checkBox_qSel.setChecked(categories);

		// Unticking the all-categories box opens a list where individual categories can be chosen;
		// ticking it again opens nothing.
		checkBox_qSel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (!checkBox_qSel.isChecked())
				{
					ArrayList<QuizNewItems> arrayofeq = new ArrayList<QuizNewItems>();

					final QuizNewItemAdapter adapter =
							new QuizNewItemAdapter(getContext(), arrayofeq, selEq);

					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

					LayoutInflater inflater = getActivity().getLayoutInflater();

					builder.setTitle("")
							.setView(inflater.inflate(R.layout.quiz_newdlg_eqsel, null))
							.setPositiveButton("Ok", null).setNeutralButton("Clear", null)
							.setNegativeButton("Cancel", null);

					final AlertDialog dialog = builder.create();

					// The buttons get their handlers in onShow so that a click does not close the
					// dialog on its own; Clear can then reset the rows while the dialog stays
					// open.
					dialog.setOnShowListener(new DialogInterface.OnShowListener()
					{
						@Override
						public void onShow(DialogInterface dialogInterface)
						{
							Button positive = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
							Button neutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
							Button negative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);

							positive.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v)
								{
									// Packs the flags into an int, highest index first. Example:
									// {true, false, true} gives n = 1, then 2, then 5 (binary
									// 101), so bit i equals selEq[i], matching the decode in
									// newQuiz.
									selEq = adapter.getStates();

									// Convert boolean array to int
									int n = 0;
									for(int i = selEq.length - 1; i >= 0; i--)
									{
										n = (n << 1) | (selEq[i] ? 1 : 0);
									}

									prefEditor.putInt(CATEGORIES_SEL_KEY, n);
									prefEditor.apply();

									// When the adapter reports isUnselected, the dialog falls back
									// to all categories; the mask saved just above is kept.
									if (adapter.isUnselected())
									{
										checkBox_qSel.setChecked(true);
										Arrays.fill(selEq, true);
									}

									dialog.dismiss();
								}
							});

							neutral.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									adapter.clearStates();
								}
							});

							negative.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View v)
								{
									// Cancelling reverts to all categories.
									checkBox_qSel.setChecked(true);
									Arrays.fill(selEq, true);

									dialog.cancel();
								}
							});
						}
					});

					dialog.show();

					listView_qSel = (ListView) dialog.findViewById(R.id.quiz_eqlist);
					listView_qSel.setAdapter(adapter);

					// Rows are added after show(). Entry i of equations_alfa maps to flag i-1, and
					// entry 0 is skipped.
					for (int i = 1; i < eqList.length; i++)
					{
						adapter.add(new QuizNewItems(eqList[i], selEq[i - 1]));
					}
				}
			}
		});

		// Unticking timed sets mTime to -1, which the timer treats as no limit.
		checkBox.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				if (checkBox.isChecked() == true)
				{
					tvTimed.setVisibility(View.VISIBLE);
					timeGroup.setVisibility(View.VISIBLE);
				} else
				{
					timeGroup.setVisibility(View.GONE);
					tvTimed.setVisibility(View.GONE);

					mTime = -1;
				}
			}
		});

		timeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId)
			{
				switch (checkedId)
				{
					case R.id.quiz_time1:
						mTime = 30;
						break;

					case R.id.quiz_time2:
						mTime = 60;
						break;

					case R.id.quiz_time3:
						mTime = 120;
						break;
				}
			}
		});

		lvlGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId)
			{
				switch (checkedId)
				{
					case R.id.quiz_lvl1:
						mLevel = 0;
						break;

					case R.id.quiz_lvl2:
						mLevel = 1;
						break;

					case R.id.quiz_lvl3:
						mLevel = 2;
						break;
				}
			}
		});

		durGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(final RadioGroup group, final int checkedId)
			{
				switch (checkedId)
				{
					case R.id.quiz_dur1:
						mNumOfQuestions = 10;
						break;

					case R.id.quiz_dur2:
						mNumOfQuestions = 25;
						break;

					case R.id.quiz_dur3:
						mNumOfQuestions = 50;
						break;
				}
			}
		});
	}

	/**
	 * Reads the ticked options straight from the widgets. If none is ticked, it falls back to 30
	 * seconds, level 0 and 10 questions.
	 */
	private void getNewQuizCurrentSelection()
	{
			if (checkBox.isChecked())
			{
				switch (timeGroup.getCheckedRadioButtonId())
				{
					case R.id.quiz_time1:
						mTime = 30;
						break;

					case R.id.quiz_time2:
						mTime = 60;
						break;

					case R.id.quiz_time3:
						mTime = 120;
						break;

					default:
						mTime = 30;
						break;
				}
			}
			else
			{
				mTime = -1;
			}

			switch (lvlGroup.getCheckedRadioButtonId())
			{
				case R.id.quiz_lvl1:
					mLevel = 0;
					break;

				case R.id.quiz_lvl2:
					mLevel = 1;
					break;

				case R.id.quiz_lvl3:
					mLevel = 2;
					break;

				default:
					mLevel = 0;
					break;
			}

			switch (durGroup.getCheckedRadioButtonId())
			{
				case R.id.quiz_dur1:
					mNumOfQuestions = 10;
					break;

				case R.id.quiz_dur2:
					mNumOfQuestions = 25;
					break;

				case R.id.quiz_dur3:
					mNumOfQuestions = 50;
					break;

				default:
					mNumOfQuestions = 10;
					break;
			}
	}

	/**
	 * A handler on the thread that creates the fragment; the runnable below reschedules itself
	 * through it.
	 */
	Handler timerHandler = new Handler();
	/**
	 * Recomputes the elapsed time from startTime on each tick instead of counting ticks. The limit
	 * covers the whole quiz: 60 s × 25 questions gives 1500 s, a timeout at 25:00. With mTime -1
	 * the test never holds.
	 */
	Runnable timerRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			long millis = System.currentTimeMillis() - startTime;

			mSeconds = (int) (millis / 1000);

			int minutes = mSeconds / 60;

			int seconds = mSeconds % 60;

			mDispTime.setText(String.format("%d:%02d", minutes, seconds));

			// Rescheduling happens before the timeout test; onExitQuiz's removeCallbacks cancels
			// the run posted here.
			timerHandler.postDelayed(this, 1000);

			if ((mSeconds >= (mTime * mNumOfQuestions)) && (mTime > 0))
			{
				// Records the choice ticked on the shown question before it is cleared.
				for (int i = 0; i < mAnsNum; i++)
					if (cbAns[i].isChecked())
						mQuizHistory.get(mHistPos).setAnsSelected(i);

				onExitQuiz(TIMEOUT);

				return;
			}
		}
	};

	/**
	 * Sets the zero point for the clock and runs the first tick at once.
	 */
	private void startTimer()
	{
		startTime = System.currentTimeMillis();

		timerHandler.postDelayed(timerRunnable, 0);
	}

	/**
	 * Resets the counters, history and tallies, then draws the first question. The extra options
	 * are measured, placed past the right edge of the display and animated back to their layout
	 * position over 500 ms. startTimer runs before nextQuestion, so the first question is timed.
	 */
	private void startQuiz()
	{
		mQuestion.setText("");

		for (int i = 0; i < cbAns.length; i++)
		{
			cbAns[i].setText("");
			cbAns[i].setBackgroundResource(R.color.background_label);
			cbAns[i].setChecked(false);
		}

		mScore = 0;
		mTotal = 0;
		mExit = false;

		mCorrectPerEq = new int[mNumOfEq];
		mWrongPerEq = new int[mNumOfEq];

		mQuizHistory.clear();
		mID.clear();

		mQuizMode = QUIZ_MODE;

		mExtraOptions.setVisibility(View.VISIBLE);

		Display disp = getActivity().getWindowManager().getDefaultDisplay();
		Point dispSize = new Point();

		disp.getSize(dispSize);

		int specWidth = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		mExtraOptions.measure(specWidth, specWidth);

		mExtraOptions.setX(dispSize.x + mExtraOptions.getMeasuredWidth());

		mExtraOptions.animate().translationX(0).setDuration(500).start();

		// The question source uses the level and category flags chosen in the setup dialog.
		mQuizItem = new QuizItem(getActivity(), mLevel, selEq);

		mShowAnswer.setText("Show Answer");

		mNextText = "Submit";

		mNext.setText(mNextText);

		btBack.setEnabled(false);
		btForward.setEnabled(true);

		startTimer();

		nextQuestion();
	}

	/**
	 * Confirmation before abandoning a quiz; Exit calls onExitQuiz with ABORT, which saves no
	 * score.
	 */
	private void exitQuizDlg()
	{
		new AlertDialog.Builder(getActivity())
				.setMessage("Are you sure you want to end this exam session?")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						onExitQuiz(ABORT);
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		}).create().show();
	}

	/**
	 * Stops the clock, clears the board and grades the first mTotal entries. An entry scores only
	 * if the tick matches the answer and the answer was never revealed.
	 */
	private void onExitQuiz(int exitType)
	{
		String Message, title;
		int score = 0;

		timerHandler.removeCallbacks(timerRunnable);

		mQuestion.setText("");

		for (int i = 0; i < cbAns.length; i++)
		{
			cbAns[i].setText("");
			cbAns[i].setBackgroundResource(R.color.background_label);
			cbAns[i].setChecked(false);
		}

		mShowAnswer.setText("View Scores");

		mNextText = "Start Exam";

		mNext.setText(mNextText);

		for (int i = 0; i < mTotal; i++)
			updateScore(mQuizHistory.get(i).getEqNum(),
					((mQuizHistory.get(i).getAnsPos() == mQuizHistory.get(i).getAnsSelected())
							&& (!mQuizHistory.get(i).getShowAns())));

		// The percentage divides by the quiz length, not by the number generated: a timeout after
		// 4 questions with 3 right in a 10-question quiz gives 30.
		switch (exitType)
		{
			case NORMAL:
				title = "Exam Results";
				score = (int) (((double) mScore / (double) mNumOfQuestions) * 100);
				break;

			case TIMEOUT:
				title = "Out of Time";
				score = (int) (((double) mScore / (double) mNumOfQuestions) * 100);
				break;

			// An aborted quiz returns here, before saveScore, so nothing is added to the score
			// list.
			case ABORT:
				mExtraOptions.setVisibility(View.GONE);
				mDispScore.setText("");
				mExit = true;
				return;

			default:
				title = "Exam Results";
		}

		saveScore();

		Message = "Score: " + String.valueOf(score) + "%\n\nYou have correctly answered "
				+ String.valueOf(mScore) + " out of " + String.valueOf(mNumOfQuestions)
				+ " questions";

		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(Message)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						mExtraOptions.setVisibility(View.GONE);

						mDispTime.setText("");
						mExit = true;

						dialog.cancel();
					}
				}).setNeutralButton("View Scores", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				mExtraOptions.setVisibility(View.GONE);

				mDispTime.setText("");
				mExit = true;

				listener.OnQuizScores(mScoreList);
			}
		}).setNegativeButton("Review Exam", new DialogInterface.OnClickListener()
		{
			// Enters submitted mode on the first entry with the correct answer marked; navigation
			// then only shows entries.
			public void onClick(DialogInterface dialog, int which)
			{
				QuizHistory item;
				String[] ans;

				mQuizMode = SUMITTED_MODE;

				mHistPos = 0;

				item = mQuizHistory.get(mHistPos);

				mDispScore.setText("Question " + Integer.toString(mHistPos + 1) + " of "
						+ Integer.toString(mNumOfQuestions));

				mQuestion.setText(item.getQuestion());

				ans = item.getAnswers();

				for (int i = 0; i < ans.length; i++)
				{
					cbAns[i].setText(ans[i]);
					cbAns[i].setBackgroundResource(R.color.background_label);
					cbAns[i].setChecked(false);
				}

				cbAns[item.getAnsPos()].setBackgroundResource(R.drawable.quiz_correctanswer);

				if (item.getAnsSelected() != -1)
				{
					cbAns[item.getAnsSelected()].setChecked(true);
				}

				cbAns[item.getAnsPos()].setBackgroundResource(R.drawable.quiz_correctanswer);

				if ((item.getAnsPos() != item.getAnsSelected())
						&& (item.getAnsSelected() != -1))
				{
					cbAns[item.getAnsSelected()]
							.setBackgroundResource(R.drawable.quiz_wronganswer);
				}

				btBack.setEnabled(false);
				btForward.setEnabled(true);
			}
		}).create().show();
	}

	/**
	 * Shows the last entry and asks whether to grade. Review returns to the first entry with the
	 * label set back to "Submit", so the Next button re-enters this method with the stored exit
	 * mode.
	 */
	private void onEndQuiz(final int exitType, boolean submitButtonPressed)
	{
		String[] ans;
		String Message;

		// The clock stands while the grading choice is open, so a timeout cannot grade the quiz
		// under it. Cancelling the dialog, as Review does, starts the clock again.
		timerHandler.removeCallbacks(timerRunnable);

		mHistPos = mQuizHistory.size() - 1;

		mDispScore.setText("Question " + Integer.toString(mHistPos + 1) + " of "
				+ Integer.toString(mNumOfQuestions));

		mQuestion.setText(mQuizHistory.get(mHistPos).getQuestion());

		ans = mQuizHistory.get(mHistPos).getAnswers();

		for (int i = 0; i < ans.length; i++)
		{
			cbAns[i].setText(ans[i]);
			cbAns[i].setBackgroundResource(R.color.background_label);
			cbAns[i].setChecked(false);
		}

		if (mQuizHistory.get(mHistPos).getAnsSelected() != -1)
		{
			cbAns[mQuizHistory.get(mHistPos).getAnsSelected()].setChecked(true);
		}

		if (submitButtonPressed)
		{
			Message = "Do you wish to submit your answers for grading now?";
		} else
		{
			Message = "You completed the quiz.\nDo you wish to submit your answers for grading now?";
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(Message).setPositiveButton("Submit", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				onExitQuiz(exitType);
			}
		}).setNegativeButton("Review", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				// Cancelling fires the cancel listener, which restarts the clock. Dismissing the
				// dialog with back cancels it too, restarting the clock without the review setup.
				dialog.cancel();

				QuizHistory item;
				String[] ans;

				mNextText = "Submit";

				mNext.setText(mNextText);

				mExitType = exitType;

				mHistPos = 0;

				item = mQuizHistory.get(mHistPos);

				mDispScore.setText("Question " + Integer.toString(mHistPos + 1) + " of "
						+ Integer.toString(mNumOfQuestions));

				mQuestion.setText(item.getQuestion());

				ans = item.getAnswers();

				for (int i = 0; i < ans.length; i++)
				{
					cbAns[i].setText(ans[i]);
					cbAns[i].setBackgroundResource(R.color.background_label);
					cbAns[i].setChecked(false);
				}

				if (item.getAnsSelected() != -1)
				{
					cbAns[item.getAnsSelected()].setChecked(true);
				}

				if (item.getShowAns())
				{
					cbAns[item.getAnsPos()].setBackgroundResource(R.drawable.quiz_correctanswer);

					if ((item.getAnsPos() != item.getAnsSelected())
							&& (item.getAnsSelected() != -1))
					{
						cbAns[item.getAnsSelected()]
								.setBackgroundResource(R.drawable.quiz_wronganswer);
					}
				}

				btBack.setEnabled(false);
				btForward.setEnabled(true);
			}
		}).setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				// The clock resumes from the unchanged startTime, so time spent in this dialog
				// still counts.
				timerHandler.postDelayed(timerRunnable, 0);
			}
		}).create().show();
	}

	/**
	 * Adds one result to the total and to the tally of its category; question must be below
	 * mNumOfEq.
	 */
	private void updateScore(int question, Boolean result)
	{
		if (result == true)
		{
			mScore++;

			mCorrectPerEq[question]++;
		} else
			mWrongPerEq[question]++;

		String cor = "";
		String wrg = "";
		for (int i = 0; i < mNumOfEq; i++)
		{
			cor += String.valueOf(mCorrectPerEq[i]) + " ";
			wrg += String.valueOf(mWrongPerEq[i]) + " ";
		}
	}

	/**
	 * Returns the live list itself, so changes made by a caller reach the file on the next
	 * writeScore.
	 */
	public ArrayList<String> getScore()
	{
		return mScoreList;
	}

	/**
	 * Empties the list and rewrites the file at once rather than waiting for onStop.
	 */
	public void clearScore()
	{
		mScoreList.clear();

		writeScore();
	}

	/**
	 * mHistPos is set to the slot the new entry will occupy. When the quiz length is reached, no
	 * question is drawn and grading is offered instead; -1 means unlimited.
	 */
	private void nextQuestion()
	{
		mHistPos = mTotal;

		if ((mTotal >= mNumOfQuestions) && (mNumOfQuestions != -1))
		{
			onEndQuiz(NORMAL, false);
		} else
		{
			int loop = 0;

			// Redraws until the ID is new. After 100 tries the seen list is cleared on every
			// further draw, so a small question pool allows repeats instead of looping forever.
			do
			{
				mQuestionText = mQuizItem.nextQuestion();

				loop += 1;
				if (loop > 100)
					mID.clear();

			} while (mID.contains(mQuizItem.getID()));

			mTotal++;

			scrollQuestionToTop();

			mQuestion.setText(mQuestionText);
			String[] Answers = mQuizItem.getAnswers();

			for (int i = 0; i < Answers.length; i++)
				cbAns[i].setText(Answers[i]);

			// The value from randEqNum is later used by onExitQuiz as the category index into the
			// per-category tallies.
			mQuizHistory.add(new QuizHistory(mQuestionText, mQuizItem.randEqNum(), Answers,
					mQuizItem.getAnsPos(), mQuizItem.isPercent()));
			mID.add(mQuizItem.getID());

			if ((mTotal <= mNumOfQuestions) || (mNumOfQuestions == -1))
			{
				mDispScore.setText("Question " + Integer.toString(mTotal) + " of "
						+ Integer.toString(mNumOfQuestions));
			}
		}
	}

	/**
	 * Builds a space-separated line of date, level, seconds per question, score and quiz length,
	 * followed by mNumOfEq correct counts and then mNumOfEq wrong counts. For example, 125 s over
	 * 10 questions is written as 12.5.
	 */
	private void saveScore()
	{
		DateFormat df = new SimpleDateFormat("dd.MMM.yyyy");
		String date = df.format(Calendar.getInstance().getTime());

		String writeLine = date + " " + String.valueOf(mLevel) + " "
				+ String.valueOf((double) mSeconds / mNumOfQuestions) + " "
				+ String.valueOf(mScore) + " " + String.valueOf(mNumOfQuestions);

		for (int i = 0; i < mNumOfEq; i++)
			writeLine += " " + String.valueOf(mCorrectPerEq[i]);

		for (int i = 0; i < mNumOfEq; i++)
			writeLine += " " + String.valueOf(mWrongPerEq[i]);

		// An identical line is skipped. At the MAX_LIST cap the oldest line is dropped first. The
		// change stays in memory until writeScore runs.
		if (!mScoreList.contains(writeLine))
		{
			if (mScoreList.size() >= getResources().getInteger(R.integer.MAX_LIST))
				mScoreList.remove(0);

			mScoreList.add(writeLine);
		}
	}

	/**
	 * Overwrites the whole file with the current list; it does nothing before onActivityCreated
	 * has set tempFile, and a write failure only shows a toast.
	 */
	private void writeScore()
	{
		if (tempFile != null)
		{
			try
			{
				FileWriter fw = new FileWriter(tempFile);
				BufferedWriter bw = new BufferedWriter(fw);

				for (int i = 0; i < mScoreList.size(); i++)
				{
					bw.write(mScoreList.get(i));
					bw.newLine();
				}

				bw.close();
			}
			catch (IOException e)
			{
				Toast.makeText(getActivity(), "Score File Error", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Implemented by the host: OnFragmentStart is called on each view creation, OnPurchase from
	 * the purchase dialog, and OnQuizScores with the score list to display.
	 */
	public interface OnQuizListener
	{
		public void OnFragmentStart(int id);

		public void OnPurchase();

		public void OnQuizScores(ArrayList<String> list);
	}
}
