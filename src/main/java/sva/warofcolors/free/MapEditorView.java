/*
 * Runs a touch-driven map editor on a SurfaceView. The constructor builds a HexagonMap either from
 * the size picked in a spinner or from map arrays the activity already loaded, sizes the hexagons
 * from the drawing width, and draws once when the surface is created. A column of ten boxes on the
 * right selects the painting player, cycles how many armies each tap places, and opens a save
 * dialog. Touches on the grid are turned into a cell that gets painted. Each touch redraws through
 * refreshCanvas. Saving writes a text file holding the size, the owner of each cell and its army
 * count.
 */
package sva.warofcolors.free;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileWriter;

public class MapEditorView extends MySurfaceView {

	private static String TAG = "woc.MapEditorView";
	
    MainActivity activity;

    private SurfaceHolder holder;
    /**
     * Default size; the constructor replaces it from the spinner or from the loaded map.
     */
    int imaxx = 8;
    int imaxy = 7;
    float fmaxx;
    float fmaxy;
    HexagonMap hexagonMap;
    int iSelectedPlayer = 7; // vybrany hrac = neutralni
    /**
     * Armies placed per tap: 0, 1, 2, 5 or 10, chosen through panel box 8 and reset whenever a
     * player box is picked.
     */
    int iArmiesCount = 0;
    /**
     * Panel column width is twice the measured player label; each box row is a tenth of fmaxy, so
     * rows 0 to 9 fill the height.
     */
    float fBoxWidth;
    float fBoxHeight;
    
    /**
     * Hexagon geometry set in the constructor: ffieldx is the column spacing and hexagon width,
     * fradius half of it, fradius2 the centre-to-corner distance and ffieldy the full height.
     */
    float ffieldx = 0.0f;
    float ffieldy = 0.0f;
    float fradius  = 0.0f;
    float fradius2 = 0.0f;
    
    Paint paint;
    Paint paintBlack;
    Paint paintWhite;
    float fTextSize;

    public MapEditorView(MainActivity context) {
        super(context);
        activity = context;
        
        holder = getHolder();
        
        if (activity.sMapFile.isEmpty())
        {
        	// Jeste nebyl vybran zadny soubor s mapou --> prepinajici vyber velikosti herni plochy
        	String saPole[] = activity.spinnerPlayingFieldSize.getSelectedItem().toString().split("x");
            // Spinner text such as "8x7" splits into width 8 and height 7; text without an 'x', or
            // with non-digits, throws here.
            imaxx = Integer.parseInt(saPole[0]);
            imaxy = Integer.parseInt(saPole[1]);
            hexagonMap = new HexagonMap(imaxx, imaxy);    
        }
        else
        {
        	// byl vybran soubor s mapou
            imaxx = activity.imaxx;
            imaxy = activity.imaxy;
            hexagonMap = new HexagonMap(imaxx, imaxy);     
            // The loaded arrays are indexed [x][y] and must cover imaxx by imaxy; a count stored
            // on an owner-0 cell is kept but reads as 0.
            for (int ix = 0; ix < imaxx; ix++)
            {
                for	(int iy = 0; iy < imaxy; iy++)
                {
                	hexagonMap.getHex(ix, iy).setPlayer(activity.iaGameMap[ix][iy]);
                	hexagonMap.getHex(ix, iy).setArmiesCount(activity.iaMapStrength[ix][iy]);
                }
            }
        }

        
        fmaxx = activity.fmaxx;
        fmaxy = activity.fmaxy;
        // Fields are sized from the width alone: a width of 1000 and 8 columns give ffieldx =
        // 1000/10.5 ≈ 95.2, fradius ≈ 47.6, fradius2 ≈ 55.0 and ffieldy ≈ 110.
        ffieldx = fmaxx/(imaxx+2.5f);
        fradius = ffieldx / 2;
        fradius2 = (float) ((2*fradius)/Math.sqrt(3));
        ffieldy = fradius2 * 2;
        fTextSize = ffieldy/6;                     // urceni velikosti textu v policku podle jeho vysky

        
        paint = new Paint();
        paint.setTextSize(fTextSize);
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setSubpixelText(true);
        paintBlack = new Paint();
        paintBlack.setColor(Color.BLACK);
        paintWhite = new Paint();
        paintWhite.setColor(Color.WHITE);
        fBoxWidth = paint.measureText(activity.getString(R.string.player_n)) * 2;
        fBoxHeight = fmaxy / 10;
        
        // icolors is a static table on GameView, so this neutral colour stays set for every other
        // user of the table too.
        GameView.icolors[7] = Color.parseColor("#849bad"); // = neutralni

        
        // Draws once when the surface appears; later redraws go through refreshCanvas after
        // touches.
        holder.addCallback(new SurfaceHolder.Callback() {
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
        
        public void surfaceCreated(SurfaceHolder holder) {
            Canvas c = holder.lockCanvas(null);
            draw(c);
            holder.unlockCanvasAndPost(c);
        }
        
        public void surfaceChanged(SurfaceHolder holder,
                                   int format,
                                   int width,
                                   int height) {
        }
    });
        
    }

	@Override
	public void finish() {
	}
	
	@Override
	public void resumeGame() {
		bBackPressed = false;
	}

	@Override
	public void pauseGame() {
		bBackPressed = true;
	}
	
    /**
     * Paints every cell, then the side panel: boxes 1 to 7 in player colours, box 0 the empty
     * option, box 8 the armies-per-tap value and box 9 the save label. Box i spans fBoxHeight*i to
     * fBoxHeight*(i+1), matching the row that onTouchEvent computes.
     */
    public void draw(Canvas canvas) {
    	
    	super.draw(canvas);
    	    	
        for (int y = 0; y < imaxy; y++)
        {
            for (int x = 0; x < imaxx; x++)
            {
                Hexagon hexagon = hexagonMap.getHex(x, y);
                
                // vykresleni hexagonu se stinem
                paint.setColor(GameView.icolors[hexagon.getPlayer()]);                             
                paint.setShadowLayer(1.0f, 5.0f, 5.0f, Color.DKGRAY); // nastaveni stinu
                drawHexagon(canvas, getCoordX(x, y), getCoordY(x, y), fradius);
                // Zero radius clears the shadow, so the numbers and panel drawn later with the
                // same paint have none.
                paint.setShadowLayer(0, 5.0f, 5.0f, Color.DKGRAY); // odstraneni stinu
                
                // vykresleni textu armiesCount
                paint.setColor(Color.BLACK);
                // Centred horizontally by half the measured width, with the baseline on the cell
                // centre; empty cells show 0.
                canvas.drawText(
                        Integer.toString(hexagon.getArmiesCount()), 
                        getCoordX(x, y)-(paint.measureText(Integer.toString(hexagon.getArmiesCount()))/2), 
                        getCoordY(x, y), 
                        paint);
            }
        }
        
        // vymalovani boxu hracu jejich barvami
        float fTextWidth = paint.measureText(activity.getString(R.string.player_n));
        for (int i = 1; i <= 7; i++)
        {
            paint.setColor(GameView.icolors[i]);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(fmaxx-fBoxWidth, fBoxHeight* i , fmaxx, fBoxHeight*(i+1), paint);
            //zapsani jmena hrace do boxu
            paint.setStyle(Paint.Style.FILL_AND_STROKE);          
            if (iSelectedPlayer == i)
            {
                paint.setColor(Color.WHITE);
            }
            else
            {
                paint.setColor(Color.BLACK);
            }
            if (i == 7)
            {
                // The x works out to fmaxx - (fBoxWidth + fTextWidth)/2, centring text of width
                // fTextWidth: a 200 wide box and 100 wide text start 150 left of the edge.
                canvas.drawText(
                        activity.getString(R.string.neutral),
                        fmaxx-fTextWidth-((fBoxWidth-fTextWidth)/2), 
                        i*fBoxHeight + fBoxHeight/2, 
                        paint);
            }
            else
            {
                canvas.drawText(
                        activity.getString(R.string.player_n) + Integer.toString(i), 
                        fmaxx-fTextWidth-((fBoxWidth-fTextWidth)/2), 
                        i*fBoxHeight + fBoxHeight/2, 
                        paint);
            }
            // cary na rozhrani boxu hracu
            paint.setColor(Color.WHITE);                    
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawRect(fmaxx-fBoxWidth, fBoxHeight* i , fmaxx, fBoxHeight*(i+1), paint);
        }
        
        // okraj okolo ostatnich boxu
        canvas.drawRect(fmaxx-fBoxWidth, fBoxHeight*0 ,fmaxx, fBoxHeight*1, paint);
        canvas.drawRect(fmaxx-fBoxWidth, fBoxHeight*7 ,fmaxx, fBoxHeight*8, paint);
        canvas.drawRect(fmaxx-fBoxWidth, fBoxHeight*8 ,fmaxx, fBoxHeight*9, paint);
        canvas.drawRect(fmaxx-fBoxWidth, fBoxHeight*9 ,fmaxx, fBoxHeight*10, paint);
        
        // textovy box pocet vojaku na jednom poli
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        // Inset by one pixel on each side so the white outline stays visible around the black
        // fill.
        canvas.drawRect(fmaxx-fBoxWidth+1, fBoxHeight*8+1 ,fmaxx-1, fBoxHeight*9-1, paint);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        // Measured with the value appended, so the centring follows the width of the current
        // number.
        fTextWidth = paint.measureText(activity.getString(R.string.armies_to_place) + ": " + Integer.toString(iArmiesCount));
        canvas.drawText(
                activity.getString(R.string.armies_to_place) + ": " + Integer.toString(iArmiesCount), 
                fmaxx-fTextWidth-((fBoxWidth-fTextWidth)/2), 
                8.5f  *fBoxHeight, 
                paint);        
        
        // textovy box ulozit mapu
        fTextWidth = paint.measureText(activity.getString(R.string.save_map));
        canvas.drawText(
                activity.getString(R.string.save_map), 
                fmaxx-fTextWidth-((fBoxWidth-fTextWidth)/2), 
                9.5f  *fBoxHeight, 
                paint);
        
        // chova se jako button --> ma malovanej border!
        if (iSelectedPlayer == 0)
        {
            paint.setColor(Color.WHITE);
        }
        else
        {
            paint.setColor(Color.LTGRAY);
        }
        fTextWidth = paint.measureText(activity.getString(R.string.empty));
        canvas.drawText(
                activity.getString(R.string.empty), 
                fmaxx-fTextWidth-((fBoxWidth-fTextWidth)/2), 
                fBoxHeight/2, 
                paint);
    }

	/**
	 * No action type is checked, so each delivered event is handled alike. A touch right of the
	 * grid edge picks a panel box; the point is then turned into a cell and painted if it lies in
	 * the grid, and the view is redrawn every time.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

        if (event.getX() > (fmaxx-fBoxWidth))   //pokud se hrac dotkne okraje hracieho pole - kvuli polickum ulozit mapu a empty
        {
            // Row from height: with fBoxHeight 100, y = 350 gives box 3, selecting player 3 with 2
            // armies per tap. Boxes past 9 do nothing.
            int iBox = (int) (event.getY() / fBoxHeight);
            if (iBox < 8) // boxy 1 az 7 (jmena hracu) a 0 (empty)
            {
                iSelectedPlayer = iBox;
                // Empty (0) and neutral (7) start at 0 armies per tap; players 1 to 6 start at 2.
                if (iBox == 0 || iBox == 7)
                {
                    iArmiesCount  = 0;
                }
                else
                {
                    iArmiesCount  = 2;
                }
            }
            else if (iBox == 8) // box 8 (textove politko pro poce vojaku)
            {
                // Steps through 0, 1, 2, 5, 10 and then back to 0.
                if (iArmiesCount == 0)
                {
                    iArmiesCount  = 1;
                }
                else if (iArmiesCount == 1)
                {
                    iArmiesCount  = 2;
                }
                else if (iArmiesCount == 2)
                {
                    iArmiesCount  = 5;
                }
                else if (iArmiesCount == 5)
                {
                    iArmiesCount  = 10;
                }
                else if (iArmiesCount == 10)
                {
                    iArmiesCount  = 0;
                }
            }
            else if (iBox == 9)	    // ulozit mapu
            {	
                // dialog s textovym vstupem pro jmeno mapy a 2 tlacitky
                 final EditText inputText  = new EditText(activity);
                 inputText.setMaxLines(1);
                 inputText.setInputType(InputType.TYPE_CLASS_TEXT);
        		 AlertDialog.Builder adb = new AlertDialog.Builder(activity)          		
                   .setTitle(activity.getString(R.string.name_of_map))
                   .setIcon(android.R.drawable.ic_dialog_map)
                   .setView(inputText);
                   adb.setNegativeButton(activity.getString(R.string.cancel), new DialogInterface.OnClickListener(){
                       public void onClick(DialogInterface dialog, int id){
                           dialog.cancel();
                       }
                    })
                    .setPositiveButton(activity.getString(R.string.save_map), new DialogInterface.OnClickListener(){
                           public void onClick(DialogInterface dialog, int which){          	           
                        	   File SDCardRoot = activity.getMapsFolder();
                        	   // If the folder is missing and cannot be made, only a message is
                        	   // shown and nothing is written.
                        	   if (!SDCardRoot.exists() && !SDCardRoot.mkdirs()) {
              						Log.e(TAG, "Error of creating directories");
              						Toast.makeText(activity, "Error of creating directories", Toast.LENGTH_SHORT).show();
                        	   }
                              else {
                                 // The file name is the typed text plus .wocmap; FileWriter
                                 // without append replaces an existing file of that name.
                                 File file = new File(SDCardRoot.getAbsolutePath(), inputText.getText().toString() + ".wocmap");
                                 try{
                                    // Format: a header line, then WxH, then imaxy lines of
                                    // comma-separated owners, then imaxy lines of army counts; a
                                    // 3x2 map writes 2 owner lines and 2 army lines of 3 values
                                    // each.
                                    FileWriter fw = new FileWriter(file); 
                                    // file header
                                    fw.write("War of Colors: Map file, version 1.00.\n");  
                                    // first line: widthxheight
                                    fw.write(Integer.toString(imaxx) + "x" + Integer.toString(imaxy) + "\n");  
                                    
                                    // players
                                    for (int iy = 0; iy < imaxy; iy++)
                                    {
                                    	String sLine = "";
                                        for (int ix = 0; ix < imaxx; ix++)
                                        {
                                        	// The comma is left off after the last column, so a
                                        	// row with owners 0, 1 and 7 becomes 0,1,7.
                                        	sLine += hexagonMap.getHex(ix, iy).getPlayer() + (ix < (imaxx-1) ? "," : "");
                                        }    
                                        sLine += "\n";
                                    	fw.write(sLine);
                                    }
                                    
                                    // armies
                                    for (int iy = 0; iy < imaxy; iy++)
                                    {
                                    	String sLine = "";
                                        for (int ix = 0; ix < imaxx; ix++)
                                        {
                                        	// Empty cells are saved with 0 armies, because
                                        	// getArmiesCount hides their stored count.
                                        	sLine += hexagonMap.getHex(ix, iy).getArmiesCount() + (ix < (imaxx-1) ? "," : "");
                                        }    
                                        sLine += "\n";
                                    	fw.write(sLine);
                                    }

                                    fw.flush();
                                    fw.close();
                                }
                                catch(Exception e) {
                                   Log.e(TAG, "Error: ", e);
                                   Toast.makeText(activity, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                                   return; // no saved path for a file that was not written
                                }
                            	// Reached only after a full write; the toast shows the saved path.
                            	Log.d(TAG, "Saved to: " + file.getPath());
                                Toast.makeText(activity, file.getPath(), Toast.LENGTH_LONG).show();
                                dialog.dismiss();
                              }
                           }
                         });
               
                 if (!activity.sMapFile.isEmpty())  // pokud byl vybran soubor, nastavit jeho jmeno jako defaultni, coz umozni rychlou zmenu jeho parametru, se zachovanim jmena
                 {
                	 // Set before show, so the dialog opens with the selected map's name filled
                	 // in.
                	 inputText.setText(activity.buttonSelectMap.getText().toString());
                 }
                   adb.create();
                     adb.show();
            }
        }

        // The row is found first, and getCellX reuses it for the odd-row shift. Panel taps reach
        // this check too and paint a cell only if they fall within the grid's columns.
        int x = getCellX(event.getX(), event.getY());
        int y = getCellY(event.getX(), event.getY());
        if (x >= 0 && x < imaxx && y >= 0 && y < imaxy)             // kontrola, jestli je policko v platnem rozsahu
        {            
            Hexagon hexagon = hexagonMap.getHex(x, y);
            // Tapping a cell the selected player already owns adds to it, so 2 armies plus 5 per
            // tap gives 7; otherwise the owner and count are replaced.
            if (hexagon.getPlayer() == iSelectedPlayer)
            {
            	hexagon.setArmiesCount(hexagon.getArmiesCount() + iArmiesCount);
            }
            else
            {
            	hexagon.setPlayer(iSelectedPlayer);
            	hexagon.setArmiesCount(iArmiesCount);
            }
        }

        refreshCanvas();

        return super.onTouchEvent(event);
    }
    
    public void refreshCanvas()
    {
        // lockCanvas returns null when the surface isn't ready; then nothing is drawn or posted,
        // and the finally block unlocks only a canvas that was locked.
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            synchronized (holder) {
                if (canvas != null)
                {
                    draw(canvas);
                }
            }
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
    /**
     * Works like refreshCanvas, but lets canvasRunnable draw over the map before the frame is
     * posted.
     */
    public void refreshCanvas(MyCanvasRunnable canvasRunnable)
    {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            synchronized (holder) {
                if (canvas != null)
                {
                    draw(canvas);
                    canvasRunnable.run(canvas);

                }
            }
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
    
    /**
     * Even rows start one field in, odd rows half a field further: with ffieldx 95.2, cell (2,1)
     * gets x ≈ 142.9 + 190.5 = 333.3.
     */
    public float getCoordX(int x, int y)
    {
        float cx;
        
        if ((y%2) == 0)
        {
            cx = ffieldx;    
        }
        else
        {
            cx = 3 * ffieldx/2;
        }
        return cx + (x * ffieldx);
    }
    
    /**
     * Rows are 1.5*fradius2 apart while hexagons are 2*fradius2 tall, so rows interlock; with
     * fradius2 55, row 0 is at y 82.5 and row 1 at 165.
     */
    public float getCoordY(int x, int y)
    {
        // y = 3/2 . radius2 + n . 3/2 . radius2
        return (fradius2 * 3)/2 + ((y * 3.0f)/2)*(fradius2);
    }
    
    /**
     * Inverse of getCoordX, treating each cell as a rectangle ffieldx wide around its centre. The
     * int cast truncates toward zero, so a point just left of column 0 still gives 0: x = 40 on an
     * even row with ffieldx 95 gives -0.08, cast to 0.
     */
    public int getCellX(float x, float y)
    {
        int cx;
        int cy = getCellY(x, y);
        if ((cy%2) == 0)
        {
            cx = (int) ((x / ffieldx) - 0.5f);
        }
        else
        {
            cx = (int) ((x / ffieldx) - 1);
        }
        return cx;
    }
    
    /**
     * Each row owns a band 1.5*fradius2 tall, from half a fradius2 above its centre down to its
     * bottom corner: with fradius2 55, y = 100 gives row 0 and y = 200 gives row 1.
     */
    public int getCellY(float x, float y)
    {
        // radek policka z y-ove souradnice
        return (int) (((y-fradius2)*2)/(3*fradius2));
    }
    
    public void drawHexagon(Canvas canvas, float x, float y, float r) { 
        float frv = fradius2;
        
        Path path = new Path();
        
        // The path visits the six corners of a pointy-top hexagon with half-width r and corner
        // distance fradius2, and is filled with paint as the caller set it; the white edge lines
        // are then drawn over the fill.
        path.moveTo(x-r   , frv/2+y);
        path.lineTo(x-r   , y-frv/2);
        path.lineTo(x     , y-frv);
        path.lineTo(x+r   , y-frv/2);
        path.lineTo(x+r   , frv/2+y);
        path.lineTo(x     , y+frv);
        path.lineTo(x-r   , frv/2+y);

        path.lineTo(x-r   , y-frv/2);
        path.lineTo(x     , y-frv);
        path.lineTo(x+r   , y-frv/2);
        path.lineTo(x+r   , frv/2+y);
        path.lineTo(x     , y+frv);
        path.lineTo(x-r   , frv/2+y);
        
        canvas.drawPath(path, paint);
        
        // vykresleni krajnice
        // leva
        canvas.drawLine(x-r, y+frv/2, x-r, y-frv/2, paintWhite);
        canvas.drawLine(x-r, y-frv/2, x, y-frv, paintWhite);
        // prava
        canvas.drawLine(x, y-frv, x+r, y-frv/2, paintWhite);
        canvas.drawLine(x+r, y-frv/2, x+r, y+frv/2, paintWhite);
        // vespod
        canvas.drawLine(x+r, y+frv/2, x, y+frv, paintWhite);
        canvas.drawLine(x, y+frv, x-r, y+frv/2, paintWhite);
    }

}
