/*
 * Fills the five view fields of a RoutesRecyclerAdapter.MyViewHolder from the row view it is
 * given, and nulls them again on unbind. MyViewHolder's constructor passes its own itemView as
 * source, so ids are looked up only within one inflated row.
 */
package com.alnemex.app.SettingsDrawer.Routes;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alnemex.app.FontsTextViews.RobotoRegularTextView;
import com.alnemex.app.R;

public class RoutesRecyclerAdapter$MyViewHolder_ViewBinding implements Unbinder {
  private RoutesRecyclerAdapter.MyViewHolder target;

  @UiThread
  public RoutesRecyclerAdapter$MyViewHolder_ViewBinding(RoutesRecyclerAdapter.MyViewHolder target, View source) {
    this.target = target;

    // Each lookup fails when the id is absent from the row or the view is of another class, so the
    // row layout must hold all five.
    target.routeImage = Utils.findRequiredViewAsType(source, R.id.routeImage, "field 'routeImage'", ImageView.class);
    target.mockRouteName = Utils.findRequiredViewAsType(source, R.id.mockRouteName, "field 'mockRouteName'", RobotoRegularTextView.class);
    target.mockNum = Utils.findRequiredViewAsType(source, R.id.mockNum, "field 'mockNum'", TextView.class);
    target.mockStartLocation = Utils.findRequiredViewAsType(source, R.id.mockStartLocation, "field 'mockStartLocation'", TextView.class);
    target.ownerHtml = Utils.findRequiredViewAsType(source, R.id.ownerHtml, "field 'ownerHtml'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoutesRecyclerAdapter.MyViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields lets a repeated unbind be caught by the check above.
    this.target = null;

    target.routeImage = null;
    target.mockRouteName = null;
    target.mockNum = null;
    target.mockStartLocation = null;
    target.ownerHtml = null;
  }
}
