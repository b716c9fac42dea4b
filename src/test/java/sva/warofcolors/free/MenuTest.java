/*
 * Tests the menu's players, options, speed and help dialogs, checking the activity's fields and
 * what the next GameView copies from them. iaPlayers keeps one entry per colour, indexed from
 * player 1. The chosen radio buttons show that 1 means human, 2 computer and 0 none. Options are
 * also read back by a second activity instance.
 */
package sva.warofcolors.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The menu's players, options and help. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Clicks the given radio buttons in order and leaves OK to the caller, so a test can check the
	 * dialog or refuse first.
	 */
	static Dialog playersDialog(MainActivity activity, int... radioButtons) {
		Host.click(activity, R.id.buttonPlayers);
		Dialog dialog = ShadowDialog.getLatestDialog();
		for (int id : radioButtons) {
			dialog.findViewById(id).performClick();
		}
		return dialog;
	}

	@Test
	public void chosenPlayersPlayTheNextGame() throws Exception {
		MainActivity activity = Host.start();
		Dialog dialog = playersDialog(activity, R.id.rbGreenNone, R.id.rbRedComputer, R.id.rbOrangeComputer);
		assertTrue(((RadioButton) dialog.findViewById(R.id.rbCyanHuman)).isChecked()); // preset
		dialog.findViewById(R.id.bOk).performClick();
		// Cyan stays human (1), green is set to none (0), and red and orange become computer (2),
		// which gives three players.
		assertArrayEquals(new int[] {1, 0, 0, 2, 0, 2}, activity.iaPlayers);

		GameView game = Host.startGame(activity);
		assertArrayEquals(new int[] {1, 0, 0, 2, 0, 2}, game.hm.iaPlayers);
		assertEquals(3, game.hm.iPlayers);
		// Player 6, the last entry of iaPlayers, starts the game with one field.
		assertEquals(1, game.hm.iaPlayerFields[6]);
	}

	@Test
	public void fewerThanTwoPlayersAreRefused() {
		MainActivity activity = Host.start();
		// Setting green to none leaves cyan as the only player, so OK is refused and iaPlayers
		// keeps its preset.
		playersDialog(activity, R.id.rbGreenNone).findViewById(R.id.bOk).performClick();
		Host.idle();
		assertArrayEquals(new int[] {1, 2, 0, 0, 0, 0}, activity.iaPlayers);
		assertEquals(activity.getString(R.string.info_players_less_than_two),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void optionsHoldInTheNextGameAndAfterANewStart() throws Exception {
		MainActivity activity = Host.start();
		Host.click(activity, R.id.buttonOptinos);
		AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
		for (int item = 0; item < 3; item++) {
			shadowOf(options).clickOnItem(item); // all three off
		}
		// The neutral button opens the speed dialog; its seek bar value is shown in ms and is
		// stored in gamePause on OK.
		options.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Host.idle();
		AlertDialog speed = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) speed.findViewById(R.id.seekbarDialog)).setProgress(1500);
		assertEquals("1500 ms", ((TextView) speed.findViewById(R.id.textViewCurrentSpeedDialog)).getText().toString());
		speed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(1500, activity.gamePause);

		// A fresh activity must read the changed options back, which shows they outlive the first
		// instance.
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		assertFalse(again.bEnabledAnimation);
		assertFalse(again.bEnabledHints);
		assertFalse(again.bShowInvites);
		assertEquals(1500, again.gamePause);
		// Two players, the fewest that are accepted.
		again.iaPlayers = new int[] {1, 1, 0, 0, 0, 0};
		GameView game = Host.startGame(again);
		// With animation off no animation thread is made, and with hints off the stage 1 info is
		// never shown.
		assertNull(game.threadAnimation);
		assertFalse(game.bStage1InfoDisplayed);
		assertSame(speed, ShadowAlertDialog.getLatestAlertDialog()); // no hint, no invite
	}

	@Test
	public void helpShowsTheRules() {
		MainActivity activity = Host.start();
		Host.click(activity, R.id.buttonHelp);
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		// Checks both the title and the text, since the dialog could show the right title with the
		// wrong body.
		assertEquals(activity.getString(R.string.help), shadowOf(help).getTitle());
		assertEquals(activity.getString(R.string.info_rules), shadowOf(help).getMessage());
	}
}
