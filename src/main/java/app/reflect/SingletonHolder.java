/*
 * On class load, passes this class and the android.util.Singleton name to RefClass.load.
 */
package app.reflect;

import com.oplus.utils.reflect.RefClass;
import com.oplus.utils.reflect.RefObject;

public class SingletonHolder {
    public static RefObject singletonRef;
    static {
        RefClass.load(SingletonHolder.class, "android.util.Singleton");
    }
}
