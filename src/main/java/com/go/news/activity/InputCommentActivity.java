package com.go.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.go.news.AppResources;

/**
 * Comment input over the detail screen, started with the saved draft in "text". It always returns
 * the text; "post" tells whether it is to be sent (the send button) or kept as a draft (back, or a
 * tap outside the input bar).
 */
public class InputCommentActivity extends BaseActivity {

    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutRes.activity_input_comment);
        applyWindowLayout(findViewById(AppResources.IdRes.root));

        input = (EditText) findViewById(AppResources.IdRes.et_comment);
        String draft = getIntent().getStringExtra("text");
        if (draft != null) {
            input.setText(draft);
            // The cursor goes to the end of the restored draft, so typing continues it.
            input.setSelection(draft.length());
        }
        findViewById(AppResources.IdRes.btn_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty comment is not sent.
                if (!TextUtils.isEmpty(input.getText().toString().trim())) {
                    // The text goes back untrimmed; only the empty check trims it.
                    finishWithText(true);
                }
            }
        });
        findViewById(AppResources.IdRes.outside).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithText(false);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finishWithText(false);
    }

    /**
     * Always RESULT_OK, so the caller reads "post" to tell sending apart from keeping a draft.
     */
    private void finishWithText(boolean post) {
        Intent data = new Intent();
        data.putExtra("text", input.getText().toString());
        data.putExtra("post", post);
        setResult(RESULT_OK, data);
        finish();
        // Called after finish, this drops the closing animation.
        overridePendingTransition(0, 0);
    }
}
