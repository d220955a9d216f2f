/*
 * Writes the routes RecyclerView from the activity's window into routesRecyclerView, and clears
 * that field again on unbind, which may run only once.
 */
package com.alnemex.app.SettingsDrawer.Routes;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alnemex.app.R;

public class RoutesActivity_ViewBinding implements Unbinder {
  private RoutesActivity target;

  @UiThread
  public RoutesActivity_ViewBinding(RoutesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RoutesActivity_ViewBinding(RoutesActivity target, View source) {
    this.target = target;

    // Fails if routesRecyclerView is missing from the layout or is not a RecyclerView.
    target.routesRecyclerView = Utils.findRequiredViewAsType(source, R.id.routesRecyclerView, "field 'routesRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoutesActivity target = this.target;
    // Reached on a second unbind, since the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.routesRecyclerView = null;
  }
}
