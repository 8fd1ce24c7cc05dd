/*
 * Logs a user in to a Firebase backend by email and password, stores the user id and credentials
 * in Global, and then, after a short delay, subscribes to fields under that user's node. Login
 * results are shown on the given TextView, red or blue, with the wording chosen by the view's id.
 * Once subscribed, "action" values are forwarded as serial packets by broadcast, "videocam"
 * changes trigger a camera broadcast, and a one-shot read of the user node copies the bot's chat
 * login and room into Global before the stored Callback runs. State is shared through static
 * fields, so simpleLogin and MyContext must be assigned before login and before listeners fire.
 */
package com.evdevan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.firebase.client.DataSnapshot;
import com.firebase.client.Firebase;
import com.firebase.client.FirebaseError;
import com.firebase.client.ValueEventListener;
import com.firebase.simplelogin.SimpleLogin;
import com.firebase.simplelogin.SimpleLoginAuthenticatedHandler;
import com.firebase.simplelogin.User;
import com.quickblox.sample.core.utils.Toaster;

import java.util.HashSet;
import java.util.Set;

public class FirebaseHelper extends RamblebotBaseActivity {

	private static final String TAG = FirebaseHelper.class.getSimpleName();

	public static final String FirebaseIO = "https://app-database.example";

	/**
	 * Root reference, created once when the class loads; per-user paths are built by appending
	 * users/<id>/<field> to the same base URL.
	 */
	public static Firebase firebase = new Firebase(FirebaseIO);
	/**
	 * Starts null, and mLogin, mCheckAuthenticationStatus and mLogout all call it, so it must be
	 * assigned before any of them runs.
	 */
	public static SimpleLogin simpleLogin = null;
	public static Firebase firebaseVideocam;
	public static final String USERS = "users";
	public static final String ACTION = "action";
	public static final String VIDEOCAM = "videocam";
	public static final String GPS = "gps";
	public static final String GPS_BOT = "gpsbot";
	public static final String SENSORS = "sensors";
	public static final String LINK = "link";
	public static final String NETWORK = "network";
	public static final String ARDUINO = "arduino";
	public static final String BATTERY = "battery";
	public static final String QB_ROOM = "qb_room";
    public static final String QB_BOT_LOGIN = "qb_bot_login";
    public static final String QB_BOT_PASSWORD = "qb_bot_password";

	/**
	 * Static, so it is shared by every instance; it gates every read and write below.
	 */
	public static boolean bIsAuthenticated = false;
	public static Context MyContext = null;
	private ValueEventListener valueEventListener;
	/**
	 * Keys are "userId/field"; Set.add returns false for a key already present, so each field gets
	 * at most one listener per user id on this instance.
	 */
	private final Set<String> listenedFields = new HashSet<>();

	/**
	 * Set by mLogin or by a matching session in mCheckAuthenticationStatus; invoked once the bot
	 * credentials have been read.
	 */
	private Callback callback;

    public interface Callback {
        void onLoggedIn();
    }

	/**
	 * Logs out first so a previous session is not reused. On failure, only the tvResult and
	 * tvLogin view ids get a message; any other view is left unchanged.
	 */
	public void mLogin(final View vBt, final View vTv, final String sEmail, String sPassword, final Callback callback) {
		this.callback = callback;
		final TextView tv = (TextView) vTv;
		mLogout();
		simpleLogin.loginWithEmail(sEmail, sPassword,
			new SimpleLoginAuthenticatedHandler() {
				@Override
				public void authenticated(com.firebase.simplelogin.enums.Error error, User user) {
					if (error != null) {
						bIsAuthenticated = false;
						switch (vTv.getId()) {
						case R.id.tvResult:
							tv.setText(R.string.login_error);
							tv.setTextColor(Color.RED);
							break;
						case R.id.tvLogin:
							tv.setText(R.string.login);
							tv.setTextColor(Color.RED);
							break;
						}
					} else {
						bIsAuthenticated = true;
                        // The runnable is posted to this thread's looper and runs only after this
                        // callback returns, so Global.USER_ID below is already set when the paths
                        // are built.
                        mWaitMilisecsToRetrieveValue();
						Global.USER_ID = user.getUserId();
						Global.EMAIL = sEmail;
						Global.PASSWORD = sPassword;
						
						switch (vTv.getId()) {
						case R.id.tvResult:
							tv.setText(R.string.login_successful);
							tv.setTextColor(Color.BLUE);
							((Button)vBt).setText(R.string.button_login_ok);
							break;
						case R.id.tvLogin:
							tv.setText(sEmail);
							tv.setTextColor(Color.BLUE);
							break;
						}
					}
				}
			});
	}

	/**
	 * Reuses an existing session only if its email matches sEmail ignoring case; with no session
	 * it logs in, with another user's session it logs out and logs in. On an error the flag stays
	 * false and nothing is shown.
	 */
	public void mCheckAuthenticationStatus(final View vBt, final View vTv,
			final String sEmail, final String sPassword, final Callback callback) {

		final TextView tv = (TextView) vTv;
		bIsAuthenticated = false;

		simpleLogin.checkAuthStatus(new SimpleLoginAuthenticatedHandler() {

			@Override
			public void authenticated(com.firebase.simplelogin.enums.Error error, User user) {
				if (error != null) {
					// Oops, an error occurred!
					bIsAuthenticated = false;
				} else if (user == null) {
					// No user is currently logged in
					mLogin(vBt, vTv, sEmail, sPassword, callback);
				} else {
					if (user.getEmail().equalsIgnoreCase(sEmail)) {
						bIsAuthenticated = true;
						// user is logged in
						Global.USER_ID = user.getUserId();
						FirebaseHelper.this.callback = callback;
						mWaitMilisecsToRetrieveValue();

						tv.setText(sEmail);
						tv.setTextColor(Color.BLUE);
					} else {
						mLogout();
						mLogin(vBt, vTv, sEmail, sPassword, callback);
					}
				}
			}
		});
	}

	public void mLogout() {
		bIsAuthenticated = false;
		simpleLogin.logout();
	}

	/**
	 * Subscribes once to users/<id>/<field>; any exception while attaching is dropped silently.
	 */
	public void mRetrieveValue(final String sField) {

		// The key is recorded before the listener is attached, so a failed attach still blocks
		// later attempts for the same field.
		if (bIsAuthenticated && listenedFields.add(Global.USER_ID + "/" + sField))
			try {
				if (VIDEOCAM.equals(sField)) {
		            firebaseVideocam = new Firebase(FirebaseIO + "/" + USERS + "/" + Global.USER_ID + "/" + sField);
                    //Value event listener for realtime data update
		            firebaseVideocam.addValueEventListener(new ValueEventListener() {
		                @Override
		                public void onCancelled(FirebaseError firebaseError) {
		                }

		                @Override
		                public void onDataChange(DataSnapshot dataSnapshot) {
                            // The broadcast carries no data; any change at the videocam node,
                            // including deletion, sends it.
                            Intent i = new Intent("com.puckbot.intent.action.SEND_CAMERA");
                            MyContext.sendBroadcast(i);
		                }
		            });
				} else {
					Firebase fb = new Firebase(FirebaseIO + "/" + USERS + "/" + Global.USER_ID + "/" + sField);

					// Attach a listener to read the data at this location
					fb.addValueEventListener(new ValueEventListener() {
						@Override
						public void onDataChange(DataSnapshot snapshot) {
							// A missing or deleted field yields a null value and is ignored.
							if (snapshot.getValue() == null) return;
							String sValueRetrieved = snapshot.getValue().toString();
		
							if (sField.equals(ACTION))
                                sendBroadcastString(sValueRetrieved, MyContext);
	
							// Only the exact strings "on" and "off" change the capture flag; any
							// other value leaves it as it was.
							if (sField.equals(GPS_BOT)) {
								if (sValueRetrieved.equals("on"))
									Global.GPS_CAPTURE_LOCATION = "on";
								if (sValueRetrieved.equals("off"))
									Global.GPS_CAPTURE_LOCATION = "off";
							}
		
							if (sField.equals(GPS)) {
								
							}
		
							if (sField.equals(ARDUINO)) {
								System.out.println("Retrieved: " + sValueRetrieved);
							}
						}
	
						@Override
						public void onCancelled(FirebaseError firebaseError) {
							// A cancelled listener turns GPS capture off.
							Global.GPS_CAPTURE_LOCATION = "off";
						}
					});
				}

			} catch (Exception ex) {
			}
	}
	
	/**
	 * Listens on the whole user node, replacing the previous listener, and removes itself after
	 * the first snapshot in which all three bot fields exist, so it acts once per login.
	 */
	private void mRetrieveValue() {
		if (bIsAuthenticated)
			try {
				final Firebase fb = new Firebase(FirebaseIO + "/" + USERS + "/" + Global.USER_ID);
				if (valueEventListener != null) fb.removeEventListener(valueEventListener);
				valueEventListener = new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot snapshot) {
                        try {
                            // A missing child gives a null value and toString throws, so
                            // assignments stop at that point. For example, with qb_bot_login
                            // present and qb_bot_password absent, only QB_BOT_LOGIN changes, a
                            // toast is shown, and the listener stays attached to retry on the next
                            // change.
                            Global.QB_BOT_LOGIN = snapshot.child(QB_BOT_LOGIN).getValue().toString();
                            Global.QB_BOT_PASSWORD = snapshot.child(QB_BOT_PASSWORD).getValue().toString();
                            Global.QB_ROOM = snapshot.child(QB_ROOM).getValue().toString();

                            fb.removeEventListener(valueEventListener);
                            if (callback != null) {
                                callback.onLoggedIn();
                            }

                            Log.d(TAG, snapshot.getName() + " \n");
                        } catch (Exception e){
                            Toaster.shortToast(R.string.error_update_account);
                            Log.e(TAG, e.getMessage());
                        }
					}
		
					@Override
					public void onCancelled(FirebaseError firebaseError) {
					}
				};
				fb.addValueEventListener(valueEventListener);

			} catch (Exception ex) {
			}
	}
	
	/**
	 * Writes the value as a string under users/<id>/<field>; the call is ignored when not
	 * authenticated.
	 */
	public void mPutValue(String sField, String sValue) {

		if (bIsAuthenticated) {
			Firebase fb = new Firebase(FirebaseIO + "/" + USERS + "/" + Global.USER_ID);
			fb.child(sField).setValue(sValue);
		}
	}

	/**
	 * Runs the subscriptions in order: action, videocam, then the one-shot read of the user node
	 * that triggers the callback.
	 */
	private void mWaitMilisecsToRetrieveValue() {

		// wait milliseconds before retrieving values from firebase
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mRetrieveValue(ACTION);
				mRetrieveValue(VIDEOCAM);
				mRetrieveValue();
			}
		}, MILISECS);
	}

	public static final int MILISECS = 100;
}
