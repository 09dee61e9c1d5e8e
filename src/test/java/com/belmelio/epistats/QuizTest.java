/*
 * Robolectric tests for the quiz screen. They cover the settings dialog, drawing and navigating
 * questions, marking answers, grading, review, timed exams, category selection, the scores file,
 * and state restored after the process dies. Each test calls open() first, which stores the
 * activity in a; every helper then acts through that field. click() idles the looper after each
 * press, so every check sees the settled screen. Private QuizFragment fields such as the question
 * history are read by reflection to learn the correct position of each question.
 */
package com.belmelio.epistats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {
    /**
     * The four choice check boxes in on-screen order, so a choice index of 0 to 3 maps straight to
     * its view.
     */
    private static final int[] ANS = {R.id.quiz1, R.id.quiz2, R.id.quiz3, R.id.quiz4};

    /**
     * Set by open() and replaced after process-death restore; every helper reads views and fields
     * through it.
     */
    private MainActivity a;

    // ---- helpers ----

    private MainActivity open() {
        a = AppDriver.launch();
        AppDriver.welcome(a, 3);
        return a;
    }

    private void click(int id) {
        a.findViewById(id).performClick();
        AppDriver.idle();
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private CheckBox ans(int i) {
        return (CheckBox) a.findViewById(ANS[i]);
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }


    private static String message(AlertDialog d) {
        return shadowOf(d).getMessage().toString();
    }

    /** Opens the settings dialog, ticks the given children of the level and count groups. */
    private AlertDialog settings(int level, int count) {
        click(R.id.quiz_next);
        AlertDialog d = dialog();
        // The inline arrays map a 0-based index to the matching radio button, so settings(1, 1)
        // picks the second level and the second count.
        d.findViewById(new int[] {R.id.quiz_lvl1, R.id.quiz_lvl2, R.id.quiz_lvl3}[level]).performClick();
        d.findViewById(new int[] {R.id.quiz_dur1, R.id.quiz_dur2, R.id.quiz_dur3}[count]).performClick();
        return d;
    }

    private void startEasy10() {
        AppDriver.press(settings(0, 0), DialogInterface.BUTTON_POSITIVE);
    }

    /** Starts ten easy questions timed at 30 s each, five minutes in all. */
    private void startTimed() {
        // Index 0 in both groups gives the easy, ten-question setup that startEasy10 uses; the
        // timing boxes are then added on top.
        AlertDialog d = settings(0, 0);
        d.findViewById(R.id.quiz_timed).performClick();
        d.findViewById(R.id.quiz_time1).performClick();
        AppDriver.press(d, DialogInterface.BUTTON_POSITIVE);
    }

    private static void waitSeconds(int seconds) {
        // Advancing the main looper's clock runs every timer message that falls due within the
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reads a private field of the fragment now in the container; it only works while QuizFragment
     * is the shown fragment.
     */
    @SuppressWarnings("unchecked")
    private <T> T field(String name) throws Exception {
        Object fragment = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        Field f = QuizFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(fragment);
    }

    private QuizHistory question(int i) throws Exception {
        return this.<List<QuizHistory>>field("mQuizHistory").get(i);
    }

    /** Ticks the right choice of question i, or a wrong one. */
    private void choose(int i, boolean right) throws Exception {
        int pos = question(i).getAnsPos();
        // A wrong pick is the next position round, so a right answer at position 3 gives a wrong
        // pick of 0.
        click(ANS[right ? pos : (pos + 1) % 4]);
    }

    private int background(int i) {
        return shadowOf(ans(i).getBackground()).getCreatedFromResId();
    }

    private void assertMarked(QuizHistory q) {
        for (int i = 0; i < 4; i++) {
            // The correct choice always gets the right-answer drawable, even when it was also
            // selected; only a wrong selection gets the wrong drawable, and all others keep the
            // label colour.
            int expected = i == q.getAnsPos() ? R.drawable.quiz_correctanswer
                    : i == q.getAnsSelected() ? R.drawable.quiz_wronganswer : R.color.background_label;
            assertEquals("choice " + i, expected, background(i));
        }
    }

    private void assertShows(int i) throws Exception {
        assertEquals("Question " + (i + 1) + " of 10", text(R.id.quiz_score));
        // The shown text must equal the stored question, which proves going back redisplays the
        // saved question rather than drawing a new one.
        assertEquals(question(i).getQuestion().toString(), text(R.id.quiz_question));
    }

    /** Eleven draws: the last forward ends the quiz and asks to submit. */
    private void answerAll(boolean... right) throws Exception {
        // Questions past the end of right stay unanswered, so answerAll() with no arguments just
        // steps through all ten.
        for (int i = 0; i < 10; i++) {
            if (i < right.length)
                choose(i, right[i]);
            click(R.id.quiz_forward);
        }
    }

    /**
     * The scores file lives in the app's private files directory under the name held in
     * scoreTempFile.
     */
    private File scoresFile() {
        return new File(a.getFilesDir(), a.getString(R.string.scoreTempFile));
    }

    // ---- one test per job ----

    @Test
    public void quizShowsStartExamAndViewScores() {
        open();
        assertEquals("Start Exam", text(R.id.quiz_next));
        assertEquals("View Scores", text(R.id.quiz_showAnswer));
        assertEquals(View.GONE, a.findViewById(R.id.quiz_extraOptions).getVisibility());
    }

    @Test
    public void settingsDialogShowsTheLastSettings() {
        open();
        AlertDialog d = settings(1, 1);
        assertTrue(((RadioButton) d.findViewById(R.id.quiz_lvl2)).isChecked());
        d.findViewById(R.id.quiz_timed).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.quiz_timegroup).getVisibility());
        d.findViewById(R.id.quiz_time2).performClick();
        AppDriver.press(d, DialogInterface.BUTTON_POSITIVE);
        // Ending the exam and reopening settings checks that the choices survive beyond the exam
        // that used them.
        click(R.id.quiz_exit);
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);

        click(R.id.quiz_next);
        d = dialog();
        assertTrue(((RadioButton) d.findViewById(R.id.quiz_lvl2)).isChecked());
        assertTrue(((RadioButton) d.findViewById(R.id.quiz_dur2)).isChecked());
        assertTrue(((CheckBox) d.findViewById(R.id.quiz_timed)).isChecked());
        // The time radio group shows again because the timed box was left ticked.
        assertEquals(View.VISIBLE, d.findViewById(R.id.quiz_time).getVisibility());
        assertTrue(((RadioButton) d.findViewById(R.id.quiz_time2)).isChecked());
        assertTrue(((CheckBox) d.findViewById(R.id.quiz_eqsel)).isChecked());
    }

    @Test
    public void startEasyTenAllShowsFirstQuestionWithFourChoices() {
        open();
        startEasy10();
        assertEquals("Question 1 of 10", text(R.id.quiz_score));
        assertFalse(text(R.id.quiz_question).trim().isEmpty());
        HashSet<String> choices = new HashSet<>();
        for (int i = 0; i < 4; i++)
            choices.add(ans(i).getText().toString());
        // Putting the four choice texts in a set makes any duplicate drop the size below 4.
        assertEquals(4, choices.size());
        assertFalse(choices.contains(""));
        assertEquals("Submit", text(R.id.quiz_next));
        assertEquals(View.VISIBLE, a.findViewById(R.id.quiz_extraOptions).getVisibility());
    }

    @Test
    public void showAnswerMarksRightAndWrongChoice() throws Exception {
        open();
        startEasy10();
        choose(0, false);
        click(R.id.quiz_showAnswer);
        // Showing the answer marks the wrong pick and the correct one, and sets the history flag
        // that later makes grading count this question as wrong.
        assertMarked(question(0));
        assertTrue(question(0).getShowAns());
    }

    @Test
    public void forwardDrawsNextAndBackShowsEarlierWithItsChoice() throws Exception {
        open();
        startEasy10();
        String first = text(R.id.quiz_question);
        // Choice 2 is ticked so the back step can prove the earlier answer was kept.
        click(ANS[2]);
        click(R.id.quiz_forward);
        assertShows(1);
        assertNotEquals(first, text(R.id.quiz_question));
        // A new question starts with no choice ticked.
        assertFalse(ans(2).isChecked());
        click(R.id.quiz_back);
        assertShows(0);
        assertTrue(ans(2).isChecked());
    }

    @Test
    public void submitTwiceShowsExamResultsWithScore() throws Exception {
        open();
        startEasy10();
        choose(0, true);
        click(R.id.quiz_forward);
        choose(1, false);
        click(R.id.quiz_forward);
        choose(2, true);
        // Submit mid-exam still grades all ten; the seven unreached questions count as wrong, so 2
        // right gives 20%.
        click(R.id.quiz_next);
        AlertDialog confirm = dialog();
        assertEquals("Do you wish to submit your answers for grading now?", message(confirm));
        AppDriver.press(confirm, DialogInterface.BUTTON_POSITIVE);
        AlertDialog results = dialog();
        assertEquals("Exam Results", shadowOf(results).getTitle().toString());
        assertEquals("Score: 20%\n\nYou have correctly answered 2 out of 10 questions", message(results));
    }

    @Test
    public void reviewExamWalksQuestionsWithAnswersMarked() throws Exception {
        open();
        startEasy10();
        answerAll(true, false, true);
        // The first positive press accepts the completion confirmation, and the negative press on
        // the results dialog opens review.
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
        AppDriver.press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        for (int i = 0; i < 10; i++) {
            assertShows(i);
            assertMarked(question(i));
            click(R.id.quiz_forward);
        }
        // At question 10 of the review, forward is disabled instead of drawing an eleventh
        // question.
        assertFalse(a.findViewById(R.id.quiz_forward).isEnabled());
    }

    @Test
    public void scoreLineIsInTheFileAfterTheFragmentGoes() throws Exception {
        open();
        startEasy10();
        answerAll(true, true, true, false);
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Pressing positive on the results closes it without review, leaving the score only in
        // memory.
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // The score line is only written out when the fragment leaves, here on the Back press.
        assertFalse(scoresFile().exists());
        a.onBackPressed();
        AppDriver.idle();
        List<String> lines = Files.readAllLines(scoresFile().toPath());
        assertEquals(1, lines.size());
        String[] f = lines.get(0).split(" ");
        // Each line has five leading fields, then 25 per-measure right counts, then 25 per-measure
        // wrong counts: 5 + 2 * 25 = 55.
        assertEquals(5 + 2 * 25, f.length);
        // The expected 0, 3 and 10 match this run's level index 0, its three right answers and its
        // ten questions.
        assertEquals(Arrays.asList("0", "3", "10"), Arrays.asList(f[1], f[3], f[4]));
        int correct = 0, wrong = 0;
        for (int i = 0; i < 25; i++) {
            correct += Integer.parseInt(f[5 + i]);
            wrong += Integer.parseInt(f[30 + i]);
        }
        assertEquals(3, correct);
        // Wrong counts include unanswered questions: one wrong pick plus six unanswered gives 7.
        assertEquals(7, wrong);
    }

    // The timer reads System.currentTimeMillis, which follows the looper clock only in instrumented classes.
    @Test
    @Config(instrumentedPackages = "com.belmelio.epistats")
    public void timedQuizEndsOutOfTime() throws Exception {
        open();
        startTimed();
        choose(0, true);
        waitSeconds(299);
        // After 299 s the clock reads 4:59, so it shows elapsed time, one second short of the
        // five-minute limit.
        assertEquals("4:59", text(R.id.quiz_disptime));
        assertEquals("Submit", text(R.id.quiz_next));
        // Two more seconds pass the 300 s limit, which ends the exam and grades it: one right out
        // of ten is 10%.
        waitSeconds(2);
        assertEquals("Out of Time", shadowOf(dialog()).getTitle().toString());
        assertEquals("Score: 10%\n\nYou have correctly answered 1 out of 10 questions", message(dialog()));
        assertEquals("Start Exam", text(R.id.quiz_next));
    }

    @Test
    @Config(instrumentedPackages = "com.belmelio.epistats")
    public void timedQuizGradesOnceWhenSubmitWaitsPastTheLimitAndReviewKeepsTheClock() throws Exception {
        open();
        startTimed();
        choose(0, true);
        click(R.id.quiz_next);
        AlertDialog confirm = dialog();
        waitSeconds(301);
        // The pending submit confirmation stays up past the limit; no Out of Time dialog replaces
        // it.
        assertEquals(confirm, dialog());
        AppDriver.press(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Score: 10%\n\nYou have correctly answered 1 out of 10 questions", message(dialog()));
        // Exactly one score entry proves the timer did not grade the exam a second time.
        assertEquals(1, this.<List<String>>field("mScoreList").size());
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);

        // A new exam starts with the kept timed settings; the next submit is declined with the
        // negative button, which returns to the quiz.
        click(R.id.quiz_next);
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
        click(R.id.quiz_next);
        AppDriver.press(dialog(), DialogInterface.BUTTON_NEGATIVE);
        waitSeconds(301);
        // Declining the submit leaves the clock running, so the limit still ends the exam.
        assertEquals("Out of Time", shadowOf(dialog()).getTitle().toString());
    }

    @Test
    public void twoCategoriesGiveOnlyTheirQuestionsAndClearOkFallsBackToAll() throws Exception {
        open();
        AlertDialog d = settings(0, 0);
        CheckBox all = (CheckBox) d.findViewById(R.id.quiz_eqsel);
        categories(all);
        // The neutral button clears every category, and OK with none ticked falls back to all,
        // re-ticking the all box and every selEq entry.
        AppDriver.press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(all.isChecked());
        for (boolean s : this.<boolean[]>field("selEq"))
            assertTrue(s);

        ListView list = categories(all);
        AppDriver.press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        // Rows 0 and 2 are equation numbers 0 and 2, so every drawn question below must come from
        // one of them.
        tap(list.getChildAt(0));
        tap(list.getChildAt(2));
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(all.isChecked());
        AppDriver.press(d, DialogInterface.BUTTON_POSITIVE);
        answerAll();
        for (int i = 0; i < 10; i++)
            assertTrue(Arrays.asList(0, 2).contains(question(i).getEqNum()));
    }

    private ListView categories(CheckBox all) {
        all.performClick();
        // Advances the looper by 100 ms so the category dialog opened by the click is up before it
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = (ListView) dialog().findViewById(R.id.quiz_eqlist);
        // Every one of the 25 measures must appear as a row.
        assertEquals(25, list.getCount());
        return list;
    }

    /** A finger tap: the row's listener only takes pressed changes. */
    private static void tap(View v) {
        // Pressing, clicking, then releasing gives the row's listener the pressed-state changes it
        // reacts to, which performClick alone does not.
        v.setPressed(true);
        v.performClick();
        v.setPressed(false);
        AppDriver.idle();
    }

    @Test
    public void exitAsksAndEndsTheExam() {
        open();
        startEasy10();
        click(R.id.quiz_exit);
        AlertDialog d = dialog();
        assertEquals("Are you sure you want to end this exam session?", message(d));
        AppDriver.press(d, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Start Exam", text(R.id.quiz_next));
        assertEquals("View Scores", text(R.id.quiz_showAnswer));
        // Ending the exam clears the question text as well as resetting both buttons.
        assertEquals("", text(R.id.quiz_question));
        assertEquals(View.GONE, a.findViewById(R.id.quiz_extraOptions).getVisibility());
    }

    @Test
    public void calculatorButtonWithoutCalculatorApp() {
        open();
        startEasy10();
        click(R.id.quiz_calc);
        // Robolectric resolves no calculator app, so the button falls back to a toast.
        assertEquals("Calculator Application Not Found", ShadowToast.getTextOfLatestToast());
    }

    // ---- scoring and navigation rules ----

    @Test
    public void revealedAndUnansweredQuestionsScoreAsWrong() throws Exception {
        open();
        startEasy10();
        choose(0, true);
        // Revealing the answer after picking it right still makes question 1 count as wrong; only
        // question 2 scores, giving 10%.
        click(R.id.quiz_showAnswer);
        click(R.id.quiz_forward);
        choose(1, true);
        click(R.id.quiz_forward);
        click(R.id.quiz_next);
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Score: 10%\n\nYou have correctly answered 1 out of 10 questions", message(dialog()));
    }

    @Test
    public void choicesActAsOneGroupAndLockOnceShown() throws Exception {
        open();
        startEasy10();
        // Back is disabled on the first question.
        assertFalse(a.findViewById(R.id.quiz_back).isEnabled());
        click(ANS[0]);
        // Ticking a second choice unticks the first, so the four boxes behave like radio buttons.
        click(ANS[1]);
        assertFalse(ans(0).isChecked());
        assertTrue(ans(1).isChecked());
        click(R.id.quiz_showAnswer);
        // Once the answer is shown, further clicks leave the selection unchanged, and the stored
        // selection stays at 1.
        click(ANS[3]);
        assertTrue(ans(1).isChecked());
        assertFalse(ans(3).isChecked());
        assertEquals(1, question(0).getAnsSelected());
    }

    @Test
    public void reviewFromSubmitKeepsTheQuizOpenThenGrades() throws Exception {
        open();
        startEasy10();
        answerAll(true, true);
        AlertDialog confirm = dialog();
        assertEquals("You completed the quiz.\nDo you wish to submit your answers for grading now?",
                message(confirm));
        // The negative button on the completion prompt returns to question 1 with the saved
        // choices kept.
        AppDriver.press(confirm, DialogInterface.BUTTON_NEGATIVE);
        assertShows(0);
        assertTrue(ans(question(0).getAnsPos()).isChecked());
        // Back on the first question keeps it shown instead of moving off the start.
        click(R.id.quiz_back);
        assertShows(0);
        // Switching question 1 to a wrong pick leaves only question 2 right, so the grade drops to
        // 10%.
        choose(0, false);
        click(R.id.quiz_next);
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("Score: 10%\n\nYou have correctly answered 1 out of 10 questions", message(dialog()));
    }

    @Test
    public void scoresReachTheFileWhenTheAppGoesToTheBackgroundAndWhenCleared() throws Exception {
        open();
        startEasy10();
        answerAll(true);
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
        AppDriver.press(dialog(), DialogInterface.BUTTON_POSITIVE);
        // Pausing and stopping the activity is enough to write the score line, without the
        // fragment being removed.
        AppDriver.controller().pause().stop();
        assertEquals(1, Files.readAllLines(scoresFile().toPath()).size());

        AppDriver.controller().restart().resume();
        AppDriver.idle();
        click(R.id.quiz_showAnswer);
        // Clicking row 1 of the score list clears the scores, and the file then holds no lines.
        AppDriver.clickItem((ListView) a.findViewById(R.id.list_score), 1);
        assertEquals(0, Files.readAllLines(scoresFile().toPath()).size());
    }

    @Test
    public void quizComesBackAfterTheProcessIsKilledAndDrawsOn() throws Exception {
        open();
        startEasy10();
        List<Integer> types = new ArrayList<>();
        // Nine questions are drawn (forward is pressed eight times), and each one's question type
        // is recorded to compare after the restore.
        for (int i = 0; i < 9; i++) {
            types.add(question(i).isPercent());
            if (i < 8)
                click(R.id.quiz_forward);
        }
        Bundle saved = new Bundle();
        AppDriver.controller().pause().stop().saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        // A round trip through a Parcel keeps only what the saved Bundle can hold, as a killed
        // process would, unlike reusing the Bundle object.
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // A fresh activity built from the parcelled state stands in for the app restarting after
        // the process is killed.
        a = Robolectric.buildActivity(MainActivity.class).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        AppDriver.idle();
        assertShows(8);
        for (int i = 0; i < 9; i++)
            assertEquals(types.get(i), (Integer) question(i).isPercent());
        click(R.id.quiz_forward);
        // Forward after the restore still draws the tenth question, so the question count survived
        // too.
        assertShows(9);
    }

    @Test
    public void viewScoresWithoutScoresSaysSo() {
        open();
        click(R.id.quiz_showAnswer);
        // With no score saved, View Scores shows a toast instead of the list.
        assertEquals("No Scores to Display", ShadowToast.getTextOfLatestToast());
    }
}
