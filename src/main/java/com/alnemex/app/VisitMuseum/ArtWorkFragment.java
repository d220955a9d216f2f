/*
 * Shows one artwork as a swipeable page. Title, HTML description and a position counter come from
 * the fragment arguments, and Glide loads the main picture. Buttons open a full-screen image
 * slider, an embedded YouTube player, an audio guide and a toolbar. The toolbar reveal runs
 * showToolbar, then HOOK_UP_TOOLBAR, which inflates the toolbar and calls initToolbar and
 * initRate. removeBottomToolbar replays the saved path animator backwards and restores the saved
 * margins. Favorite state goes through an ORMLite helper opened lazily by getHelper and released
 * in onDestroy, and setUserVisibleHint tears down video, popup, toolbar and audio guide when the
 * page stops being visible.
 */
package com.alnemex.app.VisitMuseum;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerFragment;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.alnemex.app.Database.Helpers.ORMDatabaseHelper;
import com.alnemex.app.Database.Model.ArtWork;
import com.alnemex.app.Database.Model.Favorite;
import com.alnemex.app.Database.Model.Image;
import com.alnemex.app.Logs.LogHelper;
import com.alnemex.app.MuseumWelcomeScreen.ExhibitionDescriptionDialog;
import com.alnemex.app.MuseumWelcomeScreen.MuseumWelcomeScreen;
import com.alnemex.app.PopUps.PopUpWindow;
import com.alnemex.app.R;
import com.alnemex.app.TransformationAndAnimation.AnimatorPath;
import com.alnemex.app.TransformationAndAnimation.CircleProgressDrawable;
import com.alnemex.app.TransformationAndAnimation.PathEvaluator;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.stfalcon.frescoimageviewer.ImageViewer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.ArrayList;

public class ArtWorkFragment extends Fragment {
    /**
     * True while the page is visible to the user, as reported by setUserVisibleHint; it only
     * changes once viewHolder exists, so hints that arrive before onCreateView leave it untouched.
     */
    public boolean isVisible;
    View view;
    /**
     * Parcelable read from the "artWork" argument in onCreateView; almost every handler reads its
     * ids, texts and URLs.
     */
    ArtWork artWork;
    protected ViewHolder viewHolder;
    LinearLayout videoContainer;
    /**
     * Both the player fragment and mPlayer are non-null only after a video was opened and
     * initialized; setUserVisibleHint releases and clears both when the page is hidden.
     */
    YouTubePlayerSupportFragment mYouTubePlayerFragment;
    YouTubePlayer mPlayer;
    /**
     * Set by youTubeVideoInit before the player initializes, then read by the initialization
     * callback to cue the video.
     */
    String youtubeID;
    /**
     * artWorkSize and position come from the "size" and "position" arguments and only feed the
     * counter text.
     */
    int artWorkSize;
    int position;
    /**
     * The last share or rate popup created; setUserVisibleHint dismisses its tooltip when the page
     * is hidden.
     */
    PopUpWindow popUpWindow;
    Context context;
    /**
     * Built in onCreateView from every image URL of the artwork; the zoom button shows it.
     */
    ImageViewer.Builder slider;
    /**
     * Opened on first use by getHelper and released in onDestroy.
     */
    private ORMDatabaseHelper databaseHelper = null;
    /**
     * Frame that holds the reveal button; showToolbar widens it to full width, and the toolbar
     * layout is inflated into it.
     */
    private FrameLayout buttonContainer;
    /**
     * Toolbar row found inside buttonContainer by HOOK_UP_TOOLBAR; it stays null until the first
     * reveal finishes.
     */
    private LinearLayout controllerContainer;
    /**
     * Path animator built in showToolbar and kept so removeBottomToolbar can reverse it, which
     * means a reveal must have happened before a removal.
     */
    private ObjectAnimator actionButtonAnimator;
    /**
     * Created on the first show by showHidePlayer and reused on later shows.
     */
    AudioGuidePlayer audioGuidePlayer;
    /**
     * Mirrors the last state passed to showHidePlayer.
     */
    boolean audioGuideVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The arguments must carry "artWork", "size" and "position"; everything below depends on
        // artWork being present.
        artWork = getArguments().getParcelable("artWork");
        artWorkSize = getArguments().getInt("size");
        position = getArguments().getInt("position");
        view = inflater.inflate(R.layout.art_work_item, container, false);
        viewHolder = new ViewHolder();
        context = getActivity();
        // Both load_image and artWorkHandler look up children of the inflated view, so they must
        // run after the inflate; artWorkHandler also fills viewHolder, which later hints check.
        load_image();
        artWorkHandler();
        // onCreateView already runs on the UI thread, and Activity.runOnUiThread then runs the
        // Runnable at once, so the slider exists before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GenericDraweeHierarchyBuilder hierarchyBuilder;
                ArrayList<String> list = new ArrayList<>();
                // Each image URL becomes one slider page in its stored order, and the slider
                // always opens on the first one.
                for (Image image : artWork.getImages())
                    list.add(image.getUrl());
                // A failed image shows the no-image drawable, and a circular progress drawable
                // shows while it loads.
                hierarchyBuilder = GenericDraweeHierarchyBuilder.newInstance(getResources())
                        .setFailureImage(R.drawable.no_image_box)
                        .setProgressBarImage(new CircleProgressDrawable(context));

                slider = new ImageViewer.Builder<>(context, list).setStartPosition(0)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.black))
                        .setCustomDraweeHierarchyBuilder(hierarchyBuilder);
                // Closing the slider undoes what the zoom click set up: it locks portrait, turns
                // automatic orientation off again and logs the close.
                slider.setOnDismissListener(new ImageViewer.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (context instanceof VisitMuseum) {
                            ((VisitMuseum) context).setPortraitOrientation();
                            ((VisitMuseum) context).setAutoOrientationEnabled(false);
                            ((VisitMuseum) context).addLog(LogHelper.createButtonClickLog(context, "sliderCloseRequest", artWork.getSource_id(), "artPhotoSliderClose"));
                        }
                    }
                });


            }


        });
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();

        // If the video container is still showing after a resume, it is brought to the front so it
        // draws above its siblings.
        if (videoContainer != null) {
            if (videoContainer.isShown())
                videoContainer.bringToFront();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops the audio guide and restores its button, using the fade variant.
        if (view.findViewById(R.id.audioGuidePlayer).isShown()) showHidePlayer(view, false, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A null viewHolder means onCreateView has not run yet, so there are no views or players
        // to tear down.
        if (viewHolder != null) {
            if (!isVisibleToUser) {
                // Teardown happens only if a player was actually initialized. The container is
                // collapsed and the player released before its fragment is detached, and
                // commitAllowingStateLoss lets the detach go through even after state was saved.
                if (mYouTubePlayerFragment != null && mPlayer != null) {
                    disableYoutubeContainer();
                    mPlayer.release();
                    getChildFragmentManager().beginTransaction().detach(mYouTubePlayerFragment).commitAllowingStateLoss();
                    mYouTubePlayerFragment = null;
                    mPlayer = null;
                }
                isVisible = false;
                if (popUpWindow != null && popUpWindow.isTooltipShown()) {
                    popUpWindow.dismissTooltip();
                }

                // A hidden reveal button means the toolbar is open, so it is collapsed back into
                // the button; controllerContainer is checked because no toolbar exists before the
                // first reveal.
                if (viewHolder.actionButton != null && !viewHolder.actionButton.isShown() && controllerContainer != null) {
                    removeBottomToolbar(view);
                }
                // A visible audio guide player is stopped and hidden when the page is swiped away.
                if (view.findViewById(R.id.audioGuidePlayer).isShown()) showHidePlayer(view, false, false);
            } else {
                isVisible = true;
            }
        }
    }


    private void load_image() {
        // Loads image_url into themePhoto, with the no-image drawable on error and fit-center
        // scaling.
        Glide.with(getActivity())
                .load(artWork.getImage_url())
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        // On failure the spinner is hidden and the photo view shown, so the error
                        // drawable is visible. Returning false lets Glide still apply that
                        // drawable itself.
                        view.findViewById(R.id.progress).setVisibility(View.GONE);
                        view.findViewById(R.id.themePhoto).setVisibility(View.VISIBLE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        view.findViewById(R.id.progress).setVisibility(View.GONE);
                        view.findViewById(R.id.themePhoto).setVisibility(View.VISIBLE);
                        // Only a successful load reveals the zoom button; a failed load keeps it
                        // hidden.
                        view.findViewById(R.id.zoomMe).setVisibility(View.VISIBLE);
                        return false;
                    }

                })
                .error(R.drawable.no_image_box)
                .fitCenter()
                .into((ImageView) view.findViewById(R.id.themePhoto));
    }

    private void artWorkHandler() {
        viewHolder.scroll = view.findViewById(R.id.customScrollView);
        viewHolder.scroll.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the scroll view's own touch handling intact. On finger
                // lift the view's scroller task starts, and the stop listener registered next
                // collapses an open toolbar.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    viewHolder.scroll.startScrollerTask();
                }
                return false;
            }
        });
        viewHolder.scroll.setOnScrollStoppedListener(new CustomScrollView.OnScrollStoppedListener() {
            @Override
            public void onScrollStopped() {
                // The reveal button is hidden only while the toolbar is open, so stopping a scroll
                // closes the toolbar only in that state.
                if (!viewHolder.actionButton.isShown())
                    removeBottomToolbar(view);
            }
        });
        viewHolder.actionButton = view.findViewById(R.id.revealButton);
        viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled for the whole reveal, so repeated taps cannot start
                // overlapping animations; removeBottomToolbar enables it again.
                viewHolder.actionButton.setEnabled(false);
                if (context instanceof VisitMuseum) {
                    ((VisitMuseum) context).addLog(LogHelper.createButtonClickLog(getActivity(), "revealUserToolbarRequest", artWork.getSource_id(), "revealUserToolbarButtonClick"));
                }
                showToolbar();
            }
        });
        buttonContainer = view.findViewById(R.id.container);
        viewHolder.artTitle = view.findViewById(R.id.artWorkDescriptionTitle);
        viewHolder.artDescription = view.findViewById(R.id.artWorkDescription);
        viewHolder.artWorkCounter = view.findViewById(R.id.artWorkCounter);
        // The counter is one-based: position 0 in a list of 12 reads "1/12".
        viewHolder.artWorkCounter.setText((position + 1) + "/" + (artWorkSize));
        // The video button is looked up, wired and shown only when the artwork has a non-empty
        // video URI; otherwise viewHolder.videoButton stays null.
        if (artWork.getVideo_uri() != null && artWork.getVideo_uri().length() != 0) {
            viewHolder.videoButton = view.findViewById(R.id.videoButton);
            viewHolder.videoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button toggles: if the video container is showing, it is collapsed.
                    // Otherwise automatic orientation is enabled so the player can go landscape,
                    // and the video is loaded and expanded.
                    if (view.findViewById(R.id.videoContainer).isShown()) {
                        disableYoutubeContainer();
                    } else {
                        if (context instanceof VisitMuseum) {
                            ((VisitMuseum) context).setAutoOrientationEnabled(true);
                        }
                        // videoContainer must be assigned before youTubeVideoInit, because that
                        // method expands it.
                        videoContainer = view.findViewById(R.id.videoContainerLayout);
                        youTubeVideoInit(artWork.getVideo_uri(), view);
                        expand(videoContainer, view);
                        // Passing true swaps the video icon for a close icon.
                        animateFab(true);
                    }
                }
            });
            viewHolder.videoButton.setVisibility(View.VISIBLE);
        }
        if (artWork.getText() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Newlines are turned into <br> because HTML parsing collapses them, so "line
                // one\nline two" stays on two lines. API 24 and up needs the flag form of
                // fromHtml. LinkMovementMethod makes links in the text clickable.
                viewHolder.artDescription.setText(Html.fromHtml(artWork.getText().replaceAll("\n", "<br>"), Html.FROM_HTML_MODE_LEGACY));
                viewHolder.artDescription.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                viewHolder.artDescription.setText(Html.fromHtml(artWork.getText().replaceAll("\n", "<br>")));
                viewHolder.artDescription.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        viewHolder.artTitle.setText(artWork.getTitle());
        viewHolder.audioGuideButton = view.findViewById(R.id.playAudioGuideButton);
        // The audio guide button is shown only when the artwork has a non-empty mp3. The first
        // showHidePlayer call runs while audioGuidePlayer is still null, so it only clears
        // audioGuideVisible.
        if (artWork.getMp3() != null && artWork.getMp3().length() > 0) {
            viewHolder.audioGuideButton.setVisibility(View.VISIBLE);
            viewHolder.audioGuidePlayer = view.findViewById(R.id.audioGuidePlayer);
            showHidePlayer(view, false, false);
            viewHolder.audioGuideButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (context instanceof VisitMuseum) {
                        ((VisitMuseum) context).addLog(LogHelper.createButtonClickLog(getActivity(), "showAudioGuidePlayer", artWork.getSource_id(), "AudioGuidePlayerButtonClick"));
                    }
                    // Opens the player and starts playback; the player is created on this first
                    // tap if needed.
                    showHidePlayer(view, true, false);
                }
            });
        }
        viewHolder.zoomButton = view.findViewById(R.id.zoomMe);
        viewHolder.themeImage = view.findViewById(R.id.themePhoto);
        viewHolder.zoomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slider is shown only if the artwork has an image list; showing it enables
                // automatic orientation, and the slider's dismiss listener turns that off again.
                if (artWork.getImages() != null) {
                    slider.show();
                    if (context instanceof VisitMuseum) {
                        ((VisitMuseum) context).setAutoOrientationEnabled(true);
                        ((VisitMuseum) context).addLog(LogHelper.createButtonClickLog(context, "artPhotoSliderOpenRequest", artWork.getSource_id(), "artPhotoClicked"));
                    }
                }
            }
        });

        // The photo's click and long-click handlers are attached only when a main image URL
        // exists. A tap reuses the zoom button's handler, and a long press asks the host activity
        // to enlarge the image from the tapped view.
        if (artWork.getImage_url() != null) {
            viewHolder.themeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewHolder.zoomButton.performClick();
                }
            });
            viewHolder.themeImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (context instanceof VisitMuseum) {
                        ((VisitMuseum) context).enlargePhoto(artWork.getImage_url(), v);
                    }
                    return true;
                }
            });

        }
        // Requests a redraw after all views were configured.
        view.invalidate();
    }

    /**
     * Collapses the video container, restores the video icon and locks portrait. The casts require
     * the host activity to be a VisitMuseum.
     */
    private void disableYoutubeContainer() {
        collapse(videoContainer, view);
        animateFab(false);
        ((VisitMuseum) context).setAutoOrientationEnabled(false);
        ((VisitMuseum) context).setPortraitOrientation();
    }

    /**
     * With state true the player is shown and started. With false it is stopped and the button
     * restored, and ifScrolled true swaps visibility at once without fades. The views are found in
     * the given view rather than the fragment's own view field.
     */
    public void showHidePlayer(View view, boolean state, boolean ifScrolled) {

        final RelativeLayout audioGuidePlayerContainer = view.findViewById(R.id.audioGuidePlayer);
        final FloatingActionButton audioGuideButton = view.findViewById(R.id.playAudioGuideButton);


        if (state) {
            audioGuideVisible = true;
            // The player is built lazily from the artwork's mp3, and the same instance is
            // restarted on later shows.
            if (audioGuidePlayer == null) {
                audioGuidePlayer = initPlayer(artWork.getMp3());
            }
            audioGuidePlayer.start();


            // The button fades out and only then becomes GONE, so it stays visible for the whole
            // fade.
            audioGuideButton.animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    viewHolder.audioGuideButton.setVisibility(View.GONE);
                    super.onAnimationEnd(animation);
                }
            });
            // The container has to be VISIBLE with alpha 0 before it can fade in to full opacity.
            audioGuidePlayerContainer.setVisibility(View.VISIBLE);
            audioGuidePlayerContainer.setAlpha(0f);
            audioGuidePlayerContainer.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                }
            });


        } else {
            audioGuideVisible = false;
            // Nothing changes visually unless a player was created; before the first show the
            // method only clears the flag.
            if (audioGuidePlayer != null) {
                audioGuidePlayer.stop();
                audioGuideButton.setVisibility(View.VISIBLE);
                if (!ifScrolled) {
                    audioGuideButton.setAlpha(0f);
                    audioGuideButton.animate().alpha(1f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                    // The container becomes GONE only when its fade-out ends, so it stays on
                    // screen while fading.
                    audioGuidePlayerContainer.animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            audioGuidePlayerContainer.setVisibility(View.GONE);
                        }
                    });
                } else {
                    // The ifScrolled path swaps both views at once with no fade.
                    audioGuidePlayerContainer.setVisibility(View.GONE);
                    audioGuideButton.setVisibility(View.VISIBLE);

                }

            }
        }
        audioGuideButton.invalidate();
        audioGuidePlayerContainer.invalidate();


    }

    private AudioGuidePlayer initPlayer(String mp3) {
        // The player gets the context, the mp3 reference and this fragment as its three arguments.
        return new AudioGuidePlayer(context, mp3, this);
    }

    /**
     * Form-encodes the string as UTF-8, so "a b&c" becomes "a+b%26c". Every JVM supports UTF-8,
     * and the checked exception is rethrown unchecked with the input string in its message.
     */
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("URLEncoder.encode() failed for " + str);
        }
    }


    public void setFavorite(int value, ArtWork artWork) {
        // Only 1 counts as favorite; 0 or any other value stores false.
        boolean isFavorite = value == 1;
        try {
            // Updates every Favorite row whose art_Source_ID matches; initToolbar creates that row
            // first if it is missing. SQL errors are printed, and the caller carries on.
            UpdateBuilder<Favorite, Integer> updateBuilder = getHelper().getFavorite().updateBuilder();
            updateBuilder.where().eq("art_Source_ID", artWork.getSource_id());
            updateBuilder.updateColumnValue("is_favorite", isFavorite);
            updateBuilder.update();

        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    public void initToolbar(LinearLayout linearlayout) {

        if (context instanceof VisitMuseum) {
            // The exhibition dialog opened below takes the host's type, so an unset type defaults
            // to the museum type.
            if (((VisitMuseum) context).type == null)
                ((VisitMuseum) context).type = MuseumWelcomeScreen.TYPE.MUSEUM_TYPE;
            // A fresh ViewHolder is made if none exists yet, so the button fields below can be
            // stored.
            if (viewHolder == null) viewHolder = new ViewHolder();
            viewHolder.exhibitionInfoButton = linearlayout.findViewById(R.id.exhibitionInfo);
            viewHolder.exhibitionInfoButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Each toolbar button follows the same pattern: highlight on ACTION_DOWN,
                    // clear the highlight and act on ACTION_UP. Returning false keeps normal click
                    // handling going.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        viewHolder.exhibitionInfoButton.setBackgroundColor(ContextCompat.getColor(context, R.color.guidesOnclickColor));
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ((VisitMuseum) context).addLog(LogHelper.createUserButtonObjectInteraction(context, "visitExhibitionScreenRequest", artWork.getSource_id(), "exhibition", artWork.getExhibition_id(), "sightseeButtonClicked"));
                        viewHolder.exhibitionInfoButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                        // A new dialog instance is made on each lift of the finger and shown with
                        // the host's exhibition, its logo and type.
                        ExhibitionDescriptionDialog exhibitionDescriptionDialog = new ExhibitionDescriptionDialog(getActivity());
                        if (!exhibitionDescriptionDialog.isShow()) {
                            exhibitionDescriptionDialog.showDialog(((VisitMuseum) context).exhibition, ((VisitMuseum) context).exhibition.getBitmapLogo(), ((VisitMuseum) context).type);
                        }
                    }
                    return false;
                }
            });
        }
        viewHolder.shareButton = linearlayout.findViewById(R.id.shareMe);
        viewHolder.shareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    viewHolder.shareButton.setBackgroundColor(ContextCompat.getColor(context, R.color.guidesOnclickColor));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (context instanceof VisitMuseum) {
                        ((VisitMuseum) context).addLog(LogHelper.createButtonClickLog(context, "showSharePopUpRequest", artWork.getSource_id(), "toolbarShareButtonClicked"));
                    }
                    viewHolder.shareButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    // Inside the listener, view is the touched share button, not the fragment's
                    // view field, so the popup is anchored to that button.
                    popUpWindow = new PopUpWindow(context, view);
                    popUpWindow.showShareWindow(view, artWork.getSource_id(), "art");
                }
                return false;
            }
        });

        viewHolder.favButton = linearlayout.findViewById(R.id.addToFav);
        Dao<Favorite, Integer> favoriteDao;
        Favorite favorite;
        // Looks up the Favorite row for this artwork and creates an unfavorited one if none
        // exists. Later setFavorite updates then have a row to change, and the icon reflects the
        // stored flag.
        try {
            favoriteDao = getHelper().getFavorite();
            favorite = favoriteDao.queryBuilder().where().eq("art_Source_ID", artWork.getSource_id()).queryForFirst();
            if (favorite == null) {
                favorite = new Favorite(artWork.getSource_id(), false, artWork.getExhibition_id(), Favorite.FAVORITE_TYPE.ARTWORK);
                favoriteDao.create(favorite);
            }

            if (favorite.is_favorite) {
                viewHolder.favButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_bar_ulubione_2));
            } else {
                viewHolder.favButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_bar_ulubione));
            }
        } catch (SQLException e) {
            e.printStackTrace();
            e.printStackTrace();
        }
        viewHolder.favButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    viewHolder.favButton.setBackgroundColor(ContextCompat.getColor(context, R.color.guidesOnclickColor));
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    viewHolder.favButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                    // The toggle reads the artwork's own is_favourite value: 0 turns it into 1 and
                    // anything else into 0. Each branch logs, updates the in-memory artwork and
                    // the database, then swaps the icon.
                    if (artWork.getIs_favourite() == 0) {
                        if (context instanceof VisitMuseum) {

                            ((VisitMuseum) context).addLog(LogHelper.createButtonClickLog(context, "addToFavoriteButtonRequest", artWork.getSource_id(), "addToFavoriteButtonClick"));
                        }
                        artWork.setIs_favourite(1);
                        setFavorite(1, artWork);
                        viewHolder.favButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_bar_ulubione_2));
                    } else {
                        if (context instanceof VisitMuseum) {
                            ((VisitMuseum) context).addLog(LogHelper.createButtonClickLog(context, "removeFormFavoriteRequest", artWork.getSource_id(), "removeFormFavoriteButtonClick"));
                        }
                        artWork.setIs_favourite(0);
                        setFavorite(0, artWork);
                        viewHolder.favButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_bar_ulubione));
                    }

                    viewHolder.favButton.invalidate();
                }
                return false;
            }
        });
        // The rate button is wired last, using the same toolbar layout.
        initRate(linearlayout);
    }

    public void showToolbar() {
        // Start of the reveal. The button's on-screen bounds and the container's top are recorded
        // before the relayout, so the pre-draw step can measure how far the relayout moved them.
        final Rect startBounds = new Rect();
        final float startTop = buttonContainer.getTop();
        viewHolder.actionButton.getGlobalVisibleRect(startBounds);
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buttonContainer.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        // The margins are saved for removeBottomToolbar to restore. From API 17 the end margin is
        // saved in place of the right margin and then zeroed.
        rightMargin = lp.rightMargin;
        bottomMargin = lp.bottomMargin;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            rightMargin = lp.getMarginEnd();
            lp.setMarginEnd(0);
        }
        lp.bottomMargin = 0;
        lp.rightMargin = 0;
        // The container is now full width with no bottom or right margin. Its new size is known
        // only after the next layout, hence the pre-draw listener.
        buttonContainer.setLayoutParams(lp);
        buttonContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first keeps it to a single run per reveal.
                buttonContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                // The scale factors make the button cover the widened container. For a 1080 px
                // wide, 200 px high container and a 168 px button, SCALE_X is 1080/168*2 ≈ 12.86
                // and SCALE_Y is 200/168*4 ≈ 4.76.
                float SCALE_X = ((float) buttonContainer.getWidth() / viewHolder.actionButton.getWidth()) * 2;
                float SCALE_Y = ((float) buttonContainer.getHeight() / viewHolder.actionButton.getHeight()) * 4;
                Rect endBounds = new Rect();
                Rect fabBounds = new Rect();
                viewHolder.actionButton.getGlobalVisibleRect(fabBounds);
                buttonContainer.getGlobalVisibleRect(endBounds);
                // The button's shift caused by the relayout. If its left edge went from 880 to
                // 1000, deltaX is 120, and translating by -120 puts it back where it was. deltaY
                // also drops the bottom margin that was zeroed.
                final float deltaX = fabBounds.left - startBounds.left;
                final float deltaY = fabBounds.top - startBounds.top - bottomMargin;


                // A zero-duration animation snaps the button back visually while still firing the
                // start and end callbacks used below.
                viewHolder.actionButton.animate().translationY(-deltaY).translationX(-deltaX).setDuration(0L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        // As the snap starts, the container is lifted to cancel the relayout's
                        // shift in its top, offset by 20 px.
                        buttonContainer.animate().setDuration(0L).translationY(-(buttonContainer.getTop() - startTop - 20f)).start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        viewHolder.actionButton.setImageDrawable(null);
                        AnimatorPath path = new AnimatorPath();
                        // From the snapped-back offset, the path curves to a point about one
                        // button width left, at zero vertical translation.
                        path.moveTo(-deltaX, -deltaY);
                        path.curveTo(-deltaX, viewHolder.actionButton.getTranslationY(), -deltaX - (viewHolder.actionButton.getWidth() / 2f), 0, viewHolder.actionButton.getTranslationX() - viewHolder.actionButton.getWidth(), 0);

                        // ObjectAnimator drives a setLocation setter found by reflection on the
                        // context object. The animator is kept in a field so removeBottomToolbar
                        // can reverse the same path.
                        actionButtonAnimator = ObjectAnimator.ofObject(context, "Location", new PathEvaluator(), path.getPoints().toArray());
                        // Played together over 150 ms with deceleration: the button follows the
                        // curve while the container drops back to zero translation.
                        ObjectAnimator containerDownAnimator = ObjectAnimator.ofFloat(buttonContainer, View.TRANSLATION_Y, 0);
                        AnimatorSet downAnimatorSet = new AnimatorSet();

                        downAnimatorSet.setDuration(150L);
                        downAnimatorSet.setInterpolator(new DecelerateInterpolator());
                        downAnimatorSet.playTogether(actionButtonAnimator, containerDownAnimator);
                        downAnimatorSet.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                super.onAnimationEnd(animation);

                                revealState = RUNNING;
                                // Once the curve ends, the button scales up over 300 ms to cover
                                // the toolbar area, and HOOK_UP_TOOLBAR fills in the toolbar when
                                // that finishes.
                                viewHolder.actionButton.animate().setListener(HOOK_UP_TOOLBAR).setDuration(ANIMATION_DURATION).setInterpolator(new DecelerateInterpolator()).scaleX(SCALE_X).scaleY(SCALE_Y).start();
                            }
                        });
                        downAnimatorSet.start();
                    }
                }).start();
                return true;
            }
        });
    }

    /**
     * Reveal states: IDLE at start, RUNNING while the button scales up, FINISHED after the toolbar
     * is in place.
     */
    private final int IDLE = 1;
    private final int RUNNING = 0;
    private final int FINISHED = -1;
    /**
     * Stagger between toolbar children: child i starts 50*i ms late on reveal, so the fourth child
     * (i = 3) waits 150 ms; removal halves this to 75 ms.
     */
    private final long ANIMATION_DELAY = 50;
    /**
     * Used for the audio guide fades, the button scale-up and the gallery and counter fades in
     * expand.
     */
    private final long ANIMATION_DURATION = 300;
    /**
     * Margins saved by showToolbar and put back by removeBottomToolbar.
     */
    private int rightMargin;
    private int bottomMargin;
    private int revealState = IDLE;

    private final AnimatorListenerAdapter HOOK_UP_TOOLBAR = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Runs when the scale-up ends. It inflates the toolbar layout into the container,
            // wires its buttons through initToolbar, and hides the enlarged button as INVISIBLE so
            // it keeps its layout space.
            LayoutInflater.from(context).inflate(R.layout.art_work_item_toolbar, buttonContainer, true);
            controllerContainer = buttonContainer.findViewById(R.id.infoContainer);
            initToolbar(controllerContainer);
            viewHolder.actionButton.setVisibility(View.INVISIBLE);
            // Each toolbar child scales to full size with the per-index stagger.
            for (int i = 0; i < controllerContainer.getChildCount(); i++) {
                View view = controllerContainer.getChildAt(i);
                view.animate()
                        .scaleX(1)
                        .scaleY(1)
                        .setStartDelay(ANIMATION_DELAY * i)
                        .start();
            }
            revealState = FINISHED;

        }
    };

    private void removeBottomToolbar(View v) {
        // Requires an earlier reveal, since it uses controllerContainer and the path animator kept
        // by showToolbar. Children scale to zero with half the reveal stagger, and the toolbar row
        // is then taken out of the container.
        for (int i = 0; i < controllerContainer.getChildCount(); i++) {
            View view = controllerContainer.getChildAt(i);
            view.animate()
                    .scaleX(0)
                    .scaleY(0)
                    .setStartDelay((ANIMATION_DELAY * i) / 2)
                    .start();
        }
        // The container and button are looked up again by id in the given view, and are kept as
        // final locals for the listeners below.
        final FrameLayout buttonContainer = v.findViewById(R.id.container);
        buttonContainer.removeView(controllerContainer);
        final FloatingActionButton actionButton = v.findViewById(R.id.revealButton);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setEnabled(true);
        // The button reappears, enabled, and shrinks back to normal size in 150 ms. Only then does
        // its path animation replay backwards.
        actionButton.animate().scaleX(1).scaleY(1).setDuration(150L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The curve is replayed in reverse at 150 ms with deceleration, while the
                // container moves up by the saved bottom margin.
                actionButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_back));
                actionButtonAnimator.setDuration(150L);
                actionButtonAnimator.setInterpolator(new DecelerateInterpolator());
                actionButtonAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        buttonContainer.animate().setDuration(150L).setListener(null).setInterpolator(new DecelerateInterpolator()).translationY(-bottomMargin).start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // At the end of the reverse curve the translations are cleared and the
                        // saved margins and WRAP_CONTENT width restored, so the container is back
                        // in its pre-reveal layout.
                        actionButton.setTranslationX(0);
                        actionButton.setTranslationY(0);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) buttonContainer.getLayoutParams();
                        lp.rightMargin = rightMargin;
                        lp.bottomMargin = bottomMargin;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            lp.setMarginEnd(rightMargin);
                        }
                        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
                        buttonContainer.setLayoutParams(lp);
                        // Resets translationY to 0 before the next draw of the container, once.
                        buttonContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                buttonContainer.getViewTreeObserver().removeOnPreDrawListener(this);
                                buttonContainer.setTranslationY(0);
                                return true;
                            }
                        });
                    }
                });
                actionButtonAnimator.reverse();
            }
        }).start();

    }


    public void initRate(LinearLayout linearLayout) {

        // Needs the rate button from the toolbar layout. A rating above zero shows the rated icon,
        // zero the unrated icon, and a negative rating leaves the icon as it is.
        viewHolder.rateButton = linearLayout.findViewById(R.id.rateMe);
        if (context instanceof VisitMuseum) {
            if (((VisitMuseum) context).exhibition != null) {
                if (((VisitMuseum) context).exhibition.getUser_rating() > 0) {
                    viewHolder.rateButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ocena_1));
                } else if (((VisitMuseum) context).exhibition.getUser_rating() == 0) {
                    viewHolder.rateButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.fab_bar_ocena));
                }
            }


            // The touch listener is attached only when the host is a VisitMuseum; on release it
            // logs and opens the rate popup, anchored to the touched button, with the exhibition's
            // current rating.
            viewHolder.rateButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        viewHolder.rateButton.setBackgroundColor(ContextCompat.getColor(context, R.color.guidesOnclickColor));
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        ((VisitMuseum) context).addLog(LogHelper.createButtonClickLog(context, "showRateExhibitionPopupRequest", artWork.getSource_id(), "rateExhibitionButtonClicked"));
                        viewHolder.rateButton.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
                        popUpWindow = new PopUpWindow(context, view);
                        if (!popUpWindow.isTooltipShown())
                            popUpWindow.showRateWindow(view, ((VisitMuseum) context).exhibition.getUser_rating());
                    }
                    return false;
                }
            });

        }
    }


    public void youTubeVideoInit(String youtubeUrl, final View v) {


        // The player key is read from a string resource, and a new player fragment is made for
        // each call.
        String API_KEY = getString(R.string.google_maps_key);
        mYouTubePlayerFragment = YouTubePlayerSupportFragment.newInstance();

        Uri uri = Uri.parse(youtubeUrl);
        try {
            // The video id is the "v" query parameter, so a link whose query is v=abc123 gives
            // abc123; a short link without it, such as youtu.be/abc123, gives its last path part.
            youtubeID = java.net.URLDecoder.decode(uri.getQueryParameter("v") != null ? uri.getQueryParameter("v") : uri.getLastPathSegment(), "UTF-8");
        } catch (UnsupportedEncodingException exception) {
            exception.printStackTrace();
        }

        mYouTubePlayerFragment
                .initialize(API_KEY, new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider,
                                                        YouTubePlayer youTubePlayer, boolean wasRestored) {
                        // The player is set up only on a fresh start. It is kept in mPlayer and
                        // the video is cued, which loads it without playing.
                        if (!wasRestored) {
                            mPlayer = youTubePlayer;
                            mPlayer.cueVideo(youtubeID);
                            mPlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                                @Override
                                public void onFullscreen(boolean isFullscreen) {
                                    // Leaving fullscreen puts the activity back to portrait while
                                    // keeping automatic orientation on.
                                    if (!isFullscreen) {
                                        if (context instanceof VisitMuseum) {
                                            ((VisitMuseum) context).setPortraitOrientation();
                                            ((VisitMuseum) context).setAutoOrientationEnabled(true);
                                        }
                                    }
                                }
                            });
                            // The player view is brought above its siblings and laid out again.
                            mYouTubePlayerFragment.getView().bringToFront();
                            mYouTubePlayerFragment.getView().requestLayout();
                        }

                    }

                    // A failed initialization is ignored; mPlayer then stays null.
                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
                    }
                });
        // The player fragment replaces whatever is in the video container. commit() is
        // asynchronous, so the fragment is attached only later.
        getChildFragmentManager().beginTransaction().replace(R.id.videoContainer, mYouTubePlayerFragment, YouTubePlayerFragment.class.getSimpleName()).commit();
        expand(videoContainer, v);
    }

    /**
     * Grows v from 1 px to its measured height, fading out the gallery and counter inside page.
     */
    public void expand(final View v, final View page) {
        // The view is measured first to learn its natural height, then reduced to 1 px and made
        // visible before the animation grows it.
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Each frame sets the height in proportion to progress: with a 600 px target, half
                // way the height is 300 px. The final frame switches to WRAP_CONTENT so the view
                // can follow later content changes.
                v.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
                v.setVisibility(View.VISIBLE);
                // Every frame also asks the gallery and the counter to fade to 0 over 300 ms, and
                // each ends up GONE once its fade finishes.
                page.findViewById(R.id.galleryContainer).animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        page.findViewById(R.id.galleryContainer).setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                });
                page.findViewById(R.id.artWorkCounter).animate().alpha(0f).setDuration(ANIMATION_DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        page.findViewById(R.id.artWorkCounter).setVisibility(View.GONE);
                        super.onAnimationEnd(animation);
                    }
                });
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Expansion speed of 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    public static void collapse(final View v, final View page) {
        // Starts from the last measured height and shrinks by the same fraction as the progress,
        // so 600 px is at 300 px half way.
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is only made GONE; its layout height stays at the
                // last shrunk value until expand resets it.
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                    // Every frame before the last sets the gallery and counter visible at alpha 0
                    // and starts a 300 ms fade back to full opacity.
                    page.findViewById(R.id.galleryContainer).setVisibility(View.VISIBLE);
                    page.findViewById(R.id.galleryContainer).setAlpha(0f);
                    page.findViewById(R.id.galleryContainer).animate().alpha(1f).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                    page.findViewById(R.id.artWorkCounter).setVisibility(View.VISIBLE);
                    page.findViewById(R.id.artWorkCounter).setAlpha(0f);
                    page.findViewById(R.id.artWorkCounter).animate().alpha(1f).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    });
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // Collapse speed of 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    protected void animateFab(final boolean enable) {
        // Any running animation on the button is cleared first. It then shrinks to 20% about its
        // center in 100 ms.
        viewHolder.videoButton.clearAnimation();
        ScaleAnimation shrink = new ScaleAnimation(1f, 0.2f, 1f, 0.2f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        shrink.setDuration(100);
        shrink.setInterpolator(new DecelerateInterpolator());
        shrink.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The icon is swapped at the smallest point: a close icon when the video opens,
                // the video icon when it closes. The button then grows back to full size in 100
                // ms. This needs videoButton, which is set only for artworks with a video.
                if (enable)
                    viewHolder.videoButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_close_black_36dp));
                else
                    viewHolder.videoButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_ondemand_video_black_48dp));

                ScaleAnimation expand =  new ScaleAnimation(0.2f, 1f, 0.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                expand.setDuration(100);
                expand.setInterpolator(new AccelerateInterpolator());
                viewHolder.videoButton.startAnimation(expand);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        viewHolder.videoButton.startAnimation(shrink);

    }

    /**
     * Holds the views found in artWorkHandler, initToolbar and initRate, so the listeners can
     * reach them without searching again.
     */
    class ViewHolder {
        private FloatingActionButton videoButton;
        private TextView artWorkCounter;
        private CustomScrollView scroll;
        private ImageButton exhibitionInfoButton;
        private ImageView zoomButton;
        private TextView artTitle;
        private TextView artDescription;
        private ImageView themeImage;
        private ImageButton shareButton;
        public ImageButton rateButton;
        private ImageButton favButton;
        private FloatingActionButton actionButton;
        private FloatingActionButton audioGuideButton;
        private RelativeLayout audioGuidePlayer;
    }


    public ORMDatabaseHelper getHelper() {
        // Opened on first use through OpenHelperManager, which keeps a count of users for the
        // shared helper. The single instance kept here matches the one releaseHelper call in
        // onDestroy, and context must already be set by onCreateView.
        if (databaseHelper == null) {
            databaseHelper = OpenHelperManager.getHelper(context,
                    ORMDatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is released only if it was ever opened, and the field is cleared so a later
        // getHelper would open it again.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
