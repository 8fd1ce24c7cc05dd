/*
 * Login screen that checks the email and password fields, then logs in through FirebaseHelper.
 * When the bot credentials arrive, the callback creates an AuthHelper and starts account sign-up.
 * The account result comes back through onActivityResult, which finishes the login and marks the
 * screen successful. Leaving the screen with Back saves login info through the database adapter.
 */
package com.evdevan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evdevan.utils.AuthHelper;

public class LoginActivity extends Activity {

	EditText etEmail, etPassword;
	TextView tvResult;
	Button btLogin;
	/**
	 * Created with new rather than started as an activity; only its login methods and shared
	 * static state are used.
	 */
	FirebaseHelper fb = new FirebaseHelper();
	DatabaseAdapter dh;
	private AuthHelper authHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		tvResult = findViewById(R.id.tvResult);
		etEmail = findViewById(R.id.etEmail);
		etPassword = findViewById(R.id.etPassword);

		btLogin = findViewById(R.id.btLogin);
		btLogin.setOnClickListener(eClick);

		// Opened here because onBackPressed saves through it, including when login succeeded
		// earlier.
		dh = new DatabaseAdapter(this);
		dh.mOpenDatabase();
	}

	@Override
	public void onBackPressed() {
		dh.mSaveLoginInfo();
		super.onBackPressed();
	}

	View.OnClickListener eClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btLogin:

				// Already authenticated: just go back
				if (FirebaseHelper.bIsAuthenticated) {
					onBackPressed();

				} else {

					String sEmail = etEmail.getText().toString();
					String sPassword = etPassword.getText().toString();

					// Email is checked before password, so only the first empty field is reported
					// and focused; whitespace-only input passes both checks.
					if (sEmail.equalsIgnoreCase("")) {
						mShowLoginInfo("You must enter an email account", Color.RED);
						etEmail.requestFocus();
					} else if (sPassword.equalsIgnoreCase("")) {
						mShowLoginInfo("You must enter a password", Color.RED);
						etPassword.requestFocus();
					} else {

						// The callback runs only after the user node's bot login, password and
						// room have been read into Global.
						fb.mLogin(btLogin, tvResult, sEmail, sPassword, new FirebaseHelper.Callback() {
                            @Override
                            public void onLoggedIn() {
                                authHelper = new AuthHelper(LoginActivity.this);
                                authHelper.startSignUpNewUser(authHelper.createUserWithEnteredData());
                            }
                        });
					}
				}
				break;
			}
		}
	};

	private void mShowLoginInfo(String sText, int iColor) {
		tvResult.setText(sText);
		tvResult.setTextColor(iColor);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// account was created successfully
		if (resultCode == AuthHelper.RESULT_ACCOUNT_READY) {
			authHelper.finishLogin(data);
			tvResult.setText(R.string.login_successful);
			tvResult.setTextColor(Color.BLUE);
			btLogin.setText(R.string.button_login_ok);
		}
	}
}
