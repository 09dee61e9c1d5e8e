/*
 * Robolectric tests that the quiz question bank produces usable exams. One test runs a full
 * ten-question exam through the UI at each of the three levels, from the settings dialog to the
 * results dialog. The other builds QuizItem directly for every measure and level and draws many
 * questions. Each question is checked for leftover format codes, for naming its measure, and for
 * four distinct non-empty answers. It also reads a private answer array by reflection to check one
 * question type.
 */
package com.belmelio.epistats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class QuizBankTest {
    /**
     * Matches any Java format specifier such as %s, %1$d, %.2f or %%, or a backslash, so a
     * question with an unfilled placeholder or an escape left in its text fails.
     */
    private static final Pattern LEFTOVER = Pattern.compile("%(\\d+\\$)?[-#+0,(]*\\d*(\\.\\d+)?[a-zA-Z%]|\\\\");

    @Test
    public void quizzesAtEachLevelOverAllCategoriesRunToTheEnd() {
        MainActivity a = AppDriver.launch();
        AppDriver.welcome(a, 3);
        int[] levels = {R.id.quiz_lvl1, R.id.quiz_lvl2, R.id.quiz_lvl3};
        // The same activity is reused across levels, so each pass must end back on Start Exam for
        // the next click to open settings.
        for (int level : levels) {
            a.findViewById(R.id.quiz_next).performClick();
            AppDriver.idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            d.findViewById(level).performClick();
            d.findViewById(R.id.quiz_dur1).performClick();
            // The all-categories box starts ticked, so each exam draws from every measure.
            assertTrue(((CheckBox) d.findViewById(R.id.quiz_eqsel)).isChecked());
            AppDriver.press(d, DialogInterface.BUTTON_POSITIVE);
            for (int i = 1; i <= 10; i++) {
                assertEquals("Question " + i + " of 10", text(a, R.id.quiz_score));
                assertFalse(text(a, R.id.quiz_question).trim().isEmpty());
                a.findViewById(R.id.quiz_forward).performClick();
                AppDriver.idle();
            }
            // The forward press after question 10 ends the quiz and brings up the submit
            // confirmation, which is accepted here.
            AppDriver.press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
            AlertDialog results = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("Exam Results", shadowOf(results).getTitle().toString());
            AppDriver.press(results, DialogInterface.BUTTON_POSITIVE);
            assertEquals("Start Exam", text(a, R.id.quiz_next));
        }
    }

    @Test
    public void everyMeasureAtEveryLevelWritesAnswerableQuestions() throws Exception {
        MainActivity a = AppDriver.launch();
        String[] names = a.getResources().getStringArray(R.array.equations_alfa);
        // Reflection reaches the private answer strings so the shown correct choice can be
        // compared with the item's first answer string.
        Field fractions = QuizItem.class.getDeclaredField("mAnswerString");
        fractions.setAccessible(true);
        List<String> failures = new ArrayList<>();
        // Equation numbers run 0 to 24, while their names start at index 1 of equations_alfa,
        // hence names[eq + 1].
        for (int eq = 0; eq < 25; eq++) {
            boolean[] sel = new boolean[25];
            sel[eq] = true;
            // "Odds Of Exposure (Cases)" must show "odds of exposure" and "cases".
            String[] parts = names[eq + 1].toLowerCase().replace(")", "").split(" \\(");
            // For example, "Odds Of Exposure (Cases)" becomes "odds of exposure (cases", then
            // "odds of exposure (cases" without the parenthesis, then splits into "odds of
            // exposure" and "cases".
            for (int level = 0; level < 3; level++) {
                QuizItem item = new QuizItem(a, level, sel);
                try {
                    // Questions are drawn at random, so 200 draws per measure and level give each
                    // template many chances to show a bad case.
                    for (int n = 0; n < 200; n++) {
                        String q = item.nextQuestion().toString();
                        assertFalse("empty", q.trim().isEmpty());
                        assertFalse(q, LEFTOVER.matcher(q).find());
                        for (String part : parts)
                            assertTrue(q, q.toLowerCase().contains(part));
                        String[] answers = item.getAnswers();
                        assertEquals(4, answers.length);
                        assertEquals(Arrays.toString(answers), 4, new HashSet<>(Arrays.asList(answers)).size());
                        assertFalse(Arrays.asList(answers).contains(""));
                        // With only one measure selected, every question must come from it.
                        assertEquals(eq, item.randEqNum());
                        if (item.isPercent() == 3)
                            assertEquals(((String[]) fractions.get(item))[0], answers[item.getAnsPos()]);
                    }
                } catch (Throwable e) {
                    failures.add(names[eq + 1] + " level " + level + ": " + e);
                }
            }
        }
        assertTrue(String.join("\n", failures), failures.isEmpty());
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
