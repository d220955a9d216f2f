/*
 * Shows a museum's contact card in one of two layouts, chosen by the TYPE argument: name, logo,
 * social links, website, address and phone numbers. onCreateView reads the Museum and TYPE from
 * the arguments, inflates the layout and runs load_content, which fills every view from the
 * current museum. translate repeats the same filling on the existing view with a new Museum. Phone
 * numbers come from the local ORMLite database through a helper that is taken on first use and
 * released in onDestroy, with the museum's own phone field as a fallback. Taps on the website and
 * phone numbers are logged through the host MuseumWelcomeScreen, and tapping the logo asks that
 * host to enlarge the loaded bitmap.
 */
package com.alnemex.app.MuseumWelcomeScreen;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.Museum;
import com.alnemex.app.Database.Model.Phones;
import com.alnemex.app.FontsTextViews.RobotoRegularTextView;
import com.alnemex.app.HandlersAndHelpers.SocialHandler;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.R;
import com.alnemex.app.SettingsDrawer.Settings.Settings;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * Class responsible for presenting contact data of the museum
 */
public class MuseumContactFragment extends Fragment {

    Button infoButton, exhibitionButton, contactButton;
    private ORMDatabaseHelper databaseHelper;
    /**
     * The museum currently shown, replaced by translate; the listeners read this field when they
     * fire, so they always use the latest museum.
     */
    public Museum museum;
    Context context;
    /**
     * The last logo bitmap set by the Glide callbacks, either the loaded image or the no_image_box
     * fallback. It is null until one of them runs and is passed as is to enlargePhoto.
     */
    Bitmap museumLogo;
    /**
     * Root view inflated in onCreateView and reused by translate.
     */
    View view;
    MuseumWelcomeScreen.TYPE type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Accessing data passed through the fragment arguments
        museum = getArguments().getParcelable("museum");
        type = (MuseumWelcomeScreen.TYPE) getArguments().getSerializable("type");
        // MUSEUM_TYPE and OBJECT_TYPE each get their own layout, and the same load_content fills
        // both, so each layout must contain the ids it looks up.
        if (type == MuseumWelcomeScreen.TYPE.MUSEUM_TYPE) {
            view = inflater.inflate(R.layout.museum_welcome_screen_museum_contact_fragment, container, false);
        } else if (type == MuseumWelcomeScreen.TYPE.OBJECT_TYPE) {
            view = inflater.inflate(R.layout.museum_welcome_screen_object_contact_fragment, container, false);
        }
        // Set before load_content, which uses it for Glide, the database helper and the checks on
        // the host activity.
        context = getActivity();
        load_content(view);

        return view;
    }

    /**
     * @param museum Pass data / object to the Fragment
     */
    public void translate(Museum museum) {
        // Relies on onCreateView having set view already; the content is rebuilt in place for the
        // new museum.
        this.museum = museum;
        load_content(view);
    }

    private void load_content(View view){
        final TextView museumName = view.findViewById(R.id.museumName);
        museumName.setText(museum.getMuseum_name());
        final ImageView background = view.findViewById(R.id.MuseumLogo);
        // The progress bar is shown on each load and hidden by whichever Glide callback runs.
        view.findViewById(R.id.museumLogoProgressBar).setVisibility(View.VISIBLE);


        new SocialHandler(view, museum.getSource_id(), "museum", context, museum);

        // Glide hands back a bitmap instead of filling the ImageView itself, so the bitmap can be
        // kept in museumLogo for enlarging.
        Glide.with(context)
                .load(museum.getLogo())
                .asBitmap()
                .fitCenter()
                .transform(new FitCenter(context))
                .error(R.drawable.no_image_box)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // The load can end after the fragment has left its activity, with no
                        // activity or resources to use.
                        if (!isAdded())
                            return;
                        // The placeholder is decoded on the UI thread so that museumLogo holds a
                        // real bitmap for enlarging even after a failed load.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (e != null)
                                    e.printStackTrace();
                                museumLogo = BitmapFactory.decodeResource(getResources(), R.drawable.no_image_box);

                                background.setImageBitmap(museumLogo);
                                background.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.museumLogoProgressBar).setVisibility(View.GONE);
                            }
                        });

                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        view.findViewById(R.id.museumLogoProgressBar).setVisibility(View.GONE);
                        museumLogo = resource;
                        background.setImageBitmap(museumLogo);
                        background.setVisibility(View.VISIBLE);
                    }
                });


        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enlarging works only inside MuseumWelcomeScreen; elsewhere the tap does nothing.
                if (context instanceof MuseumWelcomeScreen) {
                    ((MuseumWelcomeScreen) context).enlargePhoto(view, museumLogo);
                }
            }
        });


        RobotoRegularTextView contactUrl = view.findViewById(R.id.contactUrl);
        contactUrl.setText(museum.getUrl());

        // Logs on ACTION_DOWN and returns false, so the touch still reaches the view's normal
        // handling.
        contactUrl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (context instanceof MuseumWelcomeScreen)
                        ((MuseumWelcomeScreen) context).addLog(LogHelper.createButtonClickLog(context, "museumWebsiteHyperlinkRequest", museum.getSource_id(), "museumWebsiteHyperlinkClick"));
                }
                return false;
            }
        });

        // A null or empty URL hides the whole website row.
        if (museum.getUrl() == null || museum.getUrl().length() == 0) {
            view.findViewById(R.id.websiteContainer).setVisibility(View.GONE);

        }

        // Phones and the address are filled last, after the logo load has started.
        getPhones(view);
        setHtmlFields(view);




    }

    /**
     * Builds the address as street, zip, city and state, falling back to getAddress when parts are
     * missing; with no address either, the text is left as it is. It also falls back when the
     * combined text is at most 4 characters; for example, all four parts empty leave no more than
     * a comma and spaces. Newlines become <br> for HTML rendering.
     */
    private void setHtmlFields(View view) {
        final TextView address = view.findViewById(R.id.address);

        address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a maps directions link built from whatever text the address view shows at
                // tap time, so it follows the last setText below.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + address.getText().toString()));
                startActivity(intent);
            }
        });
        address.setMovementMethod(LinkMovementMethod.getInstance());
        Log.d("devtag", "addres " + museum.getState());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later, a non-empty state is joined with ", " and an empty state with a
            // space. For example, street "Main 1", zip "00-001", city "Town" and state "North"
            // give "Main 1 00-001 Town, North". If any of the four is null, only getAddress is
            // used.
            if (museum.getStreet() != null && museum.getState() != null && !museum.getState().isEmpty() && museum.getCity() != null && museum.getZip() != null) {
                address.setText(Html.fromHtml(museum.getStreet().replaceAll("\n", "<br>") + " " + museum.getZip() + " " + museum.getCity().replaceAll("\n", "<br>") + ", " + museum.getState().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
                if (address.getText().toString().length() <= 4 && museum.getAddress() != null)
                    address.setText(Html.fromHtml(museum.getAddress().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            } else if (museum.getStreet() != null && museum.getState() != null && museum.getState().isEmpty() && museum.getCity() != null && museum.getZip() != null) {
                address.setText(Html.fromHtml(museum.getStreet().replaceAll("\n", "<br>") + " " + museum.getZip() + " " + museum.getCity().replaceAll("\n", "<br>") + " " + museum.getState().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
                if (address.getText().toString().length() <= 4 && museum.getAddress() != null)
                    address.setText(Html.fromHtml(museum.getAddress().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            } else if (museum.getAddress() != null) {
                address.setText(Html.fromHtml(museum.getAddress().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            }
        } else {
            // Before API 24 the first branch also accepts an empty state and joins it with ", ".
            if (museum.getStreet() != null && museum.getState() != null && museum.getCity() != null && museum.getZip() != null) {
                address.setText(Html.fromHtml(museum.getStreet().replaceAll("\n", "<br>") + " " + museum.getZip() + " " + museum.getCity().replaceAll("\n", "<br>") + ", " + museum.getState().replaceAll("\n", "<br>")));
                if (address.getText().toString().length() <= 4 && museum.getAddress() != null)
                address.setText(Html.fromHtml(museum.getAddress().replaceAll("\n", "<br>")));
            } else if (museum.getStreet() != null && museum.getState() != null && museum.getState().isEmpty() && museum.getCity() != null && museum.getZip() != null) {
                address.setText(Html.fromHtml(museum.getStreet().replaceAll("\n", "<br>") + " " + museum.getZip() + " " + museum.getCity().replaceAll("\n", "<br>") + " " + museum.getState().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
                if (address.getText().toString().length() <= 4 && museum.getAddress() != null)
                address.setText(Html.fromHtml(museum.getAddress().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
            } else if (museum.getAddress() != null) {
                address.setText(Html.fromHtml(museum.getAddress().replaceAll("\n", "<br>")));
            }
        }


    }

    /**
     * Takes the shared ORMLite helper on first use; each time it is taken here, one releaseHelper
     * in onDestroy matches it.
     */
    public ORMDatabaseHelper getHelper() {

        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context, ORMDatabaseHelper.class);
        }

        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases only if the helper was taken, which keeps OpenHelperManager's count balanced,
        // and clears the field so that a later getHelper takes a fresh one.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }


    /**
     * Shows the museum's phone numbers from the local database, or falls back to the phone number stored in the Museum object.
     */
    private void getPhones(View view) {
        final RobotoRegularTextView contactPhone = view.findViewById(R.id.contactPhone);
        final LinearLayout contactPhoneContainer = view.findViewById(R.id.phonesContainer);

        try {
            Dao<Phones, Integer> phonesDAO = getHelper().getPhonesDAO();
            List<Phones> phonesList;

            // Rows are matched by comparing the museum_id column with the museum's source id.
            phonesList = phonesDAO.queryBuilder().where().eq("museum_id", museum.getSource_id()).query();

            // The container is hidden only when both sources are empty; an empty-string phone
            // number is non-null and still counts as present.
            if (phonesList.isEmpty() && museum.getPhone_number() == null) {
                contactPhoneContainer.setVisibility(View.GONE);
            } else {
                if (!phonesList.isEmpty()) {

                    final LinearLayout phonesLayout = view.findViewById(R.id.multiplePhonesContainer);
                    // Clearing first keeps translate from adding a second copy of the numbers.
                    phonesLayout.removeAllViews();
                    for (Phones p : phonesList) {
                        RobotoRegularTextView phoneView = new RobotoRegularTextView(context);
                        // Padding is 10, 4, 10 and 10 dp for left, top, right and bottom,
                        // converted to pixels.
                        phoneView.setPadding((int) Settings.pxFromDp(context, 10), (int) Settings.pxFromDp(context, 4), (int) Settings.pxFromDp(context, 10), (int) Settings.pxFromDp(context, 10));

                        phoneView.setText(p.getNumber());
                        // Linkify turns the number into a tappable phone link; the touch listener
                        // below returns false so that link handling still runs after the log
                        // entry.
                        Linkify.addLinks(phoneView, Linkify.PHONE_NUMBERS);
                        phoneView.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View view, MotionEvent motionEvent) {
                                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                    if (context instanceof MuseumWelcomeScreen)
                                        ((MuseumWelcomeScreen) context).addLog(LogHelper.createButtonClickLog(context, "museumPhoneNumberRequest", museum.getSource_id(), "museumPhoneNumberClick"));
                                }
                                return false;
                            }
                        });
                        phonesLayout.addView(phoneView);
                    }

                } else {
                    // nothing downloaded, so use museum.getPhone
                    contactPhone.setText(museum.getPhone_number());
                    contactPhone.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                                if (context instanceof MuseumWelcomeScreen) {
                                    ((MuseumWelcomeScreen) context).addLog(LogHelper.createButtonClickLog(context, "museumPhoneNumberRequest", museum.getSource_id(), "museumPhoneNumberClick"));
                                }
                            }
                            return false;
                        }
                    });
                }

            }
            // contactPhone is made visible on every path that does not throw, including when the
            // numbers go into the multiple-phones list.
            if (contactPhone != null)
                contactPhone.setVisibility(View.VISIBLE);
        } catch (SQLException e) {

            // When the query fails, the museum's own phone number is shown with the same click
            // logging as in the case with no database rows.
            e.printStackTrace();

            contactPhone.setText(museum.getPhone_number());
            contactPhone.setVisibility(View.VISIBLE);
            contactPhone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (context instanceof MuseumWelcomeScreen)
                            ((MuseumWelcomeScreen) context).addLog(LogHelper.createButtonClickLog(context, "museumPhoneNumberRequest", museum.getSource_id(), "museumPhoneNumberClick"));
                    }
                    return false;
                }
            });
        }
    }

}
