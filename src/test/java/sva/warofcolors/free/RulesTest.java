/*
 * Checks the game and editor rules directly on GameView, HexMap and HexagonMap, mostly by writing
 * map arrays by hand and then calling Fight, tapping fields or querying the map. In iaGameMap the
 * values 1 to 6 are players, 7 is neutral and 0 is none, while iaMapStrength holds armies. The
 * tests use f from GameTest with an own field at f[0], f[1] and a neutral neighbour at f[2], f[3].
 * The editor's HexagonMap is checked against the game map's neighbour rule and against a
 * breadth-first step count.
 */
package sva.warofcolors.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

/** The rules that the jobs rest on: fights, the winner, the turn order, the map and the editor. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	@Test
	public void fightNeedsTwoArmiesANeighbourAndAForeignField() throws Exception {
		GameView game = Host.startGame(GameTest.quietActivity());
		HexMap hm = game.hm;
		int[] f = GameTest.ownAndNeutralNeighbour(game, 1);
		// A single army may not attack, so the neutral neighbour stays 7.
		hm.iaMapStrength[f[0]][f[1]] = 1;
		game.Fight(f[0], f[1], f[2], f[3]);
		assertEquals(7, hm.iaGameMap[f[2]][f[3]]);

		hm.iaMapStrength[f[0]][f[1]] = 5;
		for (int x = 0; x < hm.imaxx; x++) { // fields two steps away or more stay out of reach
			for (int y = 0; y < hm.imaxy; y++) {
				if (hm.iaGameMap[x][y] == 7 && !hm.isNeighbor(f[0], f[1], x, y) && (x != f[0] || y != f[1])) {
					game.Fight(f[0], f[1], x, y);
					assertEquals(7, hm.iaGameMap[x][y]);
				}
			}
		}
		// A field of the attacker's own colour is no target: Fight leaves the strength at 5.
		hm.iaGameMap[f[2]][f[3]] = 1;
		game.Fight(f[0], f[1], f[2], f[3]);
		assertEquals(5, hm.iaMapStrength[f[0]][f[1]]);
	}

	@Test
	public void aBattleEndsAfterTheAttackersArmiesLessOneAreLost() throws Exception {
		GameView game = Host.startGame(GameTest.quietActivity());
		HexMap hm = game.hm;
		int[] f = GameTest.ownAndNeutralNeighbour(game, 1);
		// The neighbour becomes player 2 with 10 armies against 5, so the defender can never be
		// wiped out here.
		hm.iaGameMap[f[2]][f[3]] = 2;
		for (int i = 0; i < 10; i++) {
			hm.iaMapStrength[f[0]][f[1]] = 5;
			hm.iaMapStrength[f[2]][f[3]] = 10;
			game.Fight(f[0], f[1], f[2], f[3]);
			int attacker = hm.iaMapStrength[f[0]][f[1]];
			// The losses on both sides add up to the attacker's armies less one, e.g. attacker 3
			// and defender 8 left: (5 - 3) + (10 - 8) = 4.
			assertEquals(4, 5 - attacker + 10 - hm.iaMapStrength[f[2]][f[3]]);
			assertTrue(attacker >= 1);
			assertEquals(2, hm.iaGameMap[f[2]][f[3]]);
			assertEquals(attacker > 1, game.bSelectedVisible); // one army left can attack no more
		}
	}

	@Test
	public void noWinWhileAPlayerIsLeftAndTheTurnSkipsAbsentAndDefeatedPlayers() throws Exception {
		MainActivity activity = GameTest.quietActivity();
		activity.bShowInvites = false;
		// Players 1, 2 and 4 play, and player 3 is absent.
		activity.iaPlayers = new int[] {1, 1, 0, 1, 0, 0};
		GameView game = Host.startGame(activity);
		HexMap hm = game.hm;
		int[] f = GameTest.ownAndNeutralNeighbour(game, 1);
		for (int x = 0; x < hm.imaxx; x++) { // player 2's field moves beside player 1's
			for (int y = 0; y < hm.imaxy; y++) {
				if (hm.iaGameMap[x][y] == 2) {
					hm.iaGameMap[x][y] = 7;
				}
			}
		}
		hm.iaGameMap[f[2]][f[3]] = 2;
		// Tapping the own field and then player 2's only field attacks it.
		Host.tapField(activity, game, f[0], f[1]);
		Host.tapField(activity, game, f[2], f[3]);
		assertEquals(0, hm.iaPlayerFields[2]);
		// Player 4 still holds fields, so there is no winner yet.
		assertEquals(0, game.iWinner);

		// After player 1 places armies, the turn skips defeated player 2 and absent player 3; the
		// next pass skips 5 and 6 and wraps back to 1.
		Host.placeArmies(activity, game);
		assertEquals(4, game.iCurrentPlayer);
		Host.placeArmies(activity, game);
		assertEquals(1, game.iCurrentPlayer);
	}

	@Test
	public void fieldsHaveSixMutualNeighboursOnEvenAndOddRowsAndCountOnlyForeignOnes() throws Exception {
		HexMap hm = Host.startGame(GameTest.quietActivity()).hm;
		// Built the same size as the game map, so its isNeighbor can be compared field by field.
		HexagonMap editorMap = new HexagonMap(8, 7);
		// Rows 2 and 3 cover an even and an odd row, whose neighbour offsets differ on a hex grid.
		for (int y = 2; y <= 3; y++) {
			int count = 0;
			for (int nx = 0; nx < 8; nx++) {
				for (int ny = 0; ny < 7; ny++) {
					boolean neighbour = hm.isNeighbor(3, y, nx, ny);
					assertEquals(neighbour, hm.isNeighbor(nx, ny, 3, y));
					assertEquals(neighbour, editorMap.isNeighbor(3, y, nx, ny));
					if (neighbour) {
						count++;
						// The six neighbours are given owners 3, 4, 7, 0, 1 and 1, so only the
						// first two are foreign players.
						hm.iaGameMap[nx][ny] = count <= 2 ? 2 + count : count == 3 ? 7 : count == 4 ? 0 : 1;
					}
				}
			}
			assertEquals(6, count);
			hm.iaGameMap[3][y] = 1;
			assertEquals(2, hm.neighborEnemies(3, y)); // two players; neutral, none and own count not
		}
	}

	@Test
	public void editorMapDistanceIsTheFewestStepsBetweenNeighbours() {
		HexagonMap map = new HexagonMap(8, 7);
		for (int x1 = 0; x1 < 8; x1++) {
			for (int y1 = 0; y1 < 7; y1++) {
				int[][] steps = new int[8][7]; // breadth first from (x1, y1) over isNeighbor
				for (int[] column : steps) {
					Arrays.fill(column, -1);
				}
				steps[x1][y1] = 0;
				// Each pass marks the fields one step further out and stops once a pass finds
				// none.
				for (int d = 0, found = 1; found > 0; d++) {
					found = 0;
					for (int i = 0; i < 56 * 56; i++) { // every pair of fields (x, y) and (nx, ny)
						// Splits i into two fields: i = 400 gives nx = 400 / 392 = 1, ny = 400 /
						// 56 % 7 = 0, x = 400 / 7 % 8 = 1 and y = 400 % 7 = 1.
						int x = i / 7 % 8, y = i % 7, nx = i / 392, ny = i / 56 % 7;
						if (steps[x][y] == d && steps[nx][ny] == -1 && map.isNeighbor(x, y, nx, ny)) {
							steps[nx][ny] = d + 1;
							found++;
						}
					}
				}
				for (int x2 = 0; x2 < 8; x2++) {
					for (int y2 = 0; y2 < 7; y2++) {
						// distance must match the step count, including 0 from a field to itself.
						assertEquals(x1 + "," + y1 + " to " + x2 + "," + y2, steps[x2][y2], map.distance(x1, y1, x2, y2));
					}
				}
			}
		}
	}

	@Test
	public void editorMapWinnerOwnsEveryFieldButTheNeutralOnes() {
		HexagonMap map = new HexagonMap(3, 2); // all fields empty
		map.iPlayersCount = 2;
		map.getHex(0, 0).setPlayer(1);
		map.getHex(1, 0).setPlayer(2);
		map.getHex(2, 0).setPlayer(3); // neutral
		// Player 2 still owns a field, so there is no winner yet.
		assertEquals(-1, map.getWinner());
		map.getHex(1, 0).setPlayer(1);
		// With iPlayersCount 2, owner 3 and the empty fields do not block the win.
		assertEquals(1, map.getWinner());
	}

	@Test
	public void editorCyclesArmiesAddsToTheSameOwnerAndReplacesAnother() {
		MainActivity activity = Host.start();
		MapsTest.grant(activity, MainActivity.REQUEST_MAP_EDITOR);
		MapEditorView editor = (MapEditorView) activity.surfaceView;
		// Box 8 cycles the army count 1, 2, 5, 10, 0 and then wraps to 1.
		for (int armies : new int[] {1, 2, 5, 10, 0, 1}) {
			MapsTest.tapBox(activity, editor, 8);
			assertEquals(armies, editor.iArmiesCount);
		}
		MapsTest.tapBox(activity, editor, 3);
		MapsTest.paint(activity, editor, 2, 2);
		MapsTest.paint(activity, editor, 2, 2);
		// Painting twice with the same owner adds the armies, 2 + 2 = 4.
		assertEquals(4, editor.hexagonMap.getHex(2, 2).getArmiesCount());
		MapsTest.tapBox(activity, editor, 0);
		MapsTest.tapBox(activity, editor, 8);
		// A different owner replaces the field, and owner 0 leaves it with no armies even though
		// the count is 5.
		MapsTest.paint(activity, editor, 2, 2);
		assertEquals(0, editor.hexagonMap.getHex(2, 2).getPlayer());
		assertEquals(0, editor.hexagonMap.getHex(2, 2).getArmiesCount()); // an empty field has none
	}

	@Test
	public void aBrokenMapFileIsNotChosen() throws Exception {
		MainActivity activity = Host.start();
		File folder = activity.getMapsFolder();
		folder.mkdirs();
		FileWriter writer = new FileWriter(new File(folder, "broken.wocmap"));
		// A header, a size line and one short row, which this test expects not to load as a map.
		writer.write("War of Colors: Map file, version 1.00.\n8x7\n1,2\n");
		writer.close();
		Host.click(activity, R.id.buttonSelectMap);
		// Item 1 is the broken file; choosing it leaves sMapFile and iaGameMap unset and shows one
		// toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("", activity.sMapFile);
		assertNull(activity.iaGameMap);
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void theEditorsPermissionRationaleComesFirst() {
		MainActivity activity = Host.start();
		// Makes Robolectric report that a rationale is due, so the editor button shows the
		// rationale dialog first and requests nothing yet.
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		Host.click(activity, R.id.buttonMapEditor);
		assertNull(shadowOf(activity).getLastRequestedPermission());
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.rationale_write_external_storage_message_map_editor),
				shadowOf(rationale).getMessage());
		// Only OK on the rationale requests the permission, and without a grant no editor view is
		// created.
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.idle();
		assertEquals(MainActivity.REQUEST_MAP_EDITOR, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertFalse(activity.surfaceView instanceof MapEditorView);
	}
}
