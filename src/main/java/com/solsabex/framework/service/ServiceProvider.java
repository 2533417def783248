/*
 * Holds one lazily created, process-wide instance that stores a service manager; the manager stays
 * null until setServiceManager is called, so getServiceManager can return null.
 */
package com.solsabex.framework.service;

/**
 * 持有应用的服务管理器，BaseApp和NavigateActivity通过它查找服务
 */
public class ServiceProvider {

    private static ServiceProvider instance;

    private IServiceManager serviceManager;

    private ServiceProvider() {
    }

    /**
     * Synchronized so that two threads calling it first cannot each create an instance.
     */
    public static synchronized ServiceProvider getInstance() {
        if (instance == null) {
            instance = new ServiceProvider();
        }
        return instance;
    }

    public void setServiceManager(IServiceManager serviceManager) {
        this.serviceManager = serviceManager;
    }

    public IServiceManager getServiceManager() {
        return serviceManager;
    }
}
