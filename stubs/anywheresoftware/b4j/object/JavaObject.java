// Stand-in for the anywheresoftware.b4a runtime, which no registry serves: only what klika.cu calls, on the Android API.
package anywheresoftware.b4j.object;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;

/** Calls any object's or class's methods and fields by name, through reflection. */
public class JavaObject extends AbsObjectWrapper<Object> {
    private boolean isStatic;

    /** The activity now shown (or the context of a BA that has none). */
    public JavaObject InitializeContext(BA ba) {
        Object a = ba.currentActivity();
        setObject(a == null ? ba.context : a);
        return this;
    }

    public JavaObject InitializeStatic(String className) throws ClassNotFoundException {
        setObject(Class.forName(className));
        isStatic = true;
        return this;
    }

    private Class<?> type() {
        return isStatic ? (Class<?>) getObject() : getObject().getClass();
    }

    /** The public method of that name whose parameters take the arguments (boxed or null ones too), exact types first. */
    public Object RunMethod(String methodName, Object[] args) throws Exception {
        Object[] a = args == null ? new Object[0] : args;
        Method found = null;
        for (Method m : type().getMethods()) {
            if (!m.getName().equals(methodName) || m.getParameterTypes().length != a.length)
                continue;
            int fit = fit(m.getParameterTypes(), a);
            if (fit == 2 || (fit == 1 && found == null))
                found = m;
            if (fit == 2)
                break;
        }
        if (found == null)
            throw new NoSuchMethodException(type().getName() + "." + methodName + " with " + a.length + " arguments");
        try {
            return found.invoke(isStatic ? null : getObject(), a);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** 0: the arguments don't fit; 1: they do; 2: each has exactly its parameter's type. */
    private static int fit(Class<?>[] types, Object[] args) {
        int fit = 2;
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i].isPrimitive() ? boxed(types[i]) : types[i];
            if (args[i] == null) {
                if (types[i].isPrimitive())
                    return 0;
                fit = 1;
            } else if (!t.isInstance(args[i])) {
                return 0;
            } else if (args[i].getClass() != t) {
                fit = 1;
            }
        }
        return fit;
    }

    private static Class<?> boxed(Class<?> p) {
        return java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(p, 1), 0).getClass();
    }

    public Object GetField(String field) throws Exception {
        return type().getField(field).get(isStatic ? null : getObject());
    }

    /** An object of the interface whose calls raise <event>_event(methodName, args); a null answer returns defaultValue. */
    public Object CreateEvent(final BA ba, String interfaceName, String eventName, final Object defaultValue) throws ClassNotFoundException {
        final String event = eventName.toLowerCase(BA.cul) + "_event";
        Class<?> c = Class.forName(interfaceName);
        return Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[]{c}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class)
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? (Object) System.identityHashCode(proxy) : interfaceName;
            Object r = ba.raiseEvent2(proxy, true, event, false, method.getName(), args);
            return r == null ? defaultValue : r;
        });
    }
}
