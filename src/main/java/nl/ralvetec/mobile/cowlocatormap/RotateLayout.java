package nl.ralvetec.mobile.cowlocatormap;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container that turns what it holds by its angle (0, -90, -180 or -270) about its centre. The
 * caller sizes it per angle, so that the turned content fills the same screen area.
 */
public class RotateLayout extends RelativeLayout {

    private int mAngle;

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getAngle() {
        return mAngle;
    }

    public void setAngle(int angle) {
        mAngle = angle;
        setRotation(angle);
    }
}
