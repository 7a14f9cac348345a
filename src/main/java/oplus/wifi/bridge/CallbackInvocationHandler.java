package oplus.wifi.bridge;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.function.BiConsumer;

class CallbackInvocationHandler implements InvocationHandler {

    private BiConsumer callback = null;
    /**
     * the Constructor of the CallbackInvocationHandler
     * @param callback in para
     */
    CallbackInvocationHandler(BiConsumer callback) {
        this.callback = callback;
    }

    /**
     * custom method of InvocationHandler
     * @param proxy in para
     * @return Object
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Every method called on the proxy is forwarded to the callback. The first argument is
        // taken as an Integer code and the second as a String output.
        callback.accept((Integer) args[0], (String) args[1]);
        return null;
    }
}
