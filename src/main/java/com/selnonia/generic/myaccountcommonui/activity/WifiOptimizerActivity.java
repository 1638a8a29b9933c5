package com.selnonia.generic.myaccountcommonui.activity;

import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.rallerix.library.BxLibrary;
import com.selnonia.generic.myaccountcommonui.BxUtilities;
import com.selnonia.generic.myaccountcommonui.R;
import com.selnonia.generic.myaccountuilibrary.app.CommonUIGlobalValues;

/**
 * The drawer's Wi-Fi optimizer: shows the RalleRix library's connection status and this month's
 * Wi-Fi data, and lets the user choose when the library manages Wi-Fi (screen off only, always)
 * or turn it off. The choice is kept as the BX user preference.
 */
public class WifiOptimizerActivity extends BaseUIActivity {

    private TextView statusText;
    private TextView dataUsageText;
    private RadioGroup modeGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_optimizer);
        setActionBarToolBar(getResources().getString(R.string.menu_wifi));

        statusText = (TextView) findViewById(R.id.wifi_optimizer_status);
        dataUsageText = (TextView) findViewById(R.id.wifi_optimizer_data_usage);
        modeGroup = (RadioGroup) findViewById(R.id.wifi_optimizer_mode_group);

        final BxLibrary bxLibrary = BxUtilities.getBxLibrary();
        if (bxLibrary == null) {
            statusText.setText(R.string.wifi_optimizer_unavailable);
            modeGroup.setEnabled(false);
            return;
        }
        if (!bxLibrary.hasPermissions()) {
            bxLibrary.requestPermissions(this);
        }

        String pref = CommonUIGlobalValues.getBxUserPref();
        if (pref.equals(CommonUIGlobalValues.getBxDisabledStringValue()) || !CommonUIGlobalValues.isRalleRixEnable()) {
            modeGroup.check(R.id.wifi_optimizer_mode_disabled);
        } else if (pref.equals(CommonUIGlobalValues.getBxMaximizedStringValue())) {
            modeGroup.check(R.id.wifi_optimizer_mode_maximized);
        } else {
            modeGroup.check(R.id.wifi_optimizer_mode_optimized);
        }
        modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                applyMode(bxLibrary, checkedId);
            }
        });

        bxLibrary.setCallback(bxLibrary.new CallbackHandler() {
            @Override
            public void onStatus(BxLibrary.Status status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showState(bxLibrary);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        BxLibrary bxLibrary = BxUtilities.getBxLibrary();
        if (bxLibrary != null) {
            showState(bxLibrary);
        }
    }

    @Override
    public void onDestroy() {
        BxLibrary bxLibrary = BxUtilities.getBxLibrary();
        if (bxLibrary != null) {
            bxLibrary.setCallback(null);
        }
        super.onDestroy();
    }

    private void applyMode(BxLibrary bxLibrary, int checkedId) {
        try {
            if (checkedId == R.id.wifi_optimizer_mode_disabled) {
                CommonUIGlobalValues.setBxUserPref(CommonUIGlobalValues.getBxDisabledStringValue());
                CommonUIGlobalValues.setRalleRixEnable(false);
                bxLibrary.stop();
            } else {
                boolean maximized = checkedId == R.id.wifi_optimizer_mode_maximized;
                CommonUIGlobalValues.setBxUserPref(maximized ? CommonUIGlobalValues.getBxMaximizedStringValue()
                        : CommonUIGlobalValues.getBxOptimizedStringValue());
                CommonUIGlobalValues.setRalleRixEnable(true);
                bxLibrary.setRadioManagementMode(maximized ? BxLibrary.RadioManagementMode.SCREEN_ON_OFF
                        : BxLibrary.RadioManagementMode.SCREEN_OFF_ONLY);
                bxLibrary.enableRadioManagement(true);
                bxLibrary.start();
            }
        } catch (Exception e) {
            tfLogger.add(getClass().toString(), "applyMode", e.toString());
        }
        showState(bxLibrary);
    }

    private void showState(BxLibrary bxLibrary) {
        String state = bxLibrary.isStarted() ? bxLibrary.getStatus().toString() : bxLibrary.getStartState().toString();
        statusText.setText(getResources().getString(R.string.wifi_optimizer_status, state.replace('_', ' ').toLowerCase()));
        // The library answers kilobytes (1000 bytes).
        Long wifiKilobytes = bxLibrary.getDataUsage(BxLibrary.DataUsageType.WIFI, BxLibrary.DataUsageDuration.THIS_MONTH);
        dataUsageText.setText(getResources().getString(R.string.wifi_optimizer_data_usage,
                Formatter.formatShortFileSize(this, wifiKilobytes == null ? 0L : wifiKilobytes * 1000L)));
    }
}
