/*
 * Shows a location layout and the live positions of the user and the selected animals, and keeps
 * those positions updating while the screen is in front. On resume, the stored rotation is applied
 * and drawMap starts GetLocationItemsAndDrawMap, which fetches walls, fences, cubicles, feed areas
 * and robots and redraws them with the last cached positions. If animals are selected,
 * CreatePositionRequestTask opens a position request, and GetPositionsTask then polls; each run
 * schedules the next one through a one-shot Timer. Tasks and timers are held in ViewData so that
 * closeMap can stop them on pause or back. Positions pass through Caching so that a zoom or a
 * reload can redraw the latest ones.
 */
package nl.ralvetec.mobile.cowlocator;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import eu.triodor.log.LogHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import nl.ralvetec.mobile.cowlocator.constants.CowLocatorKeys;
import nl.ralvetec.mobile.cowlocator.data.Caching;
import nl.ralvetec.mobile.cowlocator.data.CowLocatorData;
import nl.ralvetec.mobile.cowlocator.models.CowPositionDataModel;
import nl.ralvetec.mobile.cowlocator.models.LocationDataModel;
import nl.ralvetec.mobile.cowlocator.models.PositionDataModel;
import nl.ralvetec.mobile.cowlocator.models.PositionRequestModel;
import nl.ralvetec.mobile.cowlocator.models.UserPositionDataModel;
import nl.ralvetec.mobile.cowlocator.task.EndPositionRequestTask;
import nl.ralvetec.mobile.cowlocatormap.Animal;
import nl.ralvetec.mobile.cowlocatormap.AnimalStatuses;
import nl.ralvetec.mobile.cowlocatormap.Cubicle;
import nl.ralvetec.mobile.cowlocatormap.FeedArea;
import nl.ralvetec.mobile.cowlocatormap.Fence;
import nl.ralvetec.mobile.cowlocatormap.Map;
import nl.ralvetec.mobile.cowlocatormap.Robot;
import nl.ralvetec.mobile.cowlocatormap.RotateLayout;
import nl.ralvetec.mobile.cowlocatormap.User;
import nl.ralvetec.mobile.cowlocatormap.Wall;
import nl.ralvetec.mobile.cowlocatormap.onDragListener;
import nl.ralvetec.mobile.cowlocatormap.onZoomListener;
import nl.ralvetec.mobile.library.T4CBaseApplication;
import nl.ralvetec.mobile.library.activity.BaseActivity;
import nl.ralvetec.mobile.library.activity.BaseTabActivity;
import nl.ralvetec.mobile.library.data.BaseData;
import nl.ralvetec.mobile.library.exceptions.ResponseException;
import nl.ralvetec.mobile.library.settings.T4CSettingsManager;

public class MapActivity extends BaseActivity   {

    /**
     * Period in milliseconds of the elapsed-time tick in initializeStartTimeTimer.
     */
    private static final int START_TIME_INTERVAL =  1 * 1000; // 1 Saniye
    /**
     * Delay in milliseconds between the end of one position poll and the start of the next,
     * outside demo mode.
     */
    private static final int POSITION_REQUEST_INTERVAL =  3 * 1000; // 3 Saniye

    /**
     * Poll delay used when T4CSettingsManager.isDemo() is true; GetPositionsTask chooses between
     * the two constants separately, even though their values are equal.
     */
    private static final int DEMO_POSITION_REQUEST_INTERVAL =  3 * 1000; // 3 Saniye

    /**
     * Holds toasts shown for non-response poll errors so that clearToasts can cancel them
     * together. It is created in onCreateEx, and clearToasts iterates it, so it must exist before
     * the first rotateMap.
     */
    private List<Toast> mToasts;

    private ViewHolder mViewHolder;
    private ViewData mViewData;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
    }

    /**
     * Three separate generators feed the demo and test data: X coordinates, Y coordinates, and
     * status or move direction.
     */
    private Random mRandomX = new Random();
    private Random mRandomY = new Random();
    private Random mRandomStatus = new Random();



    @Override
    protected void onCreateEx(Bundle savedInstanceState) {
        // The layout must be set before initializeViewHolder, whose findViewById calls look up
        // views in it.
        setContentView(R.layout.activity_map);

        initializeViewHolder();
        initializeViewData();

        mToasts = new ArrayList<Toast>();

        // Remembers the orientation the screen had on entry, because onResume forces landscape;
        // btnBack restores it before finishing.
        mViewData.ExOrientation = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
    }

    @Override
    public void onBackPressed() {
        // Only stops updates and clears positions. super.onBackPressed is not called, so the
        // hardware back key does not finish the activity, while btnBack does.
        closeMap();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause ends the position session and stops all timers, so nothing polls in the
        // background; onResume starts over.
        closeMap();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Goes through rotateMap into drawMap, so each resume reloads the layout and, with animals
        // selected, opens a new position request.
        initializeMap();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void initializeMap() {
        // The angle saved by the rotate button, one of 0, -90, -180 or -270; it is 0 when nothing
        // has been saved yet.
        rotateMap(PreferenceManager.getDefaultSharedPreferences(T4CBaseApplication.getInstance().getApplicationContext()).getInt("MAP_ANGLE", 0));
    }

    private void drawMap() {
        // A new task object is needed each time because an AsyncTask instance can execute only
        // once.
        GetLocationItemsAndDrawMap mapTask = new GetLocationItemsAndDrawMap();
        mapTask.execute();

        // With no selected animals, only the layout is drawn and neither a position request nor
        // polling starts.
        if (Caching.getSelectedAnimalList().size() > 0) {
            // PositionCreateAsyncTask stays set after it finishes until closeMap clears it, so it
            // marks an open session. A later drawMap in the same session skips creating and goes
            // to the polling branch.
            if (mViewData.PositionCreateAsyncTask == null) {
                mViewData.PositionCreateAsyncTask = new CreatePositionRequestTask();
                mViewData.PositionCreateAsyncTask.execute();
            }
            else
            {
                // PositionRequestAsyncTask is replaced by each scheduled poll and cleared only by
                // closeMap. While a session is polling, this branch starts nothing, and a rotation
                // only reloads the layout.
                if(mViewData.PositionRequestAsyncTask == null) {
                    mViewData.PositionRequestAsyncTask = new GetPositionsTask();
                    mViewData.PositionRequestAsyncTask.execute();
                }
            }
        }
    }

    /**
     * Polling is stopped before the session is ended, so no new poll starts for a session that is
     * closing. EndPositionRequestTask runs only if a position request was started; a request still
     * on its way is cancelled, so it starts no polling. Clearing PositionCreateAsyncTask makes the
     * next drawMap create a fresh request. The position caches are cleared so old positions are not
     * drawn again after onResume.
     */
    private void closeMap(){
        clearToasts();

        if (mViewData.PositionRequestAsyncTask != null) {
            mViewData.PositionRequestAsyncTask.cancel(true);
            mViewData.PositionRequestAsyncTask = null;
        }
        if (mViewData.PositionRequestTimer != null) {
            mViewData.PositionRequestTimer.cancel();
            mViewData.PositionRequestTimer = null;
        }
        if (mViewData.PositionCreateAsyncTask != null ) {
            mViewData.PositionCreateAsyncTask.cancel(true);
            EndPositionRequestTask endPositionRequestTask =  new EndPositionRequestTask();
            endPositionRequestTask.execute();
            mViewData.PositionCreateAsyncTask = null;
        }
        if (mViewData.StartTimeTimer != null) {
            mViewData.StartTimeTimer.cancel();
            mViewData.StartTimeTimer = null;
        }

        mViewHolder.Map.stopBlinks();

        Caching.clearUserPositionList();
        Caching.clearCowPositionList();
        mViewHolder.Map.clearUser();
        mViewHolder.Map.clearAnimals();
    }

    private void hideNavigationWidgets(){
        BaseTabActivity baseTabActivity = (BaseTabActivity) Extras.get(CowLocatorKeys.ACTIVITY_CONTAINER);
        baseTabActivity.getNavigationBar().setVisibility(View.GONE);
        baseTabActivity.getTabHost().getTabWidget().setVisibility(View.GONE);
    }

    /**
     * Cancels every recorded toast, including ones still showing, and empties the list. It is
     * called on rotation, on close and after each poll without error.
     */
    private void clearToasts() {
        for (Toast item : mToasts) {
            item.cancel();
        }
        mToasts.clear();
    }

    private void initializeViewHolder() {
        // An existing holder is reused, but every view reference is looked up again in the current
        // layout.
        if (mViewHolder == null) {
            mViewHolder = new ViewHolder();
        }

        mViewHolder.MapContainer = (RotateLayout) findViewById(R.id.map_container);
        mViewHolder.Map = (Map) findViewById(R.id.map);
        // On each zoom, the animal markers are rebuilt from the cache, one per animal at its
        // newest position; no redraw is called here.
        mViewHolder.Map.setOnZoomListener(new onZoomListener() {
            @Override
            public void onZoom(Matrix matrix) {
                mViewHolder.Map.clearAnimals();
                if (Caching.getCowPositionList() != null) {
                    final int cowListSize = Caching.getCowPositionList().size();
                    for (int i = 0; i < cowListSize; i++) {
                        // Each cached entry is one animal's position list, and its last element is
                        // taken as the current position.
                        List<CowPositionDataModel> cowPositionDataModels = Caching.getCowPositionList().valueAt(i);
                        if (cowPositionDataModels != null && cowPositionDataModels.size() > 0) {
                            //do last position add.
                            CowPositionDataModel lastPosition = cowPositionDataModels.get(cowPositionDataModels.size() - 1);
                            // State is used as an index into AnimalStatuses.values(), so it must
                            // lie between 0 and the number of statuses minus one.
                            mViewHolder.Map.putAnimal(new Animal(lastPosition.Id, lastPosition.UserNumber, new Point(lastPosition.X, lastPosition.Y), mViewData.AnimalStatuses[lastPosition.State]));
                        }
                    }
                }
            }

            // Resetting the zoom and dragging need no marker update, so these callbacks do
            // nothing.
            @Override
            public void resetZoom(Matrix matrix) {}
        });
        mViewHolder.Map.setOnDragListener(new onDragListener() {
            @Override
            public void onDrag(Matrix matrix) {
            }
        });
        mViewHolder.btnRotate = (ImageButton) findViewById(R.id.btn_rotate_map);
        mViewHolder.btnRotate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press turns the map a further 90 degrees in the negative direction: 0, -90,
                // -180, -270, and -360 wraps back to 0.
                int mapAngle = mViewHolder.MapContainer.getAngle() - 90;
                if (mapAngle == -360) {
                    mapAngle = 0;
                }
                // The angle is stored with commit, which writes synchronously, so initializeMap
                // finds it on the next resume.
                PreferenceManager.getDefaultSharedPreferences(T4CBaseApplication.getInstance().getApplicationContext())
                        .edit()
                        .putInt("MAP_ANGLE", mapAngle)
                        .commit();
                // Rotating also reloads the map, because rotateMap ends in drawMap.
                rotateMap(mapAngle);
            }
        });
        mViewHolder.btnBack = (ImageButton) findViewById(R.id.btn_back_map);
        mViewHolder.btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the entry orientation before finishing; the onPause that follows runs
                // closeMap and ends the session.
                setRequestedOrientation(mViewData.ExOrientation);
                finish();
            }
        });

        // The elapsed-time view is optional in the layout. When it is absent, Timer stays null and
        // initializeStartTimeTimer does nothing.
        final View mapTimerView = findViewById(R.id.map_timer);
        if(mapTimerView != null){
            mViewHolder.Timer = (TextView)mapTimerView;
        }
    }

    private void rotateMap(int mapAngle) {
        // Pending toasts are dropped because the map is resized and reloaded.
        clearToasts();
        // System resources supply the display density that turns the 640 by 360 dp size into
        // pixels.
        Resources resources = Resources.getSystem();
        // At 0 and -180 the container is wide; at -90 and -270 width and height swap. With density
        // 2.0, angle 0 gives 1280 by 720 pixels and -90 gives 720 by 1280.
        if (mapAngle == 0 || mapAngle == -180) {
            mViewHolder.MapContainer.getLayoutParams().width  = (int) ((resources.getDisplayMetrics().density) * 640);
            mViewHolder.MapContainer.getLayoutParams().height = (int) ((resources.getDisplayMetrics().density) * 360);
        } else {
            mViewHolder.MapContainer.getLayoutParams().width  = (int) ((resources.getDisplayMetrics().density) * 360);
            mViewHolder.MapContainer.getLayoutParams().height = (int) ((resources.getDisplayMetrics().density) * 640);
        }
        mViewHolder.MapContainer.setAngle(mapAngle);
        // requestLayout is needed because changing the layout params fields directly does not
        // remeasure the container.
        mViewHolder.MapContainer.requestLayout();
        // Map receives the same angle as its container, through its public field.
        mViewHolder.Map.mRotation = mapAngle;

        // Each rotation fetches the layout again and may start a position request or polling.
        drawMap();
    }


    private void initializeViewData() {
        if (mViewData == null) {
            mViewData = new ViewData();
        }

        // Start of the elapsed time; initializeStartTimeTimer resets it when the position request
        // succeeds.
        mViewData.StartTime = Calendar.getInstance().getTimeInMillis();
        // Cached once so that every status lookup indexes the same array by the numeric State.
        mViewData.AnimalStatuses = AnimalStatuses.values();
    }

    /**
     * Shows the time since the position request succeeded as minutes and seconds, refreshed every
     * second on the UI thread.
     */
    private void initializeStartTimeTimer()
    {
        if(mViewHolder.Timer != null)
        {
            mViewData.StartTimeItemFormat  = new DecimalFormat("00");
            mViewData.StartTime = Calendar.getInstance().getTimeInMillis();

            // Any earlier ticker is cancelled, so repeated calls do not leave two timers writing
            // to the same view.
            if (mViewData.StartTimeTimer != null) {
                mViewData.StartTimeTimer.cancel();
            }
            mViewData.StartTimeTimer = new Timer();
            // The task runs on the Timer's own thread, first at once and then every
            // START_TIME_INTERVAL milliseconds.
            mViewData.StartTimeTimer.schedule(new TimerTask() {
                @Override
                public void run() {

                    // StartTime was set just above; the check skips the update only when it is not
                    // positive.
                    if(mViewData.StartTime > 0) {
                        // Whole seconds since StartTime. For 125 seconds, minutes is 2 and seconds
                        // is 5, shown as 02:05; minutes above 99 show three digits.
                        final long diff = (Calendar.getInstance().getTimeInMillis() - mViewData.StartTime) / 1000;
                        final long minutes = diff / 60;
                        final long seconds = diff - (minutes * 60);

                        // A TextView may be changed only on the UI thread, so the text is posted
                        // there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mViewHolder.Timer.setText(String.format("%s:%s", mViewData.StartTimeItemFormat.format(minutes), mViewData.StartTimeItemFormat.format(seconds)));
                            }
                        });
                    }
                }
            }, 0, START_TIME_INTERVAL);
        }

    }

    private void updateTitleWithMatrix(Matrix m) {
        String matrixValues = "(Scale : %.2f - TransX : %.2f - TransY : %.2f)";
        float[] values = new float[9];
        m.getValues(values);
        float scaleX = values[Matrix.MSCALE_X];
        float transX = values[Matrix.MTRANS_X];
        float transY = values[Matrix.MTRANS_Y];

        setTitle(String.format("%s %s", getString(R.string.CowLocator_map), String.format(matrixValues, scaleX, transX, transY)));
    }

    private void testMap() {
        mViewHolder.Map.reset();

        mViewHolder.Map.setLocationWidth(8000);
        mViewHolder.Map.setLocationLength(3000);

        ArrayList<Wall> walls = new ArrayList<Wall>();
        walls.add(new Wall(new Point(8000, 0), new Point(8000, 2000)));
        walls.add(new Wall(new Point(8000, 2000), new Point(4000, 2000)));
        walls.add(new Wall(new Point(4000, 2000), new Point(4000, 3000)));
        walls.add(new Wall(new Point(4000, 3000), new Point(0, 3000)));
        mViewHolder.Map.addWalls(walls);

        ArrayList<Fence> fences = new ArrayList<Fence>();
        fences.add(new Fence(new Point(0, 3000), new Point(0, 0)));
        fences.add(new Fence(new Point(0, 0), new Point(8000, 0)));
        mViewHolder.Map.addFences(fences);

        ArrayList<Cubicle> cubicles = new ArrayList<Cubicle>();
        cubicles.add(new Cubicle(new Point(1000, 1000), new Point(2000, 2500), 5, false, false, true));
        mViewHolder.Map.addCubicles(cubicles);

        ArrayList<FeedArea> feedAreas = new ArrayList<FeedArea>();
        feedAreas.add(new FeedArea(new Point(3500, 500), 2000, 1000, 0, false));
        mViewHolder.Map.addFeedAreas(feedAreas);

        ArrayList<Robot> robots = new ArrayList<Robot>();
        robots.add(new Robot ("101", new Point(3900, 2750), new Point(4100, 3250), 90, false));
        robots.add(new Robot ("102", new Point(4750, 1900), new Point(4950, 2100),  0, false));
        mViewHolder.Map.addRobots(robots);

        ArrayList<Animal> animals = new ArrayList<Animal>();
        animals.add(new Animal(1, 101, new Point(2000, 2000), AnimalStatuses.RED));
        animals.add(new Animal(2, 102, new Point(2100, 2000), AnimalStatuses.GREEN));
        animals.add(new Animal(3, 103, new Point(2200, 2000), AnimalStatuses.YELLOW));
        animals.add(new Animal(4, 104, new Point(2300, 2000), AnimalStatuses.BLINK));
        mViewHolder.Map.putAnimals(animals);

        mViewHolder.Map.putUser(new User(1, new Point(1000, 1000)));

        mViewHolder.Map.redraw();
    }

    /**
     * Builds random sample data: a user and four animals with ids 1 to 4, numbers 101 to 104,
     * positions within 8000 by 3000, and State from 0 to 2.
     */
    public PositionDataModel testData() throws Exception {
        PositionDataModel positionDataModel = new PositionDataModel();
        positionDataModel.UserPosition = new UserPositionDataModel();
        positionDataModel.UserPosition.Id = 1;
        positionDataModel.UserPosition.X = mRandomX.nextInt(8000);
        positionDataModel.UserPosition.Y = mRandomY.nextInt(3000);


        positionDataModel.CowPositions = new ArrayList<CowPositionDataModel>();
        for(int i = 1; i <= 4; i++){
            CowPositionDataModel cow = new CowPositionDataModel();
            cow.Id = i;
            cow.UserNumber = 100 +i;
            cow.X = mRandomX.nextInt(8000);
            cow.Y = mRandomY.nextInt(3000);
            cow.State = mRandomStatus.nextInt(3);
            positionDataModel.CowPositions.add(cow);
        }

        return positionDataModel;
    }

    /**
     * Places each selected animal at a random point within 8000 by 3000, all with State 2 and no
     * user position.
     */
    public PositionDataModel initializeDemoData(){
        PositionDataModel positionDataModel = new PositionDataModel();
        positionDataModel.UserPosition = null;

        positionDataModel.CowPositions = new ArrayList<CowPositionDataModel>();

        for(int i = 0; i < Caching.getSelectedAnimalList().size(); i++){
            CowPositionDataModel cow = new CowPositionDataModel();
            cow.Id = Caching.getSelectedAnimalList().get(i).Id;
            cow.UserNumber = Caching.getSelectedAnimalList().get(i).UserNumber;
            cow.X = mRandomX.nextInt(8000);
            cow.Y = mRandomY.nextInt(3000);
            cow.State = 2;
            positionDataModel.CowPositions.add(cow);
        }

        // Kept so that changeDemoData can move the same cows on each demo poll; changeDemoData
        // needs this to have run first.
        mViewData.demoPositionData = positionDataModel;
        return positionDataModel;
    }

    public PositionDataModel changeDemoData()
    {
        for(int i = 0; i < mViewData.demoPositionData.CowPositions.size(); i++){
            CowPositionDataModel cowPositionDataModel = mViewData.demoPositionData.CowPositions.get(i);
            // Each cow picks one direction per call and then moves by 0 to 49 units on X and on Y
            // independently in that direction. Positions are not clamped, so they can drift
            // outside the area.
            int direction = mRandomStatus.nextInt(2);
            if(direction == 0){
                cowPositionDataModel.X = cowPositionDataModel.X - mRandomX.nextInt(50);
                cowPositionDataModel.Y = cowPositionDataModel.Y - mRandomY.nextInt(50);
            }
            else
            {
                cowPositionDataModel.X = cowPositionDataModel.X + mRandomX.nextInt(50);
                cowPositionDataModel.Y = cowPositionDataModel.Y + mRandomY.nextInt(50);
            }

        }

        // The same model object is changed in place and returned on every call.
        return mViewData.demoPositionData;
    }

    /**
     * View references filled by initializeViewHolder.
     */
    private static class ViewHolder {
        RotateLayout MapContainer;
        ImageButton btnRotate;
        ImageButton btnBack;
        Map Map;

        TextView Timer;
    }

    /**
     * Mutable state shared by the lifecycle methods, the tasks and the timer callbacks, all of
     * which read it on the UI thread except the elapsed-time tick.
     */
    private static class ViewData {
        /**
         * The latest poll task; it is set when polling starts or is rescheduled, and cleared only
         * in closeMap.
         */
        AsyncTask<Void, Void, PositionDataModel> PositionRequestAsyncTask;
        /**
         * Pending one-shot delay before the next poll; its identity tells a timer callback whether
         * closeMap has cancelled it.
         */
        Timer PositionRequestTimer;
        /**
         * Non-null from the start of a position request until closeMap, marking a session that
         * closeMap must end.
         */
        AsyncTask<Void, Void, PositionDataModel> PositionCreateAsyncTask;
        AnimalStatuses[] AnimalStatuses;
        long StartTime;
        /**
         * ActivityInfo orientation constant captured in onCreateEx.
         */
        int ExOrientation;

        Timer StartTimeTimer;
        DecimalFormat StartTimeItemFormat;
        /**
         * Demo positions that changeDemoData moves in place.
         */
        PositionDataModel demoPositionData;
    }

    /**
     * Fetches the location layout in the background and rebuilds the map from it on the UI thread.
     */
    private class GetLocationItemsAndDrawMap extends AsyncTask<Void, Void, LocationDataModel> {

        private Date mStartTime;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mStartTime = Calendar.getInstance().getTime();
            LogHelper.i("MapRequest - Start : "+ mStartTime);
            showProgress();
        }

        @Override
        protected LocationDataModel doInBackground(Void... params) {
            LocationDataModel responseModel = null;
            try {
                CowLocatorData cowLocatorData = new CowLocatorData();
                responseModel = cowLocatorData.getLocationItems();
            } catch (Exception e) {
                e.printStackTrace();
                // The exception is kept for onPostExecute, because error reporting must run on the
                // UI thread.
                mException = e;
            }
            return responseModel;
        }

        @Override
        protected void onPostExecute(LocationDataModel locationDataModel) {
            hideProgress();

            Date endTime = Calendar.getInstance().getTime();
            LogHelper.i("MapRequest - End : "+ endTime);

            LogHelper.i("MapRequest is completed in  : "+ (endTime.getTime() - mStartTime.getTime()) + " ms.");

            // Reports any stored exception; when there is an error, nothing is drawn.
            BaseData.CheckException(MapActivity.this, mException);

            if(mException == null) {
                Date startMapDraw = Calendar.getInstance().getTime();

                // A missing layout, or a zero width or height, leaves the map as it was, with no
                // reset or redraw.
                if (locationDataModel != null && locationDataModel.Dimensions != null
                        && locationDataModel.Dimensions.Width != 0 && locationDataModel.Dimensions.Height != 0) {
                    mViewHolder.Map.reset();

                    mViewHolder.Map.setLocationWidth(locationDataModel.Dimensions.Width);
                    mViewHolder.Map.setLocationLength(locationDataModel.Dimensions.Height);


                    if(locationDataModel.Walls != null)
                    {
                        for (LocationDataModel.WallDataModel item : locationDataModel.Walls) {
                            // Start and End hold the coordinates as [x, y].
                            mViewHolder.Map.addWall(new Wall(new Point(item.Start[0], item.Start[1]), new Point(item.End[0], item.End[1])));
                        }
                    }

                    if(locationDataModel.Fences != null){
                        for (LocationDataModel.FenceDataModel item : locationDataModel.Fences) {
                            mViewHolder.Map.addFence(new Fence(new Point(item.Start[0], item.Start[1]), new Point(item.End[0], item.End[1])));
                        }
                    }

                    if(locationDataModel.Cubicles != null){
                        for (LocationDataModel.CubicleDataModel item : locationDataModel.Cubicles) {
                            // Flags missing from the response count as false.
                            mViewHolder.Map.addCubicle(new Cubicle(new Point(item.Start[0], item.Start[1]), new Point(item.End[0], item.End[1]), item.NumberOfCubicles, item.IsHorizontal == null ? false : item.IsHorizontal, item.IsDouble == null ? false : item.IsDouble, item.IsFlipped == null ? false : item.IsFlipped));
                        }
                    }

                    if(locationDataModel.FeedAreas != null){
                        for (LocationDataModel.FeedAreaDataModel item : locationDataModel.FeedAreas) {
                            mViewHolder.Map.addFeedArea(new FeedArea(new Point(item.Corner[0], item.Corner[1]), item.Width, item.Height, item.RotateAngle, item.IsFlipped == null ? false : item.IsFlipped));
                        }
                    }

                    if(locationDataModel.Robots != null)
                    {
                        for (LocationDataModel.RobotDataModel item : locationDataModel.Robots) {
                            // Corner2 is optional; without it, the robot is added with only its
                            // first corner.
                            if (item.Corner2 == null)
                                mViewHolder.Map.addRobot(new Robot(item.LdnNumber, new Point(item.Corner[0], item.Corner[1]), null, item.RotateAngle, item.IsFlipped == null ? false : item.IsFlipped));
                            else
                                mViewHolder.Map.addRobot(new Robot(item.LdnNumber, new Point(item.Corner[0], item.Corner[1]), new Point(item.Corner2[0], item.Corner2[1]), item.RotateAngle, item.IsFlipped == null ? false : item.IsFlipped));
                        }
                    }

                    // Only the signed-in user's own position list is used, and only its last
                    // entry.
                    if (Caching.getUserPositionList() != null) {
                        final int userId = T4CBaseApplication.getInstance().getAuthenticatedUser().UserId;
                        List<UserPositionDataModel> userPositionDataModels = Caching.getUserPositionList().get(userId);

                        if (userPositionDataModels != null && userPositionDataModels.size() > 0) {
                            //do last 'user position' add.
                            UserPositionDataModel lastPosition = userPositionDataModels.get(userPositionDataModels.size() - 1);
                            mViewHolder.Map.putUser(new User(userId, new Point(lastPosition.X, lastPosition.Y)));
                        }
                    }

                    // Animal markers come from the cache, so positions received before this layout
                    // load reappear on the new map.
                    if (Caching.getCowPositionList() != null) {
                        final int cowListSize = Caching.getCowPositionList().size();
                        for (int i = 0; i < cowListSize; i++) {
                            List<CowPositionDataModel> cowPositionDataModels = Caching.getCowPositionList().valueAt(i);
                            if (cowPositionDataModels != null && cowPositionDataModels.size() > 0) {
                                //do last position add.
                                CowPositionDataModel lastPosition = cowPositionDataModels.get(cowPositionDataModels.size() - 1);
                                mViewHolder.Map.putAnimal(new Animal(lastPosition.Id, lastPosition.UserNumber, new Point(lastPosition.X, lastPosition.Y), mViewData.AnimalStatuses[lastPosition.State]));
                            }
                        }
                    }

                    // A single redraw after all items are added.
                    mViewHolder.Map.redraw();

                    Date endMapDraw = Calendar.getInstance().getTime();
                    LogHelper.i("Map.redraw is completed in  : " + (endMapDraw.getTime() - startMapDraw.getTime()) + " ms.");
                }
            }
        }
    }

    /**
     * Opens a position request for the selected animals and, once it succeeds, starts the polling
     * loop.
     */
    private class CreatePositionRequestTask extends AsyncTask<Void, Void, PositionDataModel>{
        private Date mStartTime;
        private Exception mException;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mStartTime = Calendar.getInstance().getTime();
            LogHelper.i("PositionRequest - Start : "+ mStartTime);
        }

        @Override
        protected PositionDataModel doInBackground(Void... params) {
            PositionDataModel responseModel = null;
            // The selection is read again here; with none, null is returned and nothing is drawn,
            // though polling still starts in onPostExecute.
            if(Caching.getSelectedAnimalList().size() > 0) {
                PositionRequestModel request = new PositionRequestModel();
                request.UserId = T4CBaseApplication.getInstance().getAuthenticatedUser().UserId;
                request.Animals = new ArrayList<>();
                for (int i = 0; i < Caching.getSelectedAnimalList().size(); i++) {
                    request.Animals.add(Caching.getSelectedAnimalList().get(i).toCowPositionRequestModel());
                }

                // Demo mode skips the network and builds random positions instead.
                if(T4CSettingsManager.isDemo())
                {
                    responseModel = initializeDemoData();
                }
                else {
                    try {
                        CowLocatorData cowLocatorData = new CowLocatorData();
                        responseModel = cowLocatorData.createPositionRequest(request);

                    } catch (Exception e) {
                        e.printStackTrace();
                        mException = e;
                    }
                }
            }
            return responseModel;
        }

        @Override
        protected void onPostExecute(PositionDataModel positionDataModel) {
            Date endTime = Calendar.getInstance().getTime();
            LogHelper.i("PositionRequest - End : "+ endTime);

            LogHelper.i("PositionRequest is completed in  : "+ (endTime.getTime() - mStartTime.getTime()) + " ms.");

            // After an error, neither the ticker nor polling starts, while PositionCreateAsyncTask
            // stays set, so closeMap still ends the request.
            BaseData.CheckException(MapActivity.this,mException);

            if(mException == null) {
                Date startMapDraw = Calendar.getInstance().getTime();

                initializeStartTimeTimer();

                if (positionDataModel != null) {
                    boolean needRedraw = false;
                    if (positionDataModel.UserPosition != null) {
                        Caching.addUserPosition(positionDataModel.UserPosition);
                        mViewHolder.Map.putUser(new User(positionDataModel.UserPosition.Id, new Point(positionDataModel.UserPosition.X, positionDataModel.UserPosition.Y)));
                        needRedraw = true;
                    }

                    for(CowPositionDataModel item : positionDataModel.CowPositions) {

                        // Only animals for which Caching.addCowPosition returns true get a marker
                        // and trigger a redraw.
                        if(Caching.addCowPosition(item)){
                            mViewHolder.Map.putAnimal(new Animal(item.Id, item.UserNumber, new Point(item.X, item.Y), mViewData.AnimalStatuses[item.State]));
                            needRedraw = true;
                        }
                    }

                    // The map redraws once, and only if something was put on it.
                    if(needRedraw) {
                        mViewHolder.Map.redraw();
                    }
                }

                // Polling starts only if it is not already running in this session.
                if (mViewData.PositionRequestAsyncTask == null) {
                    mViewData.PositionRequestAsyncTask = new GetPositionsTask();
                    mViewData.PositionRequestAsyncTask.execute();
                }

                Date endMapDraw = Calendar.getInstance().getTime();
                LogHelper.i("Map update is completed in  : " + (endMapDraw.getTime() - startMapDraw.getTime()) + " ms.");
            }

        }
    }

    /**
     * Fetches the latest positions for the user and schedules its own successor, forming the
     * polling loop.
     */
    private class GetPositionsTask extends AsyncTask<Void, Void, PositionDataModel> {
        private Exception mException = null;

        private Date mStartTime;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mStartTime = Calendar.getInstance().getTime();
            LogHelper.i("GetPositions - Start : " + mStartTime);
        }

        @Override
        protected PositionDataModel doInBackground(Void... voids) {
            PositionDataModel result = null;

            // Only the user id is sent, unlike the create request, which also lists the animals.
            PositionRequestModel requestModel = new PositionRequestModel();
            requestModel.UserId = T4CBaseApplication.getInstance().getAuthenticatedUser().UserId;

            // Errors in demo mode are only printed, so demo polling keeps going.
            if(T4CSettingsManager.isDemo()) {
                try {
                    result = changeDemoData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    result = new CowLocatorData().getPositionList(requestModel);
                } catch (Exception e) {
                    mException = e;
                    e.printStackTrace();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(PositionDataModel positionDataModel) {
            Date endTime = Calendar.getInstance().getTime();
            LogHelper.i("GetPositions - End : " + endTime);

            LogHelper.i("GetPositions is completed in  : " + (endTime.getTime() - mStartTime.getTime()) + " ms.");

            // A poll cancelled by closeMap neither touches the map nor schedules another poll.
            if(!isCancelled()) {

                Date startMapDraw = Calendar.getInstance().getTime();

                boolean shouldRecreate = false;
                // A ResponseException is handled by BaseData and stops polling; any other error
                // shows a toast and polling continues. A poll without an error removes earlier
                // toasts.
                if (mException != null) {
                    if (mException instanceof ResponseException) {
                        BaseData.CheckException(MapActivity.this, mException);
                        shouldRecreate = true;
                    } else {
                        Toast toast = Toast.makeText(MapActivity.this, mException.getMessage(), Toast.LENGTH_SHORT);
                        mToasts.add(toast);
                        toast.show();
                    }
                } else {
                    clearToasts();
                }

                // Positions are still applied after a reported error, as long as some data came
                // back.
                if (positionDataModel != null) {
                    boolean needRedraw = false;
                    if (positionDataModel.UserPosition != null) {
                        Caching.addUserPosition(positionDataModel.UserPosition);
                        mViewHolder.Map.putUser(new User(positionDataModel.UserPosition.Id, new Point(positionDataModel.UserPosition.X, positionDataModel.UserPosition.Y)));
                        needRedraw = true;
                    }

                    // A missing CowPositions list is allowed here, and the user position is still
                    // applied.
                    if (positionDataModel.CowPositions != null) {
                        for (CowPositionDataModel item : positionDataModel.CowPositions) {
                            if(Caching.addCowPosition(item)) {
                                mViewHolder.Map.putAnimal(new Animal(item.Id, item.UserNumber, new Point(item.X, item.Y), mViewData.AnimalStatuses[item.State]));
                                needRedraw = true;
                            }
                        }
                    }

                    if(needRedraw) {
                        mViewHolder.Map.redraw();
                    }

                } else {
                    LogHelper.i("Cow Positions : NULL", true);
                }

                Date endMapDraw = Calendar.getInstance().getTime();
                LogHelper.i("Map is updated in  : " + (endMapDraw.getTime() - startMapDraw.getTime()) + " ms.");

                // The next poll is a one-shot timer started after this poll finishes, so polls
                // never overlap. A poll ending at time t starts the next at about t plus 3000 ms.
                if (!shouldRecreate && !isCancelled()) {
                    final Timer timer = new Timer();
                    // Stored so that closeMap can cancel it before it fires.
                    mViewData.PositionRequestTimer = timer;
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The next poll is started on the UI thread, and only if closeMap has
                            // not cancelled this timer in the meantime.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // closeMap may have cancelled or replaced this timer after the
                                    // runnable was queued; a stale callback then returns without
                                    // polling.
                                    if (mViewData.PositionRequestTimer != timer) {
                                        return;
                                    }
                                    // Replaces the finished task, so PositionRequestAsyncTask
                                    // names the latest poll.
                                    mViewData.PositionRequestAsyncTask = new GetPositionsTask();
                                    mViewData.PositionRequestAsyncTask.execute();
                                    // Cleared after firing so that the next poll can store its own
                                    // timer.
                                    mViewData.PositionRequestTimer = null;
                                }
                            });
                        }
                    }, T4CSettingsManager.isDemo() ? DEMO_POSITION_REQUEST_INTERVAL : POSITION_REQUEST_INTERVAL);
                }
            }
        }
    }


}
