/*
 * Base surface view holding the activity and a back-pressed flag, which MapEditorView sets in
 * pauseGame and clears in resumeGame.
 */
package sva.warofcolors.free;

import android.view.SurfaceView;

abstract class MySurfaceView extends SurfaceView {

    MainActivity activity;
	boolean bBackPressed = false;
	
	public MySurfaceView(MainActivity context)
	{
		super(context);
		activity = context;
	}

	public abstract void finish();
	public abstract void resumeGame();
	public abstract void pauseGame();
}
