/*
 * Shows a map image that can be dragged, and turns a long press into an in-game location that is
 * returned to the caller. The Map arrives serialized in EXTRA_MAP. On ACTION_DOWN the touch
 * listener records the press and converts it through Map.getIngameCoordinate into mTouchPoint, and
 * on ACTION_MOVE it moves the image. Because that listener returns false, the view's long-click
 * handling still runs; it reads mTouchPoint and opens a dialog for the height. Submitting the
 * dialog finishes with a MapLocation in EXTRA_COORDINATES, while finish() itself is routed through
 * finishWithResults so that plain exits report RESULT_CANCELED.
 */
package de.dalnevex.rustdroid.activity.server.commands;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import de.dalnevex.rustdroid.R;
import de.dalnevex.rustdroid.activity.BaseActivity;
import de.dalnevex.rustdroid.model.maps.Map;
import de.dalnevex.rustdroid.model.maps.MapLocation;

public class ServerMapActivity extends BaseActivity {

    private static final String TAG = ServerMapActivity.class.getSimpleName();

    /**
     * Request code matched in onActivityResult for a RustItemsActivity result.
     */
    public static final int ITEM_CHOOSE = 0;
    public static final String EXTRA_COORDINATES = "coordinates";
    public static final String EXTRA_MAP = "map";

    /**
     * In-game coordinate of the last press, set on ACTION_DOWN and read by the long-click dialog;
     * it is null until the first touch.
     */
    private PointF mTouchPoint;
    private EditText mCoordinatesHeight;
    private Map mMap;
    private ImageView mMapView;
    private ScaleGestureDetector mScaleGestureDetector;
    private ScaleGestureDetector.OnScaleGestureListener mScaleGestureListener = new ScaleGestureDetector.OnScaleGestureListener() {
        @SuppressLint("NewApi")
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            boolean isOk = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                float mScaleFactor = mMapView.getScaleX();
                // Clamps the combined scale to the range 0.1 to 5.0. For example, a current scale
                // of 4.0 times a gesture factor of 1.5 gives 6.0, which is cut to 5.0.
                mScaleFactor = Math.max(0.1f, Math.min(mScaleFactor * detector.getScaleFactor(), 5.0f));

                mMapView.setScaleX(mScaleFactor);
                mMapView.setScaleY(mScaleFactor);
                isOk = true;
            }
            return isOk;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            return false;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    };
    private View.OnLongClickListener mMapLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            boolean retVal = false;
            // Without a prior ACTION_DOWN there is no point to confirm, so the long click is
            // reported as unhandled.
            if (mTouchPoint != null) {
                String msg = getString(R.string.confirm_teleport_position, mTouchPoint.x, mTouchPoint.y);
                AlertDialog.Builder builder = new AlertDialog.Builder(ServerMapActivity.this);
                View view = getLayoutInflater().inflate(R.layout.dialog_coordinates_picker, null);
                builder.setView(view)
                        .setPositiveButton(R.string.submit, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The two map axes from the press go to x and z and the typed
                                // height goes to y, so the touch point's y becomes z.
                                MapLocation mapLocation = new MapLocation();
                                mapLocation.x = mTouchPoint.x;
                                try {
                                    mapLocation.y = Float.parseFloat(mCoordinatesHeight.getText().toString());
                                } catch (NumberFormatException e) {
                                    // An empty or non-numeric height closes the dialog with no result.
                                    return;
                                }
                                mapLocation.z = mTouchPoint.y;
                                finishWithResults(mapLocation);
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setTitle(R.string.menu_airdrop);
                builder.setMessage(msg);
                // The field is assigned before show(), and the submit handler reads it only when
                // the button is pressed, so it refers to this dialog's input.
                mCoordinatesHeight = (EditText) view.findViewById(R.id.coordinate_y);
                AlertDialog dialog = builder.create();
                dialog.show();
                retVal = true;
            }

            return retVal;
        }
    };
    private View.OnTouchListener mMapTouchListener = new View.OnTouchListener() {
        PointF downPoint = new PointF();
        PointF startPoint = new PointF();

        @SuppressLint("NewApi")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.x = event.getX();
                    downPoint.y = event.getY();
                    // Position of the view in its parent at the moment of the press.
                    startPoint = new PointF(mMapView.getX(), mMapView.getY());
                    float width = mMapView.getWidth();
                    float height = mMapView.getHeight();
                    // Converts the press from view pixels into game coordinates using the view's
                    // current size.
                    mTouchPoint = mMap.getIngameCoordinate(width, height, downPoint);
                    break;
                case MotionEvent.ACTION_MOVE:
                    PointF mv = new PointF(event.getX() - downPoint.x, event.getY() - downPoint.y);
                    int x = (int) (startPoint.x + mv.x);
                    int y = (int) (startPoint.y + mv.y);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        mMapView.setTranslationX(x);
                        mMapView.setTranslationY(y);
                    }
                    startPoint = new PointF(x, y);
                    break;
                default:
                    break;
            }
            // Returning false leaves the event to the view, which keeps its click and long-click
            // detection working.
            return false;
        }
    };

    @Override
    public void finish() {
        // Routing finish through finishWithResults(null) makes every plain finish, including the
        // one in onCreate, report RESULT_CANCELED.
        finishWithResults(null);
    }

    private void finishWithResults(MapLocation mapLocation) {
        Log.d(TAG, "Finishing with results");
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (mapLocation != null) {
            bundle.putParcelable(EXTRA_COORDINATES, mapLocation);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
        // The bundle goes into the same intent that was handed to setResult above; on cancel it
        // stays empty.
        intent.putExtras(bundle);
        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a map there is nothing to show, so the user gets a toast and the activity is
        // finished.
        if (!getIntent().hasExtra(EXTRA_MAP)) {
            Toast.makeText(this, R.string.map_not_supported, Toast.LENGTH_SHORT).show();
            finish();
        }

        mMap = (Map) getIntent().getSerializableExtra(EXTRA_MAP);
        setContentView(R.layout.activity_mapview);

        mMapView = (ImageView) findViewById(R.id.map);
        mMapView.setClickable(true);
        mMapView.setLongClickable(true);

        mMapView.setOnTouchListener(mMapTouchListener);
        mMapView.setOnLongClickListener(mMapLongClickListener);

        mScaleGestureDetector = new ScaleGestureDetector(this, mScaleGestureListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful item pick is handled, and the chosen item is only shown in a toast
        // here.
        if (requestCode == ITEM_CHOOSE && resultCode == RESULT_OK) {

            Bundle extra = data.getExtras();
            String item = extra.getString(RustItemsActivity.EXTRA_ITEM);
            if (!TextUtils.isEmpty(item)) {
                Toast.makeText(this, "Dropping item: " + item, Toast.LENGTH_SHORT).show();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
