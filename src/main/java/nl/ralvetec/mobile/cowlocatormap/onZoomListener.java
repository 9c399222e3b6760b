/*
 * Callback interface handed a Matrix on each zoom and on zoom reset.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.Matrix;

import java.util.EventListener;

public interface onZoomListener extends EventListener {
    void onZoom(Matrix matrix);
    void resetZoom(Matrix matrix);
}
