/*
 * Runs one match of a hex-grid territory game on an Android SurfaceView. It draws the board and
 * side panels, turns touches into selection, attacks and army placement, and plays computer
 * players on a background thread. A turn moves from iStage 0 (attacks) to 1 (placing iArmies) and
 * then to the next living player; stage 2 marks computer turns, and stage 3 follows once Fight
 * sets iWinner. The UI thread and the AI thread both change the shared HexMap arrays, the
 * selection fields and iStage, and every redraw goes through refreshCanvas, which locks the
 * surface and calls Draw. A separate animation thread ages the floating damage numbers kept in
 * parallel arrays, synchronizing on faAnimX with drawFlyingText, and rendering starts only after
 * surfaceCreated sets bCanvasReady.
 */
package sva.warofcolors.free;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class GameView extends MySurfaceView {
	/**
	 * Log tag for the interruption and scaling messages written below.
	 */
	static String TAG = "woc.MySurfaceView";
	/**
	 * Target of the JPEG written by shareResults; the same file's Uri is attached to the share
	 * intent.
	 */
	File fileScreenshot;
	/**
	 * Last event passed to onTouchEvent; initComputerPlayerFirstTurn also keeps its synthetic
	 * event here until it is recycled.
	 */
	MotionEvent me;
	/** Размеры видимого шестиугольника игрового модуля и половины меньшей диагонали вокруг. */
	float ffieldx = 0, ffieldy = 0, fradius = 0, fradius2 = 0;
	/** Смещение игрового поля */
	private float deltaX = 0;
	/**
	 * deltaX and deltaY are added to every cell center by getCoordX/getCoordY and subtracted in
	 * getCellX/getCellY, so panning in the scale listener moves drawing and hit-testing together.
	 */
	private float deltaY = 0;
	/** Это задает масштаб зуммирования игрового поля */
	private float mScaleFactor = 1.f;
	/** Номер стадии: 0 - начало хода игрока, 1 - размещение армий игрока, 2 - ХОД ВРАГОВ,
	 *    3 - игра закончена, кто-то победил.
	 */
	int iStage = 0;
	/** Переменные указателей для атаки и обороны */
	int iSelectedX = 0, iSelectedY = 0, iAtackedX = 0, iAtackedY = 0;
	/**
	 * bSelectedVisible makes Draw ring the cell at iSelectedX/iSelectedY; bDefenderVisible is
	 * checked only inside that branch and adds the attacked cell and the red arrow.
	 */
	boolean bSelectedVisible = false, bDefenderVisible = false;
	/** Количество армий, которые осталось разместить.*/
	int iArmies = 0, iDeltaArmies = 1;
	/** Номер текущего игрока и победителя. */
	int iCurrentPlayer = 0, iWinner = 0;
	/**
	 * Static, so one reference is shared by every GameView instance; finish interrupts the thread
	 * and clears the field.
	 */
	static Thread threadComputerFighting = null; // поток хода компьютера
	Thread threadAnimation = null;
	/**
	 * Holds the animation thread while finish interrupts it, after threadAnimation has been set to
	 * null to end that thread's loop.
	 */
	Thread threadDummy = null;
	/** Если TRUE, то ход компьютера уже выполняется.*/
	boolean bComputerRunning = false;
	/** Если TRUE, то идет зуммирование двумя пальцами.*/
	static boolean isScaling = false;
    /** Максимальное число игроков. */
	int imaxplayers = 6;
	/** Номер текущего хода*/
	int iTurnNumber = 0;
	/** Если TURE, то информация об этой стадии уже отображалась.*/
	boolean bStage1InfoDisplayed = false, bStage2InfoDisplayed = false, bStage3InfoDisplayed = false;
	/** Если TURE, завершенные все инициализации, можно начать рисование холста или анимацию.*/
	boolean bCanvasReady = false;
	/** Maximum number of animation objects, and the current index.*/
	int iAnimCount = 0, iMaxAnim = 6;
	/**
	 * Uniform float in [min, max); callers cast it to int, so getRandom(1, n + 1) yields 1 to n
	 * with equal odds.
	 */
	public float getRandom(float min, float max) {
		return (max - min) * (float) Math.random() + min;
	}
	/**
	 * Palette indexed by the cell owner stored in hm.iaGameMap. It is static, so the neutral slot
	 * overwritten in the constructor is shared across instances. Entries 1 to 6 also tint the
	 * player buttons and follow the order of the color names in shareResults.
	 */
	static int[] icolors = new int[] {Color.BLACK, Color.parseColor("#1be7ff"),
		Color.parseColor("#6eeb83"), Color.parseColor("#f038ff"),
		Color.parseColor("#ff5714"), Color.parseColor("#e4ff1a"),
		Color.parseColor("#e8aa14"), Color.parseColor("#800080"),
		Color.BLUE, Color.WHITE, Color.DKGRAY,
		Color.LTGRAY, Color.GRAY
	};// 0 - пустые клетки, 1...imaxplayers - игроки, imaxplayers + 1 - нейтральный игрок
	/**
	 * Ratio of a hex cell's vertex radius to its half width, used to derive fradius2 and the
	 * button height.
	 */
	float sqrt3 = (float) Math.sqrt(3); 
	/** Детектор жестов для масштабирования игровой карты. */
	private ScaleGestureDetector mScaleDetector;
	private SurfaceHolder holder;
	/**
	 * Board model: owners in iaGameMap, strengths in iaMapStrength, per-player totals, and roles
	 * in iaPlayers, where 0 is absent, 1 human and 2 computer.
	 */
	HexMap hm;
	float fmaxx, fmaxy, buttonWidth, buttonHeight, fTextSize;
	/**
	 * paint is reconfigured at each use in Draw and drawVector, so its color, style, size and
	 * shadow carry over between calls; paintBlack draws hex outlines and the winner banner.
	 */
	Paint paint, paintBlack, paintGreen;
	/** Изображение фона в игре.*/
	Bitmap bitmapFon, bitmapStats;
/* Sound resources */
	/** Объект для воспроизведения звуков  */ 
    private SoundPool sounds;
	// идентификаторы загруженных звуков
	int iTurn, iUnlikeTurn, itada; 
/** Кнопки в правом нижнем углу, окрашенные в цвет каждого игрока, выбираются по {@link #iCurrentPlayer}. */
	Bitmap[] bitmapsRightDownButton = new Bitmap[6];
/** Координаты и скорости анимации*/
	float[] faAnimX, faAnimY, faAnimXa, faAnimYa, faAnimProgress;
	/**
	 * Parallel slots for flying text: position, drift per age unit, age, color and string. Entries
	 * 0 to iAnimCount - 1 are live, and additions and removals happen while the faAnimX lock is
	 * held.
	 */
	int[] iaAnimColor;
	String[] saAnimText;
	/**
	 * Half-size copy of the board, captured by Fight when a winner appears; shareResults
	 * compresses it to JPEG.
	 */
	Bitmap bitmapScreenshot;

	/**
	 * Builds the map for the game mode chosen in the activity and picks the first present player.
	 * It sizes cells and buttons from the screen width, tints the buttons, loads the sounds and
	 * registers the surface callbacks; drawing waits for surfaceCreated.
	 */
	public GameView(MainActivity context) {
		super(context);
		holder = getHolder();
	
	    // Create the gesture detector with the gesture listener
	    mScaleDetector = new ScaleGestureDetector(context.getApplicationContext(), new MyScaleListener());
	    imaxplayers = context.imaxplayers;
	    hm = new HexMap(this, context.spinnerGameMode.getSelectedItemPosition()); // создать игровую карту
	    iCurrentPlayer = 1;
	    // Skips absent players (iaPlayers entry 0) to find who moves first; the imaxplayers bound
	    // stops the search at the last player.
	    while (hm.iaPlayers[iCurrentPlayer - 1]== 0) {
	    	iCurrentPlayer++;	    	
	    	if (iCurrentPlayer >= imaxplayers) {
	    		break;
	    	}
	    }
	    // A human starts in the attack stage; otherwise stage 2 applies, and the computer turn
	    // starts from surfaceCreated through initComputerPlayerFirstTurn.
	    if( hm.iaPlayers[iCurrentPlayer - 1] == 1) {
	    	iStage =  0;
	    } else {
	    	iStage =  2;
	    }
    	fmaxx =  context.fmaxx;
	    fmaxy =  context.fmaxy;
	    // Index imaxplayers + 1 is the neutral owner; with imaxplayers 6 this replaces palette
	    // entry 7.
	    icolors[imaxplayers + 1] = Color.parseColor("#849bad"); // дополнительный цвет для  нейтрального игрока
	    // Cell width leaves 2.5 extra cells of margin across the screen. With fmaxx 1000 and imaxx
	    // 10, ffieldx is 80, fradius (half width) is 40, fradius2 (vertex radius) is about 46.2
	    // and the cell height ffieldy is about 92.4.
	    ffieldx = fmaxx/(hm.imaxx + 2.5f);
	    fradius = ffieldx / 2;
	    fradius2 = fradius * 2/sqrt3;
	    ffieldy = 2 * fradius2;
	    // Button width is fmaxx / 6.25 and its height is that divided by sqrt3. For fmaxx 1000
	    // this gives 160 by about 92.4, and a text size of about 15.4.
	    buttonWidth = fmaxx / 6.25f; 
	    buttonHeight = fmaxx / (sqrt3 * 6.25f);
	    fTextSize = buttonHeight/6; 
	    paint = new Paint();
	    paint.setTextSize(fTextSize);
	    paint.setFakeBoldText(true);
		paint.setAntiAlias(true);
		paint.setSubpixelText(true);
	    paintBlack = new Paint();
	    paintBlack.setColor(Color.BLACK);
		paintBlack.setAntiAlias(true);
		paintBlack.setSubpixelText(true);
		paintGreen = new Paint();
		paintGreen.setColor(Color.GREEN);
		paintGreen.setTextSize(42);
        
		bitmapFon = Bitmap.createScaledBitmap(context.btmFon2, (int)fmaxx, (int)fmaxy, false); // загружаем фоновое изображение
		// The stats panel is tall enough for a heading plus one row per player, each fTextSize + 2
		// pixels high.
		bitmapStats = Bitmap.createScaledBitmap(context.btmGrayButton, (int)(0.85f * buttonWidth),
				 (int)((fTextSize + 2) * (hm.iPlayers + 2)), false);
//  вычисляем цвета кнопок игроков, используя единое изображение:		
		Bitmap b = Bitmap.createScaledBitmap(context.btmBlueButton, (int)ffieldx, (int)ffieldy, false);		
	    // Tints one template per player: each pixel's blue channel, as a fraction of 255, scales
	    // the player's color, so blue 128 turns a red component of 255 into about 128. Index i
	    // uses icolors[i + 1], so button i belongs to player i + 1.
	    for (int i = 0; i < 6; i++) {
			Bitmap b2 = Bitmap.createBitmap(b);
	        for (int x = 0; x < b.getWidth(); x++) {
	            for (int y = 0; y < b.getHeight(); y++) {
	            	int iPixel = b.getPixel(x, y);
	            	float fD = Color.blue(iPixel)/255.0f;
	            	b2.setPixel(x, y , Color.rgb( (int)(Color.red(icolors[i + 1]) * fD),
	            			(int)(Color.green(icolors[i + 1]) * fD), (int)(Color.blue(icolors[i + 1]) * fD)) );
	            }
	        }
	        bitmapsRightDownButton[i] = Bitmap.createScaledBitmap(b2, (int)buttonWidth, (int) buttonHeight, false);
		}
// Load game sounds:
		sounds = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        iTurn = sounds.load(context, R.raw.turnok, 1);
        iUnlikeTurn = sounds.load(context, R.raw.turnunlike, 1);
        itada = sounds.load(context, R.raw.tada, 1);
		faAnimX = new float[iMaxAnim];
		faAnimY = new float[iMaxAnim];
		faAnimXa = new float[iMaxAnim];
		faAnimYa = new float[iMaxAnim];
		faAnimProgress = new float[iMaxAnim];
		iaAnimColor = new int[iMaxAnim];
		saAnimText = new String[iMaxAnim];
	    // Clears every animation slot; with iAnimCount at 0, Draw shows none of them.
	    for (int i = 0; i < iMaxAnim; i++) {
	    	faAnimX[i] = 0;
	    	faAnimY[i] = 0;
	    	faAnimXa[i] = 0;
	    	faAnimYa[i] = 0;
	    	faAnimProgress[i] = 0;
	    	iaAnimColor[i] = Color.BLACK;
	    	saAnimText[i] = "";
	    }

		// Drawing, animation and the first computer move wait until the surface exists, because
		// lockCanvas in refreshCanvas returns null before that.
		holder.addCallback(new SurfaceHolder.Callback() {
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				// Must be set before refreshCanvas, or Draw skips everything.
				bCanvasReady = true;
				refreshCanvas();
				initAnimation();
				initComputerPlayerFirstTurn();
			}

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
			}
		});	
	}

	/**
	 * Paints a full frame in a fixed order: background, cells, selection and attack arrow, turn
	 * button and stage text, both stats panels, winner banner, flying text, and then at most one
	 * stage hint dialog. refreshCanvas calls it from any thread, and Fight calls it once on an
	 * offscreen bitmap.
	 */
	protected void Draw(Canvas canvas) {
		if (bCanvasReady) {
			canvas.drawBitmap(bitmapFon, 0, 0, paint); // фоновое изображение
			paint.setColor(Color.BLACK);
			// Strength digits scale with the zoom: at mScaleFactor 1 and fradius2 46 they are 23
			// pixels tall.
			paint.setTextSize(mScaleFactor * fradius2/2);
			for (int y = 0; y < hm.imaxy; y++) { // рисуем поле
				for (int x = 0; x < hm.imaxx; x++) {
					// Owner 0 marks an empty cell, which is not drawn at all.
					if (hm.iaGameMap[x][y] != 0) {
						paint.setColor(icolors[hm.iaGameMap[x][y]]); // задаем цвет заполнения 
						float newX = getCoordX(x, y);
						float newY = getCoordY(x, y);
						float newR = fradius * mScaleFactor;
						// Cells whose bounding square crosses the 10-pixel margin are skipped, so
						// zoomed or panned cells vanish at the screen edge instead of being cut
						// off.
						if ( (newX - newR > 10) && (newX + newR < fmaxx - 10) && 
								(newY - newR > 10) && (newY + newR < fmaxy - 10) ) {
							// The shadow is on for the hex fill, then turned off (radius 0) before
							// the number is drawn.
							paint.setShadowLayer(1, 5, 5, Color.DKGRAY);
							drawHexagon(canvas, newX , newY);
							paint.setShadowLayer(0, 5, 5, Color.DKGRAY);
							paint.setColor(Color.BLACK);
							canvas.drawText(Integer.toString(hm.iaMapStrength[x][y]), 
									newX - paint.measureText(Integer.toString(hm.iaMapStrength[x][y]))/2, 
									newY, paint);
						}
					}
				}
			}
			// The selection is drawn over the grid as a white disc ringed in the owner's color;
			// five rings, each one pixel smaller, make a thick border.
			if (bSelectedVisible) {
				paint.setColor(Color.WHITE);
				paint.setStyle(Paint.Style.FILL);
				float selectedFieldX = getCoordX(iSelectedX, iSelectedY);
				float selectedFieldY = getCoordY(iSelectedX, iSelectedY);
				canvas.drawCircle(selectedFieldX, selectedFieldY, fradius * mScaleFactor, paint); // обычная заливка
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(icolors[hm.iaGameMap[iSelectedX][iSelectedY]]);
				for (int i = 1; i < 6 ; i++) { // рисуем толстую обводку
					canvas.drawCircle(selectedFieldX, selectedFieldY, fradius * mScaleFactor - i, paint);
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(Color.BLACK);
				canvas.drawText(Integer.toString(hm.iaMapStrength[iSelectedX][iSelectedY]), 
						getCoordX(iSelectedX, iSelectedY) - paint.measureText(Integer.toString(hm.iaMapStrength[iSelectedX][iSelectedY]))/2, 
						getCoordY(iSelectedX, iSelectedY), paint);
				// The arrow goes over both discs and under the defender's number, which is drawn
				// last.
				if (bDefenderVisible) {
					float defendedFieldX = getCoordX(iAtackedX, iAtackedY);
					float defendedFieldY = getCoordY(iAtackedX, iAtackedY);
					paint.setColor(Color.WHITE);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(defendedFieldX, defendedFieldY, 
							fradius * mScaleFactor, paint); // обычная заливка
					paint.setStyle(Paint.Style.STROKE); // рисуем контур цвета владельца клетки
							paint.setColor(icolors[hm.iaGameMap[iAtackedX][iAtackedY]]);
					canvas.drawCircle(defendedFieldX, defendedFieldY, 
							fradius * mScaleFactor, paint); // рисуем цветной контур
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.RED);
					drawVector(canvas, selectedFieldX, selectedFieldY, defendedFieldX, defendedFieldY);
					paint.setColor(Color.BLACK);
					canvas.drawText(Integer.toString(hm.iaMapStrength[iAtackedX][iAtackedY]), 
							defendedFieldX - paint.measureText(Integer.toString(hm.iaMapStrength[iAtackedX][iAtackedY]))/2, 
							defendedFieldY, paint);
				}
			}
			// Turn button tinted for the current player; iCurrentPlayer is 1-based while the
			// button array is 0-based.
			canvas.drawBitmap(bitmapsRightDownButton[iCurrentPlayer -1], 
					fmaxx - buttonWidth, fmaxy - buttonHeight, paint); // рисуем кнопку

			paint.setColor(Color.BLACK);
			paint.setTextSize(fTextSize);
			String sMes = "";
			float fTextLong;
			// Stage text is centered on the button by subtracting half its measured width from the
			// button's center x; rows are fTextSize apart, starting 20 pixels below the button
			// top.
			switch(iStage) {
			case 0:
				sMes = activity.stringYourTurn + "!";
				fTextLong = paint.measureText(sMes);
				canvas.drawText(sMes, fmaxx - buttonWidth/2 - fTextLong/2, 
						fmaxy - buttonHeight + 20 * 1 + fTextSize, paint);
				sMes = activity.stringEndYourTurn + ".";
				fTextLong = paint.measureText(sMes);
				canvas.drawText(sMes, fmaxx - buttonWidth/2 - fTextLong/2, 
						fmaxy - buttonHeight + 20 * 1 + fTextSize * 2, paint);
				break;
			case 1:
				sMes =activity.stringPlaceYourArmies + ":";
				fTextLong = paint.measureText(sMes);
				canvas.drawText(sMes, fmaxx - buttonWidth/2 - fTextLong/2, 
						fmaxy - buttonHeight + 20 * 1 + fTextSize, paint);
				fTextLong = paint.measureText(Integer.toString(iArmies));
				canvas.drawText(Integer.toString(iArmies), fmaxx - buttonWidth/2 - fTextLong/2, 
						fmaxy - buttonHeight + 20 * 1 + fTextSize * 2, paint);
				sMes = activity.stringArmiesToPlace + ": (+" + Integer.toString(iDeltaArmies) + ")";
				fTextLong = paint.measureText(sMes);
				canvas.drawText(sMes, fmaxx - buttonWidth/2 - fTextLong/2, 
						fmaxy - buttonHeight + 20 * 1 + fTextSize * 3, paint);
				break;
			case 2:
				sMes = activity.stringTurnOfEnemies + ".";
				fTextLong = paint.measureText(sMes);
				canvas.drawText(sMes, fmaxx - buttonWidth/2 - fTextLong/2, 
						fmaxy - buttonHeight + 20 * 1 + fTextSize * 2, paint);
				sMes = activity.stringPleaseWaiting + "...";
				fTextLong = paint.measureText(sMes);
				canvas.drawText(sMes, fmaxx - buttonWidth/2 - fTextLong/2, 
						fmaxy - buttonHeight + 20 * 1 + fTextSize, paint);
				break;
			case 3:
				sMes = (activity.getString(R.string.share_results));
				fTextLong = paint.measureText(sMes);
				canvas.drawText(sMes, fmaxx - buttonWidth/2 - fTextLong/2, 
						fmaxy - buttonHeight + 20 * 1 + fTextSize, paint);
				break;
			}
			// The same panel bitmap is drawn twice: once for field counts and once, iPlayers + 3
			// rows lower, for army strength.
			canvas.drawBitmap(bitmapStats, fmaxx - 0.9f*buttonWidth, 20,  paint); // статистика
			canvas.drawBitmap(bitmapStats, fmaxx - 0.9f*buttonWidth, 20 +(fTextSize + 1) * (hm.iPlayers + 3),  paint); // статистика 2

			paint.setTextSize(fTextSize);
			paint.setColor(Color.BLACK);
			canvas.drawText(activity.stringFields + ":", fmaxx - buttonWidth*0.85f, 20  + (fTextSize + 2), paint); 
			canvas.drawText(activity.stringArmyStrength + ":", fmaxx - buttonWidth*0.85f, 20  + (fTextSize + 2)*(hm.iPlayers + 4), paint); 
			// iSkipped counts absent players so the listed ones take consecutive rows: with player
			// 2 absent, player 3 takes the row player 2 would have used.
			int iSkipped = 0;
			for (int i = 1; i <=imaxplayers; i++) {
				if (hm.iaPlayers[i - 1]== 0) {
					iSkipped++;
				} else {
					paint.setColor(icolors[i]);
					canvas.drawText(activity.stringPlayerN + Integer.toString(i) + ": " + hm.iaPlayerFields[i], fmaxx - buttonWidth*0.80f, 
							20  + (fTextSize + 2)*(i + 1 - iSkipped), paint);
					canvas.drawText(activity.stringPlayerN + Integer.toString(i) + ": " + hm.iaPlayerStrength[i], fmaxx - buttonWidth*0.80f, 
							20  + (fTextSize + 2)*(i + 4 + hm.iPlayers - iSkipped), paint);
				}
			}
			// A set iWinner dims the whole frame with translucent gray and centers the banner,
			// whose shadow is in the winner's color.
			if (iWinner != 0) { // показываем победителя.
				canvas.drawARGB(64, 128, 128, 128); // прозрачный экран
				paintBlack.setTextSize(fmaxy/6);
				paintBlack.setShadowLayer(10, 5, 5, icolors[iWinner]);
				canvas.drawText(activity.stringPlayerN + Integer.toString(iWinner) + " " + activity.stringIsAWinner + "!", 
						(fmaxx - paintBlack.measureText(activity.stringPlayerN + Integer.toString(iWinner) + " " + activity.stringIsAWinner + "!"))/2, 
						fmaxy/2, paintBlack);
			}
// Рисовать анимированный текст, если нужно:
			if (activity.bEnabledAnimation){
				// Each label moves from its start by drift times age, 0.33 pixels right and 1
				// pixel up per unit; alpha falls by 4 per unit, so at age 14, the oldest drawn,
				// alpha is 199.
				for (int i = 0; i < iAnimCount; i++) {
					paint.setColor(iaAnimColor[i]);
				   paint.setShadowLayer(4, 2, 2, Color.BLACK);
					paint.setTextSize(fTextSize * 1.9f);
					paint.setAlpha((int)(255 - 4 * faAnimProgress[i])); // Играем с прозрачностью.
					canvas.drawText(saAnimText[i], faAnimX[i] + faAnimXa[i] * faAnimProgress[i], 
							faAnimY[i] + faAnimYa[i] * faAnimProgress[i], paint);
					paint.setAlpha(255);
				}
			}
/*	Диалоговые окна для игрока:		*/
			if (!bStage1InfoDisplayed && iStage == 0 && activity.bEnabledHints) {
				activity.dialogInfo(activity.stringInformation, activity.stringInfoStage1);
				bStage1InfoDisplayed = true;
			} else if (!bStage2InfoDisplayed && iStage == 1 && activity.bEnabledHints) {
				activity.dialogInfo(activity.stringInformation, activity.stringInfoStage2);
				bStage2InfoDisplayed = true;
			} else if (!bStage3InfoDisplayed && iStage ==2 && activity.bEnabledHints) {
				activity.dialogInfo(activity.stringInformation, activity.stringInfoStage3);
				bStage3InfoDisplayed = true;
				activity.bEnabledHints = false;
				activity.saveSettings();
			}
		}
	}
	/**
	 * Возвращает значение TRUE, если точка fx, fy находится в пределах кнопки управления.
	 */
	boolean isInsideRightDownButton(float fx, float fy) {
		return (fx > (fmaxx - buttonWidth) && fx < fmaxx &&
				fy > (fmaxy - buttonHeight) && fy < fmaxy);
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = true;
		mScaleDetector.onTouchEvent(event);
		 me = event;
		float fx = event.getX();
		float fy = event.getY();
		if (iWinner != 0) {
			if ( isInsideRightDownButton(fx, fy) ) {
				// Writing the screenshot needs external storage permission. Without it, the code
				// asks for it (after a rationale dialog when Android suggests one) and nothing is
				// shared on this tap.
				if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
						!= PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
						new AlertDialog.Builder(activity)
								.setTitle(R.string.rationale)
								.setMessage(activity.getString(R.string.rationale_write_external_storage_message_sharing_results))
								.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
									}
								})
								.setNegativeButton(android.R.string.cancel, null)
								.show();
					} else {
						ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 0);
					}
				} else {
					shareResults();
				}
			}
			// Any touch after a win, on the button or elsewhere, also triggers the activity's back
			// handling.
			activity.onBackPressed();
			return super.onTouchEvent(event);
		} else {
			// The scale listener sets isScaling between scale begin and scale end, so
			// single-finger actions are ignored during a pinch.
			if (isScaling) return res; // чтобы не смешивать зуммирование (двумя пальцами) и выстрел (одним пальцем).
			// If the current player has no army strength left, moves on cyclically (6 wraps to 1)
			// to the next present player and sets the stage from that player's role.
			if (hm.iaPlayerStrength[iCurrentPlayer] == 0) { // текущий игрок уже выбыл
		    	do {
					if (iCurrentPlayer >= imaxplayers) {
						iCurrentPlayer = 1;
					} else {
						iCurrentPlayer++;
					}
			    } while (hm.iaPlayers[iCurrentPlayer - 1] == 0);
			    if (hm.iaPlayers[iCurrentPlayer - 1] == 1) { // человек
			    	iStage =  0;
			    } else if (hm.iaPlayers[iCurrentPlayer - 1] == 2) {// компьютер
			    	iStage =  2;
			    }
			} 		
			// Converts the screen point to a cell; the row must be found first because odd rows
			// are shifted half a cell to the right.
			int y = getCellY(fy);
			int x = getCellX(fx, fy);
			switch(iStage) {
			case 0:
				// Tapping the button ends the attack stage: iArmies becomes the count HexMap
				// grants this player, and placement begins.
				if ( isInsideRightDownButton(fx, fy) ) {
					iTurnNumber++;
					bSelectedVisible = false;
					iStage = 1;
					iArmies = hm.getArmiesCountByPlayer(iCurrentPlayer);
					refreshCanvas();
					return false;
				}
				// Tapping an own cell makes it the attacker; tapping any other cell next to the
				// selected one lets Fight resolve the attack; other taps do nothing.
				if (x >= 0 && x < hm.imaxx && y >= 0 && y < hm.imaxy) { // тыкнули на поле
					if (hm.iaGameMap[x][y] == iCurrentPlayer) { // клетка принадлежит игроку
						iSelectedX = x;
						iSelectedY = y;
						bSelectedVisible = true;
						refreshCanvas();
						return res;
					} else if (bSelectedVisible) { // нельзя атаковать свою клетку.
						if (hm.isNeighbor(iSelectedX, iSelectedY, x, y)) {
							Fight(iSelectedX, iSelectedY, x, y);
							refreshCanvas();
							return false;
						}
					}
				}
				return res;
			case 1:
				// In the placement stage the button cycles the portion size through 1, 2, 5, 10
				// and back to 1.
				if ( isInsideRightDownButton(fx, fy) ) { // меняем размер порции войск
					if (iDeltaArmies ==1) {
						iDeltaArmies = 2;
					} else if (iDeltaArmies ==2) {
						iDeltaArmies = 5;
					} else if (iDeltaArmies ==5) {
						iDeltaArmies = 10;
					} else if (iDeltaArmies ==10) {
						iDeltaArmies = 1;
					}
					refreshCanvas();
					return false;
				}
				if (x >= 0 && x < hm.imaxx && y >= 0 && y < hm.imaxy) { // тыкнули на поле
					if (hm.iaGameMap[x][y] == iCurrentPlayer) {
						// Places the smaller of the portion and what is left: with 3 left and a
						// portion of 5, all 3 go to this cell.
						if (iArmies < iDeltaArmies) { // пополняем на все оставшееся войско
							replenishment(x, y, iArmies);
						} else {
							replenishment(x, y, iDeltaArmies);
						}
						// When placement ends, the next player is found cyclically, skipping
						// absent players and those with zero strength.
						if (iArmies == 0 || iArmies == -1) { // армии размещены, ход переходит к следующему игроку
					    	do { // определяем следующего игрока
								if (iCurrentPlayer >= imaxplayers) {
									iCurrentPlayer = 1;
								} else {
									iCurrentPlayer++;
								}
						    } while (hm.iaPlayers[iCurrentPlayer - 1] == 0 || hm.iaPlayerStrength[iCurrentPlayer] == 0);
							if (hm.iaPlayers[iCurrentPlayer - 1] == 1) { // человек
								iStage =  0;
							    if (activity.bShowInvites && hm.iHumanPlayers > 1) { // многопользовательская игра
							    	activity.dialogInvitePlayer(iCurrentPlayer);
							    }
								refreshCanvas();
								return false;
							} else if (hm.iaPlayers[iCurrentPlayer - 1] == 2) {// компьютер
								iStage =  2;
						    	// bComputerRunning stops a second AI thread from starting while
						    	// one runs; AIRunnable clears it on every exit.
						    	if (!bComputerRunning) {
		//* Запускаем ход компьютера:
						    		bComputerRunning = true;
							    	threadComputerFighting = new Thread(new AIRunnable());
							    	threadComputerFighting.start();
							   	}
							}
						}
					} else { // нельзя размещать армию на чужой клетке.
						refreshCanvas();
						return res;
					}
					refreshCanvas();
					return false;
				} else { // вышли за поле
					refreshCanvas();
				}
				break;
			// Stage 2 ignores taps and falls through to the check below.
			case 2:
				break;
			default:
				return res;
			}
			// Starts the computer turn when no armies are left to place. iArmies is 0 before any
			// placement, which is how the synthetic touch from initComputerPlayerFirstTurn starts
			// the first AI turn.
			if ((iArmies == 0 || iArmies == -1) && !bComputerRunning) {
//* Запускаем ход компьютера:
	    		bComputerRunning = true;
		    	threadComputerFighting = new Thread(new AIRunnable());
		    	threadComputerFighting.start();
			}
		}
		return res;
	}

	/**
	 * Saves the win screenshot as a JPEG under the app's folder in external storage. It then
	 * builds a message with the board size, the winner's number and color name and the enemy
	 * count, and opens a share chooser with the text and the file. A failed write is shown as a
	 * toast, and the share still goes ahead.
	 */
	public void shareResults() {
				fileScreenshot = new File(Environment.getExternalStorageDirectory().toString() + 
			    		 "/Android/data/" + this.getClass().getPackage().getName().toString() + "/screenshot.jpg");
			    try {
			          fileScreenshot.getParentFile().mkdirs();
			          FileOutputStream fos = new FileOutputStream(fileScreenshot);
			          bitmapScreenshot.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			          fos.flush();
			          fos.close();

			    } catch (Exception e) {
			    	Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
			    }
			    String sColor = "";
				// Color names follow palette order, from winner 1 (icolors[1]) to winner 6; any
				// other number leaves the name empty.
				switch (iWinner) {
					case 1:
						sColor = activity.getString(R.string.cyan);
						break;
					case 2:
						sColor = activity.getString(R.string.green);
						break;
					case 3:
						sColor = activity.getString(R.string.magenta);
						break;
					case 4:
						sColor = activity.getString(R.string.red);
						break;
					case 5:
						sColor = activity.getString(R.string.yellow);
						break;
					case 6:
						sColor = activity.getString(R.string.orange);
						break;
				}
				String sPlayers = "";
				// iPlayers counts everyone in the game, so iPlayers - 1 are the winner's
				// opponents: 1 gives the singular phrase, and 3 gives "3" followed by the plural
				// word.
				switch (hm.iPlayers - 1) {
					case 1:
						sPlayers = activity.getString(R.string.an_enemy);
						break;
					default:
						sPlayers = Integer.toString(hm.iPlayers - 1).concat(" ").concat(activity.getString(R.string.enemies));
				}
				String sText = activity.getString(R.string.playing_on_the_map)
						.concat(" ").concat(Integer.toString(hm.imaxx))
						.concat("x").concat(Integer.toString(hm.imaxy))
						.concat(" ").concat(activity.getString(R.string.as_player_n))
						.concat(Integer.toString(iWinner)).concat(" (").concat(sColor).concat(") ")
						.concat(activity.getString(R.string.against)).concat(" ").concat(sPlayers).concat(" ")
						.concat(activity.getString(R.string.i_win)).concat("! ")
						.concat(activity.getString(R.string.you_would_have_won));
				// ACTION_SEND_MULTIPLE with a wildcard type carries both the text and the file Uri
				// in EXTRA_STREAM.
				Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
				intent.setType("*/*");
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "War of Colors!");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, sText + "\r\nhttps://play.google.com/store/apps/details?id=sva.warofcolors.free");
				ArrayList<Uri> uris = new ArrayList<Uri>();
				uris.add(Uri.fromFile(fileScreenshot));
				intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
				activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
	}
	/**
	 * Заполняет клетку byCount армиями
	 */
	void replenishment(int x, int y, int byCount) {
		bSelectedVisible = true;
		iSelectedX = x;
		iSelectedY = y;
		refreshCanvas();
		drawFlyingText(getCoordX(x, y), getCoordY(x, y), byCount);
		try {
			Thread.sleep(activity.gamePause/4);
		} catch (InterruptedException e) {
			Log.e(TAG, "Interrupted:", e);
		}
		hm.setFieldStrength(x, y, hm.getFieldStrength(x, y) + byCount);
		iArmies-= byCount;
		bSelectedVisible = false;
		refreshCanvas();
	} 
	/**
	 * Атака клетки (x2, y2) из клетки (x1, y1) с анимацией потерь атакующего и защищающегося.
	 */
	void Fight(int x1, int y1, int x2, int y2) {
		// Only distinct, differently owned, neighboring cells can fight, and the target cell must
		// not be empty.
		if ((x1 != x2 || y1 != y2) && (x1 >= 0) && (x1 <= hm.imaxx) && (x2 >= 0)
				&& (x2 <= hm.imaxx) && (y1 >= 0) && (y1 <= hm.imaxy)
				&& (y2 >= 0) && (y2 <= hm.imaxy) && (hm.iaGameMap[x1][y1] != hm.iaGameMap[x2][y2])
				&& (hm.iaGameMap[x2][y2] != 0) && (hm.isNeighbor(x1, y1, x2, y2))) {
			int iAtackBonus = 0, iDefenceBonus = 0;
			int iAtackForce = hm.iaMapStrength[x1][y1];
			// The attacker needs at least 2 armies, because one always stays behind on the source
			// cell.
			if (iAtackForce >= 2) { // нельзя атаковать, нужно минимум две армии
				int iDefenceForce = hm.iaMapStrength[x2][y2];
				iAtackedX = x2;
				iAtackedY = y2;
				iSelectedX = x1;
				iSelectedY = y1;
				bSelectedVisible = true;
				bDefenderVisible = true;
				int ia, id;
				// Shows the arrow first, then pauses for gamePause (a quarter of it once
				// bBackPressed is set) so the attack is visible before the result.
				refreshCanvas();
				try {
//	если ход прервался паузой, то сокращаем задержку:
					if (bBackPressed) {
						Thread.sleep(activity.gamePause/4);
					} else {
						Thread.sleep(activity.gamePause);
					}
				} catch (InterruptedException e) {
					Log.e(TAG, "Interrupted:", e);
					Thread.currentThread().interrupt(); // the computer's thread checks it after the fight
				}
				// ii starts at the attack force and drops with each decided roll, which caps the
				// decided rolls at iAtackForce - 1: with 3 attackers, at most 2 rolls are decided.
				int ii = iAtackForce;
				while ((iAtackForce > 1) && (iDefenceForce > 0)) {
					// Each side rolls a whole number from 1 to its bonus + 2, and ties are rolled
					// again. The loser of a roll loses one army and its bonus grows, so the
					// bonuses also count losses, which are later shown as red numbers.
					ia = (int) getRandom(1, iAtackBonus + 3);
					id = (int) getRandom(1, iDefenceBonus + 3);
					if (ia != id) {
						if (ia > id) {
							iDefenceForce--;
							ii--;
							iDefenceBonus++;
						} else {
							iAtackForce--;
							ii--;
							iAtackBonus++;
						}
						if (ii == 1) {
							break;
						}
					}
				}
				// Both sides still standing: the cells keep their reduced forces. Example: 3
				// attackers against 4 defenders, the attacker wins both rolls, leaving 3 and 2 and
				// showing -2 at the defender.
				if((iAtackForce > 1) && (iDefenceForce > 0)) {
					if (activity.toggleButtonSound.isChecked()) {
						sounds.play(iUnlikeTurn, 1, 1, 0, 0, 1.5f);
					}
					hm.iaMapStrength[x1][y1] = iAtackForce;
					hm.iaMapStrength[x2][y2] = iDefenceForce;
					if (iAtackBonus != 0) { // рисуем потери атакующего
						drawFlyingText(getCoordX(iSelectedX, iSelectedY), getCoordY(iSelectedX, iSelectedY), iAtackBonus*-1);
					}
					if (iDefenceBonus != 0) { // рисуем потери защищающегося
						drawFlyingText(getCoordX(iAtackedX, iAtackedY), getCoordY(iAtackedX, iAtackedY), iDefenceBonus*-1);
					}
					iSelectedX = x1;
					iSelectedY = y1;
					bSelectedVisible = true;
				} else if ((iAtackForce > 1) && (iDefenceForce == 0)) {
					if (activity.toggleButtonSound.isChecked()) {
						sounds.play(iTurn, 1, 1, 0, 0, 1.5f);
					}
					hm.iaMapStrength[x1][y1] = 1;
					hm.iaMapStrength[x2][y2] = iAtackForce - 1;
					hm.iaGameMap[x2][y2] = hm.iaGameMap[x1][y1];
					if ((iAtackBonus == 0) && (iDefenceBonus == 0)) {
						if ((iAtackForce - 1) != 0) {
							drawFlyingText(getCoordX(iAtackedX, iAtackedY), getCoordY(iAtackedX, iAtackedY), iAtackForce-1 );
						} else if (iAtackBonus != 0) {
							drawFlyingText(getCoordX(iAtackedX, iAtackedY), getCoordY(iAtackedX, iAtackedY), iAtackBonus*-1);					
						}
					}
					// With exactly 2 attackers the captured cell gets only 1 army and cannot
					// attack, so the selection is cleared; otherwise the captured cell becomes the
					// new selection.
					if (iAtackForce == 2) {
						bSelectedVisible = false;
					} else {
						iSelectedX = x2;
						iSelectedY = y2;
						bSelectedVisible = true;
					}
				} else if ((iAtackForce == 1) && (iDefenceForce > 0)) {
					if (activity.toggleButtonSound.isChecked()) {
						sounds.play(iUnlikeTurn, 1, 1, 0, 0, 1.5f);
					}
//				defender's win
					hm.iaMapStrength[x1][y1] = iAtackForce;
					hm.iaMapStrength[x2][y2] = iDefenceForce;
					if (iAtackBonus != 0) {
						drawFlyingText(getCoordX(iSelectedX, iSelectedY), getCoordY(iSelectedX, iSelectedY), iAtackBonus*-1);
					}
					if (iDefenceBonus != 0) {
						drawFlyingText(getCoordX(iAtackedX, iAtackedY), getCoordY(iAtackedX, iAtackedY), iDefenceBonus*-1);
					}
					bSelectedVisible = false;
				}
				bDefenderVisible = false;
				// Totals are rebuilt from the whole map after each fight, for indices 0 (empty) to
				// imaxplayers + 1 (neutral), so the arrays need at least imaxplayers + 2 entries.
				for (int i = 0; i <=imaxplayers + 1; i++) {
					hm.iaPlayerFields[i] = 0;
					hm.iaPlayerStrength[i] = 0;
				}
				for (int y = 0; y < hm.imaxy; y++) {
					for (int x = 0; x < hm.imaxx; x++) {
						hm.iaPlayerFields[hm.iaGameMap[x][y]]++;
						hm.iaPlayerStrength[hm.iaGameMap[x][y]] = hm.iaPlayerStrength[hm.iaGameMap[x][y]] + hm.iaMapStrength[x][y];
					}
				}
				// The AI's hard level targets the present player with the largest sum of fields
				// and strength; ties keep the lower player number.
				hm.iPlayerWithMaxStrength = 0;
				int imax = 0 ;
				for (int i = 1; i <=imaxplayers; i++) {
					if (hm.iaPlayers[i - 1] != 0) {
						if (imax < hm.iaPlayerFields[i] + hm.iaPlayerStrength[i]) {
							imax = hm.iaPlayerFields[i] + hm.iaPlayerStrength[i];
							hm.iPlayerWithMaxStrength = i;
						}
					}
				}
				// A player wins by owning every field counted in iMaxFields, alone or together
				// with the neutral fields.
				for (int i = 1; i <=imaxplayers; i++) { // определяем победителя
					if (hm.iaPlayers[i - 1] != 0) {
						if (hm.iaPlayerFields[i] == hm.iMaxFields ||
								(hm.iaPlayerFields[i] + hm.iaPlayerFields[imaxplayers + 1]) == hm.iMaxFields) {
							iWinner = i;
							iStage = 3;
							bSelectedVisible = false;
							bDefenderVisible = false;
							if (activity.toggleButtonSound.isChecked()) {
								sounds.play(itada, 1, 1, 0, 0, 1.5f);
							}
							// The picture to share: the board at the win.
							bitmapScreenshot = Bitmap.createBitmap((int)fmaxx, (int)fmaxy, Bitmap.Config.ARGB_8888);
							Canvas tempCanvas = new Canvas(bitmapScreenshot);
							// iWinner is already set, so drawing onto the offscreen canvas
							// includes the banner; the picture is then halved in each dimension.
							Draw(tempCanvas);
							bitmapScreenshot = Bitmap.createScaledBitmap(bitmapScreenshot, bitmapScreenshot.getWidth()/2, bitmapScreenshot.getHeight()/2, false);
						}
					}
				}
			}
		}
	}
	/**
	 * Cell center x on screen: even rows start one cell width in, and odd rows half a cell
	 * further. At scale 1, with ffieldx 80 and no pan, cell (2, 0) is at 240 and cell (2, 1) at
	 * 280.
	 */
	public float getCoordX(int x, int y) {
		float f = (y % 2 == 0) ? (ffieldx * mScaleFactor) : ((3 * ffieldx * mScaleFactor)/2);
		return  ( x * ffieldx * mScaleFactor + f + deltaX);
	}
    
	/**
	 * Rows are 1.5 vertex radii apart, and row 0 is 1.5 radii from the top: for fradius2 46 at
	 * scale 1, row 0 is at 69 and row 1 at 138. The column x does not affect it.
	 */
	public float getCoordY(int x, int y) {
		return  (fradius2 * 3 * mScaleFactor/2 + y * 3f/2 * (fradius2 * mScaleFactor) + deltaY);
	}
	/**
	 * Inverse of getCoordX for the row under y: subtracting 0.5 or 1 cell widths before truncating
	 * maps each cell's center to its column. For example, x 240 on an even row with ffieldx 80
	 * gives 3 - 0.5 = 2.5, column 2.
	 */
	public int getCellX(float x, float y) {
		int ix, iy;
		iy = getCellY(y);
		if (iy % 2 == 0) {
			ix = (int)((x - deltaX)/(ffieldx * mScaleFactor) - 0.5f);
		} else {
			ix = (int)((x - deltaX)/(ffieldx * mScaleFactor) - 1f);
		}
		return ix;
	}
	
	/**
	 * Inverse of getCoordY by truncation: row k covers y from 1 + 1.5k to 2.5 + 1.5k vertex radii.
	 * For fradius2 46, row 0's center at 69 gives 2 * 23 / 138 = 0.33, so row 0.
	 */
	public int getCellY(float y) {
		return (int)(2 * (y - deltaY - fradius2 * mScaleFactor)/(3 * fradius2 * mScaleFactor));		
	}
	
	/**
	 * Rounds half up to the given number of decimals: round(2.5, 0) is 3.0 and round(1.234, 2) is
	 * 1.23.
	 */
	public static double round(double value, int scale) {  
	    return Math.round(Math.pow(10, scale) * value) / Math.pow(10, scale);  
	}
	/**
	 * Рисует вектор (стрелку) c началом в точке x1, y1 и концом в точке  x2, y2.
	 */
	public void drawVector(Canvas canvas, float x1, float y1, float x2, float y2) {
		float h = fradius/2f; // длина наконечника
		float w = fradius/4f; // половина ширины наконечника
		float dx, dy, l, lx, ly, xa, xc, ya, yc, x0, y0;
		lx = x2 - x1;
		ly = y2 - y1;
		l = (float) Math.sqrt(lx * lx + ly * ly);
		dx = lx/l; // единичный вектор направления
		dy = ly/l;
/*	x0, y0 - основание наконечника на прямой x1, y1, x2, y2:		*/
		x0 = x2 - h * dx;
		y0 = y2 - h * dy;
/*	координаты а и с на перпендикуляре, x0 и y0 лежат в середине:	*/
		xa = x0 + w * dy;
		ya = y0 - w * dx;
		xc = x0 - w * dy;
		yc = y0 + w * dx;
/*	треугольник a(xa, ya), (x2, y2), c(xc, yc):	*/
		Path path = new Path();
		path.moveTo(xa, ya);
		path.lineTo(x2, y2);
		path.lineTo(xc, yc);
		canvas.drawPath(path, paint);
		paint.setStrokeWidth(10);
		canvas.drawLine(x1, y1, x0, y0, paint);
		paint.setStrokeWidth(1);
	}
	/**
	 * Рисует шестиугольную клетку с центром в точке x, y.
	 */
	public void drawHexagon(Canvas canvas, float x, float y) {
		float frv = fradius2 * mScaleFactor;
		float r = fradius * mScaleFactor;
		Path path = new Path();
		path.moveTo(x - r, frv/2 + y);
		path.lineTo(x - r, y - frv/2);
		path.lineTo(x, y - frv);
		path.lineTo(x + r, y - frv/2);
		path.lineTo(x + r, frv/2 + y);
		path.lineTo(x, y + frv);
		path.lineTo(x - r, frv/2 + y);
		path.lineTo(x - r, y - frv/2);
		path.lineTo(x, y - frv);
		path.lineTo(x + r, y - frv/2);
		path.lineTo(x + r, frv/2 + y);
		path.lineTo(x, y + frv);
		path.lineTo(x - r, frv/2 + y);
		canvas.drawPath(path, paint);
		// The outlines use paintBlack, so the fill paint's shadow and color do not affect them.
		canvas.drawLine(x - r, y + frv/2, x - r, y - frv/2, paintBlack);
		canvas.drawLine(x - r, y - frv/2, x, y - frv, paintBlack);
		canvas.drawLine(x, y - frv, x + r, y - frv/2, paintBlack);
		canvas.drawLine(x + r, y - frv/2, x + r, y + frv/2, paintBlack);
		canvas.drawLine(x + r, y + frv/2, x, y + frv, paintBlack);
		canvas.drawLine(x, y + frv , x - r, y + frv/2, paintBlack);
	}
	/** 
	 * Продвигает анимацию текста.
	 * Если прогресс анимации превышает 15,
	 * то удаляет анимированный текст из массива.
	 */
	public void updateFlyingText() {
		if (iAnimCount > 0) {
			for (int i = 0; i < iAnimCount; i++) {
				faAnimProgress[i] += 2;
				if (faAnimProgress[i] > 15) {
					if (iAnimCount > 1) {
						for (int in = i + 1; in < iAnimCount; in++) { // удалим этот элемент массива
							faAnimX[in - 1] = faAnimX[in];
							faAnimXa[in - 1] = faAnimXa[in];
							faAnimY[in - 1] = faAnimY[in];
							faAnimYa[in - 1] = faAnimYa[in];
							faAnimProgress[in - 1] = faAnimProgress[in];
							iaAnimColor[in - 1] = iaAnimColor[in];
							saAnimText[in - 1] = saAnimText[in];
						}
					}
					iAnimCount--;
					i--;
				}
			}
		}
	}
	/** 
	 * Функция для запуска анимированного текста.
	 * Их может быть до максимального количества {@link #iMaxAnim}.
	 * @param fxa start coordinates of flying text, in pixels
	 * @param fya start coordinates of flying text, in pixels
	 * @param iAtackDamage число для отображения: зеленый цвет, если больше нуля, иначе красный
	 */
	public void drawFlyingText(float fxa, float fya, int iAtackDamage) {
		String sa;
		if (iAtackDamage > 0) {
			sa = "+" + String.valueOf(iAtackDamage);
		} else {
			sa = String.valueOf(iAtackDamage);			
		}
		synchronized (faAnimX) { // the animation thread compacts these arrays
			faAnimX[iAnimCount] = fxa;
			faAnimY[iAnimCount] = fya;
			faAnimXa[iAnimCount] = 0.33f;
			faAnimYa[iAnimCount] = -1;
			faAnimProgress[iAnimCount] = 0;
			iaAnimColor[iAnimCount] = (iAtackDamage > 0) ? Color.GREEN : Color.RED;
			saAnimText[iAnimCount] = sa;
			// Full case: the new entry at the last index moves down with the rest, and entry 0 is
			// dropped.
			if (iAnimCount >= (iMaxAnim - 1)) {
				for (int in = 1; in < iMaxAnim; in++) { // удалим первый элемент массива
					faAnimX[in - 1] = faAnimX[in];
					faAnimXa[in - 1] = faAnimXa[in];
					faAnimY[in - 1] = faAnimY[in];
					faAnimYa[in - 1] = faAnimYa[in];
					faAnimProgress[in - 1] = faAnimProgress[in];
					iaAnimColor[in - 1] = iaAnimColor[in];
					saAnimText[in - 1] = saAnimText[in];
				}
			} else {
				iAnimCount++;
			}
		}
	}
	/**
	 * Locks the surface, draws while holding the holder's lock, and posts in finally, so the
	 * canvas is released even if Draw throws; a null canvas, as before surfaceCreated, means
	 * nothing is drawn. The UI, AI and animation threads all call it.
	 */
	public void refreshCanvas() { // обновление канвы
	    Canvas canvas = null;
	    try {
	        canvas = holder.lockCanvas();
	        synchronized (holder) {
	            if (canvas != null) {
	                Draw(canvas);
	            }  
	        }
	    } finally {
	        if (canvas != null) {
	            holder.unlockCanvasAndPost(canvas);
	        }
	    }
	}
	/**
	 * Works like refreshCanvas, then lets the callback paint on top of the frame before it is
	 * posted.
	 */
	public void refreshCanvas(MyCanvasRunnable runnable) {
	    Canvas canvas = null;
	    try {
	        canvas = holder.lockCanvas();
	        synchronized (holder) {
	            if (canvas != null) {
	                Draw(canvas);
	                runnable.run(canvas);
	            }
	        }
	    } finally {
	        if (canvas != null) {
	            holder.unlockCanvasAndPost(canvas);
	        }
	    }
	}
	@Override
	public void finish() {
	    bCanvasReady = false;
	    if ((threadAnimation != null) && threadAnimation.isAlive()) {
	    	threadDummy = threadAnimation;
		    threadAnimation = null;
		    threadDummy.interrupt();
	    }
		sounds.release();
		if ((threadComputerFighting != null) && threadComputerFighting.isAlive()) {
			threadComputerFighting.interrupt();
			bBackPressed = true;
	    	bComputerRunning = false;
	    	threadComputerFighting = null;
		} 
	}
	@Override
	public void pauseGame() {
		bBackPressed = true;
	    bCanvasReady = false;
	    if (threadAnimation != null) {
	    	threadAnimation.interrupt();
	    }
	    threadAnimation = null;
	}
	@Override
	public void resumeGame() {
		bBackPressed = false;
	}
	/** 
	 * Запускает ход компьютера, если первым ходит компьютерный игрок,
	 * и показывает приглашение игроку-человеку в многопользовательской игре.
	*/
	public void initComputerPlayerFirstTurn() {
		if (hm.iaPlayers[iCurrentPlayer - 1] == 2 && iWinner == 0) {
	    	iStage =  2; // ход компьютера
	    	// A synthetic ACTION_DOWN at (1, 1) runs onTouchEvent in stage 2, which falls through
	    	// to the check that starts the AI thread while iArmies is still 0.
	    	me = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0);
	    	onTouchEvent(me);
	    	me.recycle();
		}
	    // With several human players and a human to move, invites that player before play starts.
	    if (activity.bShowInvites && hm.iHumanPlayers > 1 && hm.iaPlayers[iCurrentPlayer - 1] == 1) { // многопользовательская игра
	    	activity.dialogInvitePlayer(iCurrentPlayer);
	    }
	}
	/**
	 * Handles pinch zoom: multiplies mScaleFactor by each step, follows the moving focus as a pan
	 * and clamps the scale to 0.5 to 4. It then corrects deltaX and deltaY so the cell under the
	 * fingers keeps its screen position; isScaling marks the whole gesture for onTouchEvent.
	 */
	private class MyScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		/**
		 * Last focus point of the current gesture; 0 means not yet recorded, and onScaleEnd sets
		 * it back to 0.
		 */
		private float prevFocusX = 0;
		private float prevFocusY = 0;
	    @Override
	    public boolean onScale(ScaleGestureDetector detector) {
	    	Log.d(TAG, "onScale()");
	    	// определяем клетку под центром масштабирования и ее старое смещение
	    	int x = (getCellX(detector.getFocusX(), detector.getFocusY() ) );
	    	float prevDeltaX =  x * ffieldx * mScaleFactor;
	    	int y = (getCellY(detector.getFocusY()) );
	    	float prevDeltaY =  y * ffieldy * mScaleFactor;
	        mScaleFactor *= detector.getScaleFactor();
		// сдвигаем поле вслед за перемещением центра масштабирования:	
	    	if (prevFocusX == 0) {
		    	prevFocusX = detector.getFocusX();	    		
	    	} else {
	    		deltaX -= (prevFocusX - detector.getFocusX());
	    		prevFocusX = detector.getFocusX();
	    	}
	    	if (prevFocusY == 0) {
		    	prevFocusY = detector.getFocusY();	    		
	    	} else {
	    		deltaY -= (prevFocusY - detector.getFocusY());
	    		prevFocusY = detector.getFocusY();
	    	}
	        // Don't let the object get too small or too large.
	        // с учетом центра масштабирования - ограничиваем размер изображения
	        mScaleFactor = Math.max(0.5f, Math.min(mScaleFactor, 4.0f));
	        // Offsets the scale change around the focused cell: column 3, ffieldx 80 and a scale
	        // change from 1 to 1.2 give 240 - 288, so deltaX falls by 48.
	        deltaX += prevDeltaX - x * ffieldx * mScaleFactor;
	        deltaY += prevDeltaY - y * ffieldy * mScaleFactor;
	        refreshCanvas();
	        return true;
	    }
	    @Override
	    public boolean onScaleBegin(ScaleGestureDetector detector) {
	        Log.d(TAG, "Scaling ON");
	    	isScaling = true;
	        return super.onScaleBegin(detector);
	    }
	   	@Override
	    public void onScaleEnd(ScaleGestureDetector detector) {
	       	prevFocusX = 0;
	       	prevFocusY = 0;
	        Log.d(TAG, "Scaling OFF");
	    	isScaling = false;
	        super.onScaleEnd(detector);
	    }
	}

	/**
	 * Plays computer turns on a background thread: repeated attack sweeps, then reinforcement,
	 * then a move to the next player. The loop goes on while the next player is also a computer
	 * and returns when a human is due, a winner exists or the thread is interrupted. Every exit
	 * clears bComputerRunning.
	 */
	private class AIRunnable implements Runnable {
		@Override
		public void run() {
			int i, imoves, ix, iy, iSEA, iCountFields, iAddArmies;
			int iComputerPlayer = iCurrentPlayer;
			// Tests iComputerPlayer from the previous pass, then refreshes it from iCurrentPlayer,
			// which the end of each pass has already moved to another computer.
			while (hm.iaPlayers[iComputerPlayer - 1] == 2) {
				iComputerPlayer = iCurrentPlayer;
				// An interrupt from finish stops the turn before any further move.
				if (Thread.currentThread().isInterrupted()) {
					refreshCanvas();
			    	bComputerRunning = false;
					return;
				}
				// Difficulty positions 0 to 2 all run the attack sweeps; position 2 adds the
				// preference for the strongest or neutral player.
				if (activity.spinnerDifficulty.getSelectedItemPosition() == 0 || activity.spinnerDifficulty.getSelectedItemPosition() == 1
					|| activity.spinnerDifficulty.getSelectedItemPosition() == 2	) {
					// направление обхода карты зависит от hm.ixsp и hm.iysp игрока; повторяем, пока есть атаки.
					do {
						imoves = 0;
						// Scan direction per axis: from column 0 upward when this player's hm.ixsp
						// entry is below half the width, otherwise from the last column down; rows
						// work the same way with hm.iysp.
						if (hm.ixsp[iComputerPlayer - 1] < hm.imaxx/2) {
							ix = 0;
						} else {
							ix = hm.imaxx - 1;
						}
						for (; ((ix < hm.imaxx && (hm.ixsp[iComputerPlayer - 1] < hm.imaxx/2)) 
								|| (ix >= 0 && (hm.ixsp[iComputerPlayer - 1] >= hm.imaxx/2)));
								ix += (hm.ixsp[iComputerPlayer - 1] < hm.imaxx/2) ? 1 : -1) {
							if (hm.iysp[iComputerPlayer - 1] < hm.imaxy/2) {
								iy = 0;
							} else {
								iy = hm.imaxy - 1;
							}
							for (; ((iy < hm.imaxy && (hm.iysp[iComputerPlayer - 1] < hm.imaxy/2)) 
									|| (iy >= 0 && (hm.iysp[iComputerPlayer - 1] >= hm.imaxy/2)));
									iy += (hm.iysp[iComputerPlayer - 1] < hm.imaxy/2) ? 1 : -1) {
								// Only own cells with at least 2 armies can attack, the same
								// minimum Fight enforces.
								if (hm.iaGameMap[ix][iy] == iComputerPlayer && hm.iaGameMap[ix][iy] != 0 &&
										hm.iaMapStrength[ix][iy] >= 2) { // Можно атаковать. Первый индекс массива - X, второй - Y.
									// imin starts high so the first foreign neighbor always
									// becomes the candidate.
									int iDirection = -1, imin = 99999;					
									int[] iaNeighbor = new int[6];  // соседи по часовой стрелке
									int[] iaNeighborPlayer = new int[6];
									int iDirections = 0; // число равнозначных направлений
									// Even rows: neighbor indices 0 to 5 are (x, y-1), (x+1, y),
									// (x, y+1), (x-1, y+1), (x-1, y) and (x-1, y-1); neighbors off
									// the map get strength and owner -1.
									if (iy % 2 == 0)	{ // четные ряды
										// для соседей за границами карты записываем -1:
										if (iy > 0) {
											iaNeighbor[0] = hm.iaMapStrength[ix][iy - 1];
											iaNeighborPlayer[0] =  hm.iaGameMap[ix][iy - 1];
										} else {
											iaNeighbor[0] = -1;
											iaNeighborPlayer[0] =  -1;
										}
										if (ix < hm.imaxx - 1) {
											iaNeighbor[1] = hm.iaMapStrength[ix + 1][iy];
											iaNeighborPlayer[1] =  hm.iaGameMap[ix + 1][iy];
										} else {
											iaNeighbor[1] = -1;
											iaNeighborPlayer[1] =  -1;											
										}
										if (iy < hm.imaxy - 1) {
											iaNeighbor[2] = hm.iaMapStrength[ix][iy + 1];
											iaNeighborPlayer[2] =  hm.iaGameMap[ix][iy + 1];
										} else {
											iaNeighbor[2] = -1;
											iaNeighborPlayer[2] =  -1;											
										}
										if ((iy < hm.imaxy - 1) && (ix > 0)) {
											iaNeighbor[3] = hm.iaMapStrength[ix - 1][iy + 1];
											iaNeighborPlayer[3] =  hm.iaGameMap[ix - 1][iy + 1];
										} else	{
											iaNeighbor[3] = -1;
											iaNeighborPlayer[3] =  -1;											
										}
										if (ix > 0)	{
											iaNeighbor[4] = hm.iaMapStrength[ix - 1][iy];
											iaNeighborPlayer[4] =  hm.iaGameMap[ix - 1][iy];
										} else {
											iaNeighbor[4] = -1;
											iaNeighborPlayer[4] =  -1;
										}
										if ((iy > 0) && (ix > 0)) {
											iaNeighbor[5] = hm.iaMapStrength[ix - 1][iy - 1];
											iaNeighborPlayer[5] =  hm.iaGameMap[ix - 1][iy - 1];
										} else {
											iaNeighbor[5] = -1;
											iaNeighborPlayer[5] =  -1;
										}
										// Hard level: picks the weakest neighbor owned by the
										// strongest player or by the neutral owner (imaxplayers +
										// 1).
										if (activity.spinnerDifficulty.getSelectedItemPosition() == 2) { // сложный уровень: сначала сильнейший или нейтральный игрок
											for (i = 0; i < 6; i++) {
												if ((imin > iaNeighbor[i]) && (iaNeighborPlayer[i] != iComputerPlayer) && 
														(iaNeighborPlayer[i] != 0) && (iaNeighborPlayer[i] != -1) &&
														((iaNeighborPlayer[i] == hm.iPlayerWithMaxStrength) || (iaNeighborPlayer[i] == (imaxplayers + 1))) ) {
													iDirection = i;
													imin = iaNeighbor[i];
												}
											}
										}
//*	Ищем самого слабого чужого соседа:		*/
										if (activity.spinnerDifficulty.getSelectedItemPosition() == 0 || 
												activity.spinnerDifficulty.getSelectedItemPosition() == 1 || iDirection == -1) {
											// Fallback, and the only search on levels 0 and 1:
											// picks the weakest non-empty neighbor owned by anyone
											// else.
											for (i = 0; i < 6; i++) {
												if ((iaNeighborPlayer[i] != iComputerPlayer) && (iaNeighborPlayer[i] != -1) && (iaNeighborPlayer[i] != 0)) 
												if (imin > iaNeighbor[i]) {
													iDirection = i;
													imin = iaNeighbor[i];
												}												
											}
										}
										// If even the weakest target is stronger than this cell,
										// the attack is dropped when getRandom(1, 10) exceeds 7,
										// about one time in three.
										if ((imin > hm.iaMapStrength[ix][iy]) && (getRandom(1, 10) > 7)) {
											iDirection = -1; // иногда не атакуем более сильного соседа				
										}
										// continue moves to the next row without counting a move,
										// so a sweep in which every cell was skipped ends the
										// repeat loop.
										if (iDirection == -1) {
											continue;
										}
	/*	Считаем равнозначные направления:		*/
											if (activity.spinnerDifficulty.getSelectedItemPosition() == 0 || 
												activity.spinnerDifficulty.getSelectedItemPosition() == 1 || 
												((activity.spinnerDifficulty.getSelectedItemPosition() == 2) &&
												((iaNeighborPlayer[iDirection] != hm.iPlayerWithMaxStrength) && 
												(iaNeighborPlayer[iDirection] != (imaxplayers + 1))) )	) {
												// Counts other neighbors tied at the weakest
												// strength; skipped when the hard level has already
												// chosen a strongest-player or neutral target.
												for (i = 0; i < 6; i++) {
													if ((iaNeighborPlayer[i] != iComputerPlayer) && 
														(iaNeighborPlayer[i] != -1) && 
														(iaNeighborPlayer[i] != 0) &&
														(iaNeighbor[i] == imin)		) {
														iDirections++;
													}												
												}
											}
											// Random tie break: getRandom(1, n + 1) truncated
											// picks k from 1 to n, and the k-th tied neighbor in
											// index order is taken. With 3 ties and k = 2, the
											// second tied index wins.
											if (iDirections > 1) { // направление выбирается из нескольких возможных
												iDirections = (int) getRandom(1, iDirections + 1);
												for (i = 0; i < 6; i++) {
													if ((iaNeighborPlayer[i] != iComputerPlayer) 
														&& (iaNeighborPlayer[i] != -1)
														&& (iaNeighborPlayer[i] != 0)
														&& (iaNeighbor[i] == imin)) {
														iDirections--;
														if (iDirections == 0) {
															iDirection = i;
															break;
														}
													}
												}
											}
/*	Сложный уровень: выбираем среди клеток сильнейшего или нейтрального игрока	*/
											if ((activity.spinnerDifficulty.getSelectedItemPosition() == 2)
												&& ((iaNeighborPlayer[iDirection] == hm.iPlayerWithMaxStrength) || (iaNeighborPlayer[iDirection] == (imaxplayers + 1))) ) {
												// Hard level: the same tie break, limited to
												// neighbors of the strongest player or the neutral
												// owner at the weakest strength.
												for (i = 0; i < 6; i++) {
													if ((iaNeighborPlayer[i] != 0) && (iaNeighborPlayer[i] != -1) && 
														((iaNeighborPlayer[i] == hm.iPlayerWithMaxStrength) || (iaNeighborPlayer[i] == (imaxplayers + 1))) &&
														(iaNeighbor[i] == imin)) {
														iDirections++;
													}												
												}
												if (iDirections > 1) { // направление выбирается из нескольких возможных
													iDirections = (int) getRandom(1, iDirections + 1);
													for (i = 0; i < 6; i++) {
														if ((iaNeighborPlayer[i] != 0) && (iaNeighborPlayer[i] != -1) && 
															((iaNeighborPlayer[i] == hm.iPlayerWithMaxStrength) || (iaNeighborPlayer[i] == (imaxplayers + 1))) &&
															(iaNeighbor[i] == imin)) {
															iDirections--;
															if (iDirections == 0) {
																iDirection = i;
																break;
															}
														}
													}
												}
											}
											// Maps the direction index to the neighbor cell for
											// even rows, in the order the neighbor arrays were
											// filled.
											switch(iDirection) {
											case 0:
												Fight(ix, iy, ix, iy -1);
												break;
											case 1:
												Fight(ix, iy, ix + 1, iy);
												break;
											case 2:
												Fight(ix, iy, ix, iy + 1);
												break;
											case 3:
												Fight(ix, iy, ix - 1, iy + 1);
												break;
											case 4:
												Fight(ix, iy, ix - 1, iy);
												break;
											case 5:
												Fight(ix, iy, ix - 1, iy - 1);
												break;
											}		
											// Counts the attempt whether or not Fight changed the
											// map.
											imoves++;
									} else { // нечетные ряды
										// для соседей за границами карты записываем -1:
										if (iy > 0) {
											// Odd rows are shifted right, so the neighbors are (x,
											// y-1), (x+1, y-1), (x+1, y), (x+1, y+1), (x, y+1) and
											// (x-1, y).
											iaNeighbor[0] = hm.iaMapStrength[ix][iy - 1];
											iaNeighborPlayer[0] =  hm.iaGameMap[ix][iy - 1];
										} else {
											iaNeighbor[0] = -1;
											iaNeighborPlayer[0] =  -1;
										}
										if ((iy > 0) && (ix < hm.imaxx - 1)) {
											iaNeighbor[1] = hm.iaMapStrength[ix + 1][iy - 1];
											iaNeighborPlayer[1] =  hm.iaGameMap[ix + 1][iy - 1];
										} else	{
											iaNeighbor[1] = -1;
											iaNeighborPlayer[1] =  -1;											
										}
										if (ix < hm.imaxx - 1) {
											iaNeighbor[2] = hm.iaMapStrength[ix + 1][iy];
											iaNeighborPlayer[2] =  hm.iaGameMap[ix + 1][iy];
										} else {
											iaNeighbor[2] = -1;
											iaNeighborPlayer[2] =  -1;
										}
										if ((iy < hm.imaxy - 1) && (ix < hm.imaxx - 1)) {
											iaNeighbor[3] = hm.iaMapStrength[ix + 1][iy + 1];
											iaNeighborPlayer[3] =  hm.iaGameMap[ix + 1][iy + 1];
										} else {
											iaNeighbor[3] = -1;
											iaNeighborPlayer[3] =  -1;
										}
										if (iy < hm.imaxy - 1)	{
											iaNeighbor[4] = hm.iaMapStrength[ix][iy + 1];
											iaNeighborPlayer[4] =  hm.iaGameMap[ix][iy + 1];
										} else {
											iaNeighbor[4] = -1;
											iaNeighborPlayer[4] =  -1;
										}
										if (ix > 0)	{
											iaNeighbor[5] = hm.iaMapStrength[ix - 1][iy];
											iaNeighborPlayer[5] =  hm.iaGameMap[ix - 1][iy];
										} else {
											iaNeighbor[5] = -1;
											iaNeighborPlayer[5] =  -1;
										}
										if (activity.spinnerDifficulty.getSelectedItemPosition() == 2) { // сложный уровень: сначала сильнейший или нейтральный игрок
											for (i = 0; i < 6; i++) {
												if ((imin > iaNeighbor[i]) && (iaNeighborPlayer[i] != iComputerPlayer) && 
													(iaNeighborPlayer[i] != 0) && (iaNeighborPlayer[i] != -1) &&
													((iaNeighborPlayer[i] == hm.iPlayerWithMaxStrength) || (iaNeighborPlayer[i] == (imaxplayers + 1))) ) {
													iDirection = i;
													imin = iaNeighbor[i];
												}												
											}
										}
//*	Ищем самого слабого чужого соседа:		*/
										if (activity.spinnerDifficulty.getSelectedItemPosition() == 0 || 
											activity.spinnerDifficulty.getSelectedItemPosition() == 1 || iDirection == -1) {
											for (i = 0; i < 6; i++) {
												if (((iaNeighborPlayer[i] != iComputerPlayer) && (iaNeighborPlayer[i] != -1)) && (iaNeighborPlayer[i] != 0)) 
												if (imin > iaNeighbor[i]) {
													iDirection = i;
													imin = iaNeighbor[i];
												}												
											}
										}
										if ((imin > hm.iaMapStrength[ix][iy]) && (getRandom(1, 10) > 7)) {
											iDirection = -1; // иногда не атакуем более сильного соседа				
										}
										if (iDirection == -1) {
											continue;
										}
/*	Считаем равнозначные направления: 		*/
											if ((activity.spinnerDifficulty.getSelectedItemPosition() == 0 || 
												activity.spinnerDifficulty.getSelectedItemPosition() == 1) || 
												(activity.spinnerDifficulty.getSelectedItemPosition() == 2) &&
												((iaNeighborPlayer[iDirection] != hm.iPlayerWithMaxStrength) && 
												(iaNeighborPlayer[iDirection] != (imaxplayers + 1))) ) {
												for (i = 0; i < 6; i++) {
													if ((iaNeighborPlayer[i] != iComputerPlayer) && 
														(iaNeighborPlayer[i] != -1) && 
														(iaNeighborPlayer[i] != 0) &&
														(iaNeighbor[i] == imin) ) {
														iDirections++;
													}												
												}
											}
											if (iDirections > 1) { // направление выбирается из нескольких возможных
												iDirections = (int) getRandom(1, iDirections + 1);
												for (i = 0; i < 6; i++) {
													if ((iaNeighborPlayer[i] != iComputerPlayer) && 
														(iaNeighborPlayer[i] != -1) && 
														(iaNeighborPlayer[i] != 0) && 
														(iaNeighbor[i] == imin)) {
														iDirections--;
														if (iDirections == 0) {
															iDirection = i;
															break;
														}
													}
												}
											}
/*	Сложный уровень: выбираем среди клеток сильнейшего или нейтрального игрока	*/
											if ((activity.spinnerDifficulty.getSelectedItemPosition() == 2) &&
												((iaNeighborPlayer[iDirection] == hm.iPlayerWithMaxStrength) || 
												(iaNeighborPlayer[iDirection] == (imaxplayers + 1))) ) {
												for (i = 0; i < 6; i++) {
													if ((iaNeighborPlayer[i] != 0) && (iaNeighborPlayer[i] != -1) &&
														((iaNeighborPlayer[i] == hm.iPlayerWithMaxStrength) || 
														(iaNeighborPlayer[i] == (imaxplayers + 1))) &&
														(iaNeighbor[i] == imin)) {
														iDirections++;
													}												
												}
												if (iDirections > 1) { // направление выбирается из нескольких возможных
													iDirections = (int) getRandom(1, iDirections + 1);
													for (i = 0; i < 6; i++) {
														if ((iaNeighborPlayer[i] != 0) && (iaNeighborPlayer[i] != -1) && 
															((iaNeighborPlayer[i] == hm.iPlayerWithMaxStrength) || (iaNeighborPlayer[i] == (imaxplayers + 1))) &&
															(iaNeighbor[i] == imin)) {
															iDirections--;
															if (iDirections == 0) {
																iDirection = i;
																break;
															}
														}
													}
												}
											}
											// Odd-row mapping from direction index to neighbor
											// cell, in the same order as the neighbor arrays.
											switch(iDirection) {
											case 0:
												Fight(ix, iy, ix, iy - 1);
												break;
											case 1:
												Fight(ix, iy, ix + 1, iy - 1);
												break;
											case 2:
												Fight(ix, iy, ix + 1, iy);
												break;
											case 3:
												Fight(ix, iy, ix + 1, iy + 1);
												break;
											case 4:
												Fight(ix, iy, ix, iy + 1);
												break;
											case 5:
												Fight(ix, iy, ix - 1, iy);
												break;
										}
										imoves++;
									}
									// Checked after each attack, because Fight restores the
									// interrupt flag it catches during its pause.
									if (Thread.currentThread().isInterrupted()) {
										refreshCanvas();
								    	bComputerRunning = false;
										return;
									}
									// Redraws before the pause, so the loss numbers from Fight
									// stay on screen during the wait.
									refreshCanvas(); // after flying text
									try {
//				если ход прервался паузой, то сокращаем задержку:
										if (bBackPressed) {
											Thread.sleep(activity.gamePause/4);
										} else {
											Thread.sleep(activity.gamePause);
										}
									} catch (InterruptedException e) {
										Log.e(TAG, "Interrupted: ", e);
										// Restores the interrupt status so the check after the
										// next attack ends the turn.
										Thread.currentThread().interrupt();
									}
								}
							}
						}
					} while (imoves != 0);
				}
				// Reinforcement on the easy level: every own cell gains one army.
				if (activity.spinnerDifficulty.getSelectedItemPosition() == 0) { // все клетки увеличиваются на единицу
					for (ix = 0; ix < hm.imaxx; ix++) {
						for (iy = 0; iy < hm.imaxy; iy++) {
							if (hm.iaGameMap[ix][iy] == iComputerPlayer && hm.iaGameMap[ix][iy] != 0) {
								hm.iaMapStrength[ix][iy] ++;
							}
						}
					}			
				} else if (activity.spinnerDifficulty.getSelectedItemPosition() == 1
						|| activity.spinnerDifficulty.getSelectedItemPosition() == 2) {
					// Считаем для клеток компьютера суммарную силу чужих соседей.
					i = 0;
					// Levels 1 and 2 hand out as many armies as the player owns fields, in
					// proportion to the foreign strength around each cell.
					iSEA = 0;
					boolean bSmartMode = false;
					int[] iaEnemyCells;
					// If any own cell has at most 4 enemy neighbors according to
					// hm.neighborEnemies, only such cells share the reinforcement; otherwise all
					// own cells do. i counts them to size iaEnemyCells.
					for (ix = 0; ix < hm.imaxx; ix++) {
						for (iy = 0; iy < hm.imaxy; iy++) {
							if (hm.iaGameMap[ix][iy] == iComputerPlayer && hm.neighborEnemies(ix, iy) <= 4) {
								bSmartMode = true;
								i++;
							}
						}
					}			
					if (bSmartMode) {
						iaEnemyCells = new int[i];
					} else {
						// Otherwise one entry per owned field, taken from the totals Fight last
						// rebuilt.
						iaEnemyCells = new int[hm.iaPlayerFields[iComputerPlayer]];
					}
					i = 0;
					// Second pass, in the same order and with the same filter, so index i lines up
					// with the third pass below.
					for (ix = 0; ix < hm.imaxx; ix++) {
						for (iy = 0; iy < hm.imaxy; iy++) {
							if (hm.iaGameMap[ix][iy] == iComputerPlayer && hm.iaGameMap[ix][iy] != 0 && 
									!(bSmartMode && hm.neighborEnemies(ix, iy) > 4 && hm.iaGameMap[ix][iy] == iComputerPlayer) ) {
							// Adds the stored strength of every adjacent cell not owned by this
							// player, plus 1 for each neutral neighbor.
							if (iy % 2 == 0)	{ // четные
								if ((iy > 0) && (hm.iaGameMap[ix][iy -1] != iComputerPlayer)) {
									iaEnemyCells[i] += hm.iaMapStrength[ix][iy -1];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix][iy - 1] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more for to attack the neutral ones
									}
								}
								if ((ix < hm.imaxx -1) && (hm.iaGameMap[ix + 1][iy] != iComputerPlayer)) {
									iaEnemyCells[i] += hm.iaMapStrength[ix + 1][iy];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix + 1][iy] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more for to attack the neutral ones
									}
								}
								if ((iy <hm.imaxy - 1) && (hm.iaGameMap[ix][iy + 1] != iComputerPlayer)) {
									iaEnemyCells[i] += hm.iaMapStrength[ix][iy + 1];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix][iy + 1] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more to attack the neutral ones
									}
								}
								if ((iy < hm.imaxy -1) && (ix > 0) && (hm.iaGameMap[ix - 1][iy + 1] != iComputerPlayer)) {
									iaEnemyCells[i] += hm.iaMapStrength[ix - 1][iy + 1];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix - 1][iy + 1] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more to attack the neutral ones
									}
								}
								if ((ix > 0) && (hm.iaGameMap[ix -1][iy] != iComputerPlayer)) 	{
									iaEnemyCells[i] += hm.iaMapStrength[ix - 1][iy];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix - 1][iy] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more to attack the neutral ones
									}
								}
								if ((iy>0) && (ix > 0) && (hm.iaGameMap[ix - 1][iy - 1] != iComputerPlayer)) {
									iaEnemyCells[i] += hm.iaMapStrength[ix - 1][iy - 1];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix - 1][iy - 1] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more to attack the neutral ones
									}
								}
							} else {	// Для нечетных рядов соседи смещены вправо.
								if ((iy > 0) && (hm.iaGameMap[ix][iy - 1] != iComputerPlayer)) {
									iaEnemyCells[i] += hm.iaMapStrength[ix][iy - 1];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix][iy - 1] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more to attack the neutral ones
									}
								}
								if ((iy > 0) && (ix < hm.imaxx - 1) && (hm.iaGameMap[ix + 1][iy - 1] != iComputerPlayer)) {
									iaEnemyCells[i] += hm.iaMapStrength[ix + 1][iy - 1];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix + 1][iy - 1] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more to attack of neutral field
									}
								}
								if ((ix < hm.imaxx - 1) && (hm.iaGameMap[ix + 1][iy] != iComputerPlayer)) {
									iaEnemyCells[i] += hm.iaMapStrength[ix + 1][iy];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix + 1][iy] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more to attack of neutral field
									}
								}
								if ((iy < hm.imaxy - 1) && (ix < hm.imaxx - 1) && (hm.iaGameMap[ix + 1][iy + 1] != iComputerPlayer)) {
									iaEnemyCells[i] += hm.iaMapStrength[ix + 1][iy + 1];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix + 1][iy + 1] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more to attack of neutral field
									}
								}
								if ((iy < hm.imaxy - 1) && (hm.iaGameMap[ix][iy + 1] != iComputerPlayer)) {
									iaEnemyCells[i] += hm.iaMapStrength[ix][iy + 1];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix][iy + 1] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more to attack of neutral field
									}
								}
								if ((ix > 0) && (hm.iaGameMap[ix - 1][iy] != iComputerPlayer)) {
									iaEnemyCells[i] += hm.iaMapStrength[ix - 1][iy];
									if (activity.spinnerDifficulty.getSelectedItemPosition() > 0 && hm.iaGameMap[ix - 1][iy] == imaxplayers + 1) {
										iaEnemyCells[i]++; // give more to attack of neutral field
									}
								}
							}
							// iSEA is the total over all eligible cells and is the divisor of the
							// share below.
							iSEA += iaEnemyCells[i];
							i++;
							}
						}
					}
					i = 0;
					iCountFields = hm.iaPlayerFields[iComputerPlayer];
					if ((iSEA == 0) && (activity.spinnerDifficulty.getSelectedItemPosition() == 0)) {
						iSEA = iCountFields;
						for (ix = 0; ix <hm.iaPlayerFields[iComputerPlayer]; ix++) {
							iaEnemyCells[ix] = 1; // без учета стратегической важности клеток
						}
					}
					// Armies per unit of adjacent foreign strength. Example: with 4 fields and two
					// eligible cells with sums 6 and 2, iSEA is 8 and fAPE 0.5, so the cells get 3
					// and 1.
					float fAPE = (float)iCountFields/iSEA;
/* fAPE - число армий на единицу силы примыкающих чужих клеток */
					iArmies = iCountFields;
					for (ix = 0; ix < hm.imaxx; ix++) {
						for (iy = 0; iy < hm.imaxy; iy++) {
							if (hm.iaGameMap[ix][iy] == iComputerPlayer && hm.iaGameMap[ix][iy] != 0 && 
									!(bSmartMode && hm.neighborEnemies(ix, iy) > 4 && hm.iaGameMap[ix][iy] == iComputerPlayer) &&
									iArmies > 0) {
								// добавляем армии каждой своей клетке пропорционально силе примыкающих чужих.
								iAddArmies = (int) round(iaEnemyCells[i] * fAPE, 0);
								if (iAddArmies > iArmies) {
									iAddArmies = iArmies;
								}
								// Cells whose share rounds to 0 get nothing, but i still advances
								// to keep the index aligned.
								if (iAddArmies > 0) {
									replenishment(ix, iy, iAddArmies);
								}
								i++;
							}
						}
					}
				}
				// A winner from any Fight this turn ends the AI thread and leaves stage 3 on
				// screen.
				if (iWinner != 0) { // кто-то победил.
					iStage = 3;
					refreshCanvas();
			    	bComputerRunning = false;
					return;
				}
			    // Next player in cyclic order who is present and still has armies.
			    do { // определяем следующего игрока
					if (iCurrentPlayer >= imaxplayers) {
						iCurrentPlayer = 1;
					} else {
						iCurrentPlayer++;
					}
			    } while (hm.iaPlayers[iCurrentPlayer - 1] == 0 || hm.iaPlayerStrength[iCurrentPlayer] == 0) ;
			    if (hm.iaPlayers[iCurrentPlayer - 1] == 1) {
//-------------------------------------OK, the computer player has finished his turn, now it's a player's turn!--------------------------
			    	iStage =  0;
					bSelectedVisible = false;
			    	bComputerRunning = false;
					refreshCanvas();
				    if (activity.bShowInvites && hm.iHumanPlayers > 1) { // многопользовательская игра
				    	// Dialogs must be shown from the UI thread, so the invite is posted there.
				    	activity.runOnUiThread(new Runnable() { // показываем диалог из основного потока
				    		@Override
				    		public void run() {
						    	activity.dialogInvitePlayer(iCurrentPlayer);				    			
				    		}
				    	});
				    }
					return;
			    } else if (hm.iaPlayers[iCurrentPlayer - 1] == 2) { // следующий тоже компьютер
			    	iStage =  2;
			    }
			}
			// Reached when the loop test fails, that is, when the player in iComputerPlayer is not
			// a computer.
			bSelectedVisible = false;
			refreshCanvas();
	    	bComputerRunning = false;
		}
	}


	/**
	 * Starts the thread that ages flying text every 100 ms, only when animation is enabled in the
	 * activity; with it disabled, no thread starts and Draw shows no labels.
	 */
	public void initAnimation() {
		if (activity.bEnabledAnimation){
			threadAnimation = new Thread(new Runnable() {
				@Override
				public void run() {
					// The loop ends when finish or pauseGame clears threadAnimation; an interrupt
					// during sleep is ignored, so the cleared field is what stops the thread.
					while (threadAnimation != null) {
						synchronized (faAnimX) { // чтобы избежать доступа к массиву, когда он изменяется.
							if (iAnimCount != 0) {
								updateFlyingText();
								// Returns at once if interrupted during the update, without the
								// final redraw.
								if (Thread.interrupted())  return;
								// The redraw happens inside the lock, so drawFlyingText on other
								// threads waits until this frame is posted.
								refreshCanvas();
							}
						}
						try {
							Thread.sleep(100);
						} catch(InterruptedException e) {}
					}
				}			
			});
			threadAnimation.start();
		}
	}


}
