/*
 * Collects feedback text and hands it to the system share chooser as a plain-text message. The
 * subject is the app name and version, and the device maker, model and Android release are added
 * below the text. Empty input shows a toast instead. The page closes once the chooser has started.
 */
package com.evrotia.darlingclock.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.goclockex.R;

/**
 * The feedback page of the settings: the text written here is handed, with the app version and
 * the device, to a mail or messaging app the user picks.
 */
public class AlarmFeedbackActivity extends AppCompatActivity {

    private EditText contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alarm_feedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.feedback_title);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setNavigationIcon(R.drawable.ic_activity_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentView = (EditText) findViewById(R.id.feedback_content);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendFeedback();
            }
        });
    }

    private void sendFeedback() {
        // Trimmed first, so input of only spaces or new lines counts as empty.
        String content = contentView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, R.string.feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        String subject = getString(R.string.app_name) + " " + AlarmUtils.getVersionName(this);
        // For example, typed text "Crash" becomes "Crash", then a blank line, then the maker, the
        // model and "Android" with the release number.
        String text = content + "\n\n" + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The page finishes only when starting the chooser did not throw.
        try {
            startActivity(Intent.createChooser(intent, getString(R.string.feedback_chooser)));
            finish();
        } catch (Exception e) {
            Toast.makeText(this, R.string.feedback_chooser, Toast.LENGTH_SHORT).show();
        }
    }
}
