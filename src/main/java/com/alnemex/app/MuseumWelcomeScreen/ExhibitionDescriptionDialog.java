/*
 * Shows one exhibition's details in a reusable full-window dialog: name, type label, date range,
 * HTML description, ratings and an image. The constructor builds the Dialog once. Each showDialog
 * call resets the content view, fills it from the given Exhibition and shows it, so one instance
 * can be shown again for another exhibition. The image is a bitmap passed in by the caller when
 * present; otherwise Glide loads it from the exhibition's image URL and hides a progress view when
 * it finishes. The sightsee button passes the exhibition to the VisitMuseum activity only when the
 * host is MuseumWelcomeScreen.
 */
package com.alnemex.app.MuseumWelcomeScreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnemex.app.Database.Model.Exhibition;
import com.alnemex.app.FontsTextViews.RobotoRegularTextView;
import com.alnemex.app.HandlersAndHelpers.PreferenceHelper;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.UpcomingEvents.CustomRecyclerAdapter;
import com.alnemex.app.TransformationAndAnimation.RoundedCornersTransformation;
import com.alnemex.app.VisitMuseum.VisitMuseum;

/**
 * Class is responsible for showing details about particular exhibition
 */
public class ExhibitionDescriptionDialog {


    /**
     * Built once in the constructor and reused by every showDialog call; isShow reports whether it
     * is on screen.
     */
    private Dialog dialog;
    private Activity activity;
    /**
     * Holds the exhibition from the latest showDialog call.
     */
    private Exhibition exhibition;

    public ExhibitionDescriptionDialog(Activity activity) {
        this.activity = activity;
        dialog = new Dialog(activity);
        // Once, before any setContentView, because Android rejects window features requested after
        // content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * A non-null photoBitmap is shown as is and skips any network load; type decides whether the
     * permanent/temporary label appears at all, since it is shown only for MUSEUM_TYPE.
     */
    public void showDialog(Exhibition exhibition, Bitmap photoBitmap, MuseumWelcomeScreen.TYPE type) {
        this.exhibition = exhibition;

        dialog.setCancelable(true);
        // Setting the content on every call re-inflates the layout, so views and listeners from an
        // earlier showing are replaced rather than stacked.
        dialog.setContentView(R.layout.exhibition_info_dialog);

        final TextView text = dialog.findViewById(R.id.exhibitionInfoTextView);

        RobotoRegularTextView date = dialog.findViewById(R.id.exhibitionTemporaryDate);
        // The date range is made visible only for type "0"; for other types the text is still set
        // but the view keeps the visibility the layout gives it.
        if ("0".equals(exhibition.getType())) {
            date.setVisibility(View.VISIBLE);
        }
        date.setText(String.valueOf(CustomRecyclerAdapter.getDate(exhibition.getExhibition_date()) + " - " + CustomRecyclerAdapter.getDate(exhibition.getEnd_date())));

        if (exhibition.getDescription() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Newlines become <br> because HTML parsing would otherwise collapse them into
                // spaces, and LinkMovementMethod makes links in the text tappable. API 24 and
                // later use the overload with flags; older versions use the one-argument form.
                text.setText(Html.fromHtml(exhibition.getDescription().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
                text.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                text.setText(Html.fromHtml(exhibition.getDescription().replaceAll("\n", "<br>")));
                text.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }

        ImageButton dialogButton = dialog.findViewById(R.id.closeDialog);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button goToExhibitionButton = dialog.findViewById(R.id.sightseeButton);
        goToExhibitionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a MuseumWelcomeScreen host starts the visit, with request code 1 coming
                // back to its result callback; with any other activity the button only closes the
                // dialog.
                if (activity instanceof MuseumWelcomeScreen) {
                    Intent i = new Intent(activity, VisitMuseum.class);
                    i.putExtra("e", exhibition);
                    activity.startActivityForResult(i, 1);
                }
                dialog.dismiss();
            }
        });
        DisplayMetrics displaymetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        final ImageView exhibitionImage = dialog.findViewById(R.id.exhibitionLogo);

        if (photoBitmap == null) {
            // Size hints are appended once: the URL is rewritten on the Exhibition itself, so a
            // later call finds "width" in it and leaves it alone. If PreferenceHelper reports 1080
            // by 1920, the query gets width=540 and height=640.
            if (exhibition.getImage() != null && !exhibition.getImage().contains("width")) {
                exhibition.setImage(Uri
                        .parse(exhibition.getImage())
                        .buildUpon()
                        .appendQueryParameter("width", String.valueOf(PreferenceHelper.getScreenWidth(activity) / 2))
                        .appendQueryParameter("height", String.valueOf(PreferenceHelper.getScreenHeight(activity) / 3))
                        .build()
                        .toString());
            }
            Glide
                    .with(activity)
                    .load(exhibition.getImage())
                    .asBitmap()
                    .transform(new FitCenter(activity), new RoundedCornersTransformation(activity, 5, 2))
                    .error(R.drawable.no_image_box)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Bitmap exhibitionLogo = BitmapFactory.decodeResource(activity.getResources(), R.drawable.no_image_box);
                                    exhibitionImage.setImageBitmap(exhibitionLogo);
                                    dialog.findViewById(R.id.progressImage).setVisibility(View.GONE);
                                }
                            });
                        }

                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    exhibitionImage.setImageBitmap(resource);
                                    dialog.findViewById(R.id.progressImage).setVisibility(View.GONE);
                                }
                            });
                        }
                    });
        } else {

            exhibitionImage.setImageBitmap(photoBitmap);
        }
        exhibitionImage.setVisibility(View.VISIBLE);

        RobotoRegularTextView exhibitionName = dialog.findViewById(R.id.exhibitionName);
        exhibitionName.setText(exhibition.getName());

        RobotoRegularTextView exhibitionType = dialog.findViewById(R.id.exhibitionType);
        // A null type counts as permanent, as does "1"; any other non-null value is shown as
        // temporary.
        if (type == MuseumWelcomeScreen.TYPE.MUSEUM_TYPE) {
            if (exhibition.getType() != null) {
                if (exhibition.getType().equals("1")) {
                    exhibitionType.setText(activity.getString(R.string.Permanent_exhibition));
                } else {
                    exhibitionType.setText(activity.getString(R.string.temporary_exhibition));
                }
            } else {
                exhibitionType.setText(activity.getString(R.string.Permanent_exhibition));
            }
        } else {
            exhibitionType.setVisibility(View.GONE);
        }


        RobotoRegularTextView averageGrade = dialog.findViewById(R.id.averageGradeValue);
        averageGrade.setText(exhibition.getGlobal_rating());
        RobotoRegularTextView userGrade = dialog.findViewById(R.id.userGradeValue);
        // Appending "" turns the rating into a String before it reaches setText.
        userGrade.setText(exhibition.getUser_rating() + "");

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copies the window's current attributes first so that only margins and size change;
        // MATCH_PARENT width and height make the dialog fill the window.
        lp.copyFrom(dialog.getWindow().getAttributes());
        lp.horizontalMargin = 10;
        lp.verticalMargin = 10;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(lp);
        dialog.show();

    }

    /**
     * True while the dialog is on screen.
     */
    public boolean isShow() {
        return dialog.isShowing();
    }
}
