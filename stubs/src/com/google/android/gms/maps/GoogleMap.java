/*
 * Stand-in for Google Play services' GoogleMap: keeps the camera, markers and polylines and draws
 * them on a plain view (see Projection). Touches on that view drag the camera, or tap: a tap on a
 * marker's icon calls the marker-click listener (when it returns false or is unset, the camera
 * centres on the marker), any other tap calls the map-click listener.
 * After every camera change (moveCamera, animateCamera, a drag) and once for the first camera, the
 * main looper runs animateCamera's onFinish, then the camera-move and camera-idle listeners, once
 * the view has a size. The map-loaded callback runs once after the first layout.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GoogleMap {

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    // Implemented by android-maps-utils' ClusterManager and MarkerManager.
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;
    private static final int LAND = 0xFFE8E4D8;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<CancelableCallback> finishing = new ArrayList<>();
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
    private int paddingLeft;
    private int paddingTop;
    private int paddingRight;
    private int paddingBottom;
    private MapView view;
    private float density = 1;
    private boolean cameraEventDue = true;
    private boolean cameraEventPosted;
    private boolean loaded;
    private OnCameraMoveListener onCameraMove;
    private OnCameraIdleListener onCameraIdle;
    private OnMapClickListener onMapClick;
    private OnMarkerClickListener onMarkerClick;
    private OnMapLoadedCallback onMapLoaded;

    GoogleMap() {
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The stand-in map has no location of its own to show. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        redraw();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, tileSize(), view == null ? 0 : view.getWidth(),
                view == null ? 0 : view.getHeight(), paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.step.apply(camera, tileSize()));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, 0, null);
    }

    /**
     * durationMs is ignored and the camera jumps straight to its target, and callback.onFinish
     * runs later on the main looper. onCancel is never called here, whereas the Maps SDK animates
     * over the duration and calls onCancel when the animation is interrupted.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        if (callback != null) finishing.add(callback);
        setCamera(update.step.apply(camera, tileSize()));
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, this::redraw);
        markers.add(marker);
        redraw();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        redraw();
        return polyline;
    }

    public void clear() {
        markers.clear();
        polylines.clear();
        redraw();
    }

    public void setOnCameraMoveListener(OnCameraMoveListener listener) {
        onCameraMove = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdle = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClick = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClick = listener;
    }

    /** Runs once when the map has been laid out, at once (on the main looper) if it already has. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        if (loaded) {
            if (callback != null) main.post(callback::onMapLoaded);
        } else {
            onMapLoaded = callback;
        }
    }

    View createView(Context context) {
        view = new MapView(context, this);
        density = context.getResources().getDisplayMetrics().density;
        return view;
    }

    boolean hasView() {
        return view != null;
    }

    private float tileSize() {
        return 256 * density;
    }

    private void setCamera(CameraPosition position) {
        camera = CameraPosition.fromLatLngZoom(position.target,
                Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, position.zoom)));
        cameraEventDue = true;
        redraw();
        postCameraEvents();
    }

    private void postCameraEvents() {
        if (!cameraEventDue || cameraEventPosted || view == null || view.getWidth() == 0) return;
        cameraEventPosted = true;
        main.post(() -> {
            cameraEventPosted = false;
            cameraEventDue = false;
            List<CancelableCallback> done = new ArrayList<>(finishing);
            finishing.clear();
            for (CancelableCallback callback : done) {
                callback.onFinish();
            }
            if (onCameraMove != null) onCameraMove.onCameraMove();
            if (onCameraIdle != null) onCameraIdle.onCameraIdle();
        });
    }

    /**
     * The map counts as loaded once its view first gets a non-zero size, not when tiles have
     * finished rendering as in the Maps SDK.
     */
    private void laidOut() {
        if (!loaded) {
            loaded = true;
            main.post(() -> {
                OnMapLoadedCallback callback = onMapLoaded;
                onMapLoaded = null;
                if (callback != null) callback.onMapLoaded();
            });
        }
        postCameraEvents();
    }

    private void redraw() {
        if (view != null) view.postInvalidate();
    }

    private void drag(float dx, float dy) {
        double x = Projection.x(camera.target.longitude) + dx / (tileSize() * Math.pow(2, camera.zoom));
        double y = Projection.y(camera.target.latitude) + dy / (tileSize() * Math.pow(2, camera.zoom));
        camera = CameraPosition.fromLatLngZoom(
                new LatLng(Projection.lat(Math.max(0, Math.min(1, y))), Projection.lng(x)), camera.zoom);
        redraw();
        if (onCameraMove != null) onCameraMove.onCameraMove();
    }

    private void tap(int x, int y) {
        Projection projection = getProjection();
        List<Marker> order = drawOrder();
        for (int i = order.size() - 1; i >= 0; i--) {
            Marker marker = order.get(i);
            if (iconBounds(marker, projection).contains(x, y)) {
                // With no listener, or one that returns false, the camera only centres on the
                // marker and no info window opens, unlike the Maps SDK's default.
                if (onMarkerClick == null || !onMarkerClick.onMarkerClick(marker))
                    animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
                return;
            }
        }
        if (onMapClick != null) onMapClick.onMapClick(projection.fromScreenLocation(new Point(x, y)));
    }

    /** Markers from bottom to top: by z-index, then in the order they were added. */
    private List<Marker> drawOrder() {
        List<Marker> order = new ArrayList<>(markers);
        Collections.sort(order, (a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return order;
    }

    private Rect iconBounds(Marker marker, Projection projection) {
        Point point = projection.toScreenLocation(marker.getPosition());
        // A marker with no icon is drawn as a red circle 16 dp across, not as the Maps SDK's
        // default pin.
        int width = Math.round(16 * density);
        int height = width;
        if (marker.getIcon() != null) {
            width = marker.getIcon().getBitmap().getWidth();
            height = marker.getIcon().getBitmap().getHeight();
        }
        int left = Math.round(point.x - marker.getAnchorU() * width);
        int top = Math.round(point.y - marker.getAnchorV() * height);
        return new Rect(left, top, left + width, top + height);
    }

    private void draw(Canvas canvas, Paint paint) {
        canvas.drawColor(LAND);
        Projection projection = getProjection();

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        for (Polyline line : polylines) {
            Path path = new Path();
            boolean first = true;
            for (LatLng point : line.getPoints()) {
                Point screen = projection.toScreenLocation(point);
                if (first) path.moveTo(screen.x, screen.y);
                else path.lineTo(screen.x, screen.y);
                first = false;
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            canvas.drawPath(path, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : drawOrder()) {
            Rect bounds = iconBounds(marker, projection);
            if (marker.getIcon() != null) {
                canvas.drawBitmap(marker.getIcon().getBitmap(), null, bounds, null);
            } else {
                paint.setColor(Color.RED);
                canvas.drawOval(new RectF(bounds), paint);
            }
        }
    }

    /** The plain map view SupportMapFragment shows. */
    static final class MapView extends View {
        private final GoogleMap map;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private float downX;
        private float downY;
        private float lastX;
        private float lastY;
        private boolean dragging;

        MapView(Context context, GoogleMap map) {
            super(context);
            this.map = map;
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (w > 0 && h > 0) map.laidOut();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            map.draw(canvas, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Only one-finger drag and tap are handled here. Pinch zoom, double-tap zoom, fling
            // and rotation, which the Maps SDK offers by default, do nothing.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = lastX = event.getX();
                    downY = lastY = event.getY();
                    dragging = false;
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop) {
                        dragging = true;
                    }
                    if (dragging) map.drag(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_UP:
                    if (dragging) map.setCamera(map.camera);
                    else map.tap(Math.round(event.getX()), Math.round(event.getY()));
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    if (dragging) map.setCamera(map.camera);
                    return true;
                default:
                    return true;
            }
        }
    }
}
