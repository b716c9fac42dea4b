/*
 * Hook for refreshCanvas to draw extra content; by default run draws nothing.
 */
package sva.warofcolors.free;

import android.graphics.Canvas;

abstract class MyCanvasRunnable {
    public void run(Canvas canvas) {
    }
}
