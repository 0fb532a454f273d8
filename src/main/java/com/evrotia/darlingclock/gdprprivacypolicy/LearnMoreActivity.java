/*
 * Builds a privacy-policy screen on the shared toolbar base. It gives the back icon a tint and
 * makes it close the screen. It then appends one inflated row to the root layout for each entry of
 * a string array resource, in array order.
 */
package com.evrotia.darlingclock.gdprprivacypolicy;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrotia.darlingclock.Utils.AlarmUtils;
import com.evrotia.goclockex.R;

public class LearnMoreActivity extends ToolbarBaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.gdpr_policy_activity_learn_more;
    }

    @Override
    protected void setupViews() {
        setTitle(R.string.gdpr_privacy_policy);

        String[] productFeatures = getResources().getStringArray(R.array.gdpr_policy_product_feature);
        int length = productFeatures.length;

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final Drawable backDrawable = getResources().getDrawable(R.drawable.ic_activity_back_lite);
        // ColorStateList.valueOf gives one color for every state, so the back icon keeps the same
        // tint when pressed.
        toolbar.setNavigationIcon(AlarmUtils.tintDrawable(backDrawable, ColorStateList.valueOf(getResources().getColor(R.color.new_decorate_color))));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // An empty array, or a layout without ll_root, leaves the screen with no feature rows.
        if(length > 0) {
            LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_root);
            if(rootLayout != null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                for(String feature : productFeatures) {
                    // Inflating with the parent but attachToRoot false applies the LinearLayout's
                    // layout params; addView then appends the row after the rows already added.
                    View itemView = inflater.inflate(R.layout.gdpr_policy_layout_product_feature, rootLayout, false);
                    final TextView tvFeatureName = (TextView) itemView.findViewById(R.id.tv_feature_name);
                    tvFeatureName.setText(feature);
                    rootLayout.addView(itemView);
                }
            }
        }
    }
}
