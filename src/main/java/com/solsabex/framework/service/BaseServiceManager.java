/*
 * Registry that builds the framework's services once and hands them out by string name.
 * initServices creates each implementation and stores it in the shared map through addService, and
 * callers later fetch it with getService and cast it themselves. The player bus is also wired to
 * the main bus as a status listener, so bus events reach the player side.
 */
package com.solsabex.framework.service;

import com.solsabex.framework.service.action.ActionServiceImpl;
import com.solsabex.framework.service.action.IOHandlerServiceImpl;
import com.solsabex.framework.service.audio.PlayerBusServiceImpl;
import com.solsabex.framework.service.bus.BusService;
import com.solsabex.framework.service.bus.BusServiceImpl;
import com.solsabex.framework.service.event.EventChainServiceImpl;
import com.solsabex.framework.service.navigate.impl.SceneManageImpl;
import com.solsabex.framework.service.network.NetworkObserverImpl;
import com.solsabex.framework.service.web.WebEventServiceImpl;
import com.solsabex.framework.utils.BaseApp;

import java.util.HashMap;

/**
 * 放置服务类的集合类，为services分配内存空间
 */
public class BaseServiceManager implements IServiceManager {

    /**
     * Maps service name to instance; the first instance stored under a name is kept.
     */
    private HashMap<String, Object> services = new HashMap<String, Object>();

    /**
     * A second call builds fresh instances that addService drops because the names exist, but
     * their constructors still run, e.g. starting new worker threads.
     */
    public void initServices() {
        addService("networkobserver_srv", new NetworkObserverImpl());
    /*
      bus
     */
        BusService busServiceImpl = new BusServiceImpl(BaseApp.getContext());
        addService("service_bus", busServiceImpl);
        PlayerBusServiceImpl playerBusService = new PlayerBusServiceImpl(BaseApp.getContext());
        addService("player_bus", playerBusService);
        // Links the two buses, so status events from the main bus reach the player bus.
        busServiceImpl.addStatusListener(playerBusService);
    /*
      命令处理技术链
     */
        addService("svs_event_chain", new EventChainServiceImpl());
    /*
      异步处理服务
     */
        addService("srv_io_handler", new IOHandlerServiceImpl("srv_io_handler"));
        // Gets its own worker thread, separate from "srv_io_handler", so the two queues do not
        // wait on each other.
        addService("srv_io_handler_network", new IOHandlerServiceImpl("srv_io_handler_network"));
    /*
      场景管理服务
     */
        addService("srv_scene_manager", new SceneManageImpl());
    /*
      Webview的事件服务
     */
        addService("web_event_srv", new WebEventServiceImpl());
    /*
      action事件服务，广播接收action服务
     */
        addService("action_event_srv", new ActionServiceImpl(BaseApp.getContext()));
    }


    @Override
    public Object getService(String name) {
        // Returns null for a name that was never registered.
        return services.get(name);
    }


    public void addService(String name, Object o) {
        // A duplicate name is ignored and the existing instance stays.
        if (services.containsKey(name)) {
            return;
        }

        services.put(name, o);
    }

}
