/*
 * Robolectric tests drive MainActivity through the map editor. The storage permission has to be
 * granted before the editor view appears. Back pauses the editor and a menu button resumes it. A
 * painted map is saved to a .wocmap file, picked from the map list, played in game mode 4 and
 * loaded back into the editor. The helper methods turn panel box numbers and map field coordinates
 * into screen taps through Host, so the tests can speak in boxes and fields. The save test relies
 * on its own order of steps: paint, save, back, choose, start, back, reopen.
 */
package sva.warofcolors.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The map editor, and a chosen map played in the custom-map mode. */
@RunWith(RobolectricTestRunner.class)
public class MapsTest {
	/**
	 * Marks the permission as granted on the shadow application before calling the result
	 * callback, so the activity sees a granted state that matches the result for this request
	 * code; Host.idle then runs work the activity has posted.
	 */
	static void grant(MainActivity activity, int requestCode) {
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		activity.onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_GRANTED});
		Host.idle();
	}

	/** A tap on box 0 to 9 of the editor's panel. */
	static void tapBox(MainActivity activity, MapEditorView editor, int box) {
		// The boxes form a column at the right edge: x is half a box width left of fmaxx, and y is
		// the middle of the chosen box, e.g. box 2 with fBoxHeight 40 gives y = 2.5 * 40 = 100.
		Host.tap(activity, editor.fmaxx - editor.fBoxWidth / 2, (box + 0.5f) * editor.fBoxHeight);
	}

	static void paint(MainActivity activity, MapEditorView editor, int x, int y) {
		// Uses the editor's own getCoordX and getCoordY, so the tap lands on field (x, y) whatever
		// layout the editor computes.
		Host.tap(activity, editor.getCoordX(x, y), editor.getCoordY(x, y));
	}

	@Test
	public void editorOpensOnlyAfterThePermissionIsGrantedAndPausesOnBack() {
		MainActivity activity = Host.start();
		Host.click(activity, R.id.buttonMapEditor);
		// Clicking the editor button only requests the permission; no view exists until the result
		// arrives.
		assertNull(activity.surfaceView);
		assertEquals(MainActivity.REQUEST_MAP_EDITOR, shadowOf(activity).getLastRequestedPermission().requestCode);

		grant(activity, MainActivity.REQUEST_MAP_EDITOR);
		MapEditorView editor = (MapEditorView) activity.surfaceView;
		assertSame(activity, editor.getContext());
		assertEquals(8, editor.hexagonMap.getMaxX()); // a blank map of the chosen size
		// 8 * 7 = 56 fields, all owned by player 0.
		assertEquals(0, editor.hexagonMap.getHexsPlayer(0) - 8 * 7);

		// Back keeps the editor object but detaches it; button2 then reattaches the same instance
		// instead of building a new one.
		activity.onBackPressed();
		assertTrue(editor.bBackPressed);
		assertNull(editor.getParent());
		Host.click(activity, R.id.button2);
		assertFalse(editor.bBackPressed);
		assertSame(activity.surfaceView, editor);
		assertTrue(editor.getParent() != null);
	}

	@Test
	public void paintedAndSavedMapIsChosenPlayedAndEditedAgain() throws Exception {
		MainActivity activity = Host.start();
		grant(activity, MainActivity.REQUEST_MAP_EDITOR);
		MapEditorView editor = (MapEditorView) activity.surfaceView;
		tapBox(activity, editor, 1); // player 1 with 2 armies, then 5
		tapBox(activity, editor, 8);
		assertEquals(5, editor.iArmiesCount);
		paint(activity, editor, 1, 1);
		tapBox(activity, editor, 2);
		paint(activity, editor, 4, 1);
		tapBox(activity, editor, 4); // a player who does not play
		paint(activity, editor, 5, 1);
		tapBox(activity, editor, 7); // neutral fields between them
		for (int x = 2; x <= 3; x++) {
			paint(activity, editor, x, 1);
		}
		// Box 9 opens the save dialog, and the name typed into its EditText becomes the file name
		// with ".wocmap" in getMapsFolder().
		tapBox(activity, editor, 9);
		AlertDialog save = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(save).getView()).setText("duel");
		save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertTrue(new File(activity.getMapsFolder(), "duel.wocmap").exists());

		activity.onBackPressed();
		Host.click(activity, R.id.buttonSelectMap);
		AlertDialog maps = ShadowAlertDialog.getLatestAlertDialog();
		// Index 0 is always "None", so the saved map is item 1.
		assertArrayEquals(new CharSequence[] {"None", "duel"}, shadowOf(maps).getItems());
		shadowOf(maps).clickOnItem(1);
		assertEquals("duel", activity.buttonSelectMap.getText().toString());
		assertTrue(activity.sMapFile.endsWith("duel.wocmap"));

		// Mode 4 is the custom-map mode, which builds the game from the chosen sMapFile.
		activity.spinnerGameMode.setSelection(4);
		HexMap hm = Host.startGame(activity).hm;
		assertEquals(1, hm.iaGameMap[1][1]);
		assertEquals(5, hm.iaMapStrength[1][1]);
		assertEquals(2, hm.iaGameMap[4][1]);
		assertEquals(2, hm.iaMapStrength[4][1]);
		assertEquals(7, hm.iaGameMap[2][1]);
		assertEquals(0, hm.iaGameMap[0][0]);
		assertArrayEquals(new int[] {1, 2, 0, 0, 0, 0}, hm.iaPlayers); // player 4 owns a field, but does not play
		// Five fields were painted, (1,1), (4,1), (5,1), (2,1) and (3,1), and each one counts
		// toward iMaxFields.
		assertEquals(5, hm.iMaxFields);

		// Reopening the editor loads the chosen map again, and the save dialog comes up with its
		// name already filled in.
		activity.onBackPressed();
		Host.click(activity, R.id.buttonMapEditor);
		editor = (MapEditorView) activity.surfaceView;
		assertEquals(1, editor.hexagonMap.getHex(1, 1).getPlayer());
		assertEquals(5, editor.hexagonMap.getHex(1, 1).getArmiesCount());
		tapBox(activity, editor, 9);
		assertEquals("duel", ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getText().toString());
	}

	@Test
	public void customMapModeWithoutAMapAsksForOneAndNoneClearsTheChoice() throws Exception {
		MainActivity activity = Host.start();
		activity.spinnerGameMode.setSelection(4);
		// With no map chosen, starting mode 4 shows the choose_map message instead of a game view.
		Host.click(activity, R.id.button1);
		assertNull(activity.surfaceView);
		assertEquals(activity.getString(R.string.choose_map), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Fakes an earlier choice so the test can see that "None" clears both sMapFile and the
		// button label.
		activity.sMapFile = "somewhere/duel.wocmap";
		activity.buttonSelectMap.setText("duel");
		Host.click(activity, R.id.buttonSelectMap);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("", activity.sMapFile);
		assertEquals(activity.getString(R.string.choose_map), activity.buttonSelectMap.getText().toString());
	}
}
