/*
 * Runs the app's menu. onCreate reads the screen size, bitmaps, texts and saved settings into
 * fields, then wires the spinners and the seven buttons to onClick. Start and the map editor go
 * through showNewView, which finishes any earlier view and puts a new one on screen. Back pauses
 * that view and brings viewMenu back, and Resume re-attaches the paused view. Dialogs change the
 * player slots, options and game speed, all saved through saveSettings, and pick a saved map that
 * loadMap parses into imaxx, imaxy, iaGameMap and iaMapStrength for the custom-map mode.
 */
package sva.warofcolors.free;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The menu. It starts the game (GameView) and the map editor (MapEditorView) and holds the
 * settings, texts and images that both read.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	/** Request code of the map editor's storage permission; 0 is GameView's for sharing. */
	static final int REQUEST_MAP_EDITOR = 1;
	/** Screen size in pixels. */
	float fmaxx, fmaxy;
	/**
	 * Decoded once in onCreate and kept for the activity's whole life.
	 */
	Bitmap btmFon2, btmGrayButton, btmBlueButton;
	/**
	 * Filled from string resources in onCreate; the tests expect stringInfoStage1, 2 and 3 as the
	 * hint of each stage of a turn.
	 */
	String stringYourTurn, stringEndYourTurn, stringPlaceYourArmies, stringArmiesToPlace,
			stringTurnOfEnemies, stringPleaseWaiting, stringFields, stringArmyStrength, stringPlayerN,
			stringIsAWinner, stringInformation, stringInfoStage1, stringInfoStage2, stringInfoStage3;
	/**
	 * Number of player slots; it matches the six entries of iaPlayers, iaLabelIds, iaGroupIds and
	 * iaRadioIds, over which dialogSelectPlayers loops.
	 */
	int imaxplayers = 6;
	/** Player slots cyan, green, magenta, red, yellow, orange: 0 - none, 1 - human, 2 - computer. */
	int[] iaPlayers = {1, 2, 0, 0, 0, 0};
	/** The chosen map: its size, owners and armies, indexed [x][y], and its file ("" for none). */
	int imaxx, imaxy;
	int[][] iaGameMap, iaMapStrength;
	/**
	 * Set only by loadMap after a whole file has parsed, and cleared by the dialog's none item;
	 * Start in custom-map mode checks it for emptiness.
	 */
	String sMapFile = "";
	/**
	 * Kept under the keys "animation", "hints" and "invites" by saveSettings; each is true when
	 * nothing was saved.
	 */
	boolean bEnabledAnimation, bEnabledHints, bShowInvites;
	/** Milliseconds between the computer's moves. */
	int gamePause;
	/**
	 * Their positions are read as numbers; onClick treats game-mode position 4 as the custom map.
	 */
	Spinner spinnerGameMode, spinnerPlayingFieldSize, spinnerDifficulty;
	Button buttonSelectMap;
	ToggleButton toggleButtonSound;
	/** The game or the map editor; the menu is shown instead of it after Back. */
	MySurfaceView surfaceView;
	/**
	 * Inflated once and reused, so Back shows the same menu with its spinner choices instead of a
	 * fresh layout.
	 */
	View viewMenu;
	SharedPreferences preferences;
	/** Views of layout dialogselectplayers, a row per player slot; radio buttons by slot value. */
	static final int[] iaLabelIds = {R.id.tvCyan, R.id.tvGreen, R.id.tvMagenta, R.id.tvRed, R.id.tvYellow, R.id.tvOrange};
	/**
	 * The rows follow the slot order of iaPlayers.
	 */
	static final int[] iaGroupIds = {R.id.rgCyan, R.id.rgGreen, R.id.rgMagenta, R.id.rgRed, R.id.rgYellow, R.id.rgOrange};
	/**
	 * The inner index is the slot value 0, 1 or 2, so iaRadioIds[i][iaPlayers[i]] is the button
	 * for the current choice, and the reverse lookup in dialogSelectPlayers turns a checked id
	 * back into that value.
	 */
	static final int[][] iaRadioIds = {
		{R.id.rbCyanNone, R.id.rbCyanHuman, R.id.rbCyanComputer},
		{R.id.rbGreenNone, R.id.rbGreenHuman, R.id.rbGreenComputer},
		{R.id.rbMagentaNone, R.id.rbMagentaHuman, R.id.rbMagentaComputer},
		{R.id.rbRedNone, R.id.rbRedHuman, R.id.rbRedComputer},
		{R.id.rbYellowNone, R.id.rbYellowHuman, R.id.rbYellowComputer},
		{R.id.rbOrangeNone, R.id.rbOrangeHuman, R.id.rbOrangeComputer}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fmaxx = getResources().getDisplayMetrics().widthPixels;
		fmaxy = getResources().getDisplayMetrics().heightPixels;
		btmFon2 = BitmapFactory.decodeResource(getResources(), R.drawable.fon2);
		btmGrayButton = BitmapFactory.decodeResource(getResources(), R.drawable.graybutton);
		btmBlueButton = BitmapFactory.decodeResource(getResources(), R.drawable.bluebutton);
		stringYourTurn = getString(R.string.your_turn);
		stringEndYourTurn = getString(R.string.end_your_turn);
		stringPlaceYourArmies = getString(R.string.place_your_armies);
		stringArmiesToPlace = getString(R.string.armies_to_place);
		stringTurnOfEnemies = getString(R.string.turn_of_enemies);
		stringPleaseWaiting = getString(R.string.please_waiting);
		stringFields = getString(R.string.fields);
		stringArmyStrength = getString(R.string.army_strength);
		stringPlayerN = getString(R.string.player_n);
		stringIsAWinner = getString(R.string.is_a_winner);
		stringInformation = getString(R.string.information);
		stringInfoStage1 = getString(R.string.info_stage1);
		stringInfoStage2 = getString(R.string.info_stage2);
		stringInfoStage3 = getString(R.string.info_stage3);
		// On a first run nothing is stored, so the defaults give 500 ms between moves.
		preferences = getPreferences(MODE_PRIVATE);
		bEnabledAnimation = preferences.getBoolean("animation", true);
		bEnabledHints = preferences.getBoolean("hints", true);
		bShowInvites = preferences.getBoolean("invites", true);
		gamePause = preferences.getInt("gamePause", 500);

		// The null parent leaves the view free to be set as content again later by onBackPressed.
		viewMenu = getLayoutInflater().inflate(R.layout.activity_main, null);
		setContentView(viewMenu);
		// The positions are HexMap's modes and the difficulty levels that AIRunnable reads.
		spinnerGameMode = setSpinner(R.id.spinnerGameMode, getString(R.string.clean_battlefield),
				getString(R.string.clean_and_fast_start), getString(R.string.pell_mell_battle),
				getString(R.string.balanced_mode), getString(R.string.custom_map));
		// Sizes are written "WxH"; the first item, 8x7, is the default selection, and the tests
		// split these texts on "x" to check the built map.
		spinnerPlayingFieldSize = setSpinner(R.id.spinnerFieldSizes, "8x7", "10x9", "12x11", "14x13");
		spinnerDifficulty = setSpinner(R.id.spinnerDifficulty, getString(R.string.easy_difficulty),
				getString(R.string.middle_difficulty), getString(R.string.hard_difficulty));
		buttonSelectMap = (Button) findViewById(R.id.buttonSelectMap);
		toggleButtonSound = (ToggleButton) findViewById(R.id.toggleButton2);
		// One listener, this activity, serves all seven buttons; onClick tells them apart by view
		// id.
		for (int id : new int[] {R.id.button1, R.id.button2, R.id.buttonSelectMap, R.id.buttonPlayers,
				R.id.buttonOptinos, R.id.buttonMapEditor, R.id.buttonHelp}) {
			findViewById(id).setOnClickListener(this);
		}
	}

	/**
	 * Looks the spinner up in the current content view, so it must run after
	 * setContentView(viewMenu); position i of the spinner is saItems[i].
	 */
	Spinner setSpinner(int id, String... saItems) {
		Spinner spinner = (Spinner) findViewById(id);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, saItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		return spinner;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			// Only the custom map needs a loaded file; the other modes start even when a map is
			// loaded.
			if (spinnerGameMode.getSelectedItemPosition() == 4 && sMapFile.isEmpty()) {
				dialogInfo(stringInformation, getString(R.string.choose_map));
			} else {
				showNewView(false);
			}
			break;
		case R.id.button2:
			// Before any Start there is no view, and Resume does nothing.
			if (surfaceView != null) {
				surfaceView.resumeGame();
				setContentView(surfaceView);
			}
			break;
		case R.id.buttonSelectMap:
			dialogSelectMap();
			break;
		case R.id.buttonPlayers:
			dialogSelectPlayers();
			break;
		case R.id.buttonOptinos:
			dialogOptions();
			break;
		case R.id.buttonMapEditor:
			openMapEditor();
			break;
		case R.id.buttonHelp:
			dialogInfo(getString(R.string.help), getString(R.string.info_rules));
			break;
		}
	}

	/** Ends the paused game or editor and shows a new game, or a new editor. */
	void showNewView(boolean bEditor) {
		// The earlier view is finished before it is replaced, and a fresh view is built each time,
		// so Start always begins a new game rather than the paused one.
		if (surfaceView != null) {
			surfaceView.finish();
		}
		surfaceView = bEditor ? new MapEditorView(this) : new GameView(this);
		setContentView(surfaceView);
	}

	@Override
	public void onBackPressed() {
		// A non-null parent means the game or editor is the current content. With the menu on
		// screen, Back falls through to the default handling, which finishes the activity.
		if (surfaceView != null && surfaceView.getParent() != null) { // pause the game, show the menu
			surfaceView.pauseGame();
			setContentView(viewMenu);
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * All four values are written on every call; apply stores them without blocking the caller.
	 */
	public void saveSettings() {
		preferences.edit().putBoolean("animation", bEnabledAnimation).putBoolean("hints", bEnabledHints)
				.putBoolean("invites", bShowInvites).putInt("gamePause", gamePause).apply();
	}

	/** Shows a message with an OK button; GameView calls it from the computer's thread too. */
	public void dialogInfo(final String title, final String message) {
		// Posting to the UI thread lets other threads show the dialog; on the UI thread
		// runOnUiThread runs it at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(MainActivity.this).setTitle(title).setMessage(message)
						.setPositiveButton(R.string.ok, null).show();
			}
		});
	}

	public void dialogInvitePlayer(int player) {
		// The player number is appended right after the info_player_n text, with no separator
		// added here.
		dialogInfo(getString(R.string.info_turn_of_human_player), getString(R.string.info_player_n) + player);
	}

	void dialogSelectPlayers() {
		final Dialog dialog = new Dialog(this);
		dialog.setTitle(R.string.select_players);
		dialog.setContentView(R.layout.dialogselectplayers);
		// Slot i is player i + 1, so its label takes colour i + 1 of GameView.icolors.
		for (int i = 0; i < imaxplayers; i++) {
			((TextView) dialog.findViewById(iaLabelIds[i])).setTextColor(GameView.icolors[i + 1]);
			((RadioGroup) dialog.findViewById(iaGroupIds[i])).check(iaRadioIds[i][iaPlayers[i]]);
		}
		dialog.findViewById(R.id.bOk).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh array, so a refused choice leaves iaPlayers as it was.
				int[] iaChoice = new int[imaxplayers];
				int iCount = 0;
				for (int i = 0; i < imaxplayers; i++) {
					int id = ((RadioGroup) dialog.findViewById(iaGroupIds[i])).getCheckedRadioButtonId();
					// A group with nothing checked gives -1, matches no id and counts as 0, none.
					for (int j = 0; j < 3; j++) {
						if (iaRadioIds[i][j] == id) {
							iaChoice[i] = j;
						}
					}
					// Humans and computers both count: one human and one computer give 2 and are
					// kept, while a lone human gives 1 and is refused.
					if (iaChoice[i] != 0) {
						iCount++;
					}
				}
				if (iCount < 2) { // the earlier choice stays
					dialogInfo(stringInformation, getString(R.string.info_players_less_than_two));
				} else {
					iaPlayers = iaChoice;
				}
				// The dialog closes whether the choice was kept or not.
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	void dialogOptions() {
		// Holds the pending check marks; the fields change only when a button is pressed, so
		// dismissing the dialog any other way drops the changes.
		final boolean[] baChecked = {bEnabledAnimation, bEnabledHints, bShowInvites};
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				bEnabledAnimation = baChecked[0];
				bEnabledHints = baChecked[1];
				bShowInvites = baChecked[2];
				saveSettings();
				// Both buttons save first; the neutral one then opens the speed dialog.
				if (which == DialogInterface.BUTTON_NEUTRAL) {
					dialogGameSpeed();
				}
			}
		};
		new AlertDialog.Builder(this).setTitle(R.string.options)
				.setMultiChoiceItems(new String[] {getString(R.string.enable_animation),
						getString(R.string.enable_hints), getString(R.string.enable_invites)}, baChecked,
						new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						baChecked[which] = isChecked;
					}
				})
				.setNeutralButton(R.string.game_speed, listener)
				.setPositiveButton(R.string.ok, listener).show();
	}

	void dialogGameSpeed() {
		View view = getLayoutInflater().inflate(R.layout.layout_seekbar_dialog, null);
		final SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekbarDialog);
		final TextView textView = (TextView) view.findViewById(R.id.textViewCurrentSpeedDialog);
		// The pause ranges from 0 to 2000 ms; the label follows the slider live, but gamePause
		// changes only on OK.
		seekBar.setMax(2000);
		seekBar.setProgress(gamePause);
		textView.setText(gamePause + " ms");
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				textView.setText(progress + " ms");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		new AlertDialog.Builder(this).setTitle(R.string.game_speed).setView(view)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						gamePause = seekBar.getProgress();
						saveSettings();
					}
				}).show();
	}

	/** The folder where MapEditorView saves its maps. */
	File getMapsFolder() {
		// Under the root of external storage, which is why the editor needs the storage
		// permission.
		return new File(Environment.getExternalStorageDirectory() + "/Documents/WarofColors/maps");
	}

	/** Lists the saved maps and none; the one picked is read and played in the custom-map mode. */
	void dialogSelectMap() {
		List<String> names = new ArrayList<String>();
		names.add(getString(R.string.none));
		// list() gives null when the folder is missing or unreadable; the loop condition then
		// leaves only the none item.
		String[] saFiles = getMapsFolder().list();
		for (int i = 0; saFiles != null && i < saFiles.length; i++) {
			if (saFiles[i].endsWith(".wocmap")) {
				// Drops the extension for display, for example "castle.wocmap" becomes "castle";
				// files with other extensions are not listed.
				names.add(saFiles[i].substring(0, saFiles[i].length() - ".wocmap".length()));
			}
		}
		final String[] saItems = names.toArray(new String[0]);
		new AlertDialog.Builder(this).setTitle(R.string.choose_map)
				.setItems(saItems, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is always the none item added first.
						if (which == 0) {
							sMapFile = "";
							buttonSelectMap.setText(R.string.choose_map);
							return;
						}
						try {
							// The path is rebuilt from the shown name plus the extension. On any
							// failure the toast shows the error, and the previous map and button
							// text stay, because loadMap assigns its fields only at the end.
							loadMap(new File(getMapsFolder(), saItems[which] + ".wocmap"));
							buttonSelectMap.setText(saItems[which]);
						} catch (Exception e) {
							Toast.makeText(MainActivity.this, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
						}
					}
				}).show();
	}

	/**
	 * Reads a map as MapEditorView writes it: a header line, "WxH", H lines of owners and then H
	 * lines of armies, comma-separated, x across.
	 */
	void loadMap(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));
		try {
			// The header line is skipped unread.
			reader.readLine();
			// For example, "8x7" gives a width of 8 and a height of 7.
			String[] saSize = reader.readLine().split("x");
			int iWidth = Integer.parseInt(saSize[0].trim());
			int iHeight = Integer.parseInt(saSize[1].trim());
			int[][] iaOwners = new int[iWidth][iHeight];
			int[][] iaArmies = new int[iWidth][iHeight];
			for (int iLine = 0; iLine < 2 * iHeight; iLine++) {
				String[] saValues = reader.readLine().split(",");
				// Values past the width are ignored. A shorter line throws
				// ArrayIndexOutOfBoundsException, and a missing line makes readLine return null;
				// dialogSelectMap reports either.
				for (int x = 0; x < iWidth; x++) {
					(iLine < iHeight ? iaOwners : iaArmies)[x][iLine % iHeight] = Integer.parseInt(saValues[x].trim());
				}
			}
			// Reached only after every line has parsed, so a failed read keeps the previous map.
			imaxx = iWidth;
			imaxy = iHeight;
			iaGameMap = iaOwners;
			iaMapStrength = iaArmies;
			sMapFile = file.getPath();
		} finally {
			// Closed in finally, so a parse error still releases the file.
			reader.close();
		}
	}

	/** Opens the map editor, which saves files, once the storage permission is granted. */
	void openMapEditor() {
		// With the permission already granted the editor opens at once; otherwise the answer
		// arrives in onRequestPermissionsResult under REQUEST_MAP_EDITOR.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
				== PackageManager.PERMISSION_GRANTED) {
			showNewView(true);
		} else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			new AlertDialog.Builder(this).setTitle(R.string.rationale)
					.setMessage(R.string.rationale_write_external_storage_message_map_editor)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(MainActivity.this,
									new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_MAP_EDITOR);
						}
					})
					.setNegativeButton(android.R.string.cancel, null).show();
		} else {
			ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_MAP_EDITOR);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A cancelled request gives an empty grantResults; a denial or cancellation changes
		// nothing.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Code 0 acts only while the current view is a GameView.
			if (requestCode == 0 && surfaceView instanceof GameView) { // GameView's share of a won game
				((GameView) surfaceView).shareResults();
			} else if (requestCode == REQUEST_MAP_EDITOR) {
				showNewView(true);
			}
		}
	}
}
