/*
 * Stand-in for Google Maps' MapView (play-services-maps is not served): a plain view that owns one
 * GoogleMap, hands it to getMapAsync callbacks on the main thread, draws its markers (Web Mercator
 * projection around the camera target, no map tiles) and turns touches into what the real map
 * reports: a tap on a marker goes to the marker-click listener (unconsumed: the camera centres on
 * the marker and its info window opens), a tap elsewhere closes info windows and goes to the
 * map-click listener, a long press on a draggable marker starts a drag (start, each move, end),
 * and a scroll pans the camera.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.util.List;

public class MapView extends FrameLayout {

    private static final double TILE_DP = 256.0;

    private final GoogleMap map = new GoogleMap(this::invalidate);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestures;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Marker draggedMarker;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setClickable(true);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                Marker marker = markerAt(e.getX(), e.getY());
                if (marker != null && marker.isDraggable()) {
                    draggedMarker = marker;
                    GoogleMap.OnMarkerDragListener listener = map.getMarkerDragListener();
                    if (listener != null) {
                        listener.onMarkerDragStart(marker);
                    }
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (draggedMarker != null) {
                    return false;
                }
                CameraPosition camera = map.getCameraPosition();
                map.moveCameraTo(new CameraPosition(fromScreen(getWidth() / 2f + dx, getHeight() / 2f + dy), camera.zoom));
                return true;
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        destroyed = false;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /** Callbacks not yet delivered are dropped, as the real view does once destroyed. */
    public void onDestroy() {
        destroyed = true;
        draggedMarker = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    /** The stand-in keeps no tile cache, so there is nothing to release. */
    public void onLowMemory() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        mainHandler.post(() -> {
            if (!destroyed) {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (draggedMarker != null) {
            Marker marker = draggedMarker;
            GoogleMap.OnMarkerDragListener listener = map.getMarkerDragListener();
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_MOVE) {
                marker.setPosition(fromScreen(event.getX(), event.getY()));
                if (listener != null) {
                    listener.onMarkerDrag(marker);
                }
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                draggedMarker = null;
                if (listener != null) {
                    listener.onMarkerDragEnd(marker);
                }
            }
        }
        gestures.onTouchEvent(event);
        return true;
    }

    private void onTap(float x, float y) {
        performClick();
        Marker marker = markerAt(x, y);
        if (marker != null) {
            GoogleMap.OnMarkerClickListener listener = map.getMarkerClickListener();
            if (listener == null || !listener.onMarkerClick(marker)) {
                map.moveCameraTo(new CameraPosition(marker.getPosition(), map.getCameraPosition().zoom));
                marker.showInfoWindow();
            }
            return;
        }
        for (Marker each : map.getMarkers()) {
            if (each.isInfoWindowShown()) {
                each.hideInfoWindow();
            }
        }
        GoogleMap.OnMapClickListener listener = map.getMapClickListener();
        if (listener != null) {
            listener.onMapClick(fromScreen(x, y));
        }
    }

    /** The top-most marker within 24dp of the point, or null. */
    private Marker markerAt(float x, float y) {
        List<Marker> markers = map.getMarkers();
        float reach = 24 * density;
        for (int i = markers.size() - 1; i >= 0; i--) {
            PointF p = toScreen(markers.get(i).getPosition());
            if (Math.hypot(p.x - x, p.y - y) <= reach) {
                return markers.get(i);
            }
        }
        return null;
    }

    private double worldSize() {
        return TILE_DP * density * Math.pow(2, map.getCameraPosition().zoom);
    }

    private double[] toWorld(LatLng point) {
        double size = worldSize();
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.latitude))));
        double x = (point.longitude + 180.0) / 360.0 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    private PointF toScreen(LatLng point) {
        double[] world = toWorld(point);
        double[] centre = toWorld(map.getCameraPosition().target);
        return new PointF((float) (world[0] - centre[0] + getWidth() / 2.0), (float) (world[1] - centre[1] + getHeight() / 2.0));
    }

    private LatLng fromScreen(float x, float y) {
        double size = worldSize();
        double[] centre = toWorld(map.getCameraPosition().target);
        double worldX = centre[0] + x - getWidth() / 2.0;
        double worldY = centre[1] + y - getHeight() / 2.0;
        double n = Math.PI - 2 * Math.PI * worldY / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), worldX / size * 360.0 - 180.0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(232, 228, 220));
        paint.setTextSize(14 * density);
        for (Marker marker : map.getMarkers()) {
            PointF p = toScreen(marker.getPosition());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.rgb(219, 68, 55));
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 8 * density, paint);
            if (marker.isInfoWindowShown()) {
                String title = marker.getTitle();
                float width = paint.measureText(title);
                float pad = 8 * density;
                RectF box = new RectF(p.x - width / 2 - pad, p.y - 48 * density, p.x + width / 2 + pad, p.y - 16 * density);
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRoundRect(box, 4 * density, 4 * density, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(title, p.x - width / 2, box.bottom - pad - 2 * density, paint);
            }
        }
    }
}
