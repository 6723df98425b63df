/*
 * Base activity that adds in-app notification banners, login redirection, push registration and
 * listener lifecycle to AToyActivity. onReceiveNotification lets a subclass claim a notification
 * through handleNotification; otherwise showNotification overlays a banner on the window's decor
 * view. The banner is measured in a pre-draw callback, slides in below the status bar, and slides
 * out after a delay or when the user taps it. The login and session listeners are attached in
 * onResume and detached in onPause, and checkLoggedIn runs in both onCreate and onResume. Push
 * registration waits on a token listener until an auth token exists.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

import de.velmevel.toy.GCMIntentService;
import de.velmevel.toy.R;
import de.velmevel.toy.ToyApplication;
import de.velmevel.toy.activity.AToyActivity;
import de.velmevel.toy.activity.irl.IntroActivity;
import de.velmevel.toy.bl.FriendsManager;
import de.velmevel.toy.domain.IUser;
import de.velmevel.toy.domain.ToyUser;
import de.velmevel.toy.ui.view.AnimatedView;

import java.util.HashMap;

public abstract class NotificationActivity2 extends AToyActivity {

    protected static HashMap<HelpSection, ValueDescriptor<Long>>helpShownTimes = null;

    protected IntentFilter notificationFilter = null;

    protected boolean notificationActive = false;
    protected LoginStateListener loginListener;
    private PropertyChangeListener2 tokenListener;
    /**
     * Refreshes the session state whenever the refresh observable changes; it is attached only
     * between onResume and onPause.
     */
    private AppPropertyListener sessionListener = new AppPropertyListener() {
        @Override
        public void propertyChange(PropertyChangeRecord event){
            refreshOnSessionChange(AbstractRefreshable.getInstance().isRefreshing());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // checkLoggedIn returns normally even when it redirects to the intro, so the setup below
        // still runs.
        checkLoggedIn();

        // register user if needed
        registerPushIfNeeded();


        // Created here but registered only in onResume, which therefore depends on onCreate having
        // set it.
        loginListener = new LoginStateListener(this);

        // create intent filter to receive notifications
        notificationFilter = new IntentFilter();
        notificationFilter.addAction("de.velmevel.toy.intent.NOTIFY");
        // Priority 1 ranks receivers using this filter above default-priority (0) receivers for
        // ordered broadcasts.
        notificationFilter.setPriority(1);

        // An activity launched from a notification that carries a trackable token reports CLICKED,
        // tagged with the concrete subclass name.
        if (getIntent().hasExtra("NOTIFICATION_TRACKABLE_TOKEN")) {
            TrackingRequest.sendTrackableFromIntentWithTag(
                    getIntent(), DeliveryStatus.CLICKED, this.getClass().getSimpleName());
        }
    }

    /**
     * A handled notification is reported as READ at once. An unhandled one becomes a banner, and
     * READ is reported only if its text is tapped.
     */
    public void onReceiveNotification(Intent extras, String message) {

        // check if we have a specific handling for that one...

        if (!handleNotification (extras, message)) {
            // otherwise show default handling
            showNotification (extras, message);
        }
        else {
            TrackingRequest.sendTrackableFromIntent(extras, DeliveryStatus.READ);
        }
    }

    public void killNotificationwithID(int notifyID){
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(notifyID);
    }

    /**
     *
     * Will be called by onReceiveNotification so that a class can handle the notification on their own
     * instead of showing the default modal dialog
     *
     * @param extras intent containing the current notification
     * @param message notification message
     */
    public boolean handleNotification (Intent extras, String message) {

        if (log.debugEnabled) log.debug("handleNotification: should be overridden to handle notifications "
                +"for relevant activities. extra: "+(extras==null?null:BitmapUtils.toString(extras.getExtras())));

        // The base returns false, so every notification falls through to the banner unless a
        // subclass overrides this.
        return false;
    }

    /**
     * override this method to handle the case when a notification was
     * dismissed, e.g. if you need to read data from the intent of this notification.
     */
    protected void onNotificationDismissed(Intent intent){

    }


    protected void sendBirthdayFriendshipRead(Intent extras){

        // Acts only on birthday notifications whose "cmd" extra is exactly "user/birthday"; other
        // intents and a null intent are ignored.
        if (extras != null && "user/birthday".equals(extras.getStringExtra("cmd"))) {

            //User birthday kicker: Get userFriendship and set state to birtday read
            try {
                // A missing bundle or parcelable, or a failed conversion, ends in the catch below.
                // The stack trace is logged only when debug logging is on.
                Parcelable userParcelable = (Parcelable) extras.getExtras().get("USER_PARCELABLE");
                UserParcelConverter userConverter = UserParcelConverter.getInstance();
                IUser user = userConverter.fromParcelable(userParcelable);
                FriendsManager.getI().sendFriendshipStateReadIfNeeded(user.getFriendship(), null);
            } catch (Exception ex) {
                log.warn("dialogView$setExitAnimListener: Could not send sendFriendshipStateReadIfNeeded. ex: " + ex.getMessage(), !log.debugEnabled ? null : ex);
            }
        }
    }


    @Override
    public void onStart(){

        super.onStart();

        // Connect to Google Analytics
        EasyTracker.getInstance().activityStart(this);

    };


    @Override
    public void onStop() {

        super.onStop();

        // Disconnect from Google Analytics
        EasyTracker.getInstance().activityStop(this);
    }



    public void refreshOnSessionChange(boolean isRefreshing){

        updateSessionState();
    }

    @Deprecated
    public void showHelp(HelpSection aSection, final int aResourceId) {

    }

    @Deprecated
    public void prepareShowHelp(final HelpSection aSection, final View aAnchorView, final View aUpperAnchorView) {

    }

    @SuppressLint("NewApi")
    public void showNotification ( final Intent extras, String message) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The banner is wrapped in a full-size RelativeLayout attached to the decor view, so it
        // overlays the whole window content.
        final AnimatedView view = (AnimatedView) inflater.inflate(R.layout.notification, null);
        final ViewGroup decor = getDecorView2();
        final RelativeLayout wrapper = new RelativeLayout(this);
        wrapper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        wrapper.addView(view);
        decor.addView(wrapper);

        if(log.debugEnabled) {
            log.debug("showNotification: decor.y: " + decor.getY() + " wrapper.y: " + wrapper.getY());
        }

        // calculate height after the layout was inflated
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The measured height is 0 until a layout pass has run. The callback returns true
                // and keeps waiting until it gets a nonzero height.
                int height = view.getMeasuredHeight();

                if (height != 0) {

                    float notificationOffsetY = getStatusBarOffset();

                    log.error("onPreDraw: decor.y: " + decor.getY()+" wrapper.y: " + wrapper.getY()
                     + " height: " + height + " notificationOffsetY: " + notificationOffsetY);

                    // For example, height 200 and a status bar of 50 give -150: the banner starts
                    // just above its resting place at 50. The exit animation returns to the same
                    // value.
                    view.setPositionY(-height+notificationOffsetY);
                    view.setVisibility(View.VISIBLE);

                    ObjectAnimator enterAnim = ObjectAnimator.ofFloat(view, "translationY", notificationOffsetY);
                    // Entry and exit each take 540 ms. Once the entry ends, the exit is posted on
                    // guiHandler to start 4500 ms later.
                    enterAnim.setDuration(540);
                    enterAnim.addListener(new AnimatorListenerAdapter2(){

                        public void onAnimationEnd(Animator animator) {
                            guiHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    view.startExitAnim();
                                }
                            }, 4500);
                        }
                    });
                    view.setEnterAnim(enterAnim);

                    ObjectAnimator exitAnim = ObjectAnimator.ofFloat(view, "translationY", (-height + notificationOffsetY));
                    exitAnim.setDuration(540);
                    exitAnim.addListener(new AnimatorListenerAdapter2(){

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // When the exit ends, the banner is hidden and the subclass hook gets
                            // the original intent. The wrapper is then detached from the decor
                            // view.
                            view.setVisibility(View.INVISIBLE);
                            onNotificationDismissed(extras);
                            //remove wrapper from decor (but view from wrapper is not removed!
                            decor.removeView(wrapper);
                        }
                    });
                    view.setExitAnim(exitAnim);

                    view.startEnterAnim();

                    // Removing the listener after the first nonzero measurement means the
                    // animators are built and started only once per banner.
                    ViewTreeObserver observer = view.getViewTreeObserver();
                    // remove callback, as otherwise it would be called every time layout changes!
                    observer.removeOnPreDrawListener(this);
                }

                // return true means we handled the on pre draw call
                // and refresh will continue - otherwise measuredHeight might be 0 again
                return true;
            }
        });

        ImageButton close = (ImageButton) view.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view1) {
                // Only the close button marks a birthday friendship as read; tapping the text does
                // not.
                sendBirthdayFriendshipRead(extras);
                view.startExitAnim();
            }
        });
        // The text is bound before the first draw, so the pre-draw measurement already includes
        // the message's height.
        bindNotificationView(view, extras, message);
    }


    protected void bindNotificationView (final AnimatedView view, final Intent extras, String message){

        // A null view is only logged, and nothing is bound.
        if (view == null) {
            log.error("Cretae dialogView first!");
        } else {
            // Set Text
            final TextView tv = (TextView) view.findViewById(R.id.textMsg);

            tv.setText(message);
            tv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {

                    // A text tap reports READ tagged "msgTextView", starts the exit, and then
                    // launches the notification intent itself.
                    TrackingRequest.sendTrackableFromIntentWithTag(
                            extras, DeliveryStatus.READ, "msgTextView");

                    // and start exit animation
                    view.startExitAnim();

                    // start the activity of the notification intent, if any
                    if (extras !=null) {
                        // The notification intent is started as an activity, so it must resolve to
                        // one; otherwise startActivity throws ActivityNotFoundException.
                        startActivity(extras);
                    }
                }
            });
        }

    }

    /**
     * Overridable hook that sets where the banner comes to rest. By default this is the status bar
     * height.
     */
    protected float getStatusBarOffset() {

        return getStatusBarHeight();
    }

    public int getStatusBarHeight() {

        int result = 0;

        int flags = getWindow().getAttributes().flags;


        // With FLAG_FULLSCREEN set, the result stays 0. Otherwise it uses the platform
        // "status_bar_height" dimension, and stays 0 if that identifier is not found (id 0).
        if ((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {

            // status bar height is 0 when in fullscreen

        } else {

            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");

            if (resourceId > 0) {

                result = getResources().getDimensionPixelSize(resourceId);

            }
        }
        return result;
    }

    /**
     * helper method that hides the keyboard
     */
    public void hideSoftInput() {

        // Hide the keyboard
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // With no focused view there is no window token, so nothing is hidden.
        View focus = getCurrentFocus();
        if (focus != null) {
            inputManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        checkLoggedIn();

        // These are paired with the removals in onPause. Each resume re-runs the login check and
        // refreshes the session state.
        ToyUser.getSettingsUserId().addListener(loginListener);
        AbstractRefreshable.getInstance().observeRefresh().addListener(sessionListener);
        updateSessionState();
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before super.onPause, while the current focus is still available.
        hideSoftInput();

        super.onPause();
        ToyUser.getSettingsUserId().removeListener(loginListener);
        AbstractRefreshable.getInstance().observeRefresh().removeListener(sessionListener);
    }


    public void updateSessionState(){

        DocManager.getInstance().showFirstHelpViewDoc(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // loginListener is removed again here. tokenListener exists only when push registration
        // was deferred.
        ToyUser.getSettingsUserId().removeListener(loginListener);
        if (tokenListener != null) {
            ToyUser.getSettingsToken().removeListener(tokenListener);
        }
    }

    /**
     * ensure the user is registered for notifications, otherwise, retry later
     */
    protected void registerPushIfNeeded() {
        // we only register for GCM if the user is signed in, otherwise wait until a token is set
        if (!ToyApplication.getI().isUserAuthTokenSet()) {
            // Checks the token on each change and removes itself after a successful registration.
            // If registration throws, it stays attached and retries on the next change.
            tokenListener = new PropertyChangeListener2() {
                @Override
                public void propertyChange(PropertyChangeRecord event) {
                    if (ToyApplication.getI().isUserAuthTokenSet()) {
                        try {
                            GCMIntentService.registerIfNeeded(NotificationActivity2.this);
                            ToyUser.getSettingsToken().removeListener(this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            ToyUser.getSettingsToken().addListener(tokenListener);
        } else {
            try {
                GCMIntentService.registerIfNeeded(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    @SuppressLint("InlinedApi")
    protected void checkLoggedIn () {
        // if we are not logged in, and have a query param, we open the intro
        if (!ToyApplication.getI().isUserAuthTokenSet()) {
            // check if intent has a route code
            final Uri data = getIntent().getData();
            // Redirects only when no auth token is set and the launching URI has an "rc" query
            // parameter; every other case falls through to super.checkLoggedIn.
            if (data != null) {
                String routeCode = data.getQueryParameter("rc");
                if (routeCode != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // we are not logged in, so send off an intent to start intro and get registered
                            Intent intent = new Intent(NotificationActivity2.this, IntroActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TASK is added only when
                            // BitmapUtils.hasHoneycomb() is true. Both branches clear the top and
                            // start a new task.
                            if (BitmapUtils.hasHoneycomb()) {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK + Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            else {
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            // The original URI is passed on so the intro receives the route code.
                            intent.setData(data);
                            startActivity(intent);
                            finish();
                        }
                    });

                    // Returning skips super.checkLoggedIn while the intro redirect is in progress.
                    return;
                }
            }
        }

        super.checkLoggedIn();
    }

    /**
     * Banners are attached to this view group, and subclasses may override it to attach them
     * elsewhere.
     */
    protected ViewGroup getDecorView2() {
        return (ViewGroup) getWindow().getDecorView();
    }

}
