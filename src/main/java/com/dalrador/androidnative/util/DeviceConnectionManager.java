/*
 * Watches the device's connection quality for a stream and reports it through one of three
 * callbacks: poor-connection error, poor-connection warning or good-connection update. The host
 * calls setListener first, then onResume to start monitoring and onPause to stop it. Each resume
 * picks one source. If Wi-Fi is enabled, a broadcast receiver reads the signal of the connected
 * access point from the scan results. Otherwise a phone-state listener receives cellular
 * signal-strength changes. Both paths reduce the signal to a number and compare it with two
 * thresholds before calling the listener.
 */
package com.dalrador.androidnative.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.CellSignalStrength;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.dalrador.androidnative.interfaces.StreamDeviceConnectionCallbacks;

import java.util.List;

public class DeviceConnectionManager {
    // Info on the stream's Wi-Fi network.
    private WifiReceiver mWifiReceiver;
    /**
     * Fetched on every onResume and read by WifiReceiver on each broadcast, so the receiver
     * depends on onResume having run first.
     */
    private WifiManager mWifiManager;

    // Info on the stream's cellular network (if configured).
    private CustomPhoneStateListener mPhoneStateListener;
    /**
     * Assigned only on the cellular path of onResume and kept across onPause, so a later resume
     * reuses the same manager and listener.
     */
    private TelephonyManager mTelephonyManager;

    // Listener to perform callback with.
    private StreamDeviceConnectionCallbacks mListener;

    /**
     * Used both to register the Wi-Fi receiver and to look up the system services.
     */
    private Context mContext;

    /**
     * Create the DeviceConnectionManager with desired context for hooking.
     * @param context to relate this activity to the app.
     */
    public DeviceConnectionManager(Context context) {
        this.mContext = context;
    }

    /**
     * Set the listener to notify of connection quality changes. It is handed to the receivers
     * created in onResume.
     */
    public void setListener(StreamDeviceConnectionCallbacks listener) {
        // The listener is copied into each receiver only when onResume creates that receiver.
        // Calling this after a receiver exists does not change where that receiver reports, so
        // call it before onResume.
        mListener = listener;
    }

    /**
     * Unregister listener(s). Called within the onPause function.
     */
    public void onPause() {
        // The receiver is unregistered and dropped. The next onResume then builds a new one,
        // registers it for both actions and starts a fresh scan.
        if (mWifiReceiver != null) {
            mContext.unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }

        if (mPhoneStateListener != null && mTelephonyManager != null) {
            // LISTEN_NONE stops updates, but the listener and manager are kept. The next onResume
            // takes the reuse branch and simply subscribes again.
            mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    /**
     * Register listener(s). Called within the onResume function.
     */
    public void onResume() {
        mWifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Only one source is monitored per resume. Cellular updates are requested only when the
        // Wi-Fi manager is missing or Wi-Fi is disabled.
        if (mWifiManager != null && mWifiManager.isWifiEnabled()) {
            if (mWifiReceiver != null) {
                // Reached when a receiver still exists, which happens when onResume runs again
                // without onPause in between. It is registered for scan results only, and no new
                // scan is started.
                mContext.registerReceiver(mWifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            } else {
                mWifiReceiver = new WifiReceiver();
                mWifiReceiver.setListener(mListener);

                IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                intentFilter.addAction(WifiManager.RSSI_CHANGED_ACTION);

                mContext.registerReceiver(mWifiReceiver, intentFilter);
                // Requests a scan so a scan-results broadcast reaches the receiver. RSSI_CHANGED
                // broadcasts also trigger onReceive.
                mWifiManager.startScan();
            }
        }
        else {
            if (mTelephonyManager != null && mPhoneStateListener != null) {
                mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
            } else {
                mPhoneStateListener = new CustomPhoneStateListener();
                mPhoneStateListener.setListener(mListener);
                // If this service is unavailable, the listener is created but never subscribed,
                // and no cellular updates arrive.
                mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

                if (mTelephonyManager != null) {
                    mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }
            }
        }
    }

    /**
     * Receiver for signal strength updates on Wi-Fi.
     */
    private class WifiReceiver extends BroadcastReceiver {
        /**
         * Shadows the outer mListener and is set once, when the receiver is created.
         */
        private StreamDeviceConnectionCallbacks mListener;

        public void setListener(StreamDeviceConnectionCallbacks listener) {
            mListener = listener;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (mListener == null) {
                return;
            }

            // Scan results are read only while Wi-Fi is fully enabled; in any other state the
            // broadcast is ignored.
            if (mWifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
                List<ScanResult> results = mWifiManager.getScanResults();
                for (ScanResult result : results) {
                    // Only the scan result whose BSSID equals the connected access point's BSSID
                    // is used. If no result matches, no callback fires for this broadcast.
                    if (result.BSSID.equals(mWifiManager.getConnectionInfo().getBSSID())) {
                        // Use this result: the app is currently connected to this network.
                        int signalLevel = WifiManager.calculateSignalLevel(result.level, 10);

                        // Notify listeners if the current strength is poor or very poor.
                        if (signalLevel <= 2) {
                            // calculateSignalLevel with 10 buckets yields 0 to 9. Levels 0 to 2
                            // report an error, 3 to 4 a warning and 5 to 9 a good connection.
                            mListener.handlePoorConnectionError();
                        } else if (signalLevel <= 4) {
                            mListener.handlePoorConnectionWarning();
                        } else {
                            mListener.handleGoodConnectionUpdate();
                        }
                    }
                }
            }
        }
    }

    /**
     * Listener for signal strength updates on primary (cellular) network.
     */
    private class CustomPhoneStateListener extends PhoneStateListener {
        private StreamDeviceConnectionCallbacks mListener;

        public void setListener(StreamDeviceConnectionCallbacks listener) {
            mListener = listener;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            if (mListener == null) {
                return;
            }

            // Map the signal of each network technology to an approximate dBm value.
            int dbm = 0;
            if (signalStrength.isGsm()) {
                int signal = signalStrength.getGsmSignalStrength();
                // A raw value of 99 skips the formula and stays 99, which is above both thresholds
                // and so is reported as good.
                if (signal == 99) {
                    dbm = 99;
                } else {
                    // Converts the raw GSM value to dBm in 2 dB steps. Raw 10 gives -113 + 20 =
                    // -93, a warning; raw 6 gives -101, an error; raw 14 gives -85, good.
                    dbm = -113 + 2 * signal;
                }
            } else {
                int cdmaDbm = signalStrength.getCdmaDbm();
                int cdmaEcio = signalStrength.getCdmaEcio();
                int levelDbm;
                int levelEcio;

                int evdoSNR = signalStrength.getEvdoSnr();
                // When the EVDO SNR is -1, the level comes from the CDMA dBm and Ec/Io readings;
                // otherwise the SNR alone sets it.
                if (evdoSNR == -1) {
                    if (cdmaDbm >= -75) levelDbm = CellSignalStrength.SIGNAL_STRENGTH_GREAT;
                    else if (cdmaDbm >= -85) levelDbm = CellSignalStrength.SIGNAL_STRENGTH_GOOD;
                    else if (cdmaDbm >= -95) levelDbm = CellSignalStrength.SIGNAL_STRENGTH_MODERATE;
                    else if (cdmaDbm >= -100) levelDbm = CellSignalStrength.SIGNAL_STRENGTH_POOR;
                    else levelDbm = CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

                    if (cdmaEcio >= -90) levelEcio = CellSignalStrength.SIGNAL_STRENGTH_GREAT;
                    else if (cdmaEcio >= -110) levelEcio = CellSignalStrength.SIGNAL_STRENGTH_GOOD;
                    else if (cdmaEcio >= -130) levelEcio = CellSignalStrength.SIGNAL_STRENGTH_MODERATE;
                    else if (cdmaEcio >= -150) levelEcio = CellSignalStrength.SIGNAL_STRENGTH_POOR;
                    else levelEcio = CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN;

                    // The CellSignalStrength level constants rise from NONE_OR_UNKNOWN to GREAT,
                    // so the smaller value is the weaker reading. For example, dBm -80 (GOOD) with
                    // Ec/Io -140 (POOR) gives POOR.
                    dbm = (levelDbm < levelEcio) ? levelDbm : levelEcio;
                } else {
                    // SNR 7 to 8 is GREAT, 5 to 6 GOOD, 3 to 4 MODERATE and 1 to 2 POOR; 0 and any
                    // value outside 1 to 8 fall to NONE_OR_UNKNOWN.
                    switch (evdoSNR) {
                        case 7:
                        case 8: dbm = CellSignalStrength.SIGNAL_STRENGTH_GREAT; break;
                        case 5:
                        case 6: dbm = CellSignalStrength.SIGNAL_STRENGTH_GOOD; break;
                        case 3:
                        case 4: dbm = CellSignalStrength.SIGNAL_STRENGTH_MODERATE; break;
                        case 1:
                        case 2: dbm = CellSignalStrength.SIGNAL_STRENGTH_POOR; break;
                        default: dbm = CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN; break;
                    }
                }

                // NONE_OR_UNKNOWN, POOR and MODERATE map to error/warning thresholds. GREAT and
                // GOOD become 100, which is reported as a good connection.
                switch (dbm) {
                    case CellSignalStrength.SIGNAL_STRENGTH_NONE_OR_UNKNOWN:
                    // Each level becomes a value on one side of the thresholds below: -100 reports
                    // an error, -87 a warning and 100 good. A POOR reading therefore ends as an
                    // error.
                    case CellSignalStrength.SIGNAL_STRENGTH_POOR: dbm = -100; break;
                    case CellSignalStrength.SIGNAL_STRENGTH_MODERATE: dbm = -87; break;
                    default: dbm = 100;
                }
            }

            int mGsmSignalDbm = dbm;

            // Notify listeners if the current strength is poor or very poor.
            if (mGsmSignalDbm <= -100) {
                // The thresholds are inclusive: -100 or lower is an error, -99 to -87 a warning,
                // and anything above -87 good.
                mListener.handlePoorConnectionError();
            } else if (mGsmSignalDbm <= -87) {
                mListener.handlePoorConnectionWarning();
            } else {
                mListener.handleGoodConnectionUpdate();
            }
        }
    }
}
