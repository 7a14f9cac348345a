/*
 * Turns a breathing lamp on or off by calling PowerManager's setFlashing through reflection with a
 * fixed list of five int arguments. The value sent for on is breathLightOpen, which
 * setBreathLightOpen can replace before the next setBreathingLampState call; off always sends
 * 0xFF000000.
 */
package app.camera;

import android.content.Context;
import android.os.PowerManager;

import java.lang.reflect.Method;

import app.log.Logger;

public class BreathLampController {
    private Context context = null;
    /**
     * Sent as the second setFlashing argument whenever isOpen is true.
     */
    private int breathLightOpen = 0x41FFFFFF;

    public BreathLampController(Context context) {
        this.context = context;
    }

    /**
     * Looks the method up with getMethod, so only public methods, inherited ones included, are
     * found; any failure is printed and yields null, as does a void method.
     */
    public static Object invokeDeclaredMethod(Object receiver, String className, String methodName, Class<?>[] parameterTypes, Object[] args) {
        Logger.debug("BreathLampController", receiver + " callDeclaredMethod : " + className+"." + methodName);
        Object result = null;
        try {
            Class<?> cls = Class.forName(className);
            Method method = cls.getMethod(methodName, parameterTypes);
            method.setAccessible(true);
            result = method.invoke(receiver, args);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void setBreathLightOpen(int breathLightOpen) {
        Logger.debug("BreathLampController", "setBreathLightOpen, breathLightOpen: " + breathLightOpen);
        this.breathLightOpen = breathLightOpen;
    }

    public void setBreathingLampState(boolean isOpen) {
        Logger.debug("BreathLampController", "setBreathingLampState, isOpen: " + isOpen);
        // With a null context the call does nothing.
        if (context != null) {
            try {
                PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                invokeDeclaredMethod(powerManager, "android.os.PowerManager", "setFlashing",
                        new Class[]{int.class, int.class, int.class, int.class, int.class},
                        new Object[]{8, isOpen ? breathLightOpen : 0xFF000000, 20, 20, 0});
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
