/*
 * Swaps the IActivityManager instance held in ActivityManager's hidden singleton for a dynamic
 * proxy whose handler forwards every call to the original object. installProxy reaches the
 * singleton and its mInstance field by reflection, and if any step fails the original instance
 * stays in place. The handler swallows failures of reportSizeConfigurations and of void methods
 * and wraps isTopOfTask failures in RemoteException. It rethrows the underlying cause for all
 * other methods.
 */
package com.rj.huangli.hook;

import android.app.ActivityManager;
import android.os.RemoteException;

import com.app.util.Analytics;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ActivityManagerHook {

    // Replaces the IActivityManager singleton instance with a proxy that guards remote calls.
    public static void installProxy() {
        try {
            Field singletonField = ActivityManager.class.getDeclaredField("IActivityManagerSingleton");
            singletonField.setAccessible(true);
            Object singleton = singletonField.get(null);

            // mInstance is looked up on the superclass of the singleton's runtime class, where the
            // cached-instance field is declared.
            Field isField = singleton.getClass().getSuperclass().getDeclaredField("mInstance");
            isField.setAccessible(true);
            Object originalIActivityManager = isField.get(singleton);

            Class<?> IActivityManager = Class.forName("android.app.IActivityManager");
            Class<?>[] cs = {IActivityManager};
            // The proxy implements only IActivityManager and uses that interface's class loader.
            Object proxy = Proxy.newProxyInstance(IActivityManager.getClassLoader(), cs,
                    new ProxyHandler(originalIActivityManager));
            isField.set(singleton, proxy);
        } catch (Throwable e) {
            // Hidden fields unavailable; the original instance stays in place.
        }
    }

    private static class ProxyHandler implements InvocationHandler {

        private Object target;

        public ProxyHandler(Object object) {
            target = object;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // Any failure of this call, not only a remote one, is reported to Analytics and
            // answered with null.
            if ("reportSizeConfigurations".equals(method.getName())) {
                try {
                    return method.invoke(target, args);
                } catch (Throwable e) {
                    Analytics.trackEvent("event_report_size_configurations_exception");
                }
                return null;
            }
            try {
                return method.invoke(target, args);
            } catch (InvocationTargetException e) {
                // A failed void call returns null to its caller as if it had succeeded.
                if (method.getReturnType() == void.class) {
                    return null;
                }
                if ("isTopOfTask".equals(method.getName())) {
                    // isTopOfTask failures surface as RemoteException, the checked exception
                    // binder interface methods declare, with the original cause attached.
                    throw new RemoteException("Wrap exception from remote").initCause(e.getCause());
                } else {
                    // Other failures rethrow the unwrapped cause, so callers see the original
                    // exception type rather than InvocationTargetException.
                    throw e.getCause();
                }
            }
        }
    }
}
