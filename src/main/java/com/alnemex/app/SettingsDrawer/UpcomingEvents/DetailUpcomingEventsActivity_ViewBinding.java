/*
 * Binds the upcoming-event detail screen's views to fields of its activity and routes three
 * buttons to activity methods. The constructor looks up each view by id under a root view and
 * stores it on the activity. For the back, calendar and museum buttons, it also keeps the view and
 * attaches a debounced click listener that calls the activity. unbind reverses this once: it
 * clears the activity's view fields and detaches the three listeners.
 */
package com.alnemex.app.SettingsDrawer.UpcomingEvents;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alnemex.app.FontsTextViews.RobotoRegularTextView;
import com.alnemex.app.R;

public class DetailUpcomingEventsActivity_ViewBinding implements Unbinder {
  /**
   * Set until unbind and null afterwards, which is how a second unbind is detected.
   */
  private DetailUpcomingEventsActivity target;

  /**
   * These three fields keep the clickable views so that unbind can still remove their listeners
   * after the activity's fields are cleared.
   */
  private View view2131296316;

  private View view2131296349;

  private View view2131296617;

  @UiThread
  public DetailUpcomingEventsActivity_ViewBinding(DetailUpcomingEventsActivity target) {
    // Uses the window's decor view as the root, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailUpcomingEventsActivity_ViewBinding(final DetailUpcomingEventsActivity target,
      View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing or the view has another type, and the
    // message names the field.
    target.detailImage = Utils.findRequiredViewAsType(source, R.id.detailImage, "field 'detailImage'", ImageView.class);
    target.detailTitle = Utils.findRequiredViewAsType(source, R.id.detailTitle, "field 'detailTitle'", RobotoRegularTextView.class);
    target.detailDescription = Utils.findRequiredViewAsType(source, R.id.detailDescription, "field 'detailDescription'", RobotoRegularTextView.class);
    target.detailContact = Utils.findRequiredViewAsType(source, R.id.detailContact, "field 'detailContact'", RobotoRegularTextView.class);
    target.detailDate = Utils.findRequiredViewAsType(source, R.id.detailDate, "field 'detailDate'", RobotoRegularTextView.class);
    target.detailDistance = Utils.findRequiredViewAsType(source, R.id.detailDistance, "field 'detailDistance'", RobotoRegularTextView.class);
    // The view is looked up once as a plain View and then cast, because the same view also
    // receives the click listener below.
    view = Utils.findRequiredView(source, R.id.back, "field 'backView' and method 'setBackView'");
    target.backView = Utils.castView(view, R.id.back, "field 'backView'", TextView.class);
    view2131296316 = view;
    // The debouncing listener drops a further click that arrives before the previous one is
    // released, so a quick double tap runs setBackView once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBackView();
      }
    });
    view = Utils.findRequiredView(source, R.id.calendarBtnn, "field 'calendarBtn' and method 'setCalendarEvent'");
    target.calendarBtn = Utils.castView(view, R.id.calendarBtnn, "field 'calendarBtn'", FloatingActionButton.class);
    view2131296349 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCalendarEvent();
      }
    });
    view = Utils.findRequiredView(source, R.id.museumBtn, "field 'museumBtn' and method 'openMuseum'");
    target.museumBtn = Utils.castView(view, R.id.museumBtn, "field 'museumBtn'", FloatingActionButton.class);
    view2131296617 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openMuseum();
      }
    });
    target.upcomingDetailLayout = Utils.findRequiredViewAsType(source, R.id.upcomingDetailLayout, "field 'upcomingDetailLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailUpcomingEventsActivity target = this.target;
    // Calling unbind twice throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailImage = null;
    target.detailTitle = null;
    target.detailDescription = null;
    target.detailContact = null;
    target.detailDate = null;
    target.detailDistance = null;
    target.backView = null;
    target.calendarBtn = null;
    target.museumBtn = null;
    target.upcomingDetailLayout = null;

    // Removing the listeners drops their hold on the activity before the views themselves are
    // released.
    view2131296316.setOnClickListener(null);
    view2131296316 = null;
    view2131296349.setOnClickListener(null);
    view2131296349 = null;
    view2131296617.setOnClickListener(null);
    view2131296617 = null;
  }
}
