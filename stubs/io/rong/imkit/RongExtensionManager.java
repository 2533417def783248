// Stand-in for RongCloud IM written for this project: the registered extension modules, starting
// with the default one.
package io.rong.imkit;

import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class RongExtensionManager {
    private static final RongExtensionManager INSTANCE = new RongExtensionManager();
    private final List<IExtensionModule> modules = new ArrayList<>();

    private RongExtensionManager() {
        modules.add(new DefaultExtensionModule());
        RongIMClient.addResetHook(new Runnable() {
            @Override
            public void run() {
                synchronized (RongExtensionManager.this) {
                    modules.clear();
                    modules.add(new DefaultExtensionModule());
                }
            }
        });
    }

    public static RongExtensionManager getInstance() {
        RongIMClient.checkApplication();
        return INSTANCE;
    }

    public synchronized List<IExtensionModule> getExtensionModules() {
        return new ArrayList<>(modules);
    }

    public synchronized void registerExtensionModule(IExtensionModule module) {
        if (module != null && !modules.contains(module)) {
            modules.add(module);
        }
    }

    public synchronized void unregisterExtensionModule(IExtensionModule module) {
        modules.remove(module);
    }
}
