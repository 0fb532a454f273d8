/*
 * Base for screens with a toolbar under a see-through status bar. onCreate sets the subclass
 * layout first, because setupToolbar looks up the toolbar in it, and then calls the setupViews
 * hook last. Subclasses give the layout and may override setupViews.
 */
package com.evrotia.darlingclock.gdprprivacypolicy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.evrotia.darlingclock.gdprprivacypolicy.util.StatusBarHelper;
import com.evrotia.goclockex.R;

public abstract class ToolbarBaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        setupToolbar();
        setupViews();
    }

    private void setupToolbar() {
        setTitle(R.string.gdpr_privacy_policy);
        StatusBarHelper.setTranslucentStatusBar(this, getWindow());
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Layouts without R.id.toolbar skip the toolbar setup and keep the translucent status bar.
        if (toolbar != null) {
            int statusBarHeight = StatusBarHelper.getStatusBarHeight(this);
            // The toolbar grows by the status bar height and takes that height as top padding, so
            // its background fills the area under the status bar while its title sits below it.
            toolbar.getLayoutParams().height += statusBarHeight;
            toolbar.setPadding(toolbar.getPaddingLeft(), statusBarHeight,
                    toolbar.getPaddingRight(), toolbar.getPaddingBottom());
            toolbar.setTitleTextColor(0xffffffff);
            setSupportActionBar(toolbar);
        }
    }

    protected void setupViews() {}

    protected abstract int getLayoutId();
}
