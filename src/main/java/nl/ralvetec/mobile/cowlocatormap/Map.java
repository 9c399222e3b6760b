/*
 * Draws a location plan on a custom View and keeps separate overlay views (animal markers, a user
 * marker, a back button) lined up with it while the user drags and pinch-zooms. Callers set the
 * location width and length first, then add walls, fences, cubicles, feed areas and robots; each
 * add method normalizes the shape and stores it in the shared ViewData. On the first draw, fitMap
 * derives one pixels-per-unit scale from the parent's size. After that, every draw, drag or zoom
 * turns stored location coordinates into screen coordinates through calculateX and calculateY,
 * which apply the current matrix and flip y so it grows upward. Touch events go through a
 * GestureDetector and a NONE/DRAG/ZOOM state that edits the matrix and clamps it in checkMatrix.
 * Overlay views are added to the parent, so markers and the back button need the map already
 * attached to a ViewGroup.
 */
package nl.ralvetec.mobile.cowlocatormap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Map extends View {
    /**
     * Expected to be 0, -90, -180 or -270. onDraw uses it to orient robot labels, and any other
     * value draws no label. putAnimal passes it to each AnimalView, so an existing marker picks up
     * a change only on its next putAnimal call.
     */
    public int mRotation;
    /**
     * Optional and may be null. It receives the current matrix after each pinch step and after
     * resetZoom.
     */
    onZoomListener mOnZoomListener;
    /**
     * Optional and may be null. It receives the current matrix after each drag step.
     */
    onDragListener mOnDragListener;
    private ViewHolder mViewHolder;
    private ViewData mViewData;

    public Map(Context context) {
        this(context, null);
    }

    public Map(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both holders are built before anything else, because clearAnimals and
     * refreshCurrentMatrixValues inside initializeViewData read mViewData. The GestureDetector
     * built there also needs the context that super has just stored.
     */
    public Map(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initializeViewHolder();
        initializeViewData();
    }

    public void setOnZoomListener(onZoomListener listener) {
        mOnZoomListener = listener;
    }

    public void setOnDragListener(onDragListener listener) {
        mOnDragListener = listener;
    }

    /**
     * Set back button
     *
     * @param backgroundId
     */
    public void setBackButton(int backgroundId) {
        // The button is created only once, so later calls return without touching it and a
        // different backgroundId is ignored. It is added to this view's parent, so the map must
        // already be attached to a ViewGroup.
        if (mViewHolder.BackButton == null) {
            Context context = getContext();
            mViewHolder.BackButton = new ImageButton(context);
            mViewHolder.BackButton.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams) mViewHolder.BackButton.getLayoutParams()).setMargins(10, 10, 0, 0);
            mViewHolder.BackButton.setBackgroundResource(backgroundId);
            // The click handler casts the button's context to Activity, so the map must be created
            // with an Activity context.
            mViewHolder.BackButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) v.getContext()).onBackPressed();
                }
            });
            ((ViewGroup) getParent()).addView(mViewHolder.BackButton);

            // The show and hide animations are built once and shared with
            // GestureListener.onSingleTapConfirmed. That method starts the show animation on a
            // single tap and the hide animation after a delay.
            if (mViewData.BackButtonShowAnimation == null) {
                mViewData.BackButtonShowAnimation = new AlphaAnimation(0, 1);
                mViewData.BackButtonShowAnimation.setDuration(500);
                mViewData.BackButtonShowAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The flag is set when the fade-in starts, not when it ends, so single
                        // taps during the fade-in do not start it again.
                        mViewData.IsBackButtonVisible = true;
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        mViewHolder.BackButton.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                mViewData.BackButtonHideAnimation = new AlphaAnimation(1, 0);
                mViewData.BackButtonHideAnimation.setDuration(500);
                mViewData.BackButtonHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // GONE after the fade-out takes the button out of layout and touch
                        // handling. Clearing the flag only here lets the next single tap show it
                        // again.
                        mViewHolder.BackButton.setVisibility(GONE);
                        mViewData.IsBackButtonVisible = false;
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                // Running the hide animation at once leaves a new button GONE until the first
                // single tap.
                mViewHolder.BackButton.startAnimation(mViewData.BackButtonHideAnimation);
            }
        }
    }

    /**
     * Get current location scale
     *
     * @return
     */
    public float getCurrentScale() {
        // Returns the x scale cached by refreshCurrentMatrixValues. It is 1 at rest and larger
        // when zoomed in, because checkMatrix never lets it drop below 1.
        return mViewData.CurrentMatrixScale;
    }

    /**
     * Get location width
     *
     * @return
     */
    public int getLocationWidth() {
        return mViewData.LocationSize.Width;
    }

    /**
     * Set location width
     *
     * @param locationWidth
     */
    public void setLocationWidth(int locationWidth) {
        // Width is the location's x extent in location units. fitMap measures only while both
        // scales are 0, so changing it after the first draw needs reset() to take effect.
        mViewData.LocationSize.Width = locationWidth;
    }

    /**
     * Get location length
     *
     * @return
     */
    public int getLocationLength() {
        return mViewData.LocationSize.Length;
    }

    /**
     * Set location length
     *
     * @param locationLength
     */
    public void setLocationLength(int locationLength) {
        // Length is the location's y extent in location units. Like the width, it is read by
        // fitMap only on the first draw after construction or reset().
        mViewData.LocationSize.Length = locationLength;
    }

    /**
     * Reset map size calculations
     */
    public void reset() {
        // Rebuilds the paints, empties every shape list, removes animal views from the parent and
        // zeroes both scales so the next onDraw fits again. LocationSize is replaced with a new
        // Size, so width and length must be set again. The user marker and the back button are
        // left as they are.
        initializeViewData();
    }

    /**
     * Redraw map
     */
    public void redraw() {
        // Only schedules onDraw. Screen positions come from calculateMapPoints, which runs from
        // fitMap and whenever the matrix changes.
        invalidate();
    }

    /**
     * Add location wall
     *
     * @param currentWall
     */
    public void addWall(Wall currentWall) {
        // Copies both points into a new Wall, then orders them along the wall's axis so Start is
        // the lower end: (500,0)->(100,0) is stored as (100,0)->(500,0). Diagonal walls keep the
        // given order. Screen positions are filled in later by calculateMapPoints.
        Wall wall = new Wall(new Point(currentWall.Start), new Point(currentWall.End));
        Directions direction = getDirection(currentWall.Start.x, currentWall.Start.y, currentWall.End.x, currentWall.End.y);
        wall.Direction = direction;
        if (direction == Directions.HORIZONTAL) {
            if (currentWall.Start.x > currentWall.End.x) {
                wall.Start.x = currentWall.End.x;
                wall.End.x = currentWall.Start.x;
            }
        } else {
            if (direction == Directions.VERTICAL) {
                if (currentWall.Start.y > currentWall.End.y) {
                    wall.Start.y = currentWall.End.y;
                    wall.End.y = currentWall.Start.y;
                }
            } else {
                if (direction == Directions.DIAGONAL) {
                    // Unsupported diagonal directions
                }
            }
        }
        mViewData.Walls.add(wall);
    }

    /**
     * Add location walls
     *
     * @param walls
     */
    public void addWalls(ArrayList<Wall> walls) {
        for (Wall wall : walls) {
            addWall(wall);
        }
    }

    /**
     * Add location fence
     *
     * @param currentFence
     */
    public void addFence(Fence currentFence) {
        // Same normalization as addWall: a horizontal fence gets the smaller x in Start, a
        // vertical one the smaller y, and a diagonal one stays as given.
        Fence fence = new Fence(new Point(currentFence.Start), new Point(currentFence.End));
        Directions direction = getDirection(currentFence.Start.x, currentFence.Start.y, currentFence.End.x, currentFence.End.y);
        fence.Direction = direction;
        if (direction == Directions.HORIZONTAL) {
            if (currentFence.Start.x > currentFence.End.x) {
                fence.Start.x = currentFence.End.x;
                fence.End.x = currentFence.Start.x;
            }
        } else {
            if (direction == Directions.VERTICAL) {
                if (currentFence.Start.y > currentFence.End.y) {
                    fence.Start.y = currentFence.End.y;
                    fence.End.y = currentFence.Start.y;
                }
            } else {
                if (direction == Directions.DIAGONAL) {
                    // Unsupported diagonal directions
                }
            }
        }
        mViewData.Fences.add(fence);
    }

    /**
     * Add location fences
     *
     * @param fences
     */
    public void addFences(ArrayList<Fence> fences) {
        for (Fence fence : fences) {
            addFence(fence);
        }
    }

    /**
     * Add location cubicle
     *
     * @param currentCubicle
     */
    public void addCubicle(Cubicle currentCubicle) {
        // Replaces the rectangle Start..End with one base line and NumberOfCubicles+1 divider
        // lines. Example, horizontal, single, not flipped: Start (0,0), End (1000,250) and 4
        // cubicles give a base line at y 0 from x 0 to 1000, depth 250, width 250, and dividers at
        // x 0, 250, 500, 750 and 1000 running from y 0 to 250.
        Cubicle cubicle = new Cubicle(new Point(currentCubicle.Start), new Point(currentCubicle.End), currentCubicle.NumberOfCubicles, currentCubicle.IsHorizontal, currentCubicle.IsDouble, currentCubicle.IsFlipped);
        // Records which way a single row grows from its base line: 1 up from Start.y, 2 down from
        // End.y, 3 right from Start.x, 4 left from End.x. Double rows leave it at 0 and ignore
        // IsFlipped.
        int flipping = 0;
        if (currentCubicle.IsHorizontal) {
            // A double row puts its base line across the middle. Start (0,0) and End (1000,250)
            // give base y 125 and depth 125, and the dividers built below reach the depth on both
            // sides, covering y 0 to 250.
            if (currentCubicle.IsDouble) {
                cubicle.Start.x = currentCubicle.Start.x;
                cubicle.Start.y = (currentCubicle.End.y - currentCubicle.Start.y) / 2 + currentCubicle.Start.y;
                cubicle.End.x = currentCubicle.End.x;
                cubicle.End.y = cubicle.Start.y;
                cubicle.DepthOfCubicle = (currentCubicle.End.y - currentCubicle.Start.y) / 2;
            } else {
                cubicle.Start.x = currentCubicle.Start.x;
                cubicle.End.x = currentCubicle.End.x;
                if (currentCubicle.IsFlipped) {
                    cubicle.Start.y = currentCubicle.End.y;
                    flipping = 2;
                } else {
                    cubicle.Start.y = currentCubicle.Start.y;
                    flipping = 1;
                }
                cubicle.End.y = cubicle.Start.y;
                cubicle.DepthOfCubicle = currentCubicle.End.y - currentCubicle.Start.y;
            }
            // This is integer division: 1000 over 3 cubicles gives width 333, so the last divider
            // lands at x 999. With 0 cubicles the width is 0 and the loops below write a single
            // divider at Start.
            if (cubicle.NumberOfCubicles == 0) {
                cubicle.WidthOfCubicle = 0;
            } else {
                cubicle.WidthOfCubicle = (cubicle.End.x - cubicle.Start.x) / cubicle.NumberOfCubicles;
            }
        } else {
            // Vertical rows mirror the horizontal case with x and y swapped. The base line runs
            // along y, and WidthOfCubicle is measured along y.
            if (currentCubicle.IsDouble) {
                cubicle.Start.x = (currentCubicle.End.x - currentCubicle.Start.x) / 2 + currentCubicle.Start.x;
                cubicle.Start.y = currentCubicle.Start.y;
                cubicle.End.x = cubicle.Start.x;
                cubicle.End.y = currentCubicle.End.y;
                cubicle.DepthOfCubicle = (currentCubicle.End.x - currentCubicle.Start.x) / 2;
            } else {
                cubicle.Start.y = currentCubicle.Start.y;
                cubicle.End.y = currentCubicle.End.y;
                if (currentCubicle.IsFlipped) {
                    cubicle.Start.x = currentCubicle.End.x;
                    flipping = 4;
                } else {
                    cubicle.Start.x = currentCubicle.Start.x;
                    flipping = 3;
                }
                cubicle.End.x = cubicle.Start.x;
                cubicle.DepthOfCubicle = currentCubicle.End.x - currentCubicle.Start.x;
            }
            if (cubicle.NumberOfCubicles == 0) {
                cubicle.WidthOfCubicle = 0;
            } else {
                cubicle.WidthOfCubicle = (cubicle.End.y - cubicle.Start.y) / cubicle.NumberOfCubicles;
            }
        }
        // Each loop writes indexes 0 through NumberOfCubicles inclusive. Cubicle.Items therefore
        // needs at least NumberOfCubicles+1 slots, or the store throws
        // ArrayIndexOutOfBoundsException.
        if (cubicle.IsDouble) {
            if (currentCubicle.IsHorizontal) {
                for (int i = 0; i <= cubicle.NumberOfCubicles; i++) {
                    float x = cubicle.Start.x + i * cubicle.WidthOfCubicle;
                    cubicle.Items[i] = new CubicleItem(new PointF(x, cubicle.Start.y - cubicle.DepthOfCubicle), new PointF(x, cubicle.End.y + cubicle.DepthOfCubicle));
                }
            } else {
                for (int i = 0; i <= cubicle.NumberOfCubicles; i++) {
                    float y = cubicle.Start.y + i * cubicle.WidthOfCubicle;
                    cubicle.Items[i] = new CubicleItem(new PointF(cubicle.Start.x - cubicle.DepthOfCubicle, y), new PointF(cubicle.End.x + cubicle.DepthOfCubicle, y));
                }
            }
        } else {
            if (flipping == 1) {
                for (int i = 0; i <= cubicle.NumberOfCubicles; i++) {
                    float x = cubicle.Start.x + i * cubicle.WidthOfCubicle;
                    cubicle.Items[i] = new CubicleItem(new PointF(x, cubicle.Start.y), new PointF(x, cubicle.Start.y + cubicle.DepthOfCubicle));
                }
            } else {
                if (flipping == 2) {
                    for (int i = 0; i <= cubicle.NumberOfCubicles; i++) {
                        float x = cubicle.Start.x + i * cubicle.WidthOfCubicle;
                        // In a flipped row the base sits at the old End.y, and the dividers run
                        // back down by the depth to the old Start.y.
                        cubicle.Items[i] = new CubicleItem(new PointF(x, cubicle.Start.y), new PointF(x, cubicle.Start.y - cubicle.DepthOfCubicle));
                    }
                } else {
                    if (flipping == 3) {
                        for (int i = 0; i <= cubicle.NumberOfCubicles; i++) {
                            float y = cubicle.Start.y + i * cubicle.WidthOfCubicle;
                            cubicle.Items[i] = new CubicleItem(new PointF(cubicle.Start.x, y), new PointF(cubicle.Start.x + cubicle.DepthOfCubicle, y));
                        }
                    } else {
                        if (flipping == 4) {
                            for (int i = 0; i <= cubicle.NumberOfCubicles; i++) {
                                float y = cubicle.Start.y + i * cubicle.WidthOfCubicle;
                                cubicle.Items[i] = new CubicleItem(new PointF(cubicle.Start.x, y), new PointF(cubicle.Start.x - cubicle.DepthOfCubicle, y));
                            }
                        }
                    }
                }
            }
        }
        mViewData.Cubicles.add(cubicle);
    }

    /**
     * Add location cubicles
     *
     * @param cubicles
     */
    public void addCubicles(ArrayList<Cubicle> cubicles) {
        for (Cubicle cubicle : cubicles) {
            addCubicle(cubicle);
        }
    }

    /**
     * Add location feed area
     *
     * @param currentFeedArea
     */
    public void addFeedArea(FeedArea currentFeedArea) {
        // Turns a corner, a size, a rotation and a flip into a lower-left corner with Width along
        // x and Length along y, which is the form calculateRectF expects. Rotation 90 with corner
        // (100,500), width 200 and length 50 becomes corner (100,300), width 50 and length 200.
        // Angles other than 90, 180 and 270 keep the given values.
        FeedArea feedArea = new FeedArea(currentFeedArea.Corner, currentFeedArea.Width, currentFeedArea.Length, currentFeedArea.RotateAngle, currentFeedArea.IsFlipped);
        if (currentFeedArea.RotateAngle > 0) {
            switch (currentFeedArea.RotateAngle) {
                case 90:
                    feedArea.Corner.x = currentFeedArea.Corner.x;
                    feedArea.Corner.y = currentFeedArea.Corner.y - currentFeedArea.Width;
                    feedArea.Width = currentFeedArea.Length;
                    feedArea.Length = currentFeedArea.Width;
                    break;
                case 180:
                    feedArea.Corner.x = currentFeedArea.Corner.x - currentFeedArea.Width;
                    feedArea.Corner.y = currentFeedArea.Corner.y - currentFeedArea.Length;
                    feedArea.Width = currentFeedArea.Width;
                    feedArea.Length = currentFeedArea.Length;
                    break;
                case 270:
                    feedArea.Corner.x = currentFeedArea.Corner.x - currentFeedArea.Length;
                    feedArea.Corner.y = currentFeedArea.Corner.y;
                    feedArea.Width = currentFeedArea.Length;
                    feedArea.Length = currentFeedArea.Width;
                    break;
                default:
                    break;
            }
        }
        // The flip is applied after rotation. It moves the rectangle down by its final length, so
        // it lies below the corner instead of above it.
        if (currentFeedArea.IsFlipped) {
            feedArea.Corner.y = feedArea.Corner.y - feedArea.Length;
        }
        mViewData.FeedAreas.add(feedArea);
    }

    /**
     * Add location feed areas
     *
     * @param feedAreas
     */
    public void addFeedAreas(ArrayList<FeedArea> feedAreas) {
        for (FeedArea feedArea : feedAreas) {
            addFeedArea(feedArea);
        }
    }

    /**
     * Add location robot
     *
     * @param currentRobot
     */
    public void addRobot(Robot currentRobot) {
        // When Corner2 is given, the size comes from the absolute corner differences, and VERTICAL
        // is chosen when the x span is smaller than the y span: Corner (0,0) and Corner2 (80,200)
        // give width 80, length 200, VERTICAL. Without Corner2 the size is ROBOT_WIDTH by
        // ROBOT_HEIGHT and the direction is HORIZONTAL.
        Robot robot = new Robot(currentRobot.LDNNumber, currentRobot.Corner, currentRobot.Corner2, currentRobot.RotateAngle, currentRobot.IsFlipped);
        if (currentRobot.Corner2 != null) {
            int x = currentRobot.Corner2.x > currentRobot.Corner.x ? currentRobot.Corner2.x - currentRobot.Corner.x : currentRobot.Corner.x - currentRobot.Corner2.x;
            int y = currentRobot.Corner2.y > currentRobot.Corner.y ? currentRobot.Corner2.y - currentRobot.Corner.y : currentRobot.Corner.y - currentRobot.Corner2.y;
            if (x < y) {
                robot.Direction = Directions.VERTICAL;
            } else {
                robot.Direction = Directions.HORIZONTAL;
            }
            robot.Width = x;
            robot.Length = y;
        } else {
            robot.Direction = Directions.HORIZONTAL;
            robot.Width = Constants.ROBOT_WIDTH;
            robot.Length = Constants.ROBOT_HEIGHT;
        }
        // A rotation of 90, 180 or 270 overwrites size and direction from the ROBOT_WIDTH and
        // ROBOT_HEIGHT constants, whether or not Corner2 was given. It also shifts Corner in the
        // same pattern addFeedArea uses.
        if (currentRobot.RotateAngle > 0) {
            switch (currentRobot.RotateAngle) {
                case 90:
                    robot.Corner.x = currentRobot.Corner.x;
                    robot.Corner.y = currentRobot.Corner.y - Constants.ROBOT_WIDTH;
                    robot.Width = Constants.ROBOT_HEIGHT;
                    robot.Length = Constants.ROBOT_WIDTH;
                    robot.Direction = Directions.VERTICAL;
                    break;
                case 180:
                    robot.Corner.x = currentRobot.Corner.x - Constants.ROBOT_WIDTH;
                    robot.Corner.y = currentRobot.Corner.y - Constants.ROBOT_HEIGHT;
                    robot.Width = Constants.ROBOT_WIDTH;
                    robot.Length = Constants.ROBOT_HEIGHT;
                    robot.Direction = Directions.HORIZONTAL;
                    break;
                case 270:
                    robot.Corner.x = currentRobot.Corner.x - Constants.ROBOT_HEIGHT;
                    robot.Corner.y = currentRobot.Corner.y;
                    robot.Width = Constants.ROBOT_HEIGHT;
                    robot.Length = Constants.ROBOT_WIDTH;
                    robot.Direction = Directions.VERTICAL;
                    break;
                default:
                    break;
            }
        }
        // The flip moves the corner down by the ROBOT_HEIGHT constant.
        if (currentRobot.IsFlipped) {
            robot.Corner.y = robot.Corner.y - Constants.ROBOT_HEIGHT;
        }
        mViewData.Robots.add(robot);
    }

    /**
     * Add location robots
     *
     * @param robots
     */
    public void addRobots(ArrayList<Robot> robots) {
        for (Robot robot : robots) {
            addRobot(robot);
        }
    }

    /**
     * Add animal point
     *
     * @param currentAnimal
     */
    public void putAnimal(Animal currentAnimal) {
        // Animals are keyed by Id, so a repeated Id updates the stored entry and its view instead
        // of adding a second marker. UserNumber is taken only on the first insert.
        if (mViewData.Animals.indexOfKey(currentAnimal.Id) >= 0) {
            Animal animal = mViewData.Animals.get(currentAnimal.Id);
            animal.Status = currentAnimal.Status;
            animal.Coordinate.x = currentAnimal.Coordinate.x;
            animal.Coordinate.y = currentAnimal.Coordinate.y;
            animal.AnimalView.setCurrentScale(getCurrentScale());
            animal.AnimalView.setTextRotation(mRotation);
            animal.AnimalView.setStatus(currentAnimal.Status);
        } else {
            Animal animal = new Animal(currentAnimal.Id, currentAnimal.UserNumber, currentAnimal.Coordinate, currentAnimal.Status);
            animal.AnimalView = new AnimalView(getContext());
            animal.AnimalView.setData(currentAnimal.Id, currentAnimal.UserNumber);
            animal.AnimalView.setStatus(currentAnimal.Status);
            animal.AnimalView.setCurrentScale(getCurrentScale());
            animal.AnimalView.setTextRotation(mRotation);
            // The new marker view becomes a child of this view's parent, so the map must be
            // attached. onDraw moves it into place later with setPosition.
            mViewData.Animals.put(currentAnimal.Id, animal);
            ((ViewGroup) getParent()).addView(animal.AnimalView);
        }
        // Works on the stored entry, not on currentAnimal, so the clamped position is written to
        // the kept Animal. The marker view keeps its old spot until the next onDraw, so call
        // redraw() after a batch of updates.
        calculateAnimalPoint(currentAnimal.Id);
    }

    /**
     * Add animal points
     *
     * @param animals
     */
    public void putAnimals(ArrayList<Animal> animals) {
        for (Animal animal : animals) {
            putAnimal(animal);
        }
    }

    /**
     * Clear animals
     */
    public void clearAnimals() {
        // The null check covers the first initializeViewData call, which runs clearAnimals before
        // Animals exists. Each marker view is removed from the parent before clear() drops the
        // entries.
        if (mViewData.Animals != null) {
            if (mViewData.Animals.size() > 0) {
                for (int i = 0; i < mViewData.Animals.size(); i++) {
                    ((ViewGroup) getParent()).removeView(mViewData.Animals.valueAt(i).AnimalView);
                }
                mViewData.Animals.clear();
            }
        }
    }

    /**
     * Start blink if marker has blink status
     */
    public void startBlinks() {
        // Only markers whose stored status is BLINK start blinking. The others are left as they
        // are.
        for (int i = 0; i < mViewData.Animals.size(); i++) {
            if (mViewData.Animals.valueAt(i).Status == AnimalStatuses.BLINK) {
                mViewData.Animals.valueAt(i).AnimalView.startBlink();
            }
        }
    }

    /**
     * Stop blink of all markers
     */
    public void stopBlinks() {
        for (int i = 0; i < mViewData.Animals.size(); i++) {
            mViewData.Animals.valueAt(i).AnimalView.stopBlink();
        }
    }

    /**
     * Add user point
     *
     * @param currentUser
     */
    public void putUser(User currentUser) {
        // There is a single user marker: later calls only move it and ignore the new Id. The first
        // call creates its view and adds it to the parent.
        if (mViewData.User != null) {
            mViewData.User.Coordinate.x = currentUser.Coordinate.x;
            mViewData.User.Coordinate.y = currentUser.Coordinate.y;
        } else {
            mViewData.User = new User(currentUser.Id, currentUser.Coordinate);
            mViewData.User.UserView = new UserView(getContext());
            ((ViewGroup) getParent()).addView(mViewData.User.UserView);
        }
        calculateUserPoint();
    }

    /**
     * Clear user
     */
    public void clearUser() {
        // Removes the view from the parent and drops the entry, so the next putUser builds a new
        // marker.
        if (mViewData.User != null) {
            ((ViewGroup) getParent()).removeView(mViewData.User.UserView);
            mViewData.User = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // fitMap runs first because every screen coordinate depends on the scales it sets. It does
        // any work only on the first draw after the location size is known or after reset.
        // Painting then goes back to front: blank area, walls, fences, cubicles, feed areas,
        // robots, and the axes last so they sit on top.
        fitMap();

        // Background color
        canvas.drawColor(mViewData.BackgroundColor);

        // Draw blank area
        canvas.drawRect(mViewData.BlankAreaMapRect, mViewData.BlankAreaPaint);

        // Draw walls
        for (Wall wall : mViewData.Walls) {
            canvas.drawLine(wall.MapStart.x, wall.MapStart.y, wall.MapEnd.x, wall.MapEnd.y, mViewData.WallPaint);
        }

        // Draw fences
        for (Fence fence : mViewData.Fences) {
            canvas.drawLine(fence.MapStart.x, fence.MapStart.y, fence.MapEnd.x, fence.MapEnd.y, mViewData.FencePaint);
        }

        // Draw cubicles
        for (Cubicle cubicle : mViewData.Cubicles) {
            // Each cubicle draws its base line and all its dividers with one paint, then guide
            // lines from both ends of the base line.
            canvas.drawLine(cubicle.MapStart.x, cubicle.MapStart.y, cubicle.MapEnd.x, cubicle.MapEnd.y, mViewData.CubiclePaint);
            for (CubicleItem item : cubicle.Items) {
                canvas.drawLine(item.MapStart.x, item.MapStart.y, item.MapEnd.x, item.MapEnd.y, mViewData.CubiclePaint);
            }
            drawCoordinateLines(canvas, cubicle.MapStart.x, cubicle.MapStart.y);
            drawCoordinateLines(canvas, cubicle.MapEnd.x, cubicle.MapEnd.y);
        }

        // Draw feed areas
        for (FeedArea feedArea : mViewData.FeedAreas) {
            canvas.drawRect(feedArea.MapRect, mViewData.FeedAreaPaint);
            // The fill is drawn first and then outlined with BorderPaint on the same rectangle, so
            // the border stays visible over the fill.
            canvas.drawRect(feedArea.MapRect, mViewData.BorderPaint);
            drawCoordinateLines(canvas, feedArea.MapRect);
        }

        // Draw robots
        for (Robot robot : mViewData.Robots) {
            canvas.drawRect(robot.MapRect, mViewData.RobotPaint);
            canvas.drawRect(robot.MapRect, mViewData.BorderPaint);
            // save and restore bracket the translate and rotate used for the label, so later
            // robots and guide lines draw in unrotated coordinates.
            canvas.save();
            // The text size comes from calculateMapPoints: half the on-screen rectangle height for
            // HORIZONTAL robots and half its width for VERTICAL ones.
            mViewData.RobotLDNNumberPaint.setTextSize(robot.MapTextSize);
            // The label origin moves to one rectangle corner and is rotated to match mRotation.
            // getTextBounds measures only the first character, so LDNNumber must not be empty.
            if (robot.Direction == Directions.HORIZONTAL) {
                if (mRotation == 0) {
                    canvas.translate(robot.MapRect.left, robot.MapRect.bottom);
                    canvas.rotate(-90);
                    mViewData.RobotLDNNumberPaint.getTextBounds(robot.LDNNumber, 0, 1, mViewData.OnDrawRobotLdnNumberBounds);
                    canvas.drawText(robot.LDNNumber, robot.MapTextPoint.x - (mViewData.OnDrawRobotLdnNumberBounds.right - mViewData.OnDrawRobotLdnNumberBounds.left) * 2, robot.MapTextPoint.y + (mViewData.OnDrawRobotLdnNumberBounds.bottom - mViewData.OnDrawRobotLdnNumberBounds.top) * 2, mViewData.RobotLDNNumberPaint);
                } else if (mRotation == -90) {
                    canvas.translate(robot.MapRect.right, robot.MapRect.bottom);
                    canvas.rotate(180);
                    mViewData.RobotLDNNumberPaint.getTextBounds(robot.LDNNumber, 0, 1, mViewData.OnDrawRobotLdnNumberBounds);
                    canvas.drawText(robot.LDNNumber, robot.MapTextPoint.x, robot.MapTextPoint.y + (mViewData.OnDrawRobotLdnNumberBounds.bottom - mViewData.OnDrawRobotLdnNumberBounds.top) / 2, mViewData.RobotLDNNumberPaint);
                } else if (mRotation == -180) {
                    canvas.translate(robot.MapRect.right, robot.MapRect.top);
                    canvas.rotate(90);
                    mViewData.RobotLDNNumberPaint.getTextBounds(robot.LDNNumber, 0, 1, mViewData.OnDrawRobotLdnNumberBounds);
                    canvas.drawText(robot.LDNNumber, robot.MapTextPoint.x - (mViewData.OnDrawRobotLdnNumberBounds.right - mViewData.OnDrawRobotLdnNumberBounds.left) * 2, robot.MapTextPoint.y + (mViewData.OnDrawRobotLdnNumberBounds.bottom - mViewData.OnDrawRobotLdnNumberBounds.top) * 2, mViewData.RobotLDNNumberPaint);
                } else if (mRotation == -270) {
                    canvas.translate(robot.MapRect.left, robot.MapRect.top);
                    mViewData.RobotLDNNumberPaint.getTextBounds(robot.LDNNumber, 0, 1, mViewData.OnDrawRobotLdnNumberBounds);
                    canvas.drawText(robot.LDNNumber, robot.MapTextPoint.x, robot.MapTextPoint.y + (mViewData.OnDrawRobotLdnNumberBounds.bottom - mViewData.OnDrawRobotLdnNumberBounds.top) / 2, mViewData.RobotLDNNumberPaint);
                }
            } else if (robot.Direction == Directions.VERTICAL) {
                if (mRotation == 0) {
                    canvas.translate(robot.MapRect.left, robot.MapRect.bottom);
                    canvas.rotate(270);
                    mViewData.RobotLDNNumberPaint.getTextBounds(robot.LDNNumber, 0, 1, mViewData.OnDrawRobotLdnNumberBounds);
                    canvas.drawText(robot.LDNNumber, robot.MapTextPoint.x, robot.MapTextPoint.y + (mViewData.OnDrawRobotLdnNumberBounds.bottom - mViewData.OnDrawRobotLdnNumberBounds.top) / 2, mViewData.RobotLDNNumberPaint);
                } else if (mRotation == -90) {
                    canvas.translate(robot.MapRect.right, robot.MapRect.bottom);
                    canvas.rotate(-180);
                    mViewData.RobotLDNNumberPaint.getTextBounds(robot.LDNNumber, 0, 1, mViewData.OnDrawRobotLdnNumberBounds);
                    canvas.drawText(robot.LDNNumber, robot.MapTextPoint.x - (mViewData.OnDrawRobotLdnNumberBounds.right - mViewData.OnDrawRobotLdnNumberBounds.left) * 2, robot.MapTextPoint.y + (mViewData.OnDrawRobotLdnNumberBounds.bottom - mViewData.OnDrawRobotLdnNumberBounds.top) * 2, mViewData.RobotLDNNumberPaint);
                } else if (mRotation == -180) {
                    canvas.translate(robot.MapRect.right, robot.MapRect.top);
                    canvas.rotate(90);
                    mViewData.RobotLDNNumberPaint.getTextBounds(robot.LDNNumber, 0, 1, mViewData.OnDrawRobotLdnNumberBounds);
                    canvas.drawText(robot.LDNNumber, robot.MapTextPoint.x, robot.MapTextPoint.y + (mViewData.OnDrawRobotLdnNumberBounds.bottom - mViewData.OnDrawRobotLdnNumberBounds.top) / 2, mViewData.RobotLDNNumberPaint);
                } else if (mRotation == -270) {
                    canvas.translate(robot.MapRect.left, robot.MapRect.top);
                    mViewData.RobotLDNNumberPaint.getTextBounds(robot.LDNNumber, 0, 1, mViewData.OnDrawRobotLdnNumberBounds);
                    canvas.drawText(robot.LDNNumber, robot.MapTextPoint.x - (mViewData.OnDrawRobotLdnNumberBounds.right - mViewData.OnDrawRobotLdnNumberBounds.left) * 2, robot.MapTextPoint.y + (mViewData.OnDrawRobotLdnNumberBounds.bottom - mViewData.OnDrawRobotLdnNumberBounds.top) * 2, mViewData.RobotLDNNumberPaint);
                }
            }
            canvas.restore();
            drawCoordinateLines(canvas, robot.MapRect);
        }

        // Draw animal icons
        for (int i = 0; i < mViewData.Animals.size(); i++) {
            // Animal and user markers are separate child views, so drawing them means moving each
            // to the MapPoint computed earlier. Only the optional guide lines are painted on this
            // canvas.
            mViewData.Animal = mViewData.Animals.valueAt(i);
            mViewData.Animal.AnimalView.setPosition(mViewData.Animal.MapPoint.x, mViewData.Animal.MapPoint.y);
            drawCoordinateLines(canvas, mViewData.Animal.MapPoint.x, mViewData.Animal.MapPoint.y);
        }

        // Draw user icon
        if (mViewData.User != null) {
            mViewData.User.UserView.setPosition(mViewData.User.MapPoint.x, mViewData.User.MapPoint.y);
            drawCoordinateLines(canvas, mViewData.User.MapPoint.x, mViewData.User.MapPoint.y);
        }
        drawCoordinateSystem(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so double tap (resetZoom) and single tap (back
        // button) work alongside drag and zoom.
        mViewData.GestureDetector.onTouchEvent(event);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Single touch
                mViewData.BaseMatrix.set(mViewData.CurrentMatrix);
                // BaseMatrix holds the matrix from touch-down. Each move rebuilds CurrentMatrix
                // from it plus the total offset from StartPoint, so the result depends only on the
                // finger's overall travel.
                mViewData.StartPoint.set(event.getX(), event.getY());
                mViewData.Action = Actions.DRAG;
                break;
            case MotionEvent.ACTION_UP:
                mViewData.Action = Actions.NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mViewData.Action == Actions.DRAG) {
                    mViewData.CurrentMatrix.set(mViewData.BaseMatrix);
                    mViewData.CurrentMatrix.postTranslate(event.getX() - mViewData.StartPoint.x, event.getY() - mViewData.StartPoint.y);
                    // The clamp runs before the cached values are refreshed, so calculateMapPoints
                    // and the listener both see the clamped matrix.
                    checkMatrix(mViewData.CurrentMatrix);
                    refreshCurrentMatrixValues();
                    invalidate();
                    if (mOnDragListener != null) {
                        mOnDragListener.onDrag(mViewData.CurrentMatrix);
                    }
                } else if (mViewData.Action == Actions.ZOOM) {
                    // Multi-touch
                    float newDistance = calculateDistance(event);
                    // Scale is the ratio to the finger distance captured at ACTION_POINTER_DOWN,
                    // applied around the midpoint saved then: fingers 200 px apart moving to 300
                    // px give 1.5 times BaseMatrix. Readings of 10 px or less are skipped.
                    if (newDistance > 10) {
                        float scale = newDistance / mViewData.OldDistance;
                        mViewData.CurrentMatrix.set(mViewData.BaseMatrix);
                        mViewData.CurrentMatrix.postScale(scale, scale, mViewData.MiddlePoint.x, mViewData.MiddlePoint.y);
                        checkMatrix(mViewData.CurrentMatrix);
                        refreshCurrentMatrixValues();
                        invalidate();
                        if (mOnZoomListener != null) {
                            mOnZoomListener.onZoom(mViewData.CurrentMatrix);
                        }
                    }
                }
                break;
            // Lifting any finger ends the gesture. The remaining finger does not drag until a new
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                mViewData.Action = Actions.NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Multi-touch
                mViewData.OldDistance = calculateDistance(event);
                // Zoom starts only when the two pointers are more than 10 px apart, which also
                // keeps OldDistance from being a tiny divisor in the scale ratio.
                // calculateDistance reads pointers 0 and 1 only.
                if (mViewData.OldDistance > 10) {
                    mViewData.BaseMatrix.set(mViewData.CurrentMatrix);
                    setMiddlePoint(event, mViewData.MiddlePoint);
                    mViewData.Action = Actions.ZOOM;
                }
                break;
        }
        // ACTION_DOWN always sets DRAG, so the view returns true there. That is what lets it
        // receive the move and up events that follow.
        return mViewData.Action != Actions.NONE;
    }

    /**
     * Returns the straight-line distance between the first two pointers. It needs an event with at
     * least two pointers.
     */
    private float calculateDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private float calculateDistance(PointF start, PointF stop) {
        float x = start.x - stop.x;
        float y = start.y - stop.y;
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Writes the midpoint of the first two pointers into the given PointF, so no new object is
     * created.
     */
    private void setMiddlePoint(MotionEvent event, PointF point) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Keeps the scale at least 1 and limits the translation so the location cannot be dragged away
     * from the view edges. Both x and y scale are set to the clamped x scale.
     */
    private void checkMatrix(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        if (scale < 1) {
            // Zoom is smaller than default
            scale = 1;
        }
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];
        // The horizontal translation stays between minus the overflow width and 0. Example: a
        // location 1000 px wide at scale 1 in an 800 px view allows transX from -200 to 0, so -300
        // becomes -200.
        if (transX > 0) {
            // Drag over view width to right
            transX = 0;
        } else if (transX <= 0) {
            if (mViewData.IsFitByWidth || !(mViewData.LocationScaledSize.Width * scale < getWidth())) {
                // Map width is reached so zoom is not smaller than default
                if (mViewData.LocationScaledSize.Width * scale - getWidth() <= 0) {
                    // View can not be dragged horizontally
                    transX = 0;
                } else if (transX < -1 * (mViewData.LocationScaledSize.Width * scale - getWidth())) {
                    // Allow view to be dragged to far left side
                    transX = -1 * (mViewData.LocationScaledSize.Width * scale - getWidth());
                }
            } else {
                transX = 0;
            }
        }
        // Vertical limits depend on the fit mode. When fitting by width, with the view as tall as
        // the parent fitMap measured, transY = -(BlankAreaScaledSize.Length * scale) puts the
        // location's top edge at the view top. transY = height - height*scale puts its bottom edge
        // at the view bottom. Fitting by height cuts positive values to 0.
        if (transY > 0) {
            if (mViewData.IsFitByWidth) {
                // With fitting by width drag over view position calculation
                if (mViewData.LocationScaledSize.Length * scale < getHeight()) {
                    // Allow view to be dragged to far top side depest on blank area size
                    transY = getHeight() - getHeight() * scale;
                } else {
                    // Allow view to be dragged to far bottom side depest on blank area size
                    transY = -1 * (mViewData.BlankAreaScaledSize.Length * scale);
                }
            } else {
                // With fitting by height drag over view position calculation
                transY = 0;
            }
        } else if (transY <= 0) {
            // When the location is shorter than the view even while zoomed, its bottom edge is
            // pinned to the view bottom. Example: height 1000, scaled length 600, scale 1.5 gives
            // 900 < 1000, so transY = 1000 - 1500 = -500, and y 0 maps to 1500 - 500 = 1000.
            if (mViewData.IsFitByWidth && mViewData.LocationScaledSize.Length * scale < getHeight()) {
                // Allow view to be dragged to far top side depest on blank area size
                transY = getHeight() - getHeight() * scale;
            } else {
                // Otherwise, when fitting by width, any value between 0 and the top-aligned
                // position is pinned to that position. The general limit below then keeps the
                // bottom edge from rising above the view bottom: height 1000 at scale 2 allows
                // transY down to -1000.
                if (mViewData.IsFitByWidth) {
                    // With fitting by width drag over view position calculation
                    if (transY >= -1 * (mViewData.BlankAreaScaledSize.Length * scale)) {
                        transY = -1 * (mViewData.BlankAreaScaledSize.Length * scale);
                    }
                }
                // Map height is reached so zoom is not smaller than default
                if (getHeight() * scale - getHeight() <= 0) {
                    // View can not be dragged vertically
                    transY = 0;
                } else if (transY < -1 * (getHeight() * scale - getHeight())) {
                    // Allow view to be dragged to far top side
                    transY = -1 * (getHeight() * scale - getHeight());
                }
            }
        }
        // Only the scale and translation entries are rewritten. The other matrix entries stay as
        // they were read.
        values[Matrix.MSCALE_X] = scale;
        values[Matrix.MSCALE_Y] = scale;
        values[Matrix.MTRANS_X] = transX;
        values[Matrix.MTRANS_Y] = transY;
        matrix.setValues(values);
    }

    /**
     * Caches scale and translation so calculateX and calculateY need no matrix reads, and
     * recomputes every screen point only when one of them changed. A fresh ViewData holds 0s, so
     * the first call with an identity matrix always runs calculateMapPoints.
     */
    private void refreshCurrentMatrixValues() {
        float[] values = new float[9];
        mViewData.CurrentMatrix.getValues(values);
        boolean changed = false;
        if (mViewData.CurrentMatrixScale != values[Matrix.MSCALE_X]) {
            mViewData.CurrentMatrixScale = values[Matrix.MSCALE_X];
            changed = true;
        }
        if (mViewData.CurrentMatrixTransX != values[Matrix.MTRANS_X]) {
            mViewData.CurrentMatrixTransX = values[Matrix.MTRANS_X];
            changed = true;
        }
        if (mViewData.CurrentMatrixTransY != values[Matrix.MTRANS_Y]) {
            mViewData.CurrentMatrixTransY = values[Matrix.MTRANS_Y];
            changed = true;
        }
        if (changed) {
            calculateMapPoints();
        }
    }

    /**
     * Replaces both matrices with identity and notifies the zoom listener. fitMap and a double tap
     * call it.
     */
    private void resetZoom() {
        mViewData.BaseMatrix = new Matrix();
        mViewData.CurrentMatrix = new Matrix();
        mViewData.CurrentMatrix.postTranslate(0, 0);
        refreshCurrentMatrixValues();
        invalidate();
        if (mOnZoomListener != null) {
            mOnZoomListener.resetZoom(mViewData.CurrentMatrix);
        }
    }

    /**
     * Converts every stored shape from location units to screen pixels. Each calculate* call
     * overwrites the shared OnDrawCalculated* outputs, so each result is copied into its shape
     * right after the call.
     */
    private void calculateMapPoints() {
        calculateRectF(mViewData.BlankAreaCorner.x, mViewData.BlankAreaCorner.y, mViewData.BlankAreaSize.Width, mViewData.BlankAreaSize.Length);
        mViewData.BlankAreaMapRect.left = mViewData.OnDrawCalculatedRectF.left;
        mViewData.BlankAreaMapRect.top = mViewData.OnDrawCalculatedRectF.top;
        mViewData.BlankAreaMapRect.bottom = mViewData.OnDrawCalculatedRectF.bottom;
        mViewData.BlankAreaMapRect.right = mViewData.OnDrawCalculatedRectF.right;
        for (Wall wall : mViewData.Walls) {
            calculateLineF(wall.Start.x, wall.Start.y, wall.End.x, wall.End.y);
            wall.MapStart.x = mViewData.OnDrawCalculatedLineF.startX;
            wall.MapStart.y = mViewData.OnDrawCalculatedLineF.startY;
            wall.MapEnd.x = mViewData.OnDrawCalculatedLineF.stopX;
            wall.MapEnd.y = mViewData.OnDrawCalculatedLineF.stopY;
        }
        for (Fence fence : mViewData.Fences) {
            calculateLineF(fence.Start.x, fence.Start.y, fence.End.x, fence.End.y);
            fence.MapStart.x = mViewData.OnDrawCalculatedLineF.startX;
            fence.MapStart.y = mViewData.OnDrawCalculatedLineF.startY;
            fence.MapEnd.x = mViewData.OnDrawCalculatedLineF.stopX;
            fence.MapEnd.y = mViewData.OnDrawCalculatedLineF.stopY;
        }
        for (Cubicle cubicle : mViewData.Cubicles) {
            calculateLineF(cubicle.Start.x, cubicle.Start.y, cubicle.End.x, cubicle.End.y);
            cubicle.MapStart.x = mViewData.OnDrawCalculatedLineF.startX;
            cubicle.MapStart.y = mViewData.OnDrawCalculatedLineF.startY;
            cubicle.MapEnd.x = mViewData.OnDrawCalculatedLineF.stopX;
            cubicle.MapEnd.y = mViewData.OnDrawCalculatedLineF.stopY;
            for (CubicleItem item : cubicle.Items) {
                calculateLineF(item.Start.x, item.Start.y, item.End.x, item.End.y);
                item.MapStart.x = mViewData.OnDrawCalculatedLineF.startX;
                item.MapStart.y = mViewData.OnDrawCalculatedLineF.startY;
                item.MapEnd.x = mViewData.OnDrawCalculatedLineF.stopX;
                item.MapEnd.y = mViewData.OnDrawCalculatedLineF.stopY;
            }
        }
        for (FeedArea feedArea : mViewData.FeedAreas) {
            calculateRectF(feedArea.Corner.x, feedArea.Corner.y, feedArea.Width, feedArea.Length);
            feedArea.MapRect.left = mViewData.OnDrawCalculatedRectF.left;
            feedArea.MapRect.top = mViewData.OnDrawCalculatedRectF.top;
            feedArea.MapRect.bottom = mViewData.OnDrawCalculatedRectF.bottom;
            feedArea.MapRect.right = mViewData.OnDrawCalculatedRectF.right;
        }
        for (Robot robot : mViewData.Robots) {
            calculateRectF(robot.Corner.x, robot.Corner.y, robot.Width, robot.Length);
            robot.MapRect.left = mViewData.OnDrawCalculatedRectF.left;
            robot.MapRect.top = mViewData.OnDrawCalculatedRectF.top;
            robot.MapRect.bottom = mViewData.OnDrawCalculatedRectF.bottom;
            robot.MapRect.right = mViewData.OnDrawCalculatedRectF.right;
            // The text point is half the on-screen rectangle width and height, measured from the
            // corner the label is translated to in onDraw. The two values are swapped for VERTICAL
            // robots.
            if (robot.Direction == Directions.HORIZONTAL) {
                robot.MapTextSize = (robot.MapRect.bottom - robot.MapRect.top) / 2;
                robot.MapTextPoint.x = (robot.MapRect.right - robot.MapRect.left) / 2;
                robot.MapTextPoint.y = (robot.MapRect.bottom - robot.MapRect.top) / 2;
            } else if (robot.Direction == Directions.VERTICAL) {
                robot.MapTextSize = (robot.MapRect.right - robot.MapRect.left) / 2;
                robot.MapTextPoint.x = (robot.MapRect.bottom - robot.MapRect.top) / 2;
                robot.MapTextPoint.y = (robot.MapRect.right - robot.MapRect.left) / 2;
            }
        }
        // Animals go through calculateAnimalPoint so their markers are also clamped inside the
        // location.
        for (int i = 0; i < mViewData.Animals.size(); i++) {
            mViewData.Animal = mViewData.Animals.valueAt(i);
            calculateAnimalPoint(mViewData.Animal.Id);
        }
        if (mViewData.User != null) {
            calculatePoint(mViewData.User.Coordinate.x, mViewData.User.Coordinate.y);
            mViewData.User.MapPoint.x = mViewData.OnDrawCalculatedPoint.x;
            mViewData.User.MapPoint.y = mViewData.OnDrawCalculatedPoint.y;
        }
    }

    /**
     * Maps an animal's coordinate to the screen and clamps it so the whole marker view stays
     * inside the location rectangle; the id must already be in Animals. Screen y falls as location
     * y rises, so calculateY(0) is the bottom bound and calculateY(Length) the top. A view not yet
     * laid out reports size 0, so on first insert only its center is clamped.
     */
    private void calculateAnimalPoint(int id) {
        mViewData.Animal = mViewData.Animals.get(id);
        calculatePoint(mViewData.Animal.Coordinate.x, mViewData.Animal.Coordinate.y);
        mViewData.Animal.MapPoint.x = mViewData.OnDrawCalculatedPoint.x;
        mViewData.Animal.MapPoint.y = mViewData.OnDrawCalculatedPoint.y;
        float locationXStart = calculateX(0);
        float locationXEnd = calculateX(mViewData.LocationSize.Width);
        float locationYStart = calculateY(0);
        float locationYEnd = calculateY(mViewData.LocationSize.Length);
        if (mViewData.Animal.MapPoint.x - mViewData.Animal.AnimalView.getWidth() / 2 < locationXStart) {
            mViewData.Animal.MapPoint.x = (int) (locationXStart + mViewData.Animal.AnimalView.getWidth() / 2);
        } else if (mViewData.Animal.MapPoint.x + mViewData.Animal.AnimalView.getWidth() / 2 > locationXEnd) {
            mViewData.Animal.MapPoint.x = (int) (locationXEnd - mViewData.Animal.AnimalView.getWidth() / 2);
        }
        // Example: bottom bound 1000 and a marker 40 px tall at y 990 reaches down to 1010, so it
        // moves up to 980.
        if (mViewData.Animal.MapPoint.y + mViewData.Animal.AnimalView.getHeight() / 2 > locationYStart) {
            mViewData.Animal.MapPoint.y = (int) (locationYStart - mViewData.Animal.AnimalView.getHeight() / 2);
        } else if (mViewData.Animal.MapPoint.y - mViewData.Animal.AnimalView.getHeight() / 2 < locationYEnd) {
            mViewData.Animal.MapPoint.y = (int) (locationYEnd + mViewData.Animal.AnimalView.getHeight() / 2);
        }
    }

    private void calculateUserPoint() {
        calculatePoint(mViewData.User.Coordinate.x, mViewData.User.Coordinate.y);
        mViewData.User.MapPoint.x = mViewData.OnDrawCalculatedPoint.x;
        mViewData.User.MapPoint.y = mViewData.OnDrawCalculatedPoint.y;
    }

    /**
     * The results are truncated to int because OnDrawCalculatedPoint is an android.graphics.Point.
     */
    private void calculatePoint(float x, float y) {
        mViewData.OnDrawCalculatedPoint.x = (int) calculateX(x);
        mViewData.OnDrawCalculatedPoint.y = (int) calculateY(y);
    }

    private void calculateLineF(float startX, float startY, float stopX, float stopY) {
        mViewData.OnDrawCalculatedLineF.startX = calculateX(startX);
        mViewData.OnDrawCalculatedLineF.startY = calculateY(startY);
        mViewData.OnDrawCalculatedLineF.stopX = calculateX(stopX);
        mViewData.OnDrawCalculatedLineF.stopY = calculateY(stopY);
    }

    /**
     * top uses cornerY + length because screen y is flipped: the rectangle's upper edge has the
     * larger location y.
     */
    private void calculateRectF(float cornerX, float cornerY, float width, float length) {
        mViewData.OnDrawCalculatedRectF.left = calculateX(cornerX);
        mViewData.OnDrawCalculatedRectF.top = calculateY(cornerY + length);
        mViewData.OnDrawCalculatedRectF.right = calculateX(cornerX + width);
        mViewData.OnDrawCalculatedRectF.bottom = calculateY(cornerY);
    }

    /**
     * Scales location x by pixels per unit, then applies zoom and pan. Example: x 1000, 0.3 px per
     * unit, scale 2 and transX -100 give 500.
     */
    private float calculateX(float x) {
        return x * mViewData.CmInPxForWidth * mViewData.CurrentMatrixScale + mViewData.CurrentMatrixTransX;
    }

    /**
     * Flips y so location y grows upward from the view bottom, then applies zoom and pan. Height
     * 1000, y 1000 and 0.3 px per unit give 700; at scale 2 with transY -400 the result is 1000.
     */
    private float calculateY(float y) {
        return getY(y * mViewData.CmInPxForLength) * mViewData.CurrentMatrixScale + mViewData.CurrentMatrixTransY;
    }

    /**
     * Turns a bottom-up pixel offset into a top-down canvas y, so getY(0) is the view's bottom
     * edge.
     */
    private float getY(float y) {
        return getHeight() - y;
    }

    /**
     * Horizontal is checked first, so a segment whose ends share both x and y counts as
     * horizontal.
     */
    private Directions getDirection(float x1, float y1, float x2, float y2) {
        Directions direction = Directions.HORIZONTAL;
        if (y1 == y2) {
            direction = Directions.HORIZONTAL;
        } else if (x1 == x2) {
            direction = Directions.VERTICAL;
        } else {
            // Unsupported diagonal directions
            direction = Directions.DIAGONAL;
        }
        return direction;
    }

    /**
     * Draws axes along the bottom and left edges, with a tick every 100 location units and a
     * longer labelled tick every 500. The label is the tick index, so 5 marks 500 units. Width
     * 2350 gives ticks 0 to 23 with labels 0, 5, 10, 15 and 20. Tick positions follow zoom and
     * pan, while the axis lines stay on the view edges.
     */
    private void drawCoordinateSystem(Canvas canvas) {
        if (mViewData.DrawCoordinateSystem) {
            // X axis
            int width = 0;
            int mod = 0;
            // The x axis lies on the view's bottom edge, and its ticks grow upward from there.
            canvas.drawLine(0, getY(0), getWidth(), getY(0), mViewData.CoordinateSystemAxisPaint);
            for (int i = 0; i <= mViewData.LocationSize.Width / 100; i++) {
                width = i * 100;
                float x = calculateX(width);
                mod = i % 5;
                float top = mod == 0 ? 20 : 10;
                canvas.drawLine(x, getHeight(), x, getHeight() - top, mViewData.CoordinateSystemAxisPaint);
                if (mod == 0) {
                    canvas.drawText(String.valueOf(i), x, getHeight() - 5, mViewData.CoordinateSystemAxisPaint);
                }
            }
            // Y axis
            int length = 0;
            mod = 0;
            // The y axis runs along x 0 from the view bottom, getY(0), to the top,
            // getY(getHeight()), which is 0.
            canvas.drawLine(0, getY(0), 0, getY(getHeight()), mViewData.CoordinateSystemAxisPaint);
            for (int i = 0; i <= mViewData.LocationSize.Length / 100; i++) {
                length = i * 100;
                float y = calculateY(length);
                mod = i % 5;
                float end = mod == 0 ? 20 : 10;
                canvas.drawLine(0, y, end, y, mViewData.CoordinateSystemAxisPaint);
                if (mod == 0) {
                    canvas.drawText(String.valueOf(i), 5, y, mViewData.CoordinateSystemAxisPaint);
                }
            }
        }
    }

    /**
     * Draws guide lines from the point down to the bottom edge and left to the left edge, only
     * when DrawCoordinateSystem is on.
     */
    private void drawCoordinateLines(Canvas canvas, float x, float y) {
        if (mViewData.DrawCoordinateSystem) {
            canvas.drawLine(x, getY(0), x, y, mViewData.CoordinateSystemPaint);
            canvas.drawLine(0, y, x, y, mViewData.CoordinateSystemPaint);
        }
    }

    /**
     * Draws vertical guides from the rectangle's left and right sides down to the bottom edge, and
     * horizontal guides from the left view edge to the rectangle's left side at its top and
     * bottom.
     */
    private void drawCoordinateLines(Canvas canvas, RectF rectF) {
        if (mViewData.DrawCoordinateSystem) {
            canvas.drawLine(rectF.left, getY(0), rectF.left, rectF.bottom, mViewData.CoordinateSystemPaint);
            canvas.drawLine(0, rectF.top, rectF.left, rectF.top, mViewData.CoordinateSystemPaint);
            canvas.drawLine(rectF.right, getY(0), rectF.right, rectF.bottom, mViewData.CoordinateSystemPaint);
            canvas.drawLine(0, rectF.bottom, rectF.left, rectF.bottom, mViewData.CoordinateSystemPaint);
        }
    }

    /**
     * Runs only while a scale is still 0 and the location size is set, so it fits once after
     * construction or reset. It uses the smaller of the two pixels-per-unit ratios for both axes,
     * so the whole location fits and the leftover space becomes the blank area. Example: parent
     * 1080 x 1920 and location 3600 x 4800 give 0.3 and 0.4; 0.3 wins, the location fills 1080 x
     * 1440 px, and the blank strip above is 1600 units tall at corner (0, 4800).
     */
    private void fitMap() {
        if ((mViewData.CmInPxForWidth == 0 || mViewData.CmInPxForLength == 0) && mViewData.LocationSize.Width != 0 && mViewData.LocationSize.Length != 0) {
            // Measures the parent rather than this view, and the layout params set below make this
            // view match that parent. The cast needs the parent to be a View.
            View viewParent = (View) getParent();
            int areaWidth = viewParent.getWidth();
            int areaHeight = viewParent.getHeight();

            // Calculate scale for centimeters in pixels
            mViewData.CmInPxForWidth = (float) areaWidth / mViewData.LocationSize.Width;
            mViewData.CmInPxForLength = (float) areaHeight / mViewData.LocationSize.Length;
            mViewData.IsFitByWidth = false;
            // A tie counts as fitting by width.
            if (mViewData.CmInPxForWidth <= mViewData.CmInPxForLength) {
                mViewData.CmInPxForLength = mViewData.CmInPxForWidth;
                mViewData.IsFitByWidth = true;
            } else if (mViewData.CmInPxForWidth > mViewData.CmInPxForLength) {
                mViewData.CmInPxForWidth = mViewData.CmInPxForLength;
                mViewData.IsFitByWidth = false;
            }

            // Size locations scaled
            mViewData.LocationScaledSize.Width = mViewData.LocationSize.Width * mViewData.CmInPxForWidth;
            mViewData.LocationScaledSize.Length = mViewData.LocationSize.Length * mViewData.CmInPxForLength;

            // Size blank area
            if (mViewData.IsFitByWidth) {
                mViewData.BlankAreaCorner.x = 0;
                mViewData.BlankAreaCorner.y = mViewData.LocationSize.Length;
                mViewData.BlankAreaSize.Width = mViewData.LocationSize.Width;
                // The leftover pixel height is converted back to location units, so the blank
                // rectangle can go through calculateRectF like any other shape.
                mViewData.BlankAreaSize.Length = (areaHeight - mViewData.LocationScaledSize.Length) / mViewData.CmInPxForLength;
            } else {
                // When fitting by height, the blank strip sits to the right of the location,
                // starting at x = Width.
                mViewData.BlankAreaCorner.x = mViewData.LocationSize.Width;
                mViewData.BlankAreaCorner.y = 0;
                mViewData.BlankAreaSize.Width = (areaWidth - mViewData.LocationScaledSize.Width) / mViewData.CmInPxForWidth;
                mViewData.BlankAreaSize.Length = mViewData.LocationSize.Length;
            }
            mViewData.BlankAreaScaledSize.Width = mViewData.BlankAreaSize.Width * mViewData.CmInPxForWidth;
            mViewData.BlankAreaScaledSize.Length = mViewData.BlankAreaSize.Length * mViewData.CmInPxForLength;
            // getLayoutParams must be non-null here, which holds once the view is attached to a
            // parent.
            getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            resetZoom();
            // Called directly because resetZoom recomputes points only when the cached matrix
            // values change. On a fit those values are often already identity, while the scales
            // have just changed.
            calculateMapPoints();
        }
    }

    private void initializeViewHolder() {
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
        }
    }

    /**
     * An existing ViewData is reused, so reset keeps the cached matrix values, the user marker and
     * the back-button animation state while everything else is rebuilt.
     */
    private void initializeViewData() {
        if (mViewData == null) {
            mViewData = new ViewData();
        }

        // Coordinate system
        mViewData.DrawCoordinateSystem = Constants.DRAW_COORDINATE_SYSTEM;
        mViewData.CoordinateSystemAxisPaint = new Paint();
        mViewData.CoordinateSystemAxisPaint.setColor(Constants.COLOR_COORDINATE_SYSTEM_AXIS);
        mViewData.CoordinateSystemAxisPaint.setTextSize(20);
        mViewData.CoordinateSystemPaint = new Paint();
        mViewData.CoordinateSystemPaint.setColor(Constants.COLOR_COORDINATE_SYSTEM);

        // Background color
        mViewData.BackgroundColor = Constants.COLOR_BACKGROUND;

        // Location size
        mViewData.LocationSize = new Size();
        mViewData.LocationScaledSize = new SizeF();

        // Blank area
        mViewData.BlankAreaCorner = new Point();
        mViewData.BlankAreaSize = new SizeF();
        mViewData.BlankAreaScaledSize = new SizeF();
        mViewData.BlankAreaMapRect = new RectF();
        mViewData.BlankAreaPaint = new Paint();
        mViewData.BlankAreaPaint.setColor(Constants.COLOR_BLANK_AREA);
        mViewData.BlankAreaPaint.setStyle(Paint.Style.FILL);

        // Calculations
        mViewData.CmInPxForWidth = 0;
        mViewData.CmInPxForLength = 0;
        mViewData.IsFitByWidth = true;
        mViewData.OnDrawCalculatedPoint = new Point();
        mViewData.OnDrawCalculatedLineF = new LineF();
        mViewData.OnDrawCalculatedRectF = new RectF();
        mViewData.OnDrawRobotLdnNumberBounds = new Rect();

        // Zooms
        mViewData.Action = Actions.NONE;
        mViewData.StartPoint = new PointF();
        mViewData.MiddlePoint = new PointF();
        mViewData.OldDistance = 1;

        // Gestures
        mViewData.GestureDetector = new GestureDetector(getContext(), new GestureListener(), null, true);

        // Walls
        mViewData.Walls = new ArrayList<Wall>();
        mViewData.WallPaint = new Paint();
        mViewData.WallPaint.setColor(Constants.COLOR_WALL);
        mViewData.WallPaint.setStyle(Paint.Style.STROKE);
        mViewData.WallPaint.setStrokeWidth(Constants.WALL_TICKNESS);

        // Fences
        mViewData.Fences = new ArrayList<Fence>();
        mViewData.FencePaint = new Paint();
        mViewData.FencePaint.setColor(Constants.COLOR_FENCE);
        mViewData.FencePaint.setStyle(Paint.Style.STROKE);
        mViewData.FencePaint.setStrokeWidth(Constants.FENCE_TICKNESS);

        // Cubicles
        mViewData.Cubicles = new ArrayList<Cubicle>();
        mViewData.CubiclePaint = new Paint();
        mViewData.CubiclePaint.setColor(Constants.COLOR_CUBICLE);
        mViewData.CubiclePaint.setStyle(Paint.Style.STROKE);
        mViewData.CubiclePaint.setStrokeWidth(Constants.CUBICLE_TICKNESS);

        // Feed areas
        mViewData.FeedAreas = new ArrayList<FeedArea>();
        mViewData.FeedAreaPaint = new Paint();
        mViewData.FeedAreaPaint.setColor(Constants.COLOR_FEED_AREA);
        mViewData.FeedAreaPaint.setStyle(Paint.Style.FILL);

        // Robots
        mViewData.Robots = new ArrayList<Robot>();
        mViewData.RobotPaint = new Paint();
        mViewData.RobotPaint.setColor(Constants.COLOR_ROBOT);
        mViewData.RobotPaint.setStyle(Paint.Style.FILL);
        mViewData.RobotLDNNumberPaint = new Paint();
        mViewData.RobotLDNNumberPaint.setColor(Constants.COLOR_ROBOT_LDN_NUMBER);
        mViewData.RobotLDNNumberPaint.setTextAlign(Paint.Align.CENTER);

        // Animals
        clearAnimals();
        // clearAnimals runs before this line replaces the array, so old marker views are removed
        // from the parent first.
        mViewData.Animals = new SparseArray<Animal>();

        // Border
        mViewData.BorderPaint = new Paint();
        mViewData.BorderPaint.setColor(Constants.COLOR_BORDER);
        mViewData.BorderPaint.setStyle(Paint.Style.STROKE);
        mViewData.BorderPaint.setStrokeWidth(Constants.BORDER_TICKNESS);

        // Matrix
        mViewData.BaseMatrix = new Matrix();
        mViewData.CurrentMatrix = new Matrix();
        // Runs last because it may call calculateMapPoints, which reads every list and the
        // blank-area fields set above.
        refreshCurrentMatrixValues();
    }

    /**
     * DRAG is set when one finger goes down, ZOOM when a second lands more than 10 px away, and
     * NONE when any finger lifts.
     */
    enum Actions {
        NONE, DRAG, ZOOM
    }

    /**
     * Length is the y extent and Width the x extent. In SizeF fields named Scaled they hold pixels
     * instead of location units.
     */
    private class Size {
        public int Length;
        public int Width;

    }

    private class SizeF {
        public float Length;
        public float Width;

    }

    /**
     * Holds the screen endpoints that calculateLineF writes.
     */
    private class LineF {
        public float startX;
        public float startY;
        public float stopX;
        public float stopY;
    }

    private static class ViewHolder {
        ImageButton BackButton;
    }

    /**
     * Holds the map's shared state. initializeViewData reassigns most of these fields on
     * construction and on reset.
     */
    private static class ViewData {
        List<Wall> Walls;
        Paint WallPaint;
        List<Fence> Fences;
        Paint FencePaint;
        List<Cubicle> Cubicles;
        Paint CubiclePaint;
        List<FeedArea> FeedAreas;
        Paint FeedAreaPaint;
        List<Robot> Robots;
        Paint RobotPaint;
        Paint RobotLDNNumberPaint;
        int BackgroundColor;
        Size LocationSize;
        SizeF LocationScaledSize;
        Point BlankAreaCorner;
        SizeF BlankAreaSize;
        SizeF BlankAreaScaledSize;
        RectF BlankAreaMapRect;
        Paint BlankAreaPaint;
        /**
         * Pixels per location unit. fitMap sets both to the same value, and 0 means the map still
         * needs fitting.
         */
        float CmInPxForWidth;
        float CmInPxForLength;
        boolean IsFitByWidth;
        boolean DrawCoordinateSystem;
        Paint CoordinateSystemAxisPaint;
        Paint CoordinateSystemPaint;
        /**
         * These are reused outputs: each calculate* or getTextBounds call overwrites them, so read
         * them right after the call.
         */
        Point OnDrawCalculatedPoint;
        LineF OnDrawCalculatedLineF;
        RectF OnDrawCalculatedRectF;
        Rect OnDrawRobotLdnNumberBounds;
        SparseArray<Animal> Animals;
        /**
         * Points to the animal last processed by calculateAnimalPoint, calculateMapPoints or
         * onDraw.
         */
        Animal Animal;
        User User;
        Paint BorderPaint;
        /**
         * True from the start of the show animation until the end of the hide animation.
         */
        boolean IsBackButtonVisible;
        Animation BackButtonShowAnimation;
        Animation BackButtonHideAnimation;
        Actions Action;
        PointF StartPoint;
        PointF MiddlePoint;
        float OldDistance;
        Matrix BaseMatrix;
        Matrix CurrentMatrix;
        /**
         * Copies of the CurrentMatrix entries kept by refreshCurrentMatrixValues for calculateX,
         * calculateY and getCurrentScale.
         */
        float CurrentMatrixScale;
        float CurrentMatrixTransX;
        float CurrentMatrixTransY;
        GestureDetector GestureDetector;
    }

    /**
     * A double tap restores the default zoom. A single tap fades in the back button if it exists
     * and is hidden, then schedules the fade-out 3000 ms later.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent e) {
            resetZoom();
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (mViewHolder.BackButton != null) {
                // The flag is set once the show animation starts, so taps from then until the
                // fade-out ends schedule no further timer.
                if (!mViewData.IsBackButtonVisible) {
                    mViewHolder.BackButton.startAnimation(mViewData.BackButtonShowAnimation);
                    // TimerTask runs off the UI thread, so the hide animation is posted back
                    // through runOnUiThread. The timer ends its thread once it has fired.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            timer.cancel();
                            ((Activity) getContext()).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mViewHolder.BackButton.startAnimation(mViewData.BackButtonHideAnimation);
                                }
                            });
                        }
                    }, 3000);
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    }
}
