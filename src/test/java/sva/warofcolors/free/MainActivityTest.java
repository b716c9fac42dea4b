/*
 * Robolectric tests of the menu's flow: Start shows GameView as the content with the default 8x7
 * map, and Back, Resume and Start switch between the paused game, the menu and a new game until a
 * Back from the menu finishes the activity.
 */
package sva.warofcolors.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The menu: it starts, starts a game, pauses and resumes it, and leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void menuStartsAndStartShowsAGeneratedMap() throws Exception {
		MainActivity activity = Host.start();
		assertNotNull(activity.findViewById(R.id.spinnerGameMode));
		assertEquals("8x7", activity.spinnerPlayingFieldSize.getSelectedItem());

		GameView game = Host.startGame(activity);
		assertSame(game, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(8, game.hm.imaxx);
		assertEquals(7, game.hm.imaxy);
		// Each of the two default players starts with a single field.
		assertEquals(1, game.hm.iaPlayerFields[1]);
		assertEquals(1, game.hm.iaPlayerFields[2]);
		assertTrue(game.hm.iMaxFields > 2);
		assertEquals(0, game.iStage);
	}

	@Test
	public void backPausesResumeReturnsStartBeginsAnewBackInMenuLeaves() throws Exception {
		MainActivity activity = Host.start();
		GameView game = Host.startGame(activity);

		activity.onBackPressed();
		assertTrue(game.bBackPressed);
		// A paused game no longer has its canvas ready.
		assertFalse(game.bCanvasReady);
		assertNotNull(activity.findViewById(R.id.button1));

		Host.click(activity, R.id.button2);
		assertSame(game, activity.surfaceView);
		assertNotNull(game.getParent());
		assertFalse(game.bBackPressed);

		activity.onBackPressed();
		Host.click(activity, R.id.button1);
		// Start replaces the paused game with a new view.
		assertNotSame(game, activity.surfaceView);
		assertTrue(activity.surfaceView instanceof GameView);

		// The first Back pauses the game; the second, from the menu, finishes the activity.
		activity.onBackPressed();
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
