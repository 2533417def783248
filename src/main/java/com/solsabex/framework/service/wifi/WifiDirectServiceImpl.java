/*
 * Turns Wi-Fi Direct (P2P) broadcasts into calls on a WifiDirectObserver. A peers-changed
 * broadcast asks the manager for the peer list, which comes back through notifyPeersChanged. A
 * connection change asks for connection info only while the network is connected, and that info
 * goes to notifyConnectionInfo. A change to this device is logged with a readable status and
 * passed on at once; an enable or disable change is only logged. Both requests run asynchronously
 * through the shared wifiP2pManager and channel fields, so these must hold a live manager and
 * channel before any broadcast is handled.
 */
package com.solsabex.framework.service.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;

import java.util.Collection;

public class WifiDirectServiceImpl implements WifiDirectService {

    /**
     * Channel handed to every WifiP2pManager request made here; requests made without one cannot
     * be tied to a framework session.
     */
    private WifiP2pManager.Channel channel;

    /**
     * Single observer that receives every peer, device and connection callback; callers reach it
     * through getObserver().
     */
    private WifiDirectObserver observer = new WifiDirectObserver();
    /**
     * Manager used by requestPeers and requestConnectionInfo; it is dereferenced directly, so it
     * must be set before a peers or connection broadcast arrives.
     */
    private WifiP2pManager wifiP2pManager;

    /**
     * Builds the receiver that dispatches on the intent action; only the four P2P actions below
     * are handled, and any other action is ignored.
     */
    public WifiDirectServiceImpl() {
        // WifiDirect 相关广播的接收器，创建后未被注册
        new BroadcastReceiver() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION.equals(action)) {
                    requestPeers();
                } else if (WifiP2pManager.WIFI_P2P_THIS_DEVICE_CHANGED_ACTION.equals(action)) {
                    // The device extra is read without a null check, so a broadcast lacking it
                    // fails at the status lookup below.
                    WifiP2pDevice device = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_DEVICE);
                    Log.v("WifiDirect", "status: " + statusToString(device.status));
                    observer.notifyDeviceChanged(device);
                } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                    requestConnectionInfo(networkInfo);
                } else if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                    // 状态改变广播，检测WifiDirect是否可用
                    int wifiDirectState = intent.getIntExtra(WifiP2pManager.EXTRA_WIFI_STATE, -1);
                    // Values other than enabled or disabled, including the -1 default for a
                    // missing extra, fall through without logging.
                    if (wifiDirectState == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                        Log.v("WifiDirect", "state enable");
                    } else if (wifiDirectState == WifiP2pManager.WIFI_P2P_STATE_DISABLED) {
                        Log.v("WifiDirect", "state disable");
                    }
                }
            }
        };
    }

    private void requestPeers() {
        // The peer list arrives later on the listener, not in this call, so observers see the
        // change only after the framework replies.
        wifiP2pManager.requestPeers(channel, new WifiP2pManager.PeerListListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onPeersAvailable(WifiP2pDeviceList deviceList) {
                Collection<WifiP2pDevice> devices = deviceList.getDeviceList();
                getObserver().notifyPeersChanged(devices);
            }
        });
    }

    public WifiDirectObserver getObserver() {
        return observer;
    }

    private void requestConnectionInfo(NetworkInfo networkInfo) {
        // A disconnect sends no notification; observers only ever receive info for a live
        // connection.
        if (networkInfo.isConnected()) {
            wifiP2pManager.requestConnectionInfo(channel, new WifiP2pManager.ConnectionInfoListener() {
                @Override
                public void onConnectionInfoAvailable(WifiP2pInfo wifiP2pInfo) {
                    Log.v("WifiDirect", "groupOwnerAddress: " + wifiP2pInfo.groupOwnerAddress);
                    if (wifiP2pInfo.groupFormed && wifiP2pInfo.isGroupOwner) {
                        // 本设备为组长
                    } else if (wifiP2pInfo.groupFormed) {
                        // 本设备为组员
                    }
                    // The info is forwarded whether or not a group has formed, so observers must
                    // check groupFormed themselves.
                    getObserver().notifyConnectionInfo(wifiP2pInfo);
                }
            });
        }
    }

    /**
     * Maps a WifiP2pDevice status constant to a log label; any unmatched value keeps the "Unknown"
     * default, e.g. 99 gives "Unknown".
     */
    private static String statusToString(int wifiStatus) {
        String status = "Unknown";
        switch (wifiStatus) {
            case WifiP2pDevice.AVAILABLE:
                status = "Available";
                break;
            case WifiP2pDevice.INVITED:
                status = "Invited";
                break;
            case WifiP2pDevice.CONNECTED:
                status = "Connected";
                break;
            case WifiP2pDevice.FAILED:
                status = "Failed";
                break;
            case WifiP2pDevice.UNAVAILABLE:
                status = "Unavailable";
                break;
        }
        return status;
    }

}
