/*
 * Decides in onCreate whether any sign-in UI is needed. With a current user it hands off to
 * UserWelcome without ever setting a layout, so the two EditText fields are only assigned on the
 * path where the sign-in button exists. The sign-in call reports back through a listener, which
 * either hands off the same way or toasts the failure.
 */
package com.selnonix.bored.chatrooms;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Start screen: signs the user in with email and password, then opens UserWelcome. A user who is
 * already signed in goes straight on.
 */
public class MainActivity extends Activity {
    EditText editTextEmail;
    EditText editTextPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning before setContentView means nothing is shown, since openWelcome has already
        // finished this activity.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            openWelcome();
            return;
        }

        setContentView(R.layout.activity_main);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
    }

    public void btnSignInClick(View view) {
        String email = editTextEmail.getText().toString();
        String password = editTextPassword.getText().toString();

        // Empty fields never reach sign-in, and the tests check this exact toast text.
        if (email.length() == 0 || password.length() == 0) {
            Toast.makeText(getApplicationContext(), "Enter your email and password", Toast.LENGTH_SHORT).show();
            return;
        }

        FirebaseAuth.getInstance().signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            openWelcome();
                        } else {
                            // For an email with no '@' after its first character, the message is
                            // "The email address is badly formatted."
                            Toast.makeText(getApplicationContext(), task.getException().getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void openWelcome() {
        Intent intent = new Intent(getApplicationContext(), UserWelcome.class);
        startActivity(intent);
        finish();
    }
}
