/*
 * Drives MainActivity and PanelActivity under Robolectric and checks them through what the screen
 * shows. The LED view is drawn into a bitmap and sampled on a 30-pixel grid, so the tests compare
 * dot colours rather than the LED's fields. Settings are seeded and read back through Utils, which
 * uses the same preferences the activities read, so a value saved before start() changes how the
 * activity starts. Scrolling runs on background threads, so the timed tests sleep in real time and
 * compare frames, while work posted to the main looper needs idle() before its effect is checked.
 */
package com.ixlefen.led;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.ixlefen.led.utils.ColorPickerDialog;
import com.ixlefen.led.utils.Contants;
import com.ixlefen.led.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * This is the application whose default preferences Utils reads and writes, so Utils calls
	 * made here seed and check the activities' settings.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private MainActivity start() {
		// setup() runs create, start, postCreate, resume and visible, so the views have their
		// laid-out sizes before dots reads them.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** The colour of each dot that the LED shows, read at its centre (or near its corner). */
	private static int[][] dots(Activity activity, int offset) {
		View led = activity.findViewById(R.id.led);
		// ARGB_8888 keeps alpha and full 8-bit channels, so getPixel gives ints that compare
		// exactly with Color.rgb values and the Contants colours.
		Bitmap frame = Bitmap.createBitmap(led.getWidth(), led.getHeight(),
				Bitmap.Config.ARGB_8888);
		led.draw(new Canvas(frame));
		// Each dot is treated as a 30-pixel cell. Integer division drops a partial cell at the
		// right or bottom edge, e.g. a width of 1085 gives 36 columns.
		int[][] dots = new int[led.getWidth() / 30][led.getHeight() / 30];
		for (int x = 0; x < dots.length; x++) {
			for (int y = 0; y < dots[x].length; y++) {
				// With offset 16, column 2 is sampled at pixel 76, near its middle. With offset 3
				// it is sampled at 63, near the cell's corner, where a round dot leaves its
				// surroundings showing.
				dots[x][y] = frame.getPixel(30 * x + offset, 30 * y + offset);
			}
		}
		return dots;
	}

	/**
	 * Sampling near the middle of each cell reads a lit dot the same way whether it is square or
	 * round.
	 */
	private static int[][] dots(Activity activity) {
		return dots(activity, 16);
	}

	/** The leftmost and rightmost columns with a dot not in the colour unlit. */
	private static int[] litColumns(int[][] dots, int unlit) {
		// Both values stay -1 when no dot differs from unlit. The callers' span, columns[1] -
		// columns[0], is then 0.
		int[] columns = { -1, -1 };
		for (int x = 0; x < dots.length; x++) {
			for (int color : dots[x]) {
				if (color != unlit) {
					// Only the first lit column sets columns[0], while columns[1] follows every
					// later lit column, e.g. lit dots in columns 5 and 7 give {5, 7}.
					columns[0] = columns[0] == -1 ? x : columns[0];
					columns[1] = x;
				}
			}
		}
		return columns;
	}

	/**
	 * An exact int match, alpha included, so a dot of a slightly different colour does not count.
	 */
	private static boolean shows(int[][] dots, int color) {
		for (int[] column : dots) {
			for (int dot : column) {
				if (dot == color) {
					return true;
				}
			}
		}
		return false;
	}

	/** The threads that run a scroll loop of an LED. */
	private static Set<Thread> scrollLoops() {
		Set<Thread> loops = new HashSet<>();
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement frame : thread.getValue()) {
				// A thread counts when any frame of its stack runs in a nested or anonymous class
				// of LED, so loops are found by the code they run, not by thread name. A thread
				// with several such frames is added again, which the Set absorbs.
				if (frame.getClassName().startsWith(LED.class.getName() + "$")) {
					loops.add(thread.getKey());
				}
			}
		}
		return loops;
	}

	/**
	 * Runs the tasks posted to the main looper, such as the spinner's selection callback, so that
	 * their effects can be checked.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * setProgress alone fires only onProgressChanged. Calling onStopTrackingTouch by hand acts as
	 * the user letting go, which is when the tests expect the value to be saved and the LED
	 * redrawn.
	 */
	private static void slide(Activity activity, int id, int progress) {
		SeekBar seekBar = activity.findViewById(id);
		seekBar.setProgress(progress);
		shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
	}

	/**
	 * Relies on the picker's layout: children 1 to 3 are the red, green and blue bars and child 4
	 * is OK, all in the one layout under android.R.id.content. Reordering ColorPickerDialog's
	 * views breaks this helper.
	 */
	private static void pick(Activity activity, int buttonId, int title, int color) {
		activity.findViewById(buttonId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof ColorPickerDialog);
		assertEquals(activity.getString(title), shadowOf(dialog).getTitle());
		ViewGroup picker = (ViewGroup) ((ViewGroup) dialog
				.findViewById(android.R.id.content)).getChildAt(0);
		((SeekBar) picker.getChildAt(1)).setProgress(Color.red(color));
		((SeekBar) picker.getChildAt(2)).setProgress(Color.green(color));
		((SeekBar) picker.getChildAt(3)).setProgress(Color.blue(color));
		picker.getChildAt(4).performClick();
		// OK has to close the dialog as well as report the colour.
		assertFalse(dialog.isShowing());
	}

	/**
	 * The button's background must be a plain ColorDrawable; any other drawable makes the cast
	 * throw ClassCastException.
	 */
	private static int background(Activity activity, int id) {
		return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
	}

	/**
	 * With empty preferences, the activity has to write font size 16 as well as show it.
	 */
	@Test
	public void startFillsTheScreenWithTheDefaults() {
		MainActivity activity = start();
		assertEquals("16", ((TextView) activity.findViewById(R.id.txt_fontsize)).getText().toString());
		assertEquals(16, ((SeekBar) activity.findViewById(R.id.seekbar_fontsize)).getProgress());
		assertEquals(90, ((SeekBar) activity.findViewById(R.id.seekbar_speed)).getProgress());
		assertTrue(((CompoundButton) activity.findViewById(R.id.toggle_scorll)).isChecked());
		Spinner shapes = activity.findViewById(R.id.spinner_choose_shape);
		assertEquals(2, shapes.getCount());
		assertEquals("Square", shapes.getItemAtPosition(0).toString());
		assertEquals("Circle", shapes.getItemAtPosition(1).toString());
		assertEquals(0, shapes.getSelectedItemPosition());
		assertEquals(Contants.DEFAULT_DOT_BK_COLOR, background(activity, R.id.btn_bk_color));
		assertEquals(Contants.DEFAULT_TEXT_COLOR, background(activity, R.id.btn_text_color));
		assertEquals("", ((EditText) activity.findViewById(R.id.edit_text)).getText().toString());
		assertEquals(16, Utils.getValue(context, "fontSize"));
	}

	/**
	 * The seeded speed is in place before the first frame. Centre and corner samples must agree,
	 * which square dots give. After 700 ms of real time, the leftmost lit column must lie further
	 * left than before.
	 */
	@Test
	public void ledShowsTheTextAsSquareDotsAndScrollsLeft() throws Exception {
		Utils.saveText(context, "H");
		Utils.saveValue(context, "speed", 70);
		MainActivity activity = start();
		int[][] dots = dots(activity);
		assertTrue(shows(dots, Contants.DEFAULT_TEXT_COLOR));
		assertArrayEquals(dots, dots(activity, 3));
		int left = litColumns(dots, Contants.DEFAULT_DOT_BK_COLOR)[0];
		Thread.sleep(700);
		int moved = litColumns(dots(activity), Contants.DEFAULT_DOT_BK_COLOR)[0];
		assertTrue(moved + " < " + left, moved < left);
	}

	/**
	 * Threads already running LED code, which may be left by earlier tests in the same process,
	 * are recorded first and removed, so first holds only the loop this activity started. Within
	 * 1.2 s of the text changing, that loop must have ended, so typing replaces the loop instead
	 * of adding a second one.
	 */
	@Test
	public void typingWhileScrollingLeavesOneScrollLoop() throws Exception {
		Utils.saveValue(context, "speed", 0);
		Set<Thread> others = scrollLoops();
		MainActivity activity = start();
		Set<Thread> first = scrollLoops();
		first.removeAll(others);
		assertEquals(1, first.size());
		((EditText) activity.findViewById(R.id.edit_text)).setText("I");
		Thread.sleep(1200);
		assertFalse(first.iterator().next().isAlive());
	}

	@Test
	public void typedTextShowsAtOnceAndBlankTextIsIgnored() {
		Utils.saveValue(context, "isScorll", 0);
		MainActivity activity = start();
		int[] wide = litColumns(dots(activity), Contants.DEFAULT_DOT_BK_COLOR);
		EditText text = activity.findViewById(R.id.edit_text);
		text.setText("I");
		int[][] typed = dots(activity);
		int[] narrow = litColumns(typed, Contants.DEFAULT_DOT_BK_COLOR);
		assertTrue(narrow[1] - narrow[0] < 4 && wide[1] - wide[0] > 4);
		text.setText("  ");
		assertArrayEquals(typed, dots(activity));
	}

	/**
	 * Sliding to 5 must leave both the bar and its label at 11. Letting go at 40 must save 40 and
	 * widen the lit span of the single letter.
	 */
	@Test
	public void fontSizeSnapsToElevenAndRedrawsWhenLetGo() {
		Utils.saveText(context, "I");
		Utils.saveValue(context, "isScorll", 0);
		MainActivity activity = start();
		slide(activity, R.id.seekbar_fontsize, 5);
		assertEquals(11, ((SeekBar) activity.findViewById(R.id.seekbar_fontsize)).getProgress());
		assertEquals("11", ((TextView) activity.findViewById(R.id.txt_fontsize)).getText().toString());
		int[] small = litColumns(dots(activity), Contants.DEFAULT_DOT_BK_COLOR);
		slide(activity, R.id.seekbar_fontsize, 40);
		assertEquals(40, Utils.getValue(context, "fontSize"));
		int[] large = litColumns(dots(activity), Contants.DEFAULT_DOT_BK_COLOR);
		assertTrue(large[1] - large[0] > small[1] - small[0]);
	}

	/**
	 * Reads the LED's delay field directly, so the field has to stay reachable from this package.
	 * Speed 30 must give 700.
	 */
	@Test
	public void speedSetsTheFrameDelay() {
		MainActivity activity = start();
		slide(activity, R.id.seekbar_speed, 30);
		assertEquals(30, Utils.getValue(context, "speed"));
		assertEquals(700, ((LED) activity.findViewById(R.id.led)).delay);
	}

	/**
	 * Scrolling starts on, so the first click turns it off and saves 0. The lit span must then be
	 * centred within one column, e.g. columns 10 to 12 of 24 give margins 10 and 11, and stay
	 * still for 300 ms. The second click saves 1, and the left edge must then move.
	 */
	@Test
	public void scrollingOffHoldsTheTextCentredAndOnMovesIt() throws Exception {
		Utils.saveText(context, "I");
		MainActivity activity = start();
		View toggle = activity.findViewById(R.id.toggle_scorll);
		toggle.performClick();
		assertEquals(0, Utils.getValue(context, "isScorll"));
		Thread.sleep(300);
		int[][] still = dots(activity);
		int[] columns = litColumns(still, Contants.DEFAULT_DOT_BK_COLOR);
		assertTrue(Math.abs(columns[0] - (still.length - 1 - columns[1])) <= 1);
		Thread.sleep(300);
		assertArrayEquals(still, dots(activity));
		toggle.performClick();
		assertEquals(1, Utils.getValue(context, "isScorll"));
		Thread.sleep(300);
		assertNotEquals(columns[0], litColumns(dots(activity), Contants.DEFAULT_DOT_BK_COLOR)[0]);
	}

	/**
	 * Position 1 must save shape 2 and position 0 must save shape 1. With circles, every corner
	 * sample must be black, so around a round dot the LED paints black. With squares, corner and
	 * middle samples match again.
	 */
	@Test
	public void choosingCircleDrawsCirclesAndSquareDrawsSquares() {
		Utils.saveValue(context, "isScorll", 0);
		MainActivity activity = start();
		Spinner shapes = activity.findViewById(R.id.spinner_choose_shape);
		shapes.setSelection(1);
		idle();
		assertEquals(2, Utils.getValue(context, "shape"));
		int[][] circles = dots(activity, 3);
		for (int[] column : circles) {
			for (int corner : column) {
				assertEquals(Color.BLACK, corner);
			}
		}
		shapes.setSelection(0);
		idle();
		assertEquals(1, Utils.getValue(context, "shape"));
		assertArrayEquals(dots(activity), dots(activity, 3));
	}

	/**
	 * Each pick must save the colour under its key, repaint its button and reach the LED. The dot
	 * colour must appear at the top-left dot, outside the centred H, and the text colour must
	 * appear somewhere.
	 */
	@Test
	public void pickedColoursAreSavedAndShown() {
		Utils.saveText(context, "H");
		Utils.saveValue(context, "isScorll", 0);
		MainActivity activity = start();
		int dot = Color.rgb(10, 200, 30);
		pick(activity, R.id.btn_bk_color, R.string.choose_bk_color, dot);
		assertEquals(dot, Utils.getValue(context, "bkDotColor"));
		assertEquals(dot, background(activity, R.id.btn_bk_color));
		assertEquals(dot, dots(activity)[0][0]);
		int text = Color.rgb(250, 20, 120);
		pick(activity, R.id.btn_text_color, R.string.choose_text_color, text);
		assertEquals(text, Utils.getValue(context, "fontColor"));
		assertEquals(text, background(activity, R.id.btn_text_color));
		assertTrue(shows(dots(activity), text));
	}

	@Test
	public void showOpensTheSavedTextFullScreen() {
		Utils.saveValue(context, "isScorll", 0);
		MainActivity activity = start();
		((EditText) activity.findViewById(R.id.edit_text)).setText("  ");
		activity.findViewById(R.id.btn_show).performClick();
		PanelActivity blank = Robolectric.buildActivity(PanelActivity.class).setup().get();
		assertTrue(shows(dots(blank), Contants.DEFAULT_TEXT_COLOR));
		((EditText) activity.findViewById(R.id.edit_text)).setText("I");
		activity.findViewById(R.id.btn_show).performClick();
		assertEquals("I", Utils.getText(context));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(PanelActivity.class.getName(), intent.getComponent().getClassName());
		PanelActivity panel = Robolectric.buildActivity(PanelActivity.class, intent).setup().get();
		assertTrue((panel.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertNull(panel.getActionBar());
		View led = panel.findViewById(R.id.led);
		assertEquals(panel.getWindow().getDecorView().getWidth(), led.getWidth());
		int[] columns = litColumns(dots(panel), Contants.DEFAULT_DOT_BK_COLOR);
		assertTrue(columns[0] > 0 && columns[1] - columns[0] < 4);
	}

	/**
	 * The first Back must open a dialog with quit_text. Its negative button must close it and
	 * leave the activity running. The positive button of a second dialog must finish the activity.
	 * idle() lets the work queued by each click run first.
	 */
	@Test
	public void backAsksBeforeQuitting() {
		MainActivity activity = start();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.quit_text), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing() || activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE)
				.performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	/** Robolectric's input method is never active; on a device it is while the text has focus. */
	@Implements(InputMethodManager.class)
	public static class ShadowActiveInputMethod extends ShadowInputMethodManager {
		@Implementation
		protected boolean isActive() {
			return true;
		}
	}

	/**
	 * Focus and the keyboard are set up by hand here. Both the Enter down and the Enter up events
	 * must be reported as handled, the keyboard must be hidden, and no character may reach the
	 * text.
	 */
	@Test
	@Config(shadows = ShadowActiveInputMethod.class)
	public void enterHidesTheKeyboardAndIsNotTyped() {
		MainActivity activity = start();
		EditText text = activity.findViewById(R.id.edit_text);
		shadowOf(activity).setCurrentFocus(text);
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(text, 0);
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals("", text.getText().toString());
	}

	/**
	 * Changes every setting on one activity, then starts a second in the same test, where
	 * preferences carry over. Show is what saves the typed text. The second activity must show
	 * every setting, and a panel must use the red text colour and circles, which the black corner
	 * at the top-left dot shows despite the grey background.
	 */
	@Test
	public void savedSettingsFillBothScreensOnTheNextStart() {
		MainActivity first = start();
		((EditText) first.findViewById(R.id.edit_text)).setText("H");
		first.findViewById(R.id.btn_show).performClick();
		slide(first, R.id.seekbar_fontsize, 20);
		slide(first, R.id.seekbar_speed, 50);
		first.findViewById(R.id.toggle_scorll).performClick();
		((Spinner) first.findViewById(R.id.spinner_choose_shape)).setSelection(1);
		idle();
		pick(first, R.id.btn_bk_color, R.string.choose_bk_color, Color.GRAY);
		pick(first, R.id.btn_text_color, R.string.choose_text_color, Color.RED);

		MainActivity next = start();
		assertEquals("H", ((EditText) next.findViewById(R.id.edit_text)).getText().toString());
		assertEquals("20", ((TextView) next.findViewById(R.id.txt_fontsize)).getText().toString());
		assertEquals(50, ((SeekBar) next.findViewById(R.id.seekbar_speed)).getProgress());
		assertFalse(((CompoundButton) next.findViewById(R.id.toggle_scorll)).isChecked());
		assertEquals(1, ((Spinner) next.findViewById(R.id.spinner_choose_shape)).getSelectedItemPosition());
		assertEquals(Color.GRAY, background(next, R.id.btn_bk_color));
		assertEquals(Color.RED, background(next, R.id.btn_text_color));
		PanelActivity panel = Robolectric.buildActivity(PanelActivity.class).setup().get();
		assertTrue(shows(dots(panel), Color.RED));
		assertEquals(Color.BLACK, dots(panel, 3)[0][0]);
	}
}
