/*
 * Holds one quiz question with its answer choices, the index of the correct answer, the user's
 * selection, whether the answer is revealed, an equation number and a percent value, and can be
 * written to and rebuilt from a Parcel. The parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so the two methods must change together.
 */
package com.belmelio.epistats;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class QuizHistory implements Parcelable {

	private int mRandEqNum;
	private CharSequence mQuestion;
	private String[] mAnswers;
	private int mAnsPos;
	/**
	 * -1 means no answer has been chosen yet; the value survives parceling unchanged.
	 */
	private int mAnsSelected = -1;
	private boolean mShowAns = false;
    private  int mPercent;

	public QuizHistory(CharSequence mQuestion, int eqNum, String[] mAnswers, int mAnsPos, int mPercent) {
		this.mQuestion = mQuestion;
		this.mRandEqNum = eqNum;
		this.mAnswers = mAnswers;
		this.mAnsPos = mAnsPos;
        this.mPercent = mPercent;
	}

	private QuizHistory(Parcel in) {
		mQuestion = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(in);
		mAnswers = in.createStringArray();
		mAnsPos = in.readInt();
		mAnsSelected = in.readInt();
		// The boolean travels as an int, 1 for true and 0 for false.
		mShowAns = in.readInt() != 0;
        mRandEqNum = in.readInt();
        mPercent = in.readInt();
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		TextUtils.writeToParcel(mQuestion, out, 0);
		out.writeStringArray(mAnswers);
		out.writeInt(mAnsPos);
		out.writeInt(mAnsSelected);
		out.writeInt(mShowAns ? 1 : 0);
        out.writeInt(mRandEqNum);
        out.writeInt(mPercent);
	}

	public CharSequence getQuestion() {
		return mQuestion;
	}

	public int getEqNum() {
		return mRandEqNum;
	}

	public String[] getAnswers() {
		return mAnswers;
	}

	public int getAnsPos() {
		return mAnsPos;
	}

	public void setAnsSelected(int selPos) {
		mAnsSelected = selPos;
	}

	public int getAnsSelected() {
		return mAnsSelected;
	}

	public void setShowAns(boolean show) {
		mShowAns = show;
	}

	public boolean getShowAns() {
		return mShowAns;
	}

    /**
     * Returns the int passed as mPercent to the constructor or read from the parcel.
     */
    public int isPercent() {
        return mPercent;
    }

	/**
	 * Android looks up this public static field by name to rebuild instances, and arrays of them,
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<QuizHistory> CREATOR = new Creator<QuizHistory>() {
		public QuizHistory createFromParcel(Parcel in) {
			return new QuizHistory(in);
		}

		public QuizHistory[] newArray(int size) {
			return new QuizHistory[size];
		}
	};
}
