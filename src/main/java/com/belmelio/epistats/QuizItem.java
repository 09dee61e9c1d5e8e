/*
 * Generates random multiple-choice epidemiology questions. nextQuestion picks an enabled measure,
 * loads that measure's template array for the current level, and hands it to one generator per
 * measure. Each generator draws a random 2x2 table or set of counts until the correct value passes
 * a lower bound, fills the String.format templates with cells and totals, and sets mAnswerType. It
 * then builds three wrong values, either from other formulas on the same table (calcWrongAnswers,
 * which also records their fraction texts) or by scaling the answer (calcWrongAnswerLimits), and
 * updateUI places all four texts at random positions. Callers read the getters afterwards; the
 * parcel keeps those results and the selection flags but not the activity or answer type.
 */
package com.belmelio.epistats;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BulletSpan;

import java.util.Random;

/**
 * Each instance holds only the latest question's outcome. Every generator rewrites mID and
 * mAnswerType, and its updateUI call rebuilds mAnswer and mAnsPos. Read the getters after
 * nextQuestion returns and before the next call.
 */
public class QuizItem implements Parcelable {
	private final String TAG = "QuizItem";
	
	/**
	 * Option texts in display order. updateUI replaces this with a new array of ANS_NUM entries on
	 * every question; the correct text sits at mAnsPos and three wrong texts sit at other random
	 * positions.
	 */
	private String[] mAnswer;
	/**
	 * Fraction texts for FRACTION items. Index 0 is the correct fraction written by the generator.
	 * calcWrongAnswers copies indexes 1 and 2 from slot 3. calcWrongAnswerWrongEq overwrites slot
	 * 3 on every call, so it ends holding the third accepted wrong fraction.
	 */
	private String[] mAnswerString;
	private String[] mDoctorNames;
	
	/**
	 * Difficulty 0, 1 or 2. It picks the entry of the measure's typed array, and so the template
	 * set, and the generators switch on it to decide which cells or totals appear in the text.
	 */
	private int mLevel;
	/**
	 * Upper bound used when calcAnswer5 and calcAnswer15 draw table cells. B and C fall in 2 to
	 * mMaxRandNum+1, while A and D come from a wider range.
	 */
	private int mMaxRandNum;
	/**
	 * Index in mAnswer of the correct option, drawn at random by updateUI; checkAnswer compares a
	 * chosen position against it.
	 */
	private int mAnsPos;
	/**
	 * Number of the current measure. It is the index into eqArray and mSelEq, the case number in
	 * nextQuestion's switch and the thousands part of mID.
	 */
	private int mRandEq;
	/**
	 * Question identity: measure*1000 + level*100 + template or item variation*10 + a last term
	 * each generator chooses (condition index, investigation index or 0). Example: measure 3,
	 * level 1, variation 2, condition 4 gives 3124.
	 */
	private int mID;
	/**
	 * Typed-array resource IDs, one per measure; the constructor fills it in a fixed order.
	 */
	private int[] eqArray;
	/**
	 * Enable flags indexed like eqArray and supplied by the caller. Only measures whose flag is
	 * true are drawn, and the array is parceled so a restored item keeps the selection.
	 */
	private boolean[] mSelEq;
	/**
	 * Display mode of the current answers, one of the four codes below. Each generator sets it
	 * before building wrong answers, because calcWrongAnswerWrongEq and updateUI both read it.
	 */
	private int mAnswerType;
	
	/**
	 * Answer type codes read by updateUI. VALUE prints two decimals, PERCENT prints a whole number
	 * followed by a percent sign, ROUNDED prints a whole number, and FRACTION prints the prepared
	 * text from mAnswerString.
	 */
	private final int VALUE = 0;
	private final int PERCENT = 1;
	private final int ROUNDED = 2;
	private final int FRACTION = 3;
	
	/**
	 * Used only as the source of resources; it is not written to the parcel.
	 */
	private Activity mActivity;
	
	/**
	 * Builds a generator bound to an activity. The selection array is stored by reference, so
	 * later changes the caller makes to it change which measures nextQuestion can draw.
	 */
	public QuizItem(Activity activity, int level, boolean[] selEq) {
		// Always four entries, one per option text, whatever ANS_NUM is.
		mAnswerString = new String[4];
		mActivity = activity;
		mLevel = level;
		mSelEq = selEq;
		// Position n in this list must be the measure handled by case n in nextQuestion. The
		// measure numbers passed to calcWrongAnswers and the layout of mSelEq follow the same
		// order, so inserting or moving an entry means renumbering all of them.
		eqArray = new int[] {
				R.array.absolute_risk_reduction,
				R.array.accuracy,
				R.array.attributable_risk,
				R.array.false_discovery_rate,
				R.array.false_negative_rate,
				R.array.false_omission_rate,
				R.array.false_positive_rate,
				R.array.incidence,
				R.array.informedness,
				R.array.markedness,
				R.array.negative_likelihood_ratio,
				R.array.negative_predictive_value,
				R.array.number_needed_to_harm,
				R.array.number_needed_to_treat,
				R.array.odds_of_exposure_cases,
				R.array.odds_of_exposure_controls,
				R.array.odds_ratio,
				R.array.positive_likelihood_ratio,
				R.array.positive_predictive_value,
				R.array.precision,
				R.array.prevalence,
				R.array.relative_risk,
				R.array.relative_risk_reduction,
				R.array.sensitivity,
				R.array.specificity
				};
		// Loaded once and reused by every generator, which draws one name per question.
		mDoctorNames = mActivity.getResources().getStringArray(R.array.doctor_name);
		// Read once here; a different MAX_NUM widens or narrows every table drawn later.
		mMaxRandNum = mActivity.getResources().getInteger(R.integer.MAX_NUM);
	}
	/**
	 * Restores the fields in the exact order writeToParcel wrote them. No activity, equation
	 * table, name list or max number is restored, so a restored item serves the getters, but
	 * nextQuestion needs an instance built with the public constructor.
	 */
	private QuizItem(Parcel in) {
		// Recreated empty because fraction texts are not part of the parcel.
		mAnswerString = new String[4];
		mLevel = in.readInt();
		mRandEq = in.readInt();
		mAnswer = in.createStringArray();
		mAnsPos = in.readInt();
		mID = in.readInt();
		mSelEq = in.createBooleanArray();
	}

	/**
	 * No file descriptors are written, so the content flags are 0.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * The order of writes is the contract with QuizItem(Parcel): level, measure, answer texts,
	 * answer position, ID, selection flags. mAnswerType is not written, so a restored item reports
	 * type 0.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(mLevel);
		out.writeInt(mRandEq);
		out.writeStringArray(mAnswer);
		out.writeInt(mAnsPos);
		out.writeInt(mID);
		out.writeBooleanArray(mSelEq);
	}
	/**
	 * Android looks up this static field by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<QuizItem> CREATOR = new Parcelable.Creator<QuizItem>() {
		public QuizItem createFromParcel(Parcel in) {
			 return new QuizItem(in);
		}

		// Lets the framework allocate typed arrays when unparceling several items.
		public QuizItem[] newArray(int size) {
			 return new QuizItem[size];
		}
	};
	
	/**
	 * Measure number of the last question, in eqArray order.
	 */
	public int randEqNum() {
		return mRandEq;
	}

	/**
	 * Returns the live array, not a copy; the next question replaces it with a new one.
	 */
	public String[] getAnswers() {
		return mAnswer;
	}

	/**
	 * Position of the correct option in getAnswers().
	 */
	public int getAnsPos() {
		return mAnsPos;
	}
	
	/**
	 * Returns the answer type code: 0 VALUE, 1 PERCENT, 2 ROUNDED, 3 FRACTION.
	 */
	public int isPercent() {
		return mAnswerType;
	}
	
	/**
	 * True only when pos equals the stored correct position. There is no range check, so an
	 * out-of-range position simply returns false.
	 */
	public boolean checkAnswer(int pos) {
		return mAnsPos == pos;
	}
	
	/**
	 * ID built by the last generator; see mID for the layout.
	 */
	public int getID() {
		return mID;
	}
	
	/**
	 * Draws an enabled measure and resolves its string-array ID for the current level. It then
	 * calls that measure's generator, which returns the styled question text and, as a side
	 * effect, fills the answer fields.
	 */
	public CharSequence nextQuestion() {
		Random r = new Random();
		// Redraws until the entry is nonzero and its flag is true. If no flag is true this loop
		// never ends, so callers must enable at least one measure. mSelEq needs at least as many
		// entries as eqArray.
		do {
			mRandEq = r.nextInt(eqArray.length);
		} while (eqArray[mRandEq] == 0 || !mSelEq[mRandEq]);
		
		// The typed array is recycled right after its one entry is read, as TypedArray requires.
		TypedArray EQ = mActivity.getResources().obtainTypedArray(eqArray[mRandEq]);
		// Entry mLevel holds that level's template array ID; 0 is the default when the entry is
		// missing.
		int selQuestion = EQ.getResourceId(mLevel, 0);
		EQ.recycle();
		
		CharSequence sequence;
		// Case numbers follow eqArray order, so case n calls the generator for eqArray[n].
		switch(mRandEq) {
		case 0:
			sequence = absolute_risk_reduction(selQuestion);
			break;
		case 1:
			sequence = accuracy(selQuestion);
			break;
		case 2:
			sequence = attributable_risk(selQuestion);
			break;
		case 3:
			sequence = false_discovery_rate(selQuestion);
			break;
		case 4:
			sequence = false_negative_rate(selQuestion);
			break;
		case 5:
			sequence = false_omission_rate(selQuestion);
			break;
		case 6:
			sequence = false_positive_rate(selQuestion);
			break;
		case 7:
			sequence = incidence(selQuestion);
			break;
		case 8:
			sequence = informedness(selQuestion);
			break;
		case 9:
			sequence = markedness(selQuestion);
			break;
		case 10:
			sequence = negative_likelihood_ratio(selQuestion);
			break;
		case 11:
			sequence = negative_predictive_value(selQuestion);
			break;
		case 12:
			sequence = number_needed_to_harm(selQuestion);
			break;
		case 13:
			sequence = number_needed_to_treat(selQuestion);
			break;
		case 14:
			sequence = odds_of_exposure_cases(selQuestion);
			break;
		case 15:
			sequence = odds_of_exposure_controls(selQuestion);
			break;
		case 16:
			sequence = odds_ratio(selQuestion);
			break;
		case 17:
			sequence = positive_likelihood_ratio(selQuestion);
			break;
		case 18:
			sequence = positive_predictive_value(selQuestion);
			break;
		case 19:
			sequence = precision(selQuestion);
			break;
		case 20:
			sequence = prevalence(selQuestion);
			break;
		case 21:
			sequence = relative_risk(selQuestion);
			break;
		case 22:
			sequence = relative_risk_reduction(selQuestion);
			break;
		case 23:
			sequence = sensitivity(selQuestion);
			break;
		case 24:
			sequence = specificity(selQuestion);
			break;
		default:
			sequence = "Error!!!";
			break;
		}
		return sequence;
	}
	/**
	 * Absolute risk reduction on a calcAnswer15 table: C/(C+D) minus A/(A+B), in percent. Row A,B
	 * is the group given the action and row C,D the group given the recommendation. Uses the
	 * bullet layout, one text line per cell, and three scaled distractors.
	 */
	private CharSequence absolute_risk_reduction(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		// Template strings for this level. Entry 0 is the lead paragraph, the middle entries are
		// bullet lines and the last entry is the closing question, as the concat calls below
		// assume.
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		String[] goal = mActivity.getResources().getStringArray(R.array.goal_bullet2);
		// One index picks matching entries from all the parallel bullet2 arrays, so each must be
		// at least as long as goal_bullet2.
		int randVariation = r.nextInt(goal.length);
		// The last mID term is fixed at 0; level and variation carry the identity.
		mID = (mRandEq*1000) + (mLevel*100) + (randVariation*10) + 0;
		String population = mActivity.getResources().getStringArray(R.array.population_bullet2)[randVariation];
		String recommendation = mActivity.getResources().getStringArray(R.array.recommendation_bullet2)[randVariation];
		String outcome = mActivity.getResources().getStringArray(R.array.outcome_bullet2)[randVariation];
		String action = mActivity.getResources().getStringArray(R.array.action_bullet2)[randVariation];
		String result = mActivity.getResources().getStringArray(R.array.result_bullet2)[randVariation];
		String condition = mActivity.getResources().getStringArray(R.array.condition_bullet2)[randVariation];
		String therapy = mActivity.getResources().getStringArray(R.array.therapy_bullet2)[randVariation];
		int A, C;
		int[] values;
		double Ans = 0;
		// Redraws the whole table until the reduction reaches 1 percent, which also rejects zero
		// and negative differences.
		do {
			values = calcAnswer15();
			A = values[0];
			C = values[2];
			int D = values[3];
			
			int X = A+C;
			int Y = values[1]+D;
			int P = A+values[1];
			int Q = C+D;
			
			// Example: A=20, B=30, C=10, D=10 gives 10/20 = 0.5 minus 20/50 = 0.4, so 10 percent.
			Ans = (((double)C/Q)-((double)A/P))*100;
		} while ((Ans < 1.0));
		
		// Set before the distractors because updateUI formats by this type.
		mAnswerType = PERCENT;
		switch (mLevel) {
		case 0:
			// Level 0 passes the grand total and both group sizes, A+B and C+D, to the lead
			// paragraph and lists all four cells as bullets.
			CharSequence s0 = String.format(question[0], goal[randVariation], doctorName, values[0]+values[1]+values[2]+values[3], population, recommendation, therapy, outcome, values[0]+values[1], values[2]+values[3]);
			CharSequence t1 = String.format(question[1], values[0], action, result);
			// A BulletSpan with a 25-pixel gap covering the whole line draws it as a bulleted
			// paragraph.
			SpannableString s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			CharSequence t2 = String.format(question[2], values[1], action, result);
			SpannableString s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			CharSequence t3 = String.format(question[3], values[2], recommendation, result);
			SpannableString s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			CharSequence t4 = String.format(question[4], values[3], recommendation, result);
			SpannableString s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			CharSequence s5 = String.format(question[5], doctorName, condition, action);
			// TextUtils.concat keeps the spans, so the bullets survive joining.
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 1:
			// Level 1 shows all four cells but leaves out the group sizes, so the solver must add
			// them.
			s0 = String.format(question[0], goal[randVariation], doctorName, values[0]+values[1]+values[2]+values[3], population, recommendation, therapy, outcome);
			t1 = String.format(question[1], values[0], action, result);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t2 = String.format(question[2], values[1], action, result);
			s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			t3 = String.format(question[3], values[2], recommendation, result);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			t4 = String.format(question[4], values[3], recommendation, result);
			s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			s5 = String.format(question[5], doctorName, condition, action);
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 2:
			// Level 2 gives the group sizes but only cells B and D, so A and C must be found by
			// subtraction. The template has four entries at this level.
			s0 = String.format(question[0], goal[randVariation], doctorName, values[0]+values[1]+values[2]+values[3], population, recommendation, therapy, outcome, values[0]+values[1], values[2]+values[3]);
			t1 = String.format(question[1], values[1], action, result);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t3 = String.format(question[2], values[3], recommendation, result);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			s5 = String.format(question[3], doctorName, condition, action);
			returnText = TextUtils.concat(s0,s1,s3,s5);
			
			break;
		}
		
		// Three distractors, each redrawn until it rounds to a whole number different from the
		// answer and from the earlier distractors. PERCENT shows whole numbers, so equal roundings
		// would produce identical options.
		int loop = 0;
		double A2;
		do {
			A2 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			// After five failed tries a random 0 to 49 is added. This lets an answer near the
			// bottom of the range, where scaled values keep rounding to the same number, still get
			// distinct distractors; the shifted value may exceed 100.
			if (loop > 5)
				A2 = A2 + r.nextInt(50);
		} while (Math.round(Ans) == Math.round(A2));
		loop = 0;
		double A3;
		do {
			A3 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A3 = A3 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A3)) ) || (Math.round(Ans) == Math.round(A3) ));
		loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A4)) ) || (Math.round(A3) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
	
		// Places the answer and the three distractors at random positions.
		updateUI(Ans, A2, A3, A4);
		return returnText;
	}
	
	/**
	 * Accuracy, (A+D) over the total, as a fraction of a calcAnswer5 table. The question template
	 * is drawn at random from the level's array.
	 */
	private CharSequence accuracy(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		// The variation comes from the template array length. A variation with no matching case
		// below leaves the text empty, so each level's array length has to match the cases handled
		// for that level.
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		String[] condition = mActivity.getResources().getStringArray(R.array.condition);
		int randVariationCondition = r.nextInt(condition.length);
		// Each condition has two investigations in adjacent entries, so the index is condition*2
		// plus 0 or 1. Example: condition 3 with the second investigation reads entry 7.
		int randVariationInvestigation = r.nextInt(2);
		String investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)+randVariationInvestigation];
		// The last term is that investigation index, 7 in the example above.
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + ((randVariationCondition*2)+randVariationInvestigation);
		int A, C, D, TotalClinic;
		int[] values;
		double Ans = 0;
		// calcAnswer5 keeps A at least 5C and D at least 5B, so A+D is at least five times B+C.
		// Accuracy is therefore at least 5/6, about 83 percent, and the 1 percent check never
		// forces a redraw.
		do {
			values = calcAnswer5();
			A = values[0];
			C = values[2];
			D = values[3];
			
			int X = A+C;
			int Y = values[1]+D;
			int P = A+values[1];
			int Q = C+D;
			
			// Example: A=60, B=5, C=10, D=45 gives 105/120, 87.5 percent.
			Ans = ((double)(A+D)/(A+values[1]+C+D))*100;
		} while ((Ans < 1.0));
		// Text of the correct option, not reduced; the example yields "105 / 120".
		mAnswerString[0] = String.valueOf(A+D) + " / " + String.valueOf(A+values[1]+C+D);
		// A clinic population between the table total and twice the total minus one, used by level
		// 2 templates; for a total of 120 it falls in 120 to 239.
		TotalClinic = r.nextInt(A+values[1]+C+D) + (A+values[1]+C+D);
		
		// Must be set before calcWrongAnswers, so its formula picker skips the two formulas that
		// produce no text.
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], doctorName, condition[randVariationCondition], investigation, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[0], values[3]);
				break;
			case 1: returnText = String.format(question[1], doctorName, investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0], values[2], values[1], values[3]);
				break;
			case 2: returnText = String.format(question[2], doctorName, investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0], values[0]+values[2], values[3], values[1]+values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], doctorName, condition[randVariationCondition], investigation, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[0], values[2]);
				break;
			case 1: returnText = String.format(question[1], doctorName, investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0], values[0]+values[2], values[1], values[1]+values[3]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], doctorName, condition[randVariationCondition], investigation, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[1], values[2]);
				break;
			case 1: returnText = String.format(question[1], doctorName, investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[2], values[0]+values[2], values[1], values[1]+values[3]);
				break;
			// These variants pass the percentage of A+C within the clinic population. With A+C=70
			// and TotalClinic 200 that is 35.0.
			case 2: returnText = String.format(question[2], doctorName, TotalClinic, condition[randVariationCondition], (((double)A+(double)C)/TotalClinic)*100.0, investigation, values[1]+values[3], values[1], values[2]);
				break;
			case 3: returnText = String.format(question[3], doctorName, TotalClinic, condition[randVariationCondition], (((double)A+(double)C)/TotalClinic)*100.0, investigation, values[1]+values[3], values[0], values[3]);
				break;
			case 4: returnText = String.format(question[4], doctorName, TotalClinic, condition[randVariationCondition], (((double)A+(double)C)/TotalClinic)*100.0, investigation, values[1]+values[3], values[0], values[1]);
				break;
			}
			break;
		}
		// Builds two other-formula distractors whose texts go to mAnswerString[1] and [2]; the
		// third candidate's text stays in mAnswerString[3].
		double[] wrongAnswers = calcWrongAnswers(Ans, A, values[1], values[2], D, 1);
		
		// For FRACTION items updateUI shows mAnswerString[3] in the fourth slot, not this number.
		// A4 only has to differ in whole percent from the other values; the text shown belongs to
		// wrongAnswers[2], which calcWrongAnswers already kept distinct.
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		

		// Only two of the three returned values are passed; the fourth slot's text comes from
		// mAnswerString[3].
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * Attributable risk: A/(A+B) minus C/(C+D), in percent, from a calcAnswer15 table. It uses the
	 * same bullet layout and distractor scheme as the risk-reduction item, with exposure-based
	 * word lists.
	 */
	private CharSequence attributable_risk(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		String[] exposure = mActivity.getResources().getStringArray(R.array.exposure_bullet);
		// The exposure index also selects the matching condition, risk and action entries, so
		// those arrays must be at least as long as exposure_bullet.
		int randVariation = r.nextInt(exposure.length);
		mID = (mRandEq*1000) + (mLevel*100) + (randVariation*10) + 0;
		String condition = mActivity.getResources().getStringArray(R.array.condition_bullet)[randVariation];
		String risk = mActivity.getResources().getStringArray(R.array.risk_bullet)[randVariation];
		String action = mActivity.getResources().getStringArray(R.array.action_bullet)[randVariation];
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer15();
			int A = values[0];
			int B = values[1];
			int C = values[2];
			int D = values[3];
			
			int X = values[0]+C;
			int Y = values[1]+D;
			int P = values[0]+values[1];
			int Q = C+D;
			
			// Example: A=30, B=12, C=10, D=10 gives 30/42, about 71.4 percent, minus 10/20 = 50
			// percent, about 21.4 percent. Differences under 1 percent are redrawn.
			Ans = (((double)values[0]/P)-((double)C/Q))*100;
		} while ((Ans < 1.0));
		
		mAnswerType = PERCENT;
		switch (mLevel) {
		case 0:
			// Level 0 passes the grand total, both row totals and the risk word to the lead
			// paragraph.
			CharSequence s0 = String.format(question[0], exposure[randVariation], condition, values[0]+values[1]+values[2]+values[3], values[0]+values[1], risk, values[2]+values[3]);
			CharSequence t1 = String.format(question[1], values[0], risk, condition);
			SpannableString s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			CharSequence t2 = String.format(question[2], values[1], risk, condition);
			SpannableString s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			CharSequence t3 = String.format(question[3], values[2], action, condition);
			SpannableString s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			CharSequence t4 = String.format(question[4], values[3], action, condition);
			SpannableString s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			// The closing line gets the condition and exposure.
			CharSequence s5 = String.format(question[5], condition, exposure[randVariation]);
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 1:
			// Level 1 passes only the grand total to the lead paragraph, so row totals must be
			// added from the bullets.
			s0 = String.format(question[0], exposure[randVariation], condition, values[0]+values[1]+values[2]+values[3]);
			t1 = String.format(question[1], values[0], risk, condition);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t2 = String.format(question[2], values[1], risk, condition);
			s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			t3 = String.format(question[3], values[2], action, condition);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			t4 = String.format(question[4], values[3], action, condition);
			s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			s5 = String.format(question[5], condition, exposure[randVariation]);
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 2:
			// Level 2 lists only B and D as bullets; A and C come from subtracting them from the
			// row totals.
			s0 = String.format(question[0], exposure[randVariation], condition, values[0]+values[1]+values[2]+values[3], values[0]+values[1], risk, values[2]+values[3]);
			t1 = String.format(question[1], values[1], risk, condition);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t3 = String.format(question[2], values[3], action, condition);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			s5 = String.format(question[3], condition, exposure[randVariation]);
			returnText = TextUtils.concat(s0,s1,s3,s5);
			
			break;
		}
		
		// Same three-step scheme: each distractor comes from scaling the answer within 1 to 100
		// and must round to a whole number not yet used.
		int loop = 0;
		double A2;
		do {
			A2 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A2 = A2 + r.nextInt(50);
		} while (Math.round(Ans) == Math.round(A2));
		loop = 0;
		double A3;
		do {
			A3 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A3 = A3 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A3)) ) || (Math.round(Ans) == Math.round(A3) ));
		loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A4)) ) || (Math.round(A3) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
	
		updateUI(Ans, A2, A3, A4);
		return returnText;
	}
	
	/**
	 * False discovery rate, B over A+B, on a calcAnswer5 table, shown as a fraction with
	 * other-formula distractors.
	 */
	private CharSequence false_discovery_rate(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		
		// First name, surname and town are drawn independently from their lists for the vignette
		// templates.
		String[] names = mActivity.getResources().getStringArray(R.array.name);
		String name = names[r.nextInt(names.length)];
		String[] surnames = mActivity.getResources().getStringArray(R.array.surname);
		String surname = surnames[r.nextInt(surnames.length)];
		String[] towns = mActivity.getResources().getStringArray(R.array.town);
		String town = towns[r.nextInt(towns.length)];
		String[] condition = mActivity.getResources().getStringArray(R.array.condition);
		int randVariationCondition = r.nextInt(condition.length);
		// Always the first of the condition's two investigations.
		String investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)];
		String symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		// The last term is the condition index.
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, B, C, P;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			B = values[1];
			C = values[2];
			int D = values[3];
			
			int X = A+C;
			int Y = B+D;
			P = A+B;
			int Q = C+D;
			
			// Example: A=60, B=5 gives 5/65, about 7.7 percent, shown as "5 / 65". Nothing in
			// calcAnswer5 bounds this from below, so the 1 percent check can redraw.
			Ans = ((double)B/P)*100;
		} while ((Ans < 1.0));
		mAnswerString[0] = String.valueOf(B) + " / " + String.valueOf(P);
		
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[0]+values[1], values[0], values[1]);
				break;
			case 1: returnText = String.format(question[1], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3], values[1], values[3]);
				break;
			case 2: returnText = String.format(question[2], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3], values[1], values[2]);
				break;
			// This variant passes two percentages instead of counts: with A=60, B=5, C=10, D=45
			// they are about 92.3 and 18.2.
			case 3: returnText = String.format(question[3], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3], ((double)A/(A+values[1]))*100.0, ((double)C/(C+values[3]))*100.0);
				break;
			case 4: returnText = String.format(question[4], name, surname, town, symptom, doctorName, condition[randVariationCondition], investigation, values[0], values[1], values[2], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[3]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, doctorName, condition[randVariationCondition], investigation ,town, values[0], values[0]+values[2], values[3], values[1]+values[3]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[2]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, condition[randVariationCondition], investigation ,doctorName, values[2], values[0]+values[2], values[3], values[1]+values[3], town);
				break;
			}
			break;
		}
		// Measure number 3 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, A, values[1], values[2], values[3], 3);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * False negative rate, C over A+C. Because calcAnswer5 keeps A at least 5C, it never exceeds
	 * 1/6, about 16.7 percent.
	 */
	private CharSequence false_negative_rate(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		
		String[] names = mActivity.getResources().getStringArray(R.array.name);
		String name = names[r.nextInt(names.length)];
		String[] surnames = mActivity.getResources().getStringArray(R.array.surname);
		String surname = surnames[r.nextInt(surnames.length)];
		String[] towns = mActivity.getResources().getStringArray(R.array.town);
		String town = towns[r.nextInt(towns.length)];
		String[] condition = mActivity.getResources().getStringArray(R.array.condition);
		int randVariationCondition = r.nextInt(condition.length);
		String investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)];
		String symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, C, X;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			int B = values[1];
			C = values[2];
			int D = values[3];
			
			X = A+C;
			int Y = B+D;
			int P = A+B;
			int Q = C+D;
			
			// Example: A=60, C=10 gives 10/70, about 14.3 percent, shown as "10 / 70".
			Ans = ((double)C/X)*100;
		} while ((Ans < 1.0));
		mAnswerString[0] = String.valueOf(C) + " / " + String.valueOf(X);
		
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition[randVariationCondition], values[0]+values[2], values[0], values[2]);
				break;
			case 1: returnText = String.format(question[1], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[2], values[3]);
				break;
			case 2: returnText = String.format(question[2], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[1], values[2]);
				break;
			// Percent variant: A/(A+C) and B/(B+D) are passed instead of counts.
			case 3: returnText = String.format(question[3], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], ((double)A/(A+C))*100.0, ((double)values[1]/(values[1]+values[3]))*100.0);
				break;
			case 4: returnText = String.format(question[4], name, surname, condition[randVariationCondition], doctorName, investigation, values[0], values[1], values[2], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[3]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, doctorName, condition[randVariationCondition], investigation, values[1], values[0]+values[1], values[2], values[2]+values[3]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[1]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, condition[randVariationCondition], investigation ,doctorName, values[0], values[0]+values[1], values[3], values[2]+values[3]);
				break;
			}
			break;
		}
		// Measure number 4 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, A, values[1], C, values[3], 4);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * False omission rate, C over C+D, as a fraction with other-formula distractors.
	 */
	private CharSequence false_omission_rate(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		
		String[] names = mActivity.getResources().getStringArray(R.array.name);
		String name = names[r.nextInt(names.length)];
		String[] surnames = mActivity.getResources().getStringArray(R.array.surname);
		String surname = surnames[r.nextInt(surnames.length)];
		String[] towns = mActivity.getResources().getStringArray(R.array.town);
		String town = towns[r.nextInt(towns.length)];
		String[] condition = mActivity.getResources().getStringArray(R.array.condition);
		int randVariationCondition = r.nextInt(condition.length);
		String investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)];
		String symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, C, Q;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			int B = values[1];
			C = values[2];
			int D = values[3];
			
			int X = A+C;
			int Y = B+D;
			int P = A+B;
			Q = C+D;
			
			// Example: C=10, D=45 gives 10/55, about 18.2 percent. D can be far larger than C, so
			// the 1 percent check can redraw.
			Ans = ((double)C/Q)*100;
		} while ((Ans < 1.0));
		mAnswerString[0] = String.valueOf(C) + " / " + String.valueOf(Q);
		
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[2]+values[3], values[2], values[3]);
				break;
			case 1: returnText = String.format(question[1], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3], values[0], values[2]);
				break;
			case 2: returnText = String.format(question[2], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3], values[1], values[2]);
				break;
			case 3: returnText = String.format(question[3], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3], ((double)A/(A+values[1]))*100.0, ((double)C/(C+values[3]))*100.0);
				break;
			case 4: returnText = String.format(question[4], name, surname, town, symptom, doctorName, condition[randVariationCondition], investigation, values[0], values[1], values[2], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[0]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, doctorName, condition[randVariationCondition], investigation, town, values[0], values[0]+values[2], values[3], values[1]+values[3]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[1]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, condition[randVariationCondition], investigation ,doctorName, values[2], values[0]+values[2], values[3], values[1]+values[3], town);
				break;
			}
			break;
		}
		// Measure number 5 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, values[0], values[1], values[2], values[3], 5);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * False positive rate, B over B+D. The condition comes from the shared list or from a list
	 * kept for this measure.
	 */
	private CharSequence false_positive_rate(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		
		String[] names = mActivity.getResources().getStringArray(R.array.name);
		String name = names[r.nextInt(names.length)];
		String[] surnames = mActivity.getResources().getStringArray(R.array.surname);
		String surname = surnames[r.nextInt(surnames.length)];
		String[] condition1 = mActivity.getResources().getStringArray(R.array.condition);
		String[] condition2 = mActivity.getResources().getStringArray(R.array.false_positive_rate_condition);
		// One index spans both lists. Values below condition1.length pick the shared condition,
		// its second investigation and its symptom; larger values are offset into the
		// false_positive_rate arrays. Example: with 10 shared conditions, 12 picks entry 2 of
		// those arrays.
		int randVariationCondition = r.nextInt(condition1.length+condition2.length);
		String condition;
		String investigation;
		String symptom;
		if (randVariationCondition < condition1.length) {
			condition = condition1[randVariationCondition];
			investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)+1];
			symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		}
		else {
			condition = condition2[randVariationCondition-condition1.length];
			investigation = mActivity.getResources().getStringArray(R.array.false_positive_rate_investigation)[randVariationCondition-condition1.length];
			symptom = mActivity.getResources().getStringArray(R.array.false_positive_rate_symptoms)[randVariationCondition-condition1.length];
		}
		// The last term is the combined condition index.
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, B, C, D, Y;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			B = values[1];
			C = values[2];
			D = values[3];
			
			int X = A+C;
			Y = B+D;
			int P = A+B;
			int Q = C+D;
			
			// D at least 5B keeps the rate at or below 1/6. Example: B=5, D=45 gives 5/50 = 10
			// percent, "5 / 50".
			Ans = ((double)B/Y)*100;
		} while ((Ans < 1.0));
		mAnswerString[0] = String.valueOf(B) + " / " + String.valueOf(Y);
		
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[1]+values[3], values[1], values[3]);
				break;
			case 1: returnText = String.format(question[1], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0], values[1]);
				break;
			case 2: returnText = String.format(question[2], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[1], values[2]);
				break;
			// Percent variant passes C/(A+C) and D/(B+D).
			case 3: returnText = String.format(question[3], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], ((double)C/(A+C))*100.0, ((double)D/(B+D))*100.0);
				break;
			case 4: returnText = String.format(question[4], name, surname, condition, doctorName, investigation, values[0], values[1], values[2], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[0]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, doctorName, condition, investigation, values[1], values[0]+values[1], values[2], values[2]+values[3]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[2]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, condition, investigation ,doctorName, values[0], values[0]+values[1], values[3], values[2]+values[3]);
				break;
			}
			break;
		}
		// Measure number 6 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, values[0], B, values[2], values[3], 6);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
	
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * Incidence as new cases N over the population, optionally per year. Counts are drawn directly
	 * rather than from a calcAnswer table, and the answer is a whole percent.
	 */
	private CharSequence incidence(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		
		String[] names = mActivity.getResources().getStringArray(R.array.name);
		String name = names[r.nextInt(names.length)];
		String[] surnames = mActivity.getResources().getStringArray(R.array.surname);
		String surname = surnames[r.nextInt(surnames.length)];
		String[] towns = mActivity.getResources().getStringArray(R.array.town);
		String town = towns[r.nextInt(towns.length)];
		String[] condition = mActivity.getResources().getStringArray(R.array.condition);
		int randVariationCondition = r.nextInt(condition.length);
		String investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)];
		String symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, B, C, D, yearsAgo, N;
		double Ans = 0, Ans2 = 0;
		do {
			// Each count is 2 to 100001; the outer loop rejects draws whose total falls outside
			// 1000 to 100000.
			C = r.nextInt(100000)+2;
			A = r.nextInt(100000)+2;
			B = r.nextInt(100000)+2;
			D = r.nextInt(100000)+2;
			
			int X = A+C;
			int Y = B+D;
			int P = A+B;
			int Q = C+D;
			
			// Two to 19 years, used by the per-year variants.
			yearsAgo = r.nextInt(18) + 2;
			
			// New cases N, 2 to 3001, redrawn until 15N is below A+C.
			do {
				N = r.nextInt(3000) + 2;
			} while (((15*N) >= A+C));

			// Ans is the plain rate and Ans2 the same rate divided by the years; both must reach 1
			// percent. Example: A+C=50000, total 100000, N=3000, 2 years gives 3 and 1.5 percent.
			Ans = ((double)N/(A+B+C+D))*100;
			Ans2 = ((double)N/(A+B+C+D)/yearsAgo)*100;
		} while (((A+B+C+D) < 1000) || ((A+B+C+D) > 100000) || (Ans < 1.0) || (Ans2 < 1.0));
		
		// PERCENT with no calcWrongAnswers call; all three distractors come from scaling.
		mAnswerType = PERCENT;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], A+B+C+D, A+C, B+D, N);
				// Each case resets Ans to the rate its template asks for, so the per-year variants
				// use the Ans2 formula.
				Ans = ((double)N/(A+B+C+D))*100;
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], A+B+C+D, A+C, B+D, B+D+N);
				Ans = ((double)N/(A+B+C+D))*100;
				break;
			case 1: returnText = String.format(question[1], town, yearsAgo, condition[randVariationCondition], A+C, B+D, N);
				Ans = ((double)N/(A+B+C+D)/yearsAgo)*100;
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, yearsAgo, condition[randVariationCondition], A+C, B+D, B+D+N);
				Ans = ((double)N/(A+B+C+D)/yearsAgo)*100;
				break;
			}
			break;
		}
		
		// Distractors are drawn against whichever Ans the chosen case left.
		int loop = 0;
		double A2;
		do {
			A2 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A2 = A2 + r.nextInt(50);
		} while (Math.round(Ans) == Math.round(A2));
		loop = 0;
		double A3;
		do {
			A3 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A3 = A3 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A3)) ) || (Math.round(Ans) == Math.round(A3) ));
		loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A4)) ) || (Math.round(A3) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
	
		updateUI(Ans, A2, A3, A4);
		return returnText;
	}
	
	/**
	 * Informedness: A/(A+C) plus D/(B+D) minus 1, in percent. Conditions come from the shared list
	 * or the informedness list.
	 */
	private CharSequence informedness(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String[] condition1 = mActivity.getResources().getStringArray(R.array.condition);
		String[] condition2 = mActivity.getResources().getStringArray(R.array.informedness_condition);
		int randVariationCondition = r.nextInt(condition1.length+condition2.length);
		String condition;
		String investigation;
		String symptom;
		// Shared conditions use their first investigation here; higher indices use the
		// informedness arrays.
		if (randVariationCondition < condition1.length) {
			condition = condition1[randVariationCondition];
			investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)];
			symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		}
		else {
			condition = condition2[randVariationCondition-condition1.length];
			investigation = mActivity.getResources().getStringArray(R.array.informedness_investigation)[randVariationCondition-condition1.length];
			symptom = mActivity.getResources().getStringArray(R.array.informedness_symptoms)[randVariationCondition-condition1.length];
		}
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, B, C, D;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			B = values[1];
			C = values[2];
			D = values[3];
			
			int X = A+C;
			int Y = B+D;
			int P = A+B;
			int Q = C+D;
			
			// Under calcAnswer5 both terms are at least 5/6, so the result is at least 2/3, about
			// 66.7 percent. Example: A=60, B=5, C=10, D=45 gives 60/70 + 45/50 - 1, about 75.7
			// percent.
			Ans = ((((double)A/X)+((double)D/Y))-1)*100;
		} while ((Ans < 1.0));
		
		// The type is PERCENT, but calcWrongAnswers still supplies numbers. Formulas 5 and 6 stay
		// allowed because the type is not FRACTION.
		mAnswerType = PERCENT;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0], values[1]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[1], values[2]);
				break;
			}
			break;
		}
		// Measure number 8 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, A, B, C, D, 8);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
	
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * Markedness: A/(A+B) plus D/(C+D) minus 1, in percent. Higher condition indices use the
	 * markedness arrays.
	 */
	private CharSequence markedness(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String[] condition1 = mActivity.getResources().getStringArray(R.array.condition);
		String[] condition2 = mActivity.getResources().getStringArray(R.array.markedness_condition);
		int randVariationCondition = r.nextInt(condition1.length+condition2.length);
		String condition;
		String investigation;
		String symptom;
		if (randVariationCondition < condition1.length) {
			condition = condition1[randVariationCondition];
			investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)];
			symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		}
		else {
			condition = condition2[randVariationCondition-condition1.length];
			investigation = mActivity.getResources().getStringArray(R.array.markedness_investigation)[randVariationCondition-condition1.length];
			symptom = mActivity.getResources().getStringArray(R.array.markedness_symptoms)[randVariationCondition-condition1.length];
		}
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, B, C, D;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			B = values[1];
			C = values[2];
			D = values[3];
			
			int X = A+C;
			int Y = B+D;
			int P = A+B;
			int Q = C+D;
			
			// Example: A=60, B=5, C=10, D=45 gives 60/65 + 45/55 - 1, about 74.1 percent. Unlike
			// informedness, calcAnswer5 gives this no lower bound, so the loop may redraw.
			Ans = ((((double)A/P)+((double)D/Q))-1)*100;
		} while ((Ans < 1.0));
		
		mAnswerType = PERCENT;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3], values[0], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0], values[1]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[1], values[2]);
				break;
			}
			break;
		}
		// Measure number 9 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, A, B, C, D, 9);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * Negative likelihood ratio, C/(A+C) divided by D/(B+D), shown with two decimals.
	 */
	private CharSequence negative_likelihood_ratio(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		
		String[] names = mActivity.getResources().getStringArray(R.array.name);
		String name = names[r.nextInt(names.length)];
		String[] surnames = mActivity.getResources().getStringArray(R.array.surname);
		String surname = surnames[r.nextInt(surnames.length)];
		String[] towns = mActivity.getResources().getStringArray(R.array.town);
		String town = towns[r.nextInt(towns.length)];
		String[] condition = mActivity.getResources().getStringArray(R.array.condition);
		int randVariationCondition = r.nextInt(condition.length);
		String investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)];
		String symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, B, C, D;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			B = values[1];
			C = values[2];
			D = values[3];
			
			int X = A+C;
			int Y = B+D;
			int P = A+B;
			int Q = C+D;
			
			// Under calcAnswer5 the numerator is at most 1/6 and the denominator at least 5/6, so
			// the ratio is at most 0.2; the loop only rejects values under 0.01. Example: A=60,
			// B=5, C=10, D=45 gives (10/70)/(45/50), about 0.16.
			Ans = (((double)C/X)/((double)D/Y));
		} while ((Ans < 0.01));
		
		// VALUE: two decimals on screen, so the distractors below are compared at hundredths.
		mAnswerType = VALUE;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: 
				returnText = String.format(question[0], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[2], values[3]);
				break;
			case 1: returnText = String.format(question[1], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], ((double)C/(A+C))*100.0, ((double)D/(B+D))*100.0);
				break;
			case 2: returnText = String.format(question[2], name, surname, condition[randVariationCondition], doctorName, investigation, values[0], values[1], values[2], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0], values[3]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, doctorName, condition[randVariationCondition], investigation, values[0], values[0]+values[2], values[3], values[1]+values[3]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0], values[1]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, condition[randVariationCondition], investigation ,doctorName, values[0], values[0]+values[1], values[3], values[2]+values[3]);
				break;
			}
			break;
		}
		
		
		// Distractors span 0.01 to 50 and are compared as Math.round(100*x), matching the
		// two-decimal display. The shift after five tries adds 0 to 24.
		int loop = 0;
		double A2;
		do {
			A2 = calcWrongAnswerLimits(Ans, 0.01, 50);
			loop++;
			if (loop > 5)
				A2 = A2 + r.nextInt(25);
		} while ((Math.round(100*Ans) == Math.round(100*A2)));
		loop = 0;
		double A3;
		do {
			A3 = calcWrongAnswerLimits(Ans, 0.01, 50);
			loop++;
			if (loop > 5)
				A3 = A3 + r.nextInt(25);
		} while ((Math.round(100*A2) == Math.round(100*A3)) || (Math.round(100*Ans) == Math.round(100*A3) ));
		loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 0.01, 50);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(25);
		} while (( (Math.round(100*A2) == Math.round(100*A4)) ) || (Math.round(100*A3) == Math.round(100*A4)) || (Math.round(100*Ans) == Math.round(100*A4) ));
	
		updateUI(Ans, A2, A3, A4);
		return returnText;
	}
	
	/**
	 * Negative predictive value, D over C+D, as a fraction.
	 */
	private CharSequence negative_predictive_value(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		
		String[] names = mActivity.getResources().getStringArray(R.array.name);
		String name = names[r.nextInt(names.length)];
		String[] surnames = mActivity.getResources().getStringArray(R.array.surname);
		String surname = surnames[r.nextInt(surnames.length)];
		String[] towns = mActivity.getResources().getStringArray(R.array.town);
		String town = towns[r.nextInt(towns.length)];
		String[] condition = mActivity.getResources().getStringArray(R.array.condition);
		int randVariationCondition = r.nextInt(condition.length);
		String investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)];
		String symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, C, D, Q;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			int B = values[1];
			C = values[2];
			D = values[3];
			
			int X = A+C;
			int Y = B+D;
			int P = A+B;
			Q = C+D;
			
			// Example: C=10, D=45 gives 45/55, about 81.8 percent, "45 / 55".
			Ans = ((double)D/Q)*100;
		} while ((Ans < 1.0));
		mAnswerString[0] = String.valueOf(D) + " / " + String.valueOf(Q);
		
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[2]+values[3], values[2], values[3]);
				break;
			case 1: returnText = String.format(question[1], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3], values[1], values[3]);
				break;
			case 2: returnText = String.format(question[2], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3], values[0], values[3]);
				break;
			case 3: returnText = String.format(question[3], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3],((double)A/(A+values[1]))*100.0, ((double)C/(C+values[3]))*100.0);
				break;
			case 4: returnText = String.format(question[4], name, surname, town, symptom, doctorName, condition[randVariationCondition], investigation, values[0], values[1], values[2], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[1]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, doctorName, condition[randVariationCondition], investigation, town, values[0], values[0]+values[2], values[3], values[1]+values[3]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[0]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, condition[randVariationCondition], investigation ,doctorName, values[2], values[0]+values[2], values[3], values[1]+values[3], town);
				break;
			}
			break;
		}
		// Measure number 11 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, values[0], values[1], values[2], values[3], 11);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * Number needed to harm: the reciprocal of A/(A+B) minus C/(C+D), rounded up, from a
	 * calcAnswer15 table with the exposure bullet layout.
	 */
	private CharSequence number_needed_to_harm(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		String[] exposure = mActivity.getResources().getStringArray(R.array.exposure_bullet);
		int randVariation = r.nextInt(exposure.length);
		mID = (mRandEq*1000) + (mLevel*100) + (randVariation*10) + 0;
		String condition = mActivity.getResources().getStringArray(R.array.condition_bullet)[randVariation];
		String risk = mActivity.getResources().getStringArray(R.array.risk_bullet)[randVariation];
		String action = mActivity.getResources().getStringArray(R.array.action_bullet)[randVariation];
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer15();
			int A = values[0];
			int B = values[1];
			int C = values[2];
			int D = values[3];
			
			int X = values[0]+C;
			int Y = values[1]+D;
			int P = values[0]+values[1];
			int Q = C+D;
			
			// Example: A=30, B=12, C=10, D=10 gives 0.714 - 0.5 = 0.214, reciprocal about 4.67,
			// ceiling 5. Equal risks give 1/0, which is infinite and rejected; negative
			// differences fall below 1 and are also redrawn.
			Ans = Math.ceil(1/(((double)values[0]/P)-((double)C/Q)));
		} while ((Ans < 1.0) || Double.isInfinite(Ans));
		
		// ROUNDED: whole-number display, so distractors are compared at whole numbers.
		mAnswerType = ROUNDED;
		switch (mLevel) {
		case 0:
			CharSequence s0 = String.format(question[0], exposure[randVariation], condition, values[0]+values[1]+values[2]+values[3], values[0]+values[1], risk, values[2]+values[3]);
			CharSequence t1 = String.format(question[1], values[0], risk, condition);
			SpannableString s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			CharSequence t2 = String.format(question[2], values[1], risk, condition);
			SpannableString s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			CharSequence t3 = String.format(question[3], values[2], action, condition);
			SpannableString s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			CharSequence t4 = String.format(question[4], values[3], action, condition);
			SpannableString s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			// The closing line gets the action and condition.
			CharSequence s5 = String.format(question[5], action, condition);
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 1:
			s0 = String.format(question[0], exposure[randVariation], condition, values[0]+values[1]+values[2]+values[3]);
			t1 = String.format(question[1], values[0], risk, condition);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t2 = String.format(question[2], values[1], risk, condition);
			s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			t3 = String.format(question[3], values[2], action, condition);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			t4 = String.format(question[4], values[3], action, condition);
			s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			s5 = String.format(question[5], action, condition);
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 2:
			s0 = String.format(question[0], exposure[randVariation], condition, values[0]+values[1]+values[2]+values[3], values[0]+values[1], risk, values[2]+values[3]);
			t1 = String.format(question[1], values[1], risk, condition);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t3 = String.format(question[2], values[3], action, condition);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			s5 = String.format(question[3], action, condition);
			returnText = TextUtils.concat(s0,s1,s3,s5);
			
			break;
		}
		
		// Distractors come from scaling within 1 to 100, as for the percent items.
		int loop = 0;
		double A2;
		do {
			A2 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A2 = A2 + r.nextInt(50);
		} while (Math.round(Ans) == Math.round(A2));
		loop = 0;
		double A3;
		do {
			A3 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A3 = A3 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A3)) ) || (Math.round(Ans) == Math.round(A3) ));
		loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A4)) ) || (Math.round(A3) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
	
		updateUI(Ans, A2, A3, A4);
		return returnText;
	}
	
	/**
	 * Number needed to treat: the reciprocal of C/(C+D) minus A/(A+B), rounded up, with the
	 * goal-based bullet layout.
	 */
	private CharSequence number_needed_to_treat(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		String[] goal = mActivity.getResources().getStringArray(R.array.goal_bullet2);
		int randVariation = r.nextInt(goal.length);
		mID = (mRandEq*1000) + (mLevel*100) + (randVariation*10) + 0;
		String population = mActivity.getResources().getStringArray(R.array.population_bullet2)[randVariation];
		String recommendation = mActivity.getResources().getStringArray(R.array.recommendation_bullet2)[randVariation];
		String outcome = mActivity.getResources().getStringArray(R.array.outcome_bullet2)[randVariation];
		String action = mActivity.getResources().getStringArray(R.array.action_bullet2)[randVariation];
		String result = mActivity.getResources().getStringArray(R.array.result_bullet2)[randVariation];
		String condition = mActivity.getResources().getStringArray(R.array.condition_bullet2)[randVariation];
		String therapy = mActivity.getResources().getStringArray(R.array.therapy_bullet2)[randVariation];
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer15();
			int A = values[0];
			int B = values[1];
			int C = values[2];
			int D = values[3];
			
			int X = values[0]+C;
			int Y = values[1]+D;
			int P = values[0]+values[1];
			int Q = C+D;
			
			// Example: A=30, B=30, C=20, D=5 gives 0.8 - 0.5 = 0.3, reciprocal about 3.33, ceiling
			// 4. Zero or negative differences are redrawn.
			Ans = Math.ceil(1/(((double)C/Q)-((double)A/P)));
		} while ((Ans < 1.0) || Double.isInfinite(Ans));
		
		mAnswerType = ROUNDED;
		switch (mLevel) {
		case 0:
			CharSequence s0 = String.format(question[0], goal[randVariation], doctorName, values[0]+values[1]+values[2]+values[3], population, recommendation, therapy, outcome, values[0]+values[1], values[2]+values[3]);
			CharSequence t1 = String.format(question[1], values[0], action, result);
			SpannableString s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			CharSequence t2 = String.format(question[2], values[1], action, result);
			SpannableString s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			CharSequence t3 = String.format(question[3], values[2], recommendation, result);
			SpannableString s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			CharSequence t4 = String.format(question[4], values[3], recommendation, result);
			SpannableString s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			// The closing line gets the doctor, recommendation and condition.
			CharSequence s5 = String.format(question[5], doctorName, recommendation, condition);
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 1:
			s0 = String.format(question[0], goal[randVariation], doctorName, values[0]+values[1]+values[2]+values[3], population, recommendation, therapy, outcome);
			t1 = String.format(question[1], values[0], action, result);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t2 = String.format(question[2], values[1], action, result);
			s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			t3 = String.format(question[3], values[2], recommendation, result);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			t4 = String.format(question[4], values[3], recommendation, result);
			s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			s5 = String.format(question[5], doctorName, recommendation, condition);
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 2:
			s0 = String.format(question[0], goal[randVariation], doctorName, values[0]+values[1]+values[2]+values[3], population, recommendation, therapy, outcome, values[0]+values[1], values[2]+values[3]);
			t1 = String.format(question[1], values[1], action, result);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t3 = String.format(question[2], values[3], recommendation, result);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			s5 = String.format(question[3], doctorName, recommendation, condition);
			returnText = TextUtils.concat(s0,s1,s3,s5);
			
			break;
		}
		
		// Distractors are scaled within 1 to 100 and compared at whole numbers.
		int loop = 0;
		double A2;
		do {
			A2 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A2 = A2 + r.nextInt(50);
		} while (Math.round(Ans) == Math.round(A2));
		loop = 0;
		double A3;
		do {
			A3 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A3 = A3 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A3)) ) || (Math.round(Ans) == Math.round(A3) ));
		loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A4)) ) || (Math.round(A3) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
	
		updateUI(Ans, A2, A3, A4);
		return returnText;
	}
	
	/**
	 * Odds of exposure among cases, A/C, as a fraction, set in a food-borne outbreak vignette.
	 */
	private CharSequence odds_of_exposure_cases(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		String[] names = mActivity.getResources().getStringArray(R.array.odds_of_exposure_name);
		String name = names[r.nextInt(names.length)];
		String[] adjectives = mActivity.getResources().getStringArray(R.array.odds_of_exposure_adjective);
		String adjective = adjectives[r.nextInt(names.length)];
		String[] restaurants = mActivity.getResources().getStringArray(R.array.odds_of_exposure_restaurant);
		String restaurant = restaurants[r.nextInt(names.length)];
		String[] foods = mActivity.getResources().getStringArray(R.array.odds_of_exposure_food);
		// The food index drives the onset time, symptoms and organism below, and also the mID
		// variation.
		int randVariation = r.nextInt(foods.length);
		String food = foods[randVariation];
		mID = (mRandEq*1000) + (mLevel*100) + (randVariation*10) + 0;
		
		// Onset time, symptoms and organism depend on the chosen food
		String time = "";
		String symptom = "";
		String bug = "";
		// Food indices group as 0 to 5, 6 to 11 and 12 upward, each group with its own onset time.
		// Single foods within a group get a different organism; for example, food 5 uses bug entry
		// 1 and food 10 uses bug entry 3.
		if (randVariation < 6) {
			time = mActivity.getResources().getStringArray(R.array.odds_of_exposure_time)[0];
			symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[0];
			if (randVariation == 5)
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[1];
			else
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[0];
		}
		else if ((randVariation > 5) && (randVariation < 12)) {
			time = mActivity.getResources().getStringArray(R.array.odds_of_exposure_time)[1];
			symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[1];
			if (randVariation > 9)
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[3];
			else
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[2];
		}
		else if (randVariation > 11) {
			time = mActivity.getResources().getStringArray(R.array.odds_of_exposure_time)[2];
			// From 12 on, symptoms split further: 12 to 14 use entry 2, 15 uses entry 3 and above
			// 15 uses entry 4, with food 18 getting bug entry 8.
			if (randVariation < 15) {
				symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[2];
				if (randVariation == 12)
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[4];
				else
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[5];
			}
			else if (randVariation == 15) {
				symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[3];
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[6];
			}
			else if (randVariation > 15) {
				symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[4];
				if (randVariation == 18)
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[8];
				else
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[7];
			}
		}
		
		int A, B, C, D;
		double Ans = 0;
		do {
			int[] values = calcAnswer15();
			A = values[0];
			B = values[1];
			C = values[2];
			D = values[3];
			
			int X = values[0]+C;
			int Y = values[1]+D;
			int P = values[0]+values[1];
			int Q = C+D;
			// calcAnswer15 keeps A at least 1.5C, so A/C is at least 1.5 and the first draw always
			// passes. Example: A=30, C=10 gives "30 / 10".
			Ans = ((double)A/C);
		} while ((Ans < 1.0));
		mAnswerString[0] = String.valueOf(A) + " / " + String.valueOf(C);
		
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			// Level 0 lists all four cells. Level 1 gives A and B with their column totals, and
			// level 2 gives the row totals with B and D, leaving A and C to subtraction.
			returnText = String.format(question[0], bug, name, adjective, restaurant, food, time, symptom, A, B, C, D);
			break;
		case 1:
			returnText = String.format(question[0], bug, name, adjective, restaurant, food, time, symptom, A, A+C, B, B+D);
			break;
		case 2:
			returnText = String.format(question[0], bug, name, adjective, restaurant, food, time, symptom, A+B, C+D, B, D);
			break;
		}
		
		// Measure number 12 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, A, B, C, D, 12);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * Odds of exposure among controls, B/D, in the same outbreak vignette.
	 */
	private CharSequence odds_of_exposure_controls(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		String[] names = mActivity.getResources().getStringArray(R.array.odds_of_exposure_name);
		String name = names[r.nextInt(names.length)];
		String[] adjectives = mActivity.getResources().getStringArray(R.array.odds_of_exposure_adjective);
		String adjective = adjectives[r.nextInt(names.length)];
		String[] restaurants = mActivity.getResources().getStringArray(R.array.odds_of_exposure_restaurant);
		String restaurant = restaurants[r.nextInt(names.length)];
		String[] foods = mActivity.getResources().getStringArray(R.array.odds_of_exposure_food);
		int randVariation = r.nextInt(foods.length);
		String food = foods[randVariation];
		mID = (mRandEq*1000) + (mLevel*100) + (randVariation*10) + 0;
		
		String time = "";
		String symptom = "";
		String bug = "";
		if (randVariation < 6) {
			time = mActivity.getResources().getStringArray(R.array.odds_of_exposure_time)[0];
			symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[0];
			if (randVariation == 5)
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[1];
			else
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[0];
		}
		else if ((randVariation > 5) && (randVariation < 12)) {
			time = mActivity.getResources().getStringArray(R.array.odds_of_exposure_time)[1];
			symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[1];
			if (randVariation > 9)
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[3];
			else
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[2];
		}
		else if (randVariation > 11) {
			time = mActivity.getResources().getStringArray(R.array.odds_of_exposure_time)[2];
			if (randVariation < 15) {
				symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[2];
				if (randVariation == 12)
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[4];
				else
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[5];
			}
			else if (randVariation == 15) {
				symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[3];
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[6];
			}
			else if (randVariation > 15) {
				symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[4];
				if (randVariation == 18)
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[8];
				else
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[7];
			}
		}
		int B, D;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer15();
			int A = values[0];
			B = values[1];
			int C = values[2];
			D = values[3];
			
			int X = values[0]+C;
			int Y = values[1]+D;
			int P = values[0]+values[1];
			int Q = C+D;
			// D at most 1.5B only guarantees B/D of at least 2/3, so the loop redraws until B is
			// at least D. Example: B=12, D=10 gives "12 / 10".
			Ans = ((double)B/D);
		} while ((Ans < 1.0));
		mAnswerString[0] = String.valueOf(B) + " / " + String.valueOf(D);
		
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			returnText = String.format(question[0], bug, name, adjective, restaurant, food, time, symptom, values[0], values[1], values[2], values[3]);
			break;
		case 1:
			returnText = String.format(question[0], bug, name, adjective, restaurant, food, time, symptom, values[0], values[0]+values[2], values[1], values[1]+values[3]);
			break;
		case 2:
			// Level 2 gives the row totals with A and C, leaving B and D to subtraction.
			returnText = String.format(question[0], bug, name, adjective, restaurant, food, time, symptom, values[0]+values[1], values[2]+values[3], values[0], values[2]);
			break;
		}
		// Measure number 13 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, values[0], values[1], values[2], values[3], 13);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * Odds ratio, (A/C)/(B/D), in the outbreak vignette, shown with two decimals.
	 */
	private CharSequence odds_ratio(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		String[] names = mActivity.getResources().getStringArray(R.array.odds_of_exposure_name);
		String name = names[r.nextInt(names.length)];
		String[] adjectives = mActivity.getResources().getStringArray(R.array.odds_of_exposure_adjective);
		String adjective = adjectives[r.nextInt(names.length)];
		String[] restaurants = mActivity.getResources().getStringArray(R.array.odds_of_exposure_restaurant);
		String restaurant = restaurants[r.nextInt(names.length)];
		String[] foods = mActivity.getResources().getStringArray(R.array.odds_of_exposure_food);
		int randVariation = r.nextInt(foods.length);
		String food = foods[randVariation];
		mID = (mRandEq*1000) + (mLevel*100) + (randVariation*10) + 0;
		
		String time = "";
		String symptom = "";
		String bug = "";
		if (randVariation < 6) {
			time = mActivity.getResources().getStringArray(R.array.odds_of_exposure_time)[0];
			symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[0];
			if (randVariation == 5)
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[1];
			else
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[0];
		}
		else if ((randVariation > 5) && (randVariation < 12)) {
			time = mActivity.getResources().getStringArray(R.array.odds_of_exposure_time)[1];
			symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[1];
			if (randVariation > 9)
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[3];
			else
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[2];
		}
		else if (randVariation > 11) {
			time = mActivity.getResources().getStringArray(R.array.odds_of_exposure_time)[2];
			if (randVariation < 15) {
				symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[2];
				if (randVariation == 12)
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[4];
				else
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[5];
			}
			else if (randVariation == 15) {
				symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[3];
				bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[6];
			}
			else if (randVariation > 15) {
				symptom = mActivity.getResources().getStringArray(R.array.odds_of_exposure_symptoms)[4];
				if (randVariation == 18)
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[8];
				else
					bug = mActivity.getResources().getStringArray(R.array.odds_of_exposure_bug)[7];
			}
		}

		int A, B, C, D;
		double Ans = 0;
		do {
			int[] values = calcAnswer15();
			A = values[0];
			B = values[1];
			C = values[2];
			D = values[3];
			
			int X = A+C;
			int Y = B+D;
			int P = A+B;
			int Q = C+D;
			// Example: A=30, B=12, C=10, D=10 gives 3 / 1.2 = 2.5, shown as "2.50"; ratios under 1
			// are redrawn.
			Ans = ((A/(double)C)/((double)B/D));
		} while ((Ans < 1.0));
		
		mAnswerType = VALUE;
		switch (mLevel) {
		case 0:
			returnText = String.format(question[0], bug, name, adjective, restaurant, food, time, symptom, A, B, C, D);
			break;
		case 1:
			returnText = String.format(question[0], bug, name, adjective, restaurant, food, time, symptom, A, A+B, C, C+D);
			break;
		case 2:
			// Level 2 passes both row totals, the first column total and A.
			returnText = String.format(question[0], bug, name, adjective, restaurant, food, time, symptom, A+B, C+D, A+C, A);
			break;
		}
		
		int loop = 0;
		double A2;
		do {
			// The range is 1 to 3000 with hundredth comparison. Scaled values stay below twice the
			// answer, so the upper limit rarely binds.
			A2 = calcWrongAnswerLimits(Ans, 1, 3000);
			loop++;
			if (loop > 5)
				A2 = A2 + r.nextInt(50);
		} while ((Math.round(100*Ans) == Math.round(100*A2)));
		loop = 0;
		double A3;
		do {
			A3 = calcWrongAnswerLimits(Ans, 1, 3000);
			loop++;
			if (loop > 5)
				A3 = A3 + r.nextInt(50);
		} while ((Math.round(100*A2) == Math.round(100*A3)) || (Math.round(100*Ans) == Math.round(100*A3) ));
		loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 3000);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(100*A2) == Math.round(100*A4)) ) || (Math.round(100*A3) == Math.round(100*A4)) || (Math.round(100*Ans) == Math.round(100*A4) ));
	
		updateUI(Ans, A2, A3, A4);
		return returnText;
	}
	
	/**
	 * Positive likelihood ratio, A/(A+C) over B/(B+D), with the condition drawn from the shared
	 * and false-positive-rate lists.
	 */
	private CharSequence positive_likelihood_ratio(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		
		String[] names = mActivity.getResources().getStringArray(R.array.name);
		String name = names[r.nextInt(names.length)];
		String[] surnames = mActivity.getResources().getStringArray(R.array.surname);
		String surname = surnames[r.nextInt(surnames.length)];
		String[] condition1 = mActivity.getResources().getStringArray(R.array.condition);
		String[] condition2 = mActivity.getResources().getStringArray(R.array.false_positive_rate_condition);
		int randVariationCondition = r.nextInt(condition1.length+condition2.length);
		String condition;
		String investigation;
		String symptom;
		if (randVariationCondition < condition1.length) {
			condition = condition1[randVariationCondition];
			investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)+1];
			symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		}
		else {
			condition = condition2[randVariationCondition-condition1.length];
			investigation = mActivity.getResources().getStringArray(R.array.false_positive_rate_investigation)[randVariationCondition-condition1.length];
			symptom = mActivity.getResources().getStringArray(R.array.false_positive_rate_symptoms)[randVariationCondition-condition1.length];
		}
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, B, C, D;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			B = values[1];
			C = values[2];
			D = values[3];
			
			int X = A+C;
			int Y = B+D;
			int P = A+B;
			int Q = C+D;
			
			// calcAnswer5 makes the numerator at least 5/6 and the denominator at most 1/6, so the
			// ratio is at least 5 and the 1.0 check never redraws. Example: A=60, B=5, C=10, D=45
			// gives (60/70)/(5/50), about 8.57.
			Ans = ((A/(double)X)/((double)B/Y));
		} while ((Ans < 1.0));

		mAnswerType = VALUE;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: 
				returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0], values[1]);
				break;
			case 1: returnText = String.format(question[1], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], ((double)A/(A+C))*100.0, ((double)B/(B+D))*100.0);
				break;
			case 2: returnText = String.format(question[2], name, surname, condition, doctorName, investigation, values[0], values[1], values[2], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0], values[3]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, doctorName, condition, investigation, values[0], values[0]+values[2], values[3], values[1]+values[3]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[2], values[3]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, condition, investigation ,doctorName, values[0], values[0]+values[1], values[3], values[2]+values[3]);
				break;
			}
			break;
		}
		
		int loop = 0;
		double A2;
		do {
			// The range is 1 to 250; after five tries 0 to 124 is added.
			A2 = calcWrongAnswerLimits(Ans, 1, 250);
			loop++;
			if (loop > 5)
				A2 = A2 + r.nextInt(125);
		} while ((Math.round(100*Ans) == Math.round(100*A2)));
		loop = 0;
		double A3;
		do {
			A3 = calcWrongAnswerLimits(Ans, 1, 250);
			loop++;
			if (loop > 5)
				A3 = A3 + r.nextInt(125);
		} while ((Math.round(100*A2) == Math.round(100*A3)) || (Math.round(100*Ans) == Math.round(100*A3) ));
		loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 250);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(125);
		} while (( (Math.round(100*A2) == Math.round(100*A4)) ) || (Math.round(100*A3) == Math.round(100*A4)) || (Math.round(100*Ans) == Math.round(100*A4) ));
	
		updateUI(Ans, A2, A3, A4);
		return returnText;
	}
	
	/**
	 * Positive predictive value, A over A+B, using the condition's second investigation.
	 */
	private CharSequence positive_predictive_value(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		
		String[] names = mActivity.getResources().getStringArray(R.array.name);
		String name = names[r.nextInt(names.length)];
		String[] surnames = mActivity.getResources().getStringArray(R.array.surname);
		String surname = surnames[r.nextInt(surnames.length)];
		String[] towns = mActivity.getResources().getStringArray(R.array.town);
		String town = towns[r.nextInt(towns.length)];
		String[] condition = mActivity.getResources().getStringArray(R.array.condition);
		int randVariationCondition = r.nextInt(condition.length);
		String investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)+1];
		String symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, B, C, D, P;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			B = values[1];
			C = values[2];
			D = values[3];
			int X = A+C;
			int Y = B+D;
			P = A+B;
			int Q = C+D;
			
			// Example: A=60, B=5 gives 60/65, about 92.3 percent, "60 / 65".
			Ans = ((double)A/P)*100;
		} while ((Ans < 1.0));
		mAnswerString[0] = String.valueOf(A) + " / " + String.valueOf(P);
		
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[0]+values[1], values[0], values[1]);
				break;
			case 1: returnText = String.format(question[1], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3], values[0], values[2]);
				break;
			case 2: returnText = String.format(question[2], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3], values[0], values[3]);
				break;
			case 3: returnText = String.format(question[3], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[1], values[2]+values[3],((double)A/(A+values[1]))*100.0, ((double)C/(C+values[3]))*100.0);
				break;
			case 4: returnText = String.format(question[4], name, surname, town, symptom, doctorName, condition[randVariationCondition], investigation, values[0], values[1], values[2], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[2]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, doctorName, condition[randVariationCondition], investigation, town, values[0], values[0]+values[2], values[3], values[1]+values[3]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[3]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, condition[randVariationCondition], investigation ,doctorName, values[2], values[0]+values[2], values[3], values[1]+values[3], town);
				break;
			}
			break;
		}
		// Measure number 18 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, values[0], values[1], values[2], values[3], 18);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * Computes the same A over A+B value as the predictive-value item. It uses the accuracy item's
	 * clinic templates and investigation choice.
	 */
	private CharSequence precision(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		String[] condition = mActivity.getResources().getStringArray(R.array.condition);
		int randVariationCondition = r.nextInt(condition.length);
		int randVariationInvestigation = r.nextInt(2);
		String investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)+randVariationInvestigation];
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + ((randVariationCondition*2)+randVariationInvestigation);
		int A, B, C, D, P, TotalClinic;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			B = values[1];
			C = values[2];
			D = values[3];
			int X = A+C;
			int Y = B+D;
			P = A+B;
			int Q = C+D;
			
			Ans = ((double)A/P)*100;
		} while ((Ans < 1.0));
		// A clinic population from the table total up to twice the total minus one, used by level
		// 2 templates.
		TotalClinic = r.nextInt(A+B+C+D) + (A+B+C+D);
		mAnswerString[0] = String.valueOf(A) + " / " + String.valueOf(P);
		
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], doctorName, condition[randVariationCondition], investigation, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[0], values[3]);
				break;
			case 1: returnText = String.format(question[1], doctorName, investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0], values[2], values[1], values[3]);
				break;
			case 2: returnText = String.format(question[2], doctorName, condition[randVariationCondition], investigation, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[0], values[2]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], doctorName, investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0], values[0]+values[2], values[1], values[1]+values[3]);
				break;
			case 1: returnText = String.format(question[1], doctorName, investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0], values[0]+values[2], values[3], values[1]+values[3]);
				break;
			case 2: returnText = String.format(question[2], doctorName, condition[randVariationCondition], investigation, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[1], values[2]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], doctorName, investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[2], values[0]+values[2], values[1], values[1]+values[3]);
				break;
			case 1: returnText = String.format(question[1], doctorName, TotalClinic, condition[randVariationCondition], (((double)A+(double)C)/TotalClinic)*100.0, investigation, values[1]+values[3], values[2], values[3]);
				break;
			case 2: returnText = String.format(question[2], doctorName, TotalClinic, condition[randVariationCondition], (((double)A+(double)C)/TotalClinic)*100.0, investigation, values[1]+values[3], values[0], values[1]);
				break;
			case 3: returnText = String.format(question[3], doctorName, TotalClinic, condition[randVariationCondition], (((double)A+(double)C)/TotalClinic)*100.0, investigation, values[1]+values[3], values[1], values[2]);
				break;
			}
			break;
		}
		
		// Measure number 19 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, values[0], values[1], values[2], values[3], 19);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * Prevalence as a whole percent, computed from directly drawn counts; the level 2 variant
	 * adjusts both numerator and population.
	 */
	private CharSequence prevalence(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String[] towns = mActivity.getResources().getStringArray(R.array.town);
		String town = towns[r.nextInt(towns.length)];
		String[] condition = mActivity.getResources().getStringArray(R.array.condition);
		int randVariationCondition = r.nextInt(condition.length);
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int B, D, C, A, X, Y, P, Q, R0, Y0, P0, Q0, yearsAgo;
		double Ans = 0, Ans_Hard = 0;
		do {
			// B and D are drawn from 2 to 100001; the outer loop keeps the total between 1000 and
			// 100000.
			B = r.nextInt(100000)+2;
			D = r.nextInt(100000)+2;
			
			// A and C, 2 to 10001, are redrawn until A+C is at most a tenth of B+D, using integer
			// division.
			do {
				C = r.nextInt(10000)+2;
				A = r.nextInt(10000)+2;
			} while ((A+C) > ((B+D)/10));
			
			X = A+C;
			Y = B+D;
			P = A+B;
			Q = C+D;
			
			// Y0 stays at most Y/10, P0 at most Y/20 and Q0 at most X/10, each drawn from 0 to
			// 999. A bound of 0 still ends because 0 can be drawn.
			do {
				Y0 = r.nextInt(1000);
			} while (Y0 > (Y/10));
			
			do {
				P0 = r.nextInt(1000);
			} while (P0 > (Y/20));
			
			do {
				Q0 = r.nextInt(1000);
			} while (Q0 > (X/10));
			
			// Zero to 49 years. R0 adds (X+Y)/20 people per year, with integer division.
			yearsAgo = r.nextInt(50);
			R0 = ((X+Y)/20)*yearsAgo;
			
			// Plain prevalence X over the total, since P+Q equals A+B+C+D.
			Ans = ((double)X/(P+Q))*100;
			// Example: A+C=2000, B+D=50000, P0=100, Q0=50, 10 years gives R0=26000 and
			// (2000+100-50)/78000, about 2.6 percent, while the plain value is about 3.8 percent.
			Ans_Hard = (((double)A+C+P0-Q0)/((double)A+B+C+D+R0))*100;
		} while ((((A+B+C+D) < 1000) || ((A+B+C+D) > 100000) || (Ans < 1.0) || (Ans_Hard < 1.0)));
		
		mAnswerType = PERCENT;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], A+B+C+D, A+C, B+D);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, condition[randVariationCondition], A+C, B+D);
				break;
			case 1: returnText = String.format(question[1], town, yearsAgo, condition[randVariationCondition], A+C, B+D, Y0);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], town, yearsAgo, condition[randVariationCondition], A+C, B+D, P0, Q0, R0);
				// Only this variant switches the answer to the adjusted value.
				Ans = Ans_Hard;
				break;
			}
			break;
		}
		
		// Distractors are scaled within 1 to 100 around whichever answer is in effect.
		int loop = 0;
		double A2;
		do {
			A2 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A2 = A2 + r.nextInt(50);
		} while (Math.round(Ans) == Math.round(A2));
		loop = 0;
		double A3;
		do {
			A3 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A3 = A3 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A3)) ) || (Math.round(Ans) == Math.round(A3) ));
		loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A4)) ) || (Math.round(A3) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
	
		updateUI(Ans, A2, A3, A4);
		return returnText;
	}
	
	/**
	 * Relative risk reduction: 1 minus (A/(A+B))/(C/(C+D)), in percent, from a calcAnswer15 table
	 * with the goal-based bullet layout.
	 */
	private CharSequence relative_risk_reduction(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		String[] goal = mActivity.getResources().getStringArray(R.array.goal_bullet2);
		int randVariation = r.nextInt(goal.length);
		mID = (mRandEq*1000) + (mLevel*100) + (randVariation*10) + 0;
		String population = mActivity.getResources().getStringArray(R.array.population_bullet2)[randVariation];
		String recommendation = mActivity.getResources().getStringArray(R.array.recommendation_bullet2)[randVariation];
		String outcome = mActivity.getResources().getStringArray(R.array.outcome_bullet2)[randVariation];
		String action = mActivity.getResources().getStringArray(R.array.action_bullet2)[randVariation];
		String result = mActivity.getResources().getStringArray(R.array.result_bullet2)[randVariation];
		String condition = mActivity.getResources().getStringArray(R.array.condition_bullet2)[randVariation];
		String therapy = mActivity.getResources().getStringArray(R.array.therapy_bullet2)[randVariation];
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer15();
			int A = values[0];
			int B = values[1];
			int C = values[2];
			int D = values[3];
			
			int X = values[0]+C;
			int Y = values[1]+D;
			int P = values[0]+values[1];
			int Q = C+D;
			
			// Example: A=20, B=30, C=10, D=10 gives 0.4/0.5 = 0.8, so about 20 percent. Ratios of
			// 0.99 or more are redrawn.
			Ans = (1-(((double)values[0]/P)/((double)C/Q)))*100;
		} while ((Ans < 1.0));
		
		mAnswerType = PERCENT;
		switch (mLevel) {
		case 0:
			CharSequence s0 = String.format(question[0], goal[randVariation], doctorName, values[0]+values[1]+values[2]+values[3], population, recommendation, therapy, outcome, values[0]+values[1], values[2]+values[3]);
			CharSequence t1 = String.format(question[1], values[0], action, result);
			SpannableString s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			CharSequence t2 = String.format(question[2], values[1], action, result);
			SpannableString s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			CharSequence t3 = String.format(question[3], values[2], recommendation, result);
			SpannableString s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			CharSequence t4 = String.format(question[4], values[3], recommendation, result);
			SpannableString s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			// The closing line gets the condition and therapy.
			CharSequence s5 = String.format(question[5], condition, therapy);
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 1:
			s0 = String.format(question[0], goal[randVariation], doctorName, values[0]+values[1]+values[2]+values[3], population, recommendation, therapy, outcome);
			t1 = String.format(question[1], values[0], action, result);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t2 = String.format(question[2], values[1], action, result);
			s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			t3 = String.format(question[3], values[2], recommendation, result);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			t4 = String.format(question[4], values[3], recommendation, result);
			s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			s5 = String.format(question[5], condition, therapy);
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 2:
			s0 = String.format(question[0], goal[randVariation], doctorName, values[0]+values[1]+values[2]+values[3], population, recommendation, therapy, outcome, values[0]+values[1], values[2]+values[3]);
			t1 = String.format(question[1], values[1], action, result);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t3 = String.format(question[2], values[3], recommendation, result);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			s5 = String.format(question[3], condition, therapy);
			returnText = TextUtils.concat(s0,s1,s3,s5);
			
			break;
		}
		
		// Distractors are scaled within 1 to 100 and compared at whole numbers.
		int loop = 0;
		double A2;
		do {
			A2 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A2 = A2 + r.nextInt(50);
		} while (Math.round(Ans) == Math.round(A2));
		loop = 0;
		double A3;
		do {
			A3 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A3 = A3 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A3)) ) || (Math.round(Ans) == Math.round(A3) ));
		loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(A2) == Math.round(A4)) ) || (Math.round(A3) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
	
		updateUI(Ans, A2, A3, A4);
		return returnText;
	}
	
	/**
	 * Relative risk, (A/(A+B))/(C/(C+D)), shown with two decimals, using the exposure bullet
	 * layout.
	 */
	private CharSequence relative_risk(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		String[] exposure = mActivity.getResources().getStringArray(R.array.exposure_bullet);
		int randVariation = r.nextInt(exposure.length);
		mID = (mRandEq*1000) + (mLevel*100) + (randVariation*10) + 0;
		String condition = mActivity.getResources().getStringArray(R.array.condition_bullet)[randVariation];
		String risk = mActivity.getResources().getStringArray(R.array.risk_bullet)[randVariation];
		String action = mActivity.getResources().getStringArray(R.array.action_bullet)[randVariation];
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer15();
			int A = values[0];
			int B = values[1];
			int C = values[2];
			int D = values[3];
			
			int X = values[0]+C;
			int Y = values[1]+D;
			int P = values[0]+values[1];
			int Q = C+D;
			
			// Example: A=30, B=12, C=10, D=10 gives 0.714/0.5, about 1.43; ratios under 1 are
			// redrawn.
			Ans = ((double)values[0]/P)/((double)C/Q);
		} while ((Ans < 1.0));
		
		mAnswerType = VALUE;
		switch (mLevel) {
		case 0:
			CharSequence s0 = String.format(question[0], exposure[randVariation], condition, values[0]+values[1]+values[2]+values[3], values[0]+values[1], risk, values[2]+values[3]);
			CharSequence t1 = String.format(question[1], values[0], risk, condition);
			SpannableString s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			CharSequence t2 = String.format(question[2], values[1], risk, condition);
			SpannableString s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			CharSequence t3 = String.format(question[3], values[2], action, condition);
			SpannableString s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			CharSequence t4 = String.format(question[4], values[3], action, condition);
			SpannableString s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			CharSequence s5 = String.format(question[5], condition, risk);
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 1:
			s0 = String.format(question[0], exposure[randVariation], condition, values[0]+values[1]+values[2]+values[3]);
			t1 = String.format(question[1], values[0], risk, condition);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t2 = String.format(question[2], values[1], risk, condition);
			s2 = new SpannableString(t2);
			s2.setSpan(new BulletSpan(25), 0, t2.length(), 0);
			t3 = String.format(question[3], values[2], action, condition);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			t4 = String.format(question[4], values[3], action, condition);
			s4 = new SpannableString(t4);
			s4.setSpan(new BulletSpan(25), 0, t4.length(), 0);
			s5 = String.format(question[5], condition, risk);
			returnText = TextUtils.concat(s0,s1,s2,s3,s4,s5);
			
			break;
		case 2:
			s0 = String.format(question[0], exposure[randVariation], condition, values[0]+values[1]+values[2]+values[3], values[0]+values[1], risk, values[2]+values[3]);
			t1 = String.format(question[1], values[1], risk, condition);
			s1 = new SpannableString(t1);
			s1.setSpan(new BulletSpan(25), 0, t1.length(), 0);
			t3 = String.format(question[2], values[3], action, condition);
			s3 = new SpannableString(t3);
			s3.setSpan(new BulletSpan(25), 0, t3.length(), 0);
			s5 = String.format(question[3], condition, risk);
			returnText = TextUtils.concat(s0,s1,s3,s5);
			
			break;
		}
		
		int loop = 0;
		double A2;
		do {
			// A narrow 1 to 10 range compared at hundredths; the shift after five tries is 0 to 4.
			A2 = calcWrongAnswerLimits(Ans, 1, 10);
			loop++;
			if (loop > 5)
				A2 = A2 + r.nextInt(5);
		} while ((Math.round(100*Ans) == Math.round(100*A2)));
		loop = 0;
		double A3;
		do {
			A3 = calcWrongAnswerLimits(Ans, 1, 10);
			loop++;
			if (loop > 5)
				A3 = A3 + r.nextInt(5);
		} while ((Math.round(100*A2) == Math.round(100*A3)) || (Math.round(100*Ans) == Math.round(100*A3) ));
		loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 10);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(5);
		} while (( (Math.round(100*A2) == Math.round(100*A4)) ) || (Math.round(100*A3) == Math.round(100*A4)) || (Math.round(100*Ans) == Math.round(100*A4) ));
	
		updateUI(Ans, A2, A3, A4);
		return returnText;
	}
	
	/**
	 * Sensitivity, A over A+C. Because A is at least 5C it is always at least 5/6, about 83.3
	 * percent.
	 */
	private CharSequence sensitivity(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		
		String[] names = mActivity.getResources().getStringArray(R.array.name);
		String name = names[r.nextInt(names.length)];
		String[] surnames = mActivity.getResources().getStringArray(R.array.surname);
		String surname = surnames[r.nextInt(surnames.length)];
		String[] towns = mActivity.getResources().getStringArray(R.array.town);
		String town = towns[r.nextInt(towns.length)];
		String[] condition = mActivity.getResources().getStringArray(R.array.condition);
		int randVariationCondition = r.nextInt(condition.length);
		String investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)];
		String symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, B, C, D, X;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			B = values[1];
			C = values[2];
			D = values[3];
			
			X = A+C;
			int Y = B+D;
			int P = A+B;
			int Q = C+D;
			
			// Example: A=60, C=10 gives 60/70, about 85.7 percent, "60 / 70".
			Ans = ((double)A/X)*100;
		} while ((Ans < 1.0));
		mAnswerString[0] = String.valueOf(A) + " / " + String.valueOf(X);
		
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition[randVariationCondition], values[0]+values[2], values[0], values[2]);
				break;
			case 1: returnText = String.format(question[1], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0], values[1]);
				break;
			case 2: returnText = String.format(question[2], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0], values[3]);
				break;
			case 3: returnText = String.format(question[3], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], ((double)C/(A+C))*100.0, ((double)D/(B+D))*100.0);
				break;
			case 4: returnText = String.format(question[4], name, surname, condition[randVariationCondition], doctorName, investigation, values[0], values[1], values[2], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[1]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, doctorName, condition[randVariationCondition], investigation, values[0], values[0]+values[1], values[3], values[2]+values[3]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition[randVariationCondition], values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[3]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, condition[randVariationCondition], investigation ,doctorName, values[1], values[0]+values[1], values[2], values[2]+values[3]);
				break;
			}
			break;
		}
		// Measure number 23 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, values[0], values[1], values[2], values[3], 23);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	/**
	 * Specificity, D over B+D, using the second investigation for shared conditions and the
	 * specificity arrays for the rest.
	 */
	private CharSequence specificity(final int questionArrayID) {
		Random r = new Random();
		CharSequence returnText = "";
		String[] question = mActivity.getResources().getStringArray(questionArrayID);
		int randVariationQuestion = r.nextInt(question.length);
		String doctorName = mDoctorNames[r.nextInt(mDoctorNames.length)];
		
		String[] names = mActivity.getResources().getStringArray(R.array.name);
		String name = names[r.nextInt(names.length)];
		String[] surnames = mActivity.getResources().getStringArray(R.array.surname);
		String surname = surnames[r.nextInt(surnames.length)];
		String[] condition1 = mActivity.getResources().getStringArray(R.array.condition);
		String[] condition2 = mActivity.getResources().getStringArray(R.array.specificity_condition);
		int randVariationCondition = r.nextInt(condition1.length+condition2.length);
		String condition;
		String investigation;
		String symptom;
		if (randVariationCondition < condition1.length) {
			condition = condition1[randVariationCondition];
			investigation = mActivity.getResources().getStringArray(R.array.investigation)[(randVariationCondition*2)+1];
			symptom = mActivity.getResources().getStringArray(R.array.symptoms)[randVariationCondition];
		}
		else {
			condition = condition2[randVariationCondition-condition1.length];
			investigation = mActivity.getResources().getStringArray(R.array.specificity_investigation)[randVariationCondition-condition1.length];
			symptom = mActivity.getResources().getStringArray(R.array.specificity_symptoms)[randVariationCondition-condition1.length];
		}
		mID = (mRandEq*1000) + (mLevel*100) + (randVariationQuestion*10) + randVariationCondition;
		int A, B, C, D, Y;
		int[] values;
		double Ans = 0;
		do {
			values = calcAnswer5();
			A = values[0];
			B = values[1];
			C = values[2];
			D = values[3];
			
			int X = A+C;
			Y = B+D;
			int P = A+B;
			int Q = C+D;
			
			// Example: B=5, D=45 gives 45/50 = 90 percent, "45 / 50"; D at least 5B keeps it at or
			// above 5/6.
			Ans = ((double)D/Y)*100;
		} while ((Ans < 1.0));
		mAnswerString[0] = String.valueOf(D) + " / " + String.valueOf(Y);
		
		mAnswerType = FRACTION;
		switch (mLevel) {
		case 0:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[1]+values[3], values[1], values[3]);
				break;
			case 1: returnText = String.format(question[1], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[2], values[3]);
				break;
			case 2: returnText = String.format(question[2], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0], values[3]);
				break;
			case 3: returnText = String.format(question[3], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], ((double)A/(A+C))*100.0, ((double)B/(B+D))*100.0);
				break;
			case 4: returnText = String.format(question[4], name, surname, condition, doctorName, investigation, values[0], values[1], values[2], values[3]);
				break;
			}
			break;
		case 1:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[2]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, doctorName, condition, investigation, values[0], values[0]+values[1], values[3], values[2]+values[3]);
				break;
			}
			break;
		case 2:
			switch (randVariationQuestion) {
			case 0: returnText = String.format(question[0], investigation, condition, values[0]+values[1]+values[2]+values[3], values[0]+values[2], values[1]+values[3], values[0]+values[1], values[2]+values[3], values[1]);
				break;
			case 1: returnText = String.format(question[1], name, surname, symptom, condition, investigation ,doctorName, values[1], values[0]+values[1], values[2], values[2]+values[3]);
				break;
			}
			break;
		}
		
		// Measure number 24 is excluded from the formula picker.
		double[] wrongAnswers = calcWrongAnswers(Ans, values[0], values[1], values[2], values[3], 24);
		
		int loop = 0;
		double A4;
		do {
			A4 = calcWrongAnswerLimits(Ans, 1, 100);
			loop++;
			if (loop > 5)
				A4 = A4 + r.nextInt(50);
		} while (( (Math.round(wrongAnswers[0]) == Math.round(A4)) ) || (Math.round(wrongAnswers[1]) == Math.round(A4)) || (Math.round(Ans) == Math.round(A4) ));
		
		updateUI(Ans, wrongAnswers[0], wrongAnswers[1], A4);
		return returnText;
	}
	
	// Random 2x2 table {A, B, C, D} with A at least 5 times C and D at least 5 times B
	private int[] calcAnswer5() {
		// Cells are returned in the order {A, B, C, D}; callers read them by these indexes.
		Random r = new Random();
		int[] variables = new int[4];
		
		// C is 2 to mMaxRandNum+1.
		variables[2] = r.nextInt(mMaxRandNum)+2;
		// A comes from 2 to 6*mMaxRandNum+1 and is redrawn until it is at least 5C. The largest C
		// needs 5*mMaxRandNum+5, which is reachable only when mMaxRandNum is at least 4. Example:
		// mMaxRandNum 100 and C 10 allow A from 50 to 601.
		do {
			variables[0] = r.nextInt(mMaxRandNum*6)+2;
		} while (variables[0] < variables[2]*5);
		
		// B shares C's range and is redrawn while equal to it, which needs at least two values in
		// that range.
		do {
			variables[1] = r.nextInt(mMaxRandNum)+2;
		} while (variables[1] == variables[2]);
		// D mirrors A against B: drawn from the wide range until at least 5B.
		do {
			variables[3] = r.nextInt(mMaxRandNum*6)+2;
		} while (variables[3] < variables[1]*5);
	
		return variables;
	}
	
	// Random 2x2 table {A, B, C, D} with A at least 1.5 times C and D at most 1.5 times B
	private int[] calcAnswer15() {
		// Cells are returned in the order {A, B, C, D}, with looser ratios than calcAnswer5.
		Random r = new Random();
		int[] variables = new int[4];
		
		variables[2] = r.nextInt(mMaxRandNum)+2;
		// A comes from 2 to 2*mMaxRandNum+1 until it is at least 1.5C. Example: mMaxRandNum 100
		// and C 40 allow A from 60 to 201.
		do {
			variables[0] = r.nextInt(mMaxRandNum*2)+2;
		} while (variables[0] < variables[2]*1.5);
		
		do {
			variables[1] = r.nextInt(mMaxRandNum)+2;
		} while (variables[1] == variables[2]);
		// Because B is at least 2, 1.5B is at least 3 and a D of 2 or 3 always qualifies, so this
		// loop can always end. Example: B 10 allows D from 2 to 15.
		do {
			variables[3] = r.nextInt(mMaxRandNum*2)+2;
		} while (variables[3] > variables[1]*1.5);
	
		return variables;
	}
	
	/**
	 * Builds three values from other formulas on the same table, each rounding to a whole number
	 * different from the answer and from the earlier ones. Their fraction texts go to
	 * mAnswerString[1] and [2] and stay in [3]. Callers use entries 0 and 1 and supply their own
	 * fourth number.
	 */
	private double[] calcWrongAnswers(double Ans, int A, int B, int C, int D, int equation) {
		// The third entry matches the text left in mAnswerString[3].
		double[] wrongAnswers = new double[3];
		int loop = 0;
		do {
			wrongAnswers[0] = calcWrongAnswerWrongEq(A, B, C, D, equation);
			loop++;
			// After 20 clashing tries this falls back to calcWrongAnswerLimits with Ans 0, which
			// gives a uniform value in [0, 100), shown as that value over 100, so the loop can end.
			if (loop > 20) {
				wrongAnswers[0] = calcWrongAnswerLimits(0,0,100);
				mAnswerString[3] = Math.round(wrongAnswers[0]) + " / 100";
			}
		} while (Math.round(Ans) == Math.round(wrongAnswers[0]));
		// Copied right after the loop and before the next call overwrites slot 3; moving this line
		// would pair a value with the wrong text.
		mAnswerString[1] = mAnswerString[3];
		loop = 0;
		do {
			wrongAnswers[1] = calcWrongAnswerWrongEq(A, B, C, D, equation);
			loop++;
			// Same fallback as the first loop: after 20 clashes a uniform 0 to 100 value with a "/
			// 100" text.
			if (loop > 20) {
				wrongAnswers[1] = calcWrongAnswerLimits(0,0,100);
				mAnswerString[3] = Math.round(wrongAnswers[1]) + " / 100";
			}
		} while ((Math.round(wrongAnswers[0]) == Math.round(wrongAnswers[1])) || (Math.round(Ans) == Math.round(wrongAnswers[1]) ));
		// Captures the second accepted text before the third loop overwrites slot 3.
		mAnswerString[2] = mAnswerString[3];
		loop = 0;
		// The third value must clear both earlier values and the answer; its text is left in slot
		// 3 for updateUI.
		do {
			wrongAnswers[2] = calcWrongAnswerWrongEq(A, B, C, D, equation);
			loop++;
			if (loop > 20) {
				wrongAnswers[2] = calcWrongAnswerLimits(0,0,100);
				mAnswerString[3] = Math.round(wrongAnswers[2]) + " / 100";
			}
		} while (( (Math.round(wrongAnswers[0]) == Math.round(wrongAnswers[2])) ) || (Math.round(wrongAnswers[1]) == Math.round(wrongAnswers[2])) || (Math.round(Ans) == Math.round(wrongAnswers[2]) ));
		
		return wrongAnswers;
	}
	
	// Applies a randomly chosen other formula to the table; the fraction text is left in mAnswerString[3]
	private double calcWrongAnswerWrongEq(int A, int B, int C, int D, int equation) {
		// Picks a formula number other than the excluded one and evaluates it on the table as a
		// percent, storing its fraction text in mAnswerString[3].
		Random r = new Random();
		double Ans = 0;
		String ansString = "";
		int X = A+C;
		int Y = B+D;
		int P = A+B;
		int Q = C+D;
		int randCalc;
		// Redraws while the number equals the equation argument, or, for FRACTION items, while it
		// is 5 or 6, because those two leave ansString empty and would give a blank option.
		do {
			randCalc = r.nextInt(12);
		} while((randCalc == equation) || ((mAnswerType == FRACTION) && ((randCalc == 5) || (randCalc == 6))));
		
		switch(randCalc) {
		case 0:
			// Example with A=60, B=5, C=10, D=45: formula 0 gives 105/120, 87.5 percent, and
			// formula 3 gives 10/55, about 18.2 percent.
			Ans = (((double)A+D)/(A+B+C+D))*100;
			ansString = String.valueOf(A+D) + " / " + String.valueOf(A+B+C+D);
			break;
		case 1:
			Ans = ((double)B/P)*100;
			ansString = String.valueOf(B) + " / " + String.valueOf(P);
			break;
		case 2:
			Ans = ((double)C/X)*100;
			ansString = String.valueOf(C) + " / " + String.valueOf(X);
			break;
		case 3:
			Ans = ((double)C/Q)*100;
			ansString = String.valueOf(C) + " / " + String.valueOf(Q);
			break;
		case 4:
			Ans = ((double)B/Y)*100;
			ansString = String.valueOf(B) + " / " + String.valueOf(Y);
			break;
		case 5:
			// Formulas 5 and 6 produce a number only; ansString stays empty.
			Ans = ((((double)A/X)+((double)D/Y))-1)*100;
			break;
		case 6:
			Ans = ((((double)A/P)+((double)D/Q))-1)*100;
			break;
		case 7:
			Ans = ((double)D/Q)*100;
			ansString = String.valueOf(D) + " / " + String.valueOf(Q);
			break;
		case 8:
			Ans = ((double)A/P)*100;
			ansString = String.valueOf(A) + " / " + String.valueOf(P);
			break;
		case 9:
			Ans = ((double)A/P)*100;
			ansString = String.valueOf(A) + " / " + String.valueOf(P);
			break;
		case 10:
			Ans = ((double)A/X)*100;
			ansString = String.valueOf(A) + " / " + String.valueOf(X);
			break;
		case 11:
			Ans = ((double)D/Y)*100;
			ansString = String.valueOf(D) + " / " + String.valueOf(Y);
			break;
		case 12:
			Ans = ((double)A/C)*100;
			ansString = String.valueOf(A) + " / " + String.valueOf(C);
			break;
		case 13:
			Ans = ((double)B/D)*100;
			ansString = String.valueOf(B) + " / " + String.valueOf(D);
			break;
		}
		// Written on every call, so the caller must copy it before calling again.
		mAnswerString[3] = ansString;
		
		return Ans;
	}
	
	/**
	 * Returns a wrong value near the answer by scaling it, or a uniform value when the answer is
	 * 0.
	 */
	private double calcWrongAnswerLimits(double Ans, double lowerLimit, double upperLimit) {
		Random r = new Random();
		double wrongAnswer;
		// Uniform between the limits; calcWrongAnswers relies on this with 0 and 0 to 100 as its
		// fallback.
		if (Ans == 0) {
			wrongAnswer = (r.nextDouble()*Math.abs(upperLimit-lowerLimit))+lowerLimit;
		}
		else {
			int loop = 0;
			do {
				double randDouble = r.nextDouble();
				int randInt = r.nextInt(2);
				// randInt plus randDouble is uniform in [0, 2), so the result stays below twice
				// the answer. Example: Ans 40 with randInt 1 and randDouble 0.3 gives 52.
				wrongAnswer = (randInt + randDouble)*Ans;
				// After 20 tries the last value is returned even if it is outside the limits. With
				// Ans at or below half the lower limit no try can land inside.
				loop++;
			} while (((wrongAnswer > upperLimit) || (wrongAnswer < lowerLimit)) && (loop < 20));
		}
		
		return wrongAnswer;
	}
	
	private void updateUI(final double Ans, final double A2, final double A3, final double A4) {
		Random r = new Random();
		// ANS_NUM sets the array size. Exactly four slots are written below, and the redraw loops
		// pick from 0 to 3.
		final int numOfAns = mActivity.getResources().getInteger(R.integer.ANS_NUM);
		mAnswer = new String[numOfAns];
		
		// The first draws use ANS_NUM; each later redraw avoids positions already taken, so the
		// four positions differ.
		mAnsPos = r.nextInt(numOfAns);
		int rA2 = r.nextInt(numOfAns);
		int rA3 = r.nextInt(numOfAns);
		int rA4 = r.nextInt(numOfAns);
		while (rA2 == mAnsPos) {
			rA2 = r.nextInt(4);
		}
		while ((rA3 == mAnsPos) || (rA3 == rA2)) {
			rA3 = r.nextInt(4);
		}
		while ((rA4 == mAnsPos) || (rA4 == rA2) || (rA4 == rA3)) {
			rA4 = r.nextInt(4);
		}
		
		// Formats all four values the same way, chosen by the type the generator set.
		switch(mAnswerType) {
		case VALUE:
				// Example: 1.4286 prints as "1.43". String.format uses the default locale, so the
				// decimal separator may be a comma.
				mAnswer[mAnsPos] = String.format("%.2f", Ans);
				mAnswer[rA2] = String.format("%.2f", A2);
				mAnswer[rA3] = String.format("%.2f", A3);
				mAnswer[rA4] = String.format("%.2f", A4);
			break;
		case PERCENT:
				// Example: 21.43 prints as "21 %".
				mAnswer[mAnsPos] = String.format("%.0f", Ans) + " %";
				mAnswer[rA2] = String.format("%.0f", A2) + " %";
				mAnswer[rA3] = String.format("%.0f", A3) + " %";
				mAnswer[rA4] = String.format("%.0f", A4) + " %";
			break;
		case ROUNDED:
				// The ceiling already made the answer whole, for example "5"; distractors are
				// rounded by the format.
				mAnswer[mAnsPos] = String.format("%.0f", Ans);
				mAnswer[rA2] = String.format("%.0f", A2);
				mAnswer[rA3] = String.format("%.0f", A3);
				mAnswer[rA4] = String.format("%.0f", A4);
			break;
		case FRACTION:
				// The correct fraction goes to mAnsPos, then the two copied texts and the one left
				// in slot 3. In this mode the numeric A2 to A4 are not shown.
				mAnswer[mAnsPos] = mAnswerString[0];
				mAnswer[rA2] = mAnswerString[1];
				mAnswer[rA3] = mAnswerString[2];
				mAnswer[rA4] = mAnswerString[3];
			break;
		default:
				// Any other code gets the percent form.
				mAnswer[mAnsPos] = String.format("%.0f", Ans) + " %";
				mAnswer[rA2] = String.format("%.0f", A2) + " %";
				mAnswer[rA3] = String.format("%.0f", A3) + " %";
				mAnswer[rA4] = String.format("%.0f", A4) + " %";
			break;
		}
	}
}
