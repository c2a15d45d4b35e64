/*
 * Chooses one of three prompts from the viewType extra and pre-fills the serial field from the
 * application state. On OK, it writes the trimmed serial and the password back into that state and
 * calls its update() before returning RESULT_OK. The state object is looked up again inside the
 * click handler, not kept from onCreate.
 */
package com.renrito.colorcatch.gui.global;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrito.colorcatch.ColorcatchApplication;
import com.renrito.colorcatch.datamodel.ApplicationState;
import com.renrito.colorcatch.gui.main.BaseActivity;
import com.renrito.colordesign.R;

/**
 * Asks for the device serial number and password of the swatch-update service and stores them in
 * the application state. Extra "viewType": 1 a new device, 2 the password was refused, 3 (or
 * none) enter serial and password. OK saves and returns RESULT_OK; cancel returns
 * RESULT_CANCELED.
 */
public class ColorcatchPassRequestActivity extends BaseActivity {

    public EditText serialField;
    public EditText passwordField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pass_request);
        serialField = (EditText) findViewById(R.id.pass_request_serial);
        passwordField = (EditText) findViewById(R.id.pass_request_password);

        // A missing extra gives 3. Any value other than 1 or 2, such as 0 or 5, also shows the
        // enter prompt.
        int viewType = getIntent().getIntExtra("viewType", 3);
        int message;
        if (viewType == 1) {
            message = R.string.pass_request_new_device;
        } else if (viewType == 2) {
            message = R.string.pass_request_rejected;
        } else {
            message = R.string.pass_request_enter;
        }
        ((TextView) findViewById(R.id.pass_request_message)).setText(message);

        ApplicationState state = ColorcatchApplication.getInstance().applicationState;
        // With no application state, the serial field starts empty; OK then stores nothing but
        // still returns RESULT_OK.
        if (state != null) {
            serialField.setText(state.getColorcatchSN());
        }

        findViewById(R.id.pass_request_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again at click time, so the object updated is the one current when OK is
                // pressed.
                ApplicationState state = ColorcatchApplication.getInstance().applicationState;
                if (state != null) {
                    // Only the serial is trimmed; the password is kept exactly as typed, including
                    // any spaces.
                    state.setColorcatchSN(serialField.getText().toString().trim());
                    state.setColorcatchPass(passwordField.getText().toString());
                    // Called after both setters, so it sees the new serial and password together.
                    state.update();
                }
                finishWithResult(RESULT_OK);
            }
        });
        findViewById(R.id.pass_request_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult(RESULT_CANCELED);
            }
        });
    }
}
