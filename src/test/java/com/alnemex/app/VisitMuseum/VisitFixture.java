package com.alnemex.app.VisitMuseum;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.alnemex.app.Database.ApiEnvelopes.ExhibitionEnvelope;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.R;
import com.alnemex.app.TestApi;
import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.BooleanSupplier;

/** Exhibition 12 (art works 1004, 1005, 1006 sent out of sort order) and the steps of a visit. */
public class VisitFixture {
    public static final String JSON = TestApi.resource("/visit/exhibition-12.json");

    /** The API rule for a visit. */
    public static TestApi api() {
        return new TestApi().answer("/api/exhibition/12", JSON).answer("/api/rate/12", "{}").answer("/api/log", "{}");
    }

    /** The intent MuseumExhibitionFragment's "sightsee" button builds. */
    public static Intent sightsee() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VisitMuseum.class);
        i.putExtra("e", new Gson().fromJson(JSON, ExhibitionEnvelope.class).getData().get(0));
        i.putExtra("type", MuseumWelcomeScreen.TYPE.MUSEUM_TYPE);
        i.putExtra("userLangChoose", false);
        i.putExtra("lang", "en-US");
        return i;
    }

    /** Opens the visit and waits until its art works (or the message that there are none) show. */
    public static ActivityController<VisitMuseum> visit(Intent intent) {
        ActivityController<VisitMuseum> controller = Robolectric.buildActivity(VisitMuseum.class, intent).setup();
        final VisitMuseum visit = controller.get();
        until(() -> !visit.findViewById(R.id.loading_Error_layout).isShown() || visit.findViewById(R.id.errorContent).isShown());
        TestApi.settle(500);
        return controller;
    }

    /** Lets time pass until done holds (at most 30 s of app time). */
    public static void until(BooleanSupplier done) {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) TestApi.settle(100);
    }

    /** The view of the art work the pager shows. */
    public static View page(VisitMuseum visit) {
        return visit.adapter.getFragment(visit.viewPager.getCurrentItem()).getView();
    }

    public static void swipeTo(VisitMuseum visit, int index) {
        visit.viewPager.setCurrentItem(index);
        TestApi.settle(500);
    }

    public static void openToolbar(VisitMuseum visit) {
        page(visit).findViewById(R.id.revealButton).performClick();
        TestApi.settle(1500);
    }

    /** A press and release, as the toolbar and share buttons read them. */
    public static void touch(View button) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        TestApi.settle(300);
    }

    /** The view with this id in a shown pop-up window, or null. */
    public static View popUp(int id) {
        ShadowWindowManagerImpl windows = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class));
        for (View root : windows.getViews()) {
            if (root.isShown() && root.findViewById(id) != null) return root.findViewById(id);
        }
        return null;
    }

}
