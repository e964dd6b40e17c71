package com.selnonix.bored.chatrooms;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Account screen: changes the signed-in user's display name and avatar URL. An empty field leaves
 * that part as it was.
 */
public class AccountActivity extends Activity {
    EditText editTextName;
    EditText editTextPhoto;
    FirebaseUser user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);

        // Expects a signed-in user; with none, user is null and the setText below throws.
        user = FirebaseAuth.getInstance().getCurrentUser();
        editTextName = (EditText) findViewById(R.id.editTextName);
        editTextPhoto = (EditText) findViewById(R.id.editTextPhoto);
        editTextName.setText(user.getDisplayName());
    }

    public void btnSaveClick(View view) {
        String name = editTextName.getText().toString();
        String photo = editTextPhoto.getText().toString();

        UserProfileChangeRequest.Builder profileUpdates = new UserProfileChangeRequest.Builder();
        // An empty field is not set on the builder, so the profile keeps its old value. With both
        // fields empty nothing changes, but the screen still closes.
        if (name.length() > 0) {
            profileUpdates.setDisplayName(name);
        }
        // The database copy of the URL is written at once, whatever becomes of the profile update
        // below.
        if (photo.length() > 0) {
            profileUpdates.setPhotoUri(Uri.parse(photo));
            // Every screen reads avatars from "user_avatars", not from the auth profile.
            FirebaseDatabase.getInstance().getReference("user_avatars").child(user.getUid()).setValue(photo);
        }

        // UserWelcome reads the new name in onResume, so the screen closes once it is saved.
        user.updateProfile(profileUpdates.build())
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // Runs on failure too, so the screen closes either way.
                        finish();
                    }
                });
    }
}
