/*
 * Calls a vendor wifi HIDL service, or a framework wifi manager class when the service is not
 * held, reaching both through reflection. init must run first. It stores the context that the
 * fallback path passes to the manager's constructor, tries to obtain the service, and links a
 * death recipient. That recipient clears the static service field, so later calls switch to the
 * manager path. Each command method picks its path by whether service is null, turns the outcome
 * into an int status code, and on any exception logs it and returns UNKNOWN.
 */
package oplus.wifi.bridge;

import android.content.Context;
import android.os.IHwBinder;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.function.BiConsumer;

import app.log.Logger;
import app.wifi.DriverCommandResult;

/**
 * All state is static, so one service handle and one context are shared by every caller in the
 * process.
 */
public class WifiServiceBridge {
    /**
     * TAG constant
     */
    private static final String TAG = "OplusWifiService";

    /**
     * CLASS_OPLUS_WIFI_SERVICE constant
     */
    private static final String CLASS_OPLUS_WIFI_SERVICE = "vendor.oplus.hardware.wifi.V1_1.IOplusWifiService";

    /**
     * CLASS_OPLUS_WIFI_MANAGER constant
     */
    private static final String CLASS_OPLUS_WIFI_MANAGER = "android.net.wifi.OplusWifiManager";

    /**
     * METHOD_SETUP_FTM_DAEMON constant
     */
    private static final String METHOD_SETUP_FTM_DAEMON = "setupFTMdaemon";

    /**
     * METHOD_RESET_CONNECTION_MODE constant
     */
    private static final String METHOD_RESET_CONNECTION_MODE = "resetConnectionMode";

    /**
     * METHOD_CHANGE_CONNECTION_MODE constant
     */
    private static final String METHOD_CHANGE_CONNECTION_MODE = "changeConnectionMode";

    /**
     * object of service
     */
    static Object service = null;

    /**
     * oplus Wifi Death Recipient
     */
    private static OplusWifiDeathRecipient deathRecipient = new OplusWifiDeathRecipient();
    /**
     * context
     */
    private static Context context = null;

    /**
     * METHOD_EXECUTE_DRIVER_COMMAND constant
     */
    private static final String METHOD_EXECUTE_DRIVER_COMMAND = "executeDriverCommand";

    /**
     * CLASS_OPLUS_WIFI_COMMAND_SERVICE constant
     */
    private static final String CLASS_OPLUS_WIFI_COMMAND_SERVICE
            = "vendor.oplus.hardware.wifi.V1_1.IOplusWifiService$executeDriverCommandCallback";

    /**
     * the function of executeCommand
     * @return boolean
     */
    public static boolean executeCommand(String driverCommand) {
        // Created with the text executeDriverCommand(<command>) and filled through forwardResult
        // when the callback fires.
        final DriverCommandResult driverCommandResult
            = new DriverCommandResult(METHOD_EXECUTE_DRIVER_COMMAND + "(" + driverCommand + ")");
        BiConsumer<Integer, String> biConsumer = (code, output) -> forwardResult(driverCommandResult, code, output);
        try {
            // Only the service path invokes the callback. On the manager path nothing is
            // forwarded, so the returned value is whatever DriverCommandResult reports without an
            // onResult call.
            executeDriverCommand(driverCommand, biConsumer);
        } catch (Exception e) {
            Logger.error(TAG, "executeCommand, e: " + e.getMessage());
        }
        return driverCommandResult.isSuccess();
    }
    /**
     * the function of changeConnectionMode
     * @return connect result
     */
    public static int changeConnectionMode(int mode) {
        try {
            // The HIDL service is used whenever init obtained it and it has not died since.
            if (service != null) {
                Class serviceClass = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Method method = serviceClass.getMethod(METHOD_CHANGE_CONNECTION_MODE, int.class);
                // The service returns an Integer status, which is unboxed and returned as is; a
                // null or other type falls through to UNKNOWN.
                Object result = method.invoke(service, mode);
                if (result != null) {
                    Logger.info(TAG, "changeConnectionMode, "
                            + "CLASS_OPLUS_WIFI_SERVICE" + " result: " + result);
                    return (int) result;
                }
            } else {
                Class managerClass = Class.forName(CLASS_OPLUS_WIFI_MANAGER);
                Constructor constructor = managerClass.getConstructor(Context.class);
                // A new manager object is built on every call from the context saved by init; if
                // init never ran, that context is null.
                Object manager = constructor.newInstance(context);
                Method method = managerClass.getMethod(METHOD_CHANGE_CONNECTION_MODE, int.class);
                method.setAccessible(true);
                Object result = method.invoke(manager, mode);
                // The manager returns a boolean. True maps to SUCCESS (0), while false, or a null
                // that fails to unbox, ends at UNKNOWN.
                if (((boolean) result)) {
                    Logger.info(TAG, "changeConnectionMode, "
                            + "CLASS_OPLUS_WIFI_MANAGER" + " result: " + result);
                    return WifiResultCode.SUCCESS.getValue();
                }
            }
        } catch (Exception e) {
            // The path named in the log is chosen by the value of service at the time of the
            // failure.
            Logger.error(TAG, "changeConnectionMode, "
                    + (service != null
                    ? "CLASS_OPLUS_WIFI_SERVICE"
                    : "CLASS_OPLUS_WIFI_MANAGER") + " e: " + e.getMessage());
        }
        // Reached after a null service result, a false manager result or any exception, giving
        // UNKNOWN (-5).
        return WifiResultCode.UNKNOWN.getValue();
    }

    /**
     * the function of executeDriverCommand
     * @param driverCommand in para
     * @param callback in para
     */
    public static void executeDriverCommand(String driverCommand, BiConsumer callback) {
        try {
            // Only the service path can report a result, through a dynamic proxy that implements
            // the service's callback interface.
            if (service != null) {
                Class serviceClass = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Class callbackClass = Class.forName(CLASS_OPLUS_WIFI_COMMAND_SERVICE);
                // CallbackInvocationHandler passes every call on the proxy to callback, treating
                // the first argument as an Integer status and the second as a String output.
                Object proxy = Proxy.newProxyInstance(callbackClass.getClassLoader(),
                        new Class[]{callbackClass} , new CallbackInvocationHandler(callback));
                Method method = serviceClass.getMethod(METHOD_EXECUTE_DRIVER_COMMAND,
                        String.class, callbackClass);
                method.setAccessible(true);
                method.invoke(service, driverCommand, proxy);
            } else {
                Class managerClass = Class.forName(CLASS_OPLUS_WIFI_MANAGER);
                Constructor constructor = managerClass.getConstructor(Context.class);
                Object manager = constructor.newInstance(context);
                Method method = managerClass.getMethod(METHOD_EXECUTE_DRIVER_COMMAND, String.class);
                method.setAccessible(true);
                // The manager path passes only the command, and callback is not used.
                method.invoke(manager, driverCommand);
            }
        } catch (Exception e) {
            // Failures are only logged, and the caller gets no result through callback.
            Logger.error(TAG, "executeDriverCommand, e: " + e.getMessage());
        }
    }

    /**
     * the function of Init
     * @param contextValue in para
     */
    public static void init(Context contextValue) {
        // The context is replaced on every call, even when a service is already held.
        context = contextValue;
        // An existing service is kept, so repeated calls neither fetch it again nor link a second
        // death recipient.
        if (service == null) {
            try {
                Class serviceClass = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Method method = serviceClass.getMethod("getService");
                // getService is static, so the receiver argument passed to invoke is ignored.
                service = method.invoke(serviceClass);
                if (service != null) {
                    Method methodDeath = serviceClass.getMethod("linkToDeath",
                            IHwBinder.DeathRecipient.class, long.class);
                    // Linking with cookie 0 lets the recipient clear service when the service
                    // process dies, after which every command falls back to the manager.
                    methodDeath.invoke(service, deathRecipient, 0);
                    Logger.info(TAG, "init, init oplusWifiService success");
                } else {
                    Logger.error(TAG, "init, init oplusWifiService fail");
                }
            } catch (Exception e) {
                Logger.error(TAG, "init, catch exception: " + e);
                // Any reflection or binder failure leaves the bridge on the manager path.
                service = null;
            }
        }
    }

    /**
     * the function of resetConnectionMode
     * @return connect result
     */
    public static int resetConnectionMode() {
        try {
            if (service != null) {
                Class serviceClass = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Method method = serviceClass.getMethod(METHOD_RESET_CONNECTION_MODE);
                Object result = method.invoke(service);
                if (result != null) {
                    Logger.info(TAG, "resetConnectionMode, "
                            + "CLASS_OPLUS_WIFI_SERVICE" + " result: " + result);
                    // Unboxing needs the service to return an Integer; any other type throws and
                    // ends at UNKNOWN.
                    return (int) result;
                }
            } else {
                Class managerClass = Class.forName(CLASS_OPLUS_WIFI_MANAGER);
                Constructor constructor = managerClass.getConstructor(Context.class);
                Object manager = constructor.newInstance(context);
                Method method = managerClass.getMethod(METHOD_RESET_CONNECTION_MODE);
                Object result = method.invoke(manager);
                if (((boolean) result)) {
                    Logger.info(TAG, "resetConnectionMode, "
                            + "CLASS_OPLUS_WIFI_MANAGER" + " result: " + result);
                    // 0 equals WifiResultCode.SUCCESS, the value the other methods return when the
                    // manager succeeds.
                    return 0;
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "resetConnectionMode, "
                    + (service != null
                    ? "CLASS_OPLUS_WIFI_SERVICE"
                    : "CLASS_OPLUS_WIFI_MANAGER") + " e: " + e.getMessage());
        }
        return WifiResultCode.UNKNOWN.getValue();
    }

    /**
     * the function of setupFtmDaemon
     * @return connect result
     */
    public static int setupFtmDaemon() {
        // Uses the same service-first pattern as changeConnectionMode, with no argument to the
        // daemon setup method.
        try {
            if (service != null) {
                Class<?> serviceClass = Class.forName(CLASS_OPLUS_WIFI_SERVICE);
                Method method = serviceClass.getMethod(METHOD_SETUP_FTM_DAEMON);
                Object result = method.invoke(service);
                if (result != null) {
                    Logger.info(TAG, "setupFTMdaemon, "
                            + "CLASS_OPLUS_WIFI_SERVICE" + " result: " + result);
                    return (int) result;
                }
            } else {
                Class<?> managerClass = Class.forName(CLASS_OPLUS_WIFI_MANAGER);
                Constructor<?> constructor = managerClass.getConstructor(Context.class);
                Object manager = constructor.newInstance(context);
                Method method = managerClass.getMethod(METHOD_SETUP_FTM_DAEMON);
                Object result = method.invoke(manager);
                // False or null from the manager falls through to UNKNOWN.
                if (((boolean) result)) {
                    Logger.info(TAG, "setupFTMdaemon, "
                            + "CLASS_OPLUS_WIFI_MANAGER" + " result: " + result);
                    return WifiResultCode.SUCCESS.getValue();
                }
            }
        } catch (Exception e) {
            Logger.error(TAG, "setupFTMdaemon, "
                    + (service != null
                    ? "CLASS_OPLUS_WIFI_SERVICE"
                    : "CLASS_OPLUS_WIFI_MANAGER") + " e: " + e.getMessage());
        }
        return WifiResultCode.UNKNOWN.getValue();
    }

    /**
     * the function of ForwardResult
     * @param result in para
     * @param status in para
     * @param output in para
     */
    private static void forwardResult(DriverCommandResult result, Integer status, String output) {
        // Passes the callback's Integer status and String output into the result object that
        // executeCommand created.
        result.onResult(status,output);
    }
}
