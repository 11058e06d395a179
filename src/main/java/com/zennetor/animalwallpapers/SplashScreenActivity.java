/*
 * Login screen. Pressing the login button sends the typed email and password to User.login, and
 * the screen closes only when that login succeeds.
 */
package com.zennetor.animalwallpapers;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        final EditText email = findViewById(R.id.email);
        final EditText password = findViewById(R.id.password);
        findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are read at click time, so the text currently typed is sent.
                User.login(SplashScreenActivity.this, email.getText().toString(), password.getText().toString(),
                        new User.onLoginListener() {
                            @Override
                            public void onLogin(String email, int user_id) {
                                // This is the only call to finish, so after a rejected login the
                                // screen stays open for another try.
                                finish();
                            }
                        });
            }
        });
    }
}
