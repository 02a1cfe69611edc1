/*
 * onCreate fills the form and wires the update button, the click handler validates the fields, and
 * postRequest sends them. Only a response whose success is true copies those same params into the
 * session and closes the screen. A rejected update therefore leaves the session as it was and
 * keeps the form open with the server's message.
 */
package com.food.service.ced_mageNative_activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.food.service.R;
import com.food.service.storage.SettingsStore;
import com.food.service.session.CustomerSession;
import com.food.service.ced_magenative_navigation_drawer.Ced_NavigationActivity;
import com.food.service.network.ApiRequestTask;
import com.food.service.network.ResponseCallback;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Edits the customer's names, e-mail and telephone. The form starts from CustomerSession, and the
 * session takes the new values once the store has saved them.
 */
public class Ced_Profile_update extends Ced_NavigationActivity {
    private CustomerSession session;
    private EditText firstname, lastname, email, telephone;

    private static boolean isValidEmail(String email) {
        return email.matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
    }

    /**
     * params is final, so the callback stores exactly the values that were sent, not whatever the
     * fields hold when the answer arrives.
     */
    private void postRequest(String url, final HashMap<String, String> params) {
        new ApiRequestTask(new ResponseCallback() {
            @Override
            public void onResponse(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // getBoolean accepts a JSON boolean or the text "true"/"false". A missing key
                    // throws and goes to the catch, which only logs.
                    if (json.getBoolean("success")) {
                        Toast.makeText(Ced_Profile_update.this, json.getString("message"), Toast.LENGTH_LONG).show();
                        session.setFirstname(params.get("firstname"));
                        session.setLastname(params.get("lastname"));
                        session.setEmail(params.get("email"));
                        session.setTelephone(params.get("telephone"));
                        // The dashboard below re-reads the names in its onResume.
                        finish();
                    } else {
                        // Prefixing "" turns any message value, including a JSON null, into text
                        // for the toast.
                        Toast.makeText(Ced_Profile_update.this, "" + json.get("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, this, "POST", params).execute(url);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu on this screen.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewGroup frameLayout = findViewById(R.id.MageNative_frame_container);
        // The form is inflated into the shell's frame container, so the findViewById calls below
        // work only after this line.
        getLayoutInflater().inflate(R.layout.magenative_profile_update, frameLayout, true);
        setupDrawer();
        setToolbarText(getResources().getString(R.string.editprofile));
        session = new CustomerSession(this);
        final String url = getResources().getString(R.string.base_url) + "magenative/customer/update";
        firstname = findViewById(R.id.firstname);
        lastname = findViewById(R.id.lastname);
        email = findViewById(R.id.email);
        telephone = findViewById(R.id.telephone);
        firstname.setText(session.getFirstname());
        lastname.setText(session.getLastname());
        email.setText(session.getEmail());
        telephone.setText(session.getTelephone());
        Button update = findViewById(R.id.MageNative_update);
        // The stored button colour is read as hex digits after "#". Color.parseColor throws
        // IllegalArgumentException for text it cannot parse.
        update.setBackgroundColor(Color.parseColor("#" + new SettingsStore(this).getButtonColor()));
        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first empty field stops the submit with its error shown.
                for (EditText field : new EditText[]{firstname, lastname, email, telephone}) {
                    // Fields are checked in form order, so if both lastname and telephone are
                    // empty only lastname gets the error. Text made only of spaces counts as
                    // filled.
                    if (field.getText().toString().isEmpty()) {
                        field.setError(getResources().getString(R.string.pleasefill));
                        field.requestFocus();
                        return;
                    }
                }
                // The e-mail pattern is checked only once all four fields are non-empty.
                if (!isValidEmail(email.getText().toString())) {
                    email.setError(getResources().getString(R.string.invalidemail));
                    email.requestFocus();
                    return;
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("firstname", firstname.getText().toString());
                params.put("lastname", lastname.getText().toString());
                params.put("email", email.getText().toString());
                params.put("telephone", telephone.getText().toString());
                postRequest(url, params);
            }
        });
    }
}
