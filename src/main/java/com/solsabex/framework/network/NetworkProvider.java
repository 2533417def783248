/*
 * A process-wide holder for the network sensor, read by request code such as DataAcquirer. The
 * default sensor is created lazily.
 */
package com.solsabex.framework.network;

/**
 * Holds the network sensor in use; a DefaultNetworkSensor until the app sets its own.
 */
public class NetworkProvider {

    private static NetworkProvider instance;

    private DefaultNetworkSensor networkSensor;

    private NetworkProvider() {
    }

    public static synchronized NetworkProvider getInstance() {
        if (instance == null) {
            instance = new NetworkProvider();
        }
        return instance;
    }

    /**
     * Synchronized with setNetworkSensor so a reader never sees a half-set value. If null was set,
     * the next call creates a fresh default.
     */
    public synchronized DefaultNetworkSensor getNetworkSensor() {
        if (networkSensor == null) {
            networkSensor = new DefaultNetworkSensor();
        }
        return networkSensor;
    }

    /**
     * Passing null reverts to a new DefaultNetworkSensor on the next get.
     */
    public synchronized void setNetworkSensor(DefaultNetworkSensor sensor) {
        networkSensor = sensor;
    }
}
