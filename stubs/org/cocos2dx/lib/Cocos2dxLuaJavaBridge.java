package org.cocos2dx.lib;

import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the cocos2d-x engine's bridge between Lua and Java. The game's Lua scripts are not
 * here: whoever plays their part calls static Java methods through callStaticMethod, and reads the
 * Lua global functions that the app calls from luaCalls.
 */
public class Cocos2dxLuaJavaBridge {
    private static final String TAG = "Cocos2dxLuaJavaBridge";

    /** Each Lua global function that the app called, as {function, argument}, in order. */
    public static final List<String[]> luaCalls = Collections.synchronizedList(new ArrayList<String[]>());

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        Log.i(TAG, luaFunctionName + "(" + value + ")");
        luaCalls.add(new String[]{luaFunctionName, value});
        return 0;
    }

    /**
     * Calls a static method by name, as Lua's bridge does whatever the method's access: with the
     * one string argument, or with none when it is null. Returns what the method returns.
     */
    public static Object callStaticMethod(String className, String methodName, String arg) throws Exception {
        int count = arg == null ? 0 : 1;
        for (Method method : Class.forName(className).getDeclaredMethods()) {
            if (method.getName().equals(methodName) && method.getParameterTypes().length == count) {
                method.setAccessible(true);
                return count == 0 ? method.invoke(null) : method.invoke(null, arg);
            }
        }
        throw new NoSuchMethodException(className + "." + methodName + " with " + count + " argument(s)");
    }
}
