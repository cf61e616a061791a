// Stand-in for React Native (its JS runtime and native bridge cannot run on a JVM): see README.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The context of one running React instance: the native modules that JS can call, and the JS
 * side, which receives every call made on a JavaScriptModule that getJSModule hands out.
 */
public class ReactContext extends ContextWrapper {

    /** The JS side: receives each call that Java makes on a JS module, with maps as HashMaps. */
    public interface JSListener {
        void onCall(String module, String method, Object[] args);
    }

    private final List<NativeModule> nativeModules;
    private final List<JSListener> jsListeners;

    public ReactContext(Context base) {
        super(base);
        nativeModules = new CopyOnWriteArrayList<>();
        jsListeners = new CopyOnWriteArrayList<>();
    }

    /** A context over another base that shares the instance of reactContext. */
    protected ReactContext(ReactContext reactContext, Context base) {
        super(base);
        nativeModules = reactContext.nativeModules;
        jsListeners = reactContext.jsListeners;
    }

    public void registerNativeModule(NativeModule module) {
        nativeModules.add(module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
        for (NativeModule module : nativeModules) {
            if (moduleInterface.isInstance(module)) {
                return moduleInterface.cast(module);
            }
        }
        return null;
    }

    public void addJSListener(JSListener listener) {
        jsListeners.add(listener);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    for (int i = 0; i < args.length; i++) {
                        args[i] = args[i] instanceof ReadableMap ? ((ReadableMap) args[i]).toHashMap() : args[i];
                    }
                    for (JSListener listener : jsListeners) {
                        listener.onCall(jsInterface.getSimpleName(), method.getName(), args);
                    }
                    return null;
                }));
    }
}
