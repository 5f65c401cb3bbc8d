package com.google.zxing.client.android.result;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.lanretro.norton.snap.R;

/**
 * Stand-in for ZXing's Android client Wi-Fi result handler (outside code that can't be had): its
 * button switches Wi-Fi on, adds the network and enables it.
 */
public final class WifiResultHandler extends ResultHandler {

    public WifiResultHandler(Activity activity, ParsedResult result) {
        this(activity, result, null);
    }

    public WifiResultHandler(Activity activity, ParsedResult result, Result rawResult) {
        super(activity, result, rawResult);
    }

    @Override
    public int getButtonText(int index) {
        return R.string.button_wifi;
    }

    @Override
    public void handleButtonPress(int index) {
        WifiParsedResult result = (WifiParsedResult) getResult();
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = '"' + result.getSsid() + '"';
        config.hiddenSSID = result.isHidden();
        // The password is always quoted here, whereas ZXing's own Wi-Fi setup leaves a hex WEP key
        // or a 64-digit hex WPA key unquoted and runs this work off the main thread.
        String encryption = result.getNetworkEncryption();
        if ("WPA".equalsIgnoreCase(encryption)) {
            config.preSharedKey = '"' + result.getPassword() + '"';
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else if ("WEP".equalsIgnoreCase(encryption)) {
            config.wepKeys[0] = '"' + result.getPassword() + '"';
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        int networkId = wifiManager.addNetwork(config);
        if (networkId >= 0) {
            wifiManager.enableNetwork(networkId, true);
        }
    }
}
