/*
 * Stand-in for the game engine's bridge between the game's JavaScript and Java (the engine can't
 * be had here).
 */
package eldetia.game.browser;

import android.util.Log;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import eldetia.game.conch.LayaConch5;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExportJavaFunction {
    public static final String TAG = "ExportJavaFunction";

    /** Java's answer to a JS call: logged, then handed to the running engine. */
    public static void CallBackToJS(Class<?> cls, String method, Object value) {
        Log.i(TAG, cls.getName() + "." + method + " <- " + value);
        LayaConch5 conch = LayaConch5.getRunning();
        if (conch != null) {
            conch.callBackToJS(cls.getName(), method, String.valueOf(value));
        }
    }

    /** A JS call of a public static method, its string arguments turned into the parameters' types. */
    public static Object callMethod(String className, String methodName, String... args) throws Exception {
        for (Method m : Class.forName(className).getMethods()) {
            if (m.getName().equals(methodName) && Modifier.isStatic(m.getModifiers())
                    && m.getParameterCount() == args.length) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[args.length];
                for (int i = 0; i < args.length; i++) {
                    values[i] = convert(types[i], args[i]);
                }
                return m.invoke(null, values);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + args.length + " arguments");
    }

    private static Object convert(Class<?> type, String arg) throws Exception {
        if (type == int.class) return Integer.parseInt(arg);
        if (type == boolean.class) return Boolean.parseBoolean(arg);
        if (type == double.class) return Double.parseDouble(arg);
        if (type == JSONArray.class) return new JSONArray(arg);
        if (type == JSONObject.class) return new JSONObject(arg);
        return arg;
    }
}
