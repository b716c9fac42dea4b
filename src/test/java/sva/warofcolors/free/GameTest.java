/*
 * Robolectric tests that play a game the way a person does, through Host's taps on fields and on
 * the corner button. They check the board in game.hm and GameView's stage, army and player fields
 * after each step. A neutral field is one whose owner is imaxplayers + 1. The tests cover
 * attacking and placing, computer turns at each difficulty, map building for every mode, size and
 * player count, winning and sharing, hints, hot-seat announcements, pinch zoom, and the animation
 * and sound switches. Computer turns run on GameView.threadComputerFighting, so the tests join it
 * through Host.waitComputer before checking.
 */
package sva.warofcolors.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** A game from the menu's Start: the human's and the computer's turns. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
	/** The first field of the player, and a field next to it that nobody owns. */
	static int[] ownAndNeutralNeighbour(GameView game, int player) {
		// Scans x, then y, and returns the first own field that has a neutral neighbour, as {x, y,
		// nx, ny}.
		HexMap hm = game.hm;
		for (int x = 0; x < hm.imaxx; x++) {
			for (int y = 0; y < hm.imaxy; y++) {
				// The owner test sits in the loop condition, so fields of other owners skip the
				// inner loops entirely.
				for (int nx = 0; hm.iaGameMap[x][y] == player && nx < hm.imaxx; nx++) {
					for (int ny = 0; ny < hm.imaxy; ny++) {
						if (hm.iaGameMap[nx][ny] == game.imaxplayers + 1 && hm.isNeighbor(x, y, nx, ny)) {
							return new int[] {x, y, nx, ny};
						}
					}
				}
			}
		}
		// Fails the calling test with a message instead of returning nothing.
		throw new AssertionError("no neutral neighbour");
	}

	/** Player 1 attacks a neutral field beside its own with taps. */
	static int[] takeNeutralField(MainActivity activity, GameView game) {
		// The first tap selects the own field and the second attacks the neutral one.
		int[] f = ownAndNeutralNeighbour(game, 1);
		Host.tapField(activity, game, f[0], f[1]);
		Host.tapField(activity, game, f[2], f[3]);
		return f;
	}

	/**
	 * Turns hints off only in memory, without saveSettings, so no hint dialog takes the
	 * latest-dialog slot.
	 */
	static MainActivity quietActivity() {
		MainActivity activity = Host.start();
		activity.bEnabledHints = false;
		return activity;
	}

	@Test
	public void humanSelectsAttacksEndsAttacksPlacesArmiesAndHandsOn() throws Exception {
		MainActivity activity = quietActivity();
		GameView game = Host.startGame(activity);
		int[] f = ownAndNeutralNeighbour(game, 1);

		Host.tapField(activity, game, f[0], f[1]);
		assertTrue(game.bSelectedVisible);
		assertEquals(f[0], game.iSelectedX);
		assertEquals(f[1], game.iSelectedY);

		Host.tapField(activity, game, f[2], f[3]); // 2 armies against none: the field is taken
		// The 2 armies split: the source keeps 1 and the taken field gets 1.
		assertEquals(1, game.hm.iaGameMap[f[2]][f[3]]);
		assertEquals(1, game.hm.iaMapStrength[f[0]][f[1]]);
		assertEquals(1, game.hm.iaMapStrength[f[2]][f[3]]);

		// Ending the attacks gives one army per field, 2 for 2 fields, and a portion of 1.
		Host.tapButton(activity, game);
		assertEquals(1, game.iStage);
		assertEquals(2, game.iArmies); // one army a field
		assertEquals(1, game.iDeltaArmies);
		// Each tap moves the portion on through 1, 2, 5, 10 and back to 1.
		for (int portion : new int[] {2, 5, 10, 1}) {
			Host.tapButton(activity, game);
			assertEquals(portion, game.iDeltaArmies);
		}
		// A portion of 1 raises the field from 1 to 2 and leaves 1 army to place.
		Host.tapField(activity, game, f[0], f[1]);
		assertEquals(2, game.hm.iaMapStrength[f[0]][f[1]]);
		assertEquals(1, game.iArmies);
		// This tap sets the portion to 2.
		Host.tapButton(activity, game);
		Host.tapField(activity, game, f[2], f[3]); // a portion of 2, cut to the 1 army left
		assertEquals(2, game.hm.iaMapStrength[f[2]][f[3]]);
		assertEquals(0, game.iArmies);

		Host.waitComputer(); // the computer's turn, and the hand back
		assertEquals(1, game.iCurrentPlayer);
		assertEquals(0, game.iStage);
		assertTrue(game.hm.getArmiesCountByPlayer(2) > 1);
	}

	@Test
	public void computersMoveFirstSeveralInARowAndHandBackAtEachDifficulty() throws Exception {
		// Difficulty positions 0 to 2 of the spinner.
		for (int difficulty = 0; difficulty < 3; difficulty++) {
			MainActivity activity = quietActivity();
			// Slots 1 and 2 are computers and slot 4 is human, so the start runs both computers
			// before the hand reaches player 4.
			activity.iaPlayers = new int[] {2, 2, 0, 1, 0, 0};
			activity.spinnerDifficulty.setSelection(difficulty);
			GameView game = Host.startGame(activity); // the computers move at once

			assertEquals(4, game.iCurrentPlayer);
			assertEquals(0, game.iStage);
			assertFalse(game.bComputerRunning);
			for (int player = 1; player <= 2; player++) {
				assertTrue(game.hm.getArmiesCountByPlayer(player) > 1);
			}
			// Ends this game before the next pass builds a new activity.
			game.finish();
		}
	}

	@Test
	public void everyModeBuildsItsMapOnEverySizeForTwoToSixPlayers() throws Exception {
		MainActivity activity = quietActivity();
		// Only modes 0 to 3; the custom map needs a file.
		for (int mode = 0; mode < 4; mode++) {
			activity.spinnerGameMode.setSelection(mode);
			for (int size = 0; size < activity.spinnerPlayingFieldSize.getCount(); size++) {
				activity.spinnerPlayingFieldSize.setSelection(size);
				String[] wh = activity.spinnerPlayingFieldSize.getSelectedItem().toString().split("x");
				for (int players = 2; players <= 6; players++) {
					for (int i = 0; i < 6; i++) {
						// Humans and computers alternate: 3 players give {1, 2, 1, 0, 0, 0}.
						activity.iaPlayers[i] = i < players ? 1 + i % 2 : 0;
					}
					// Back brings the menu with button1 back after the previous pass's game.
					activity.onBackPressed();
					Host.click(activity, R.id.button1);
					HexMap hm = ((GameView) activity.surfaceView).hm;
					String where = "mode " + mode + ", " + hm.imaxx + "x" + hm.imaxy + ", " + players + " players";
					assertEquals(where, Integer.parseInt(wh[0]), hm.imaxx);
					assertEquals(where, Integer.parseInt(wh[1]), hm.imaxy);
					// iPlayers counts only the filled slots.
					assertEquals(where, players, hm.iPlayers);
					for (int player = 1; player <= players; player++) {
						assertTrue(where, hm.iaPlayerFields[player] > 0 && hm.iaPlayerStrength[player] > 0);
					}
				}
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void winIsShownATouchLeavesAndTheButtonSharesAfterThePermission() throws Exception {
		MainActivity activity = quietActivity();
		GameView game = Host.startGame(activity);
		int[] f = ownAndNeutralNeighbour(game, 2); // the computer's only field, and a field beside it
		// Player 1 gets the neighbour with 3 armies and the computer's field is emptied, so one
		// attack wins.
		game.hm.iaGameMap[f[2]][f[3]] = 1;
		game.hm.iaMapStrength[f[2]][f[3]] = 3;
		game.hm.iaMapStrength[f[0]][f[1]] = 0;
		Host.tapField(activity, game, f[2], f[3]);
		Host.tapField(activity, game, f[0], f[1]);

		// Stage 3 is the won game.
		assertEquals(1, game.iWinner);
		assertEquals(3, game.iStage);
		assertTrue(Host.sounds(game).wasResourcePlayed(R.raw.tada));
		assertTrue(isPainted(game.bitmapScreenshot));

		Host.tap(activity, 5, 5); // away from the button: back to the menu, nothing shared
		assertNull(game.getParent());
		// Leaving by the touch asks for no permission.
		assertNull(shadowOf(activity).getLastRequestedPermission());

		// Resume shows the won game again; with the rationale flag set, its button opens the
		// rationale dialog instead of asking directly.
		Host.click(activity, R.id.button2);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		Host.tapButton(activity, game);
		assertNull(game.getParent());
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rationale_write_external_storage_message_sharing_results),
				shadowOf(rationale).getMessage());
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		// Code 0 is the one MainActivity routes to GameView's share.
		assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// The result is delivered by hand, granted, which leads to GameView.shareResults.
		activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		// The chooser carries the send intent in EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("8x7 as player 1 (cyan) against an enemy"));
		ArrayList<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM); // a list, as SEND_MULTIPLE wants
		assertEquals("file", streams.get(0).getScheme());
		byte[] picture = Files.readAllBytes(Paths.get(streams.get(0).getPath()));
		assertTrue(isPainted(BitmapFactory.decodeByteArray(picture, 0, picture.length)));
	}

	/** False for a missing or blank picture. */
	static boolean isPainted(Bitmap bitmap) {
		// Samples the pixel at a quarter of the width and height; a new ARGB_8888 bitmap holds 0
		// there until something is drawn.
		return bitmap != null && bitmap.getPixel(bitmap.getWidth() / 4, bitmap.getHeight() / 4) != 0;
	}

	@Test
	public void hintsShowEachStageOnceThenAreOffAndSaved() throws Exception {
		// Host.start keeps the saved hint setting, true by default.
		MainActivity activity = Host.start();
		GameView game = Host.startGame(activity);
		assertEquals(activity.stringInfoStage1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Host.tapButton(activity, game);
		assertEquals(activity.stringInfoStage2, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Host.placeArmies(activity, game);
		Host.waitComputer(); // the third hint comes from the computer's thread
		assertEquals(activity.stringInfoStage3, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertFalse(activity.bEnabledHints);
		// A new activity reads false from preferences, so the setting was saved.
		assertFalse(Host.start().bEnabledHints);
	}

	@Test
	public void eachHumanTurnIsAnnouncedInAHotSeatGame() throws Exception {
		MainActivity activity = quietActivity();
		// Humans in slots 1 and 3 with a computer between them.
		activity.iaPlayers = new int[] {1, 2, 1, 0, 0, 0};
		GameView game = Host.startGame(activity);
		assertEquals("Your turn, player 1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Host.placeArmies(activity, game);
		Host.waitComputer(); // from the computer to the human of player 3
		assertEquals(3, game.iCurrentPlayer);
		assertEquals("Your turn, player 3", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Host.placeArmies(activity, game); // from human to human
		assertEquals(1, game.iCurrentPlayer);
		assertEquals("Your turn, player 1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void twoFingersZoomTheBoard() throws Exception {
		MainActivity activity = quietActivity();
		GameView game = Host.startGame(activity);
		// The gap between columns 0 and 1 measures the zoom.
		float before = game.getCoordX(1, 0) - game.getCoordX(0, 0);
		long t = SystemClock.uptimeMillis();
		pinch(activity, t, MotionEvent.ACTION_DOWN, 120, 120);
		// The second finger goes down with pointer index 1 encoded in the action bits.
		pinch(activity, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 120, 320);
		for (int i = 1; i <= 5; i++) {
			// The fingers move apart: a gap of 200 at the start grows by 40 a step, to 400 at i =
			// 5.
			pinch(activity, t + 20 * i, MotionEvent.ACTION_MOVE, 120 - 20 * i, 320 + 20 * i);
		}
		pinch(activity, t + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 20, 420);
		assertTrue(game.getCoordX(1, 0) - game.getCoordX(0, 0) > 1.3f * before);
		// The static flag is cleared once the second finger lifts.
		assertFalse(GameView.isScaling);
	}

	/** One event of two fingers at x = 100, y = from and y = to. */
	static void pinch(MainActivity activity, long time, int action, float from, float to) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100;
			coords[i].y = i == 0 ? from : to;
		}
		// ACTION_DOWN carries only the first finger, so obtain uses the first entry of each array.
		int count = action == MotionEvent.ACTION_DOWN ? 1 : 2;
		MotionEvent event = MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	@Test
	public void flyingNumbersWithAnimationAndSoundsWithTheSoundToggle() throws Exception {
		MainActivity activity = quietActivity();
		GameView game = Host.startGame(activity);
		takeNeutralField(activity, game);
		assertTrue(Host.sounds(game).wasResourcePlayed(R.raw.turnok));
		assertEquals("+1", game.saAnimText[0]);
		// Waits up to 5 s, 50 times 100 ms, for the number to fly away.
		for (int i = 0; i < 50 && game.iAnimCount > 0; i++) {
			Thread.sleep(100);
		}
		assertEquals(0, game.iAnimCount); // flown away

		activity.onBackPressed();
		Host.click(activity, R.id.toggleButton2); // sound off
		// With animation off the new game starts no animation thread.
		activity.bEnabledAnimation = false;
		game = Host.startGame(activity);
		assertNull(game.threadAnimation);
		int[] f = takeNeutralField(activity, game);
		assertEquals(1, game.hm.iaGameMap[f[2]][f[3]]);
		// With sound off the new game's pool plays nothing, though the attack still takes the
		// field.
		assertFalse(Host.sounds(game).wasResourcePlayed(R.raw.turnok));
	}
}
