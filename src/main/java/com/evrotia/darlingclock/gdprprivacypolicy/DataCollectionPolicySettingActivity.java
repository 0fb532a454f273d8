/*
 * Shows the privacy policy page of the settings. Static start() opens it from any context.
 * setupViews wires a toolbar back arrow and fills the policy text through LinkTextHelper, whose
 * click listener opens LearnMoreActivity.
 */
package com.evrotia.darlingclock.gdprprivacypolicy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evrotia.darlingclock.gdprprivacypolicy.util.LinkTextHelper;
import com.evrotia.goclockex.R;

/**
 * The privacy policy entry of the settings: says what data the app collects, with a link to the
 * feature list (LearnMoreActivity).
 */
public class DataCollectionPolicySettingActivity extends ToolbarBaseActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, DataCollectionPolicySettingActivity.class);
        // A context that is not an Activity has no task of its own, so Android rejects the start
        // unless the intent asks for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gdpr_policy_activity_data_collection;
    }

    @Override
    protected void setupViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_activity_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow just closes this page, returning to whatever screen started it.
                finish();
            }
        });
        TextView contentView = (TextView) findViewById(R.id.tv_policy_content);
        LinkTextHelper.setLinkText(contentView, R.string.gdpr_policy_setting_content,
                R.string.gdpr_policy_learn_more, R.color.colorAccent, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Started from this activity, the feature list stacks above this page, so
                        // back returns here.
                        startActivity(new Intent(DataCollectionPolicySettingActivity.this, LearnMoreActivity.class));
                    }
                });
    }
}
