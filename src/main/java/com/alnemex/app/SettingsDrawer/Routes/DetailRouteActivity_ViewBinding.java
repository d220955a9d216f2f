/*
 * Binds DetailRouteActivity's annotated view fields and its two click handlers to the inflated
 * layout, then undoes both on unbind. The constructor looks up each required view and wires the
 * map-bounds and navigation buttons to their methods. unbind clears the fields and detaches the
 * listeners, and the stored button views make that detaching possible.
 */
package com.alnemex.app.SettingsDrawer.Routes;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.alnemex.app.FontsTextViews.FontAwesomeTextView;
import com.alnemex.app.R;

public class DetailRouteActivity_ViewBinding implements Unbinder {
  private DetailRouteActivity target;

  /**
   * Kept only so unbind can remove the bounds button's click listener.
   */
  private View view2131296333;

  private View view2131296632;

  @UiThread
  public DetailRouteActivity_ViewBinding(DetailRouteActivity target) {
    // Uses the window's decor view as the root, so views are found anywhere in the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DetailRouteActivity_ViewBinding(final DetailRouteActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups fail with the quoted description if the id is missing or the view has the
    // wrong type.
    target.detailRecycler = Utils.findRequiredViewAsType(source, R.id.detailReecycler, "field 'detailRecycler'", RecyclerView.class);
    target.infoLayout = Utils.findRequiredViewAsType(source, R.id.infoLayout, "field 'infoLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.boundCardBtn, "field 'boundCardView' and method 'setDefaultMapView'");
    target.boundCardView = Utils.castView(view, R.id.boundCardBtn, "field 'boundCardView'", FontAwesomeTextView.class);
    view2131296333 = view;
    // The debouncing listener filters out rapid repeated taps before calling the activity's
    // method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setDefaultMapView();
      }
    });
    view = Utils.findRequiredView(source, R.id.naviBtn, "field 'naviBtn' and method 'setNavigation'");
    target.naviBtn = Utils.castView(view, R.id.naviBtn, "field 'naviBtn'", FontAwesomeTextView.class);
    view2131296632 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setNavigation();
      }
    });
    target.naviCard = Utils.findRequiredViewAsType(source, R.id.naviCard, "field 'naviCard'", CardView.class);
    target.polyLoading = Utils.findRequiredViewAsType(source, R.id.polyLoading, "field 'polyLoading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailRouteActivity target = this.target;
    // The target is cleared first, so a second unbind call throws instead of touching cleared
    // fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.detailRecycler = null;
    target.infoLayout = null;
    target.boundCardView = null;
    target.naviBtn = null;
    target.naviCard = null;
    target.polyLoading = null;

    view2131296333.setOnClickListener(null);
    view2131296333 = null;
    view2131296632.setOnClickListener(null);
    view2131296632 = null;
  }
}
