/*
 * Shows the receipt screen after a completed transaction. The intent extras are handed to
 * CompletedTransactionSummaryFragment, placed in the empty-toolbar layout, and a broadcast asks
 * the home screen widget to refresh. The email action inherited from the common menu is made
 * visible here and calls the fragment's sendEmail.
 */
package com.selnonia.generic.myaccountcommonui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountcommonui.fragment.CompletedTransactionSummaryFragment;
import com.selnonia.generic.myaccountuilibrary.widget.MyAccountWidget;

/*
 * Receipt page that shows up when a transaction has completed
 */
public class CompletedTransactionActivity extends BaseUIActivity{

    private String parentClass;
    private CompletedTransactionSummaryFragment completedTransactionFragment;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_toolbar);
        Bundle extras = getIntent().getExtras();
        // getExtras is dereferenced directly, so this screen must be started with extras.
        parentClass = extras.getString("PARENT_CLASS");

        setActionBarToolBar(getResources().getString(R.string.transaction_summary_title));

        completedTransactionFragment = new CompletedTransactionSummaryFragment();
        // The whole extras bundle becomes the fragment's arguments, so the fragment reads the same
        // keys the launcher supplied.
        completedTransactionFragment.setArguments(extras);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, completedTransactionFragment);
        transaction.commit();

        // Ask the home screen widget to refresh
        Intent widgetIntent = new Intent(context, MyAccountWidget.class);
        widgetIntent.setAction("updateActionFromApp");
        // Only receivers holding the named permission get this broadcast.
        context.sendBroadcast(widgetIntent, "com.selnonia.generic.myaccountuilibrary.widget.PERMISSION");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // actionbar_email comes from the common menu inflated by super.onCreateOptionsMenu, where
        // it is not made visible.
        MenuItem email = menu.findItem(R.id.actionbar_email);
        email.setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        if (itemId == R.id.actionbar_email) {
            if(item.getActionView() != null){
            }
            // The fragment builds and sends the receipt email.
            completedTransactionFragment.sendEmail();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Start the tracker when the Activity becomes visible
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stop the tracker when it is no longer needed.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }
}
