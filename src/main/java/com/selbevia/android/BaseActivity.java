package com.selbevia.android;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

/**
 * Base of every screen: binds the layout's toolbar as the action bar with an Up arrow, and makes
 * Up act as Back.
 */
public class BaseActivity extends AppCompatActivity {

    public void setUpToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
    }

    /**
     * The layout's toolbar.
     */
    public View getActionView() {
        return findViewById(R.id.toolbar);
    }

    /**
     * Requests are not tracked (each API call makes its own client), so there is nothing to cancel.
     */
    public void cancelAllRequest() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The screen slides in from the bottom (called before super.onCreate).
     */
    protected void enterFromBottomAnimation() {
        overridePendingTransition(R.anim.slide_in_bottom, 0);
    }

    /**
     * The screen slides out to the bottom.
     */
    protected void exitToBottomAnimation() {
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }
}
