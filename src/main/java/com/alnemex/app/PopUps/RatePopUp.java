/*
 * Builds a centered, focusable rating popup and shows it straight from the constructor. The
 * constructor inflates the layout and sets up the title and the icon-font close button, then
 * showPopUpWindow sizes the popup, wires the listeners and posts the actual show onto
 * activityView's message queue. Each rating change is sent to the activity when it is a
 * VisitMuseum, and the title switches to a thank-you text.
 */
package com.alnemex.app.PopUps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.alnemex.app.FontsTextViews.RobotoRegularTextView;
import com.alnemex.app.R;
import com.alnemex.app.VisitMuseum.VisitMuseum;

public class RatePopUp {
    private RatingBar ratingBar;
    private View view;
    private RobotoRegularTextView title;
    private View pageView;
    private Button closeButton;
    private PopupWindow popupWindow;
    private View activityView;

    /**
     * activityView is used only to post the deferred show.
     */
    public RatePopUp(final Activity context, View activityView, View v) {
        this.pageView = v;
        LayoutInflater layoutInflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        view = layoutInflater.inflate(R.layout.rate_popup_layout, null);
        this.activityView = activityView;
        ratingBar = view.findViewById(R.id.ratingPop);
        title = view.findViewById(R.id.rateTitle);
        title.setText(context.getString(R.string.rate_exhibition));
        closeButton = view.findViewById(R.id.close_button);
        // The close button uses the glyph font loaded from assets, and its text is an icon
        // character from that font.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/fontawesome-webfont.ttf");
        closeButton.setTypeface(font);
        closeButton.setText(context.getString(R.string.exitIcon));
        showPopUpWindow(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @SuppressWarnings("deprecation")
    private void showPopUpWindow(final Activity context) {
        popupWindow = new PopupWindow(context);
        Display display = context.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // The width is in raw pixels, not dp. For example, a 1080 px wide screen gives a 1040 px
        // popup.
        popupWindow.setWidth(size.x - 40);

        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // A focusable popup takes key events, so the back key can close it, along with outside
        // touches.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(view);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Every change is saved, including changes that do not come from the user. The
                // rating is truncated to an int and no anchor view is passed.
                if (context instanceof VisitMuseum) {
                    ((VisitMuseum) context).saveRate((int) rating, null);
                    title.setText("" + context.getString(R.string.thanksForRate));
                } else {
                    Log.i("error", "error");
                }

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Nothing is shown for an activity that is finishing or destroyed, because its window can
        // no longer host a popup.
        if (!context.isFinishing() && !context.isDestroyed()) {
            // Posting delays the show until activityView's queue runs, after the current layout
            // pass, when the decor view can anchor the popup.
            activityView.post(new Runnable() {
                @Override
                public void run() {

                    try {
                        popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
                    } catch (WindowManager.BadTokenException e) {
                        Log.i("error", "Unable to add window!");
                    }

                }
            });

        }
    }

    public boolean isShown() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
