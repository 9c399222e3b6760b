/*
 * Draws one animal on the map as a clickable text label showing its user number. Callers position
 * it with setPosition inside a RelativeLayout, scale its text with setCurrentScale and colour it
 * with setStatus. The BLINK status starts a Timer whose task toggles a flag on the timer thread.
 * It then posts a redraw of the background to a Handler created on the constructing thread.
 * Tapping the label opens an info card for the animal id and user number last given to setData.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import nl.ralvetec.mobile.cowlocator.R;
import nl.ralvetec.mobile.library.models.AnimalModel;
import nl.ralvetec.mobile.library.utils.AppUtils;

public class AnimalView extends TextView {
	
	private Context mContext;
	private ViewData mViewData;
	private float mCurrentScale;

	public AnimalView(Context context) {
		super(context);
	
		mContext = context;
		initializeStyle();
		initializeViewData();
		initializeListeners();
	}
	
	public float getCurrentScale() {
		return mCurrentScale;
	}

	public void setCurrentScale(float currentScale) {
		
		mCurrentScale = currentScale;
		// The text size grows by 3 for each unit of scale, from a base of 8, and is capped at 30.
		// A scale of 2.0 gives round(14.0) = 14, and a scale of 8 gives 32, which is capped to 30.
		int size = Math.round(mCurrentScale * 3 + 8);
		
		if (size >= 30) {
			this.setTextSize(30);
		} else {
			this.setTextSize(size);
		}
		
		this.invalidate();
		this.requestLayout();
	}
	
	public void setTextRotation(int angle) {
		
		// Each handled angle maps to the angle minus 90, normalised. For example, -90 gives -180,
		// which is the same as 180. Any other angle leaves the rotation unchanged.
		if(angle == 0) {
			this.setRotation(-90);
		} else if(angle == -90) {
			this.setRotation(180);
		} else if(angle == -180) {
			this.setRotation(90);
		} else if(angle == -270) {
			this.setRotation(0);
		}
		
		this.invalidate();
		this.requestLayout();
	}
	
	public void setPosition(int x, int y) {
		
		mViewData.CurrentPosition.x = x;
		mViewData.CurrentPosition.y = y;
		
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.getLayoutParams();
		// Subtracting half the view's size centres the view on (x, y). A 40x20 view at (100, 50)
		// gets left and top margins of 80 and 40. Before the first layout the size is 0, so the
		// top-left corner lands on the point. The cast relies on the RelativeLayout.LayoutParams
		// set in initializeStyle.
		layoutParams.setMargins(x - this.getWidth() / 2, y - this.getHeight() / 2, this.getWidth() * -2, this.getHeight() * -2); 
		requestLayout();
	}

	public void setStatus(AnimalStatuses status) {
		
		// Each fixed colour stops any running blink, so its timer cannot overwrite the new
		// background. A null status throws NullPointerException from the switch.
		switch (status) {
		case RED:
			this.setBackgroundResource(R.drawable.animal_red_background);
			stopBlink();
			break;
			
		case YELLOW:
			this.setBackgroundResource(R.drawable.animal_yellow_background);
			stopBlink();
			break;
			
		case GREEN:
			this.setBackgroundResource(R.drawable.animal_green_background);
			stopBlink();
			break;
			
		case BLINK:
			this.setBackgroundResource(R.drawable.animal_green_background); // initial background
			startBlink();
			break;

		default:
			this.setBackgroundResource(R.drawable.animal_red_background);					
			break;
		}
	}

	public void setData(int animalId, int userNumber) {
		
		mViewData.AnimalId = animalId;
		mViewData.UserNumber = userNumber; 
		
		String text = String.valueOf(userNumber);
		// A one-digit number is padded with a space on each side, so 7 shows as " 7 " and 12 as
		// "12".
		if (text.length() == 1) {
			this.setText(" " + text + " ");
		} else {
			this.setText(text);
		}
	}
	
	public void redraw() {
		this.requestLayout();
	}
	
	public void startBlink() {
		
		// Only one timer runs at a time, so repeated BLINK statuses do not stack timers. The first
		// tick fires at once with no delay, then repeats every BlinkInterval of 1000 ms.
		if (mViewData.BlinkTimer == null) {
        	mViewData.BlinkTimer = new Timer();
            mViewData.BlinkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                	// The toggle runs on the timer thread, but the background change must run on
                	// the Handler's thread, so it is posted.
                	mViewData.IsBlinked = !mViewData.IsBlinked;
                	mViewData.BlinkHandler.post(mViewData.BlinkHandlerResult);
                }
            }, 0L, mViewData.BlinkInterval);
        }       
	}
	
	public void stopBlink() {
		
		if (mViewData.BlinkTimer != null) {
			mViewData.BlinkTimer.cancel();
        	// Nulling the timer lets a later startBlink create a new one, because a cancelled
        	// Timer cannot be scheduled again.
        	mViewData.BlinkTimer = null;
        }	
		// A background change already posted by the timer would undo the new status.
		mViewData.BlinkHandler.removeCallbacks(mViewData.BlinkHandlerResult);
		// Resetting the flag makes the next blink's first tick switch the background to white.
		mViewData.IsBlinked = false;
	}
	
	private void initializeStyle() {

		this.setTextColor(Color.BLACK);
		this.setTextSize(10);
		// setPosition casts to RelativeLayout.LayoutParams, so these params must stay of that
		// type.
		this.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
	
	private void setBlinkBackground() {
		
		if (mViewData.IsBlinked) {
			this.setBackgroundResource(R.drawable.animal_white_background);
		} else {
			this.setBackgroundResource(R.drawable.animal_green_background);
		}
	}

	private void initializeViewData() {
		
		if (mViewData == null) {
			mViewData = new ViewData();
		}
		mViewData.CurrentPosition = new Point();
		// The Handler binds to the looper of the thread that builds the view, which is where
		// setBlinkBackground will run.
		mViewData.BlinkHandler = new Handler();
		mViewData.BlinkHandlerResult = new Runnable() {
			public void run() {
				setBlinkBackground();
			}
		};
		mViewData.BlinkInterval = 1000;
		mViewData.IsBlinked = false;
	}
	
	private void initializeListeners() {
		
		this.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Before setData is called, both values are 0.
				AppUtils.openInfoCard(mContext, new AnimalModel(mViewData.AnimalId, mViewData.UserNumber));
			}
		});
	}
	
	/**
	 * Holds the view's mutable state: position, blink machinery and the ids shown on the label.
	 */
	private static class ViewData {
		
		Point CurrentPosition;
		Timer BlinkTimer;
		Handler BlinkHandler;
		Runnable BlinkHandlerResult;
		int BlinkInterval;
		boolean IsBlinked;		
		int UserNumber;
		int AnimalId;
	}
}
