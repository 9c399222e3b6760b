/*
 * Callback interface that is handed a Matrix when a drag occurs.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.graphics.Matrix;

import java.util.EventListener;

public interface onDragListener extends EventListener {
    void onDrag(Matrix matrix);
}
