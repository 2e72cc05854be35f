/*
 * Indexes property bindings by the class name of their accessor's type and by binding name. It
 * hooks the bindings' accessor methods so that calls reach an EventSink, and it builds JSON
 * descriptions of a view from the bindings found on its class chain. register must run before a
 * binding can be found or described. setSink must run before attachMethod for hooks to be
 * installed. Lookups start at the runtime class and climb through superclasses, so a binding on a
 * subclass shadows a parent binding with the same name.
 */
package com.apptimize;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewActionRegistry
{
    public static final String logTag = ViewActionRegistry.class.getSimpleName();

    /**
     * Outer key is a Class.getName value and inner key a binding name; registering the same class
     * and name again replaces the earlier binding.
     */
    private final Map<String, Map<String, SerializedPropertyBinding<?, ?, ?>>> handlersByClass =
            new HashMap<String, Map<String, SerializedPropertyBinding<?, ?, ?>>>();
    /**
     * Null until setSink is called; while it is null, attachMethod installs no hook and only logs
     * a warning.
     */
    private EventSink sink;

    public void setSink(EventSink sink)
    {
        this.sink = sink;
    }

    /**
     * validateTarget only logs, so registration always proceeds; the inner map is created the
     * first time a class name is seen, and the same binding is returned.
     */
    public SerializedPropertyBinding register(SerializedPropertyBinding<?, ?, ?> binding)
    {
        int mode = Debug.mode;
        String className = binding.getAccessor().getType().getName();
        validateTarget(binding);

        if (!handlersByClass.containsKey(className))
        {
            handlersByClass.put(className, new HashMap<String, SerializedPropertyBinding<?, ?, ?>>());
        }
        handlersByClass.get(className).put(binding.getName(), binding);
        // In debug mode each registration also increments BaseTask.counter.
        if (mode != 0)
        {
            BaseTask.counter++;
        }
        return binding;
    }

    private static final String[] messages;

    // decodes the obfuscated message texts
    static
    {
        String[] encoded = { "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int slot = 0; slot < encoded.length; slot++)
        {
            char[] chars = encoded[slot].toCharArray();
            int length = chars.length;
            int index = 0;
            while (index < length)
            {
                int key;
                switch (index % 5)
                {
                    case 0:
                        key = 124;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 116;
                        break;
                    case 3:
                        key = 117;
                        break;
                    default:
                        key = 57;
                        break;
                }
                chars[index] = (char) (chars[index] ^ key);
                index++;
            }
            decoded[slot] = new String(chars).intern();
        }
        messages = decoded;
    }

    /**
     * A null method is logged as severe with the binding appended. With a sink, the method is
     * hooked and recorded on the binding, and outside debug mode the call returns there. With no
     * sink, or in debug mode after hooking, a warning is logged.
     */
    private void attachMethod(SerializedPropertyBinding<?, ?, ?> handler, Method method)
    {
        if (method != null)
        {
            if (sink != null)
            {
                // The callback receives the current sink object, so a later setSink leaves hooks
                // already installed unchanged.
                HookManager.addHook(method, new MethodHookCallback(sink, handler, method));
                handler.addMethod(method);
                if (Debug.mode == 0)
                {
                    return;
                }
            }
            Log.logWarning(logTag, messages[4]);
        }
        else
        {
            Log.logSevere(logTag, messages[5] + handler);
        }
    }

    /**
     * Registers first, so the binding can be found even when the accessor lookup throws
     * NoSuchMethodException; that failure is logged with the binding name, and the binding is
     * still returned.
     */
    public <S, T, V> SerializedPropertyBinding<S, T, V> registerAndBind(SerializedPropertyBinding<S, T, V> binding)
    {
        register(binding);
        try
        {
            Method accessor = binding.getAccessor().getAccessor();
            attachMethod(binding, accessor);
        }
        catch (NoSuchMethodException e)
        {
            Log.logError(logTag, messages[3] + binding.getName(), e);
        }
        return binding;
    }

    public void bind(SerializedPropertyBinding<?, ?, ?> handler, Method method)
    {
        attachMethod(handler, method);
    }

    public SerializedPropertyBinding<?, ?, ?> findForObject(Object target, String name)
    {
        return findInHierarchy(target.getClass(), name);
    }

    /**
     * Recursion ends at null, which getSuperclass returns above Object; for a Button with no
     * match, the lookup tries Button, TextView, View and Object, then returns null.
     */
    private SerializedPropertyBinding<?, ?, ?> findInHierarchy(Class<?> clazz, String name)
    {
        if (clazz == null)
        {
            return null;
        }
        Map<String, SerializedPropertyBinding<?, ?, ?>> handlersForClazz = handlersByClass.get(clazz.getName());
        if (handlersForClazz != null && handlersForClazz.containsKey(name))
        {
            return handlersForClazz.get(name);
        }
        else
        {
            return findInHierarchy(clazz.getSuperclass(), name);
        }
    }

    /**
     * Walks the view's class chain as findInHierarchy does, but collects every binding's describe
     * output instead of stopping at the first match. Null descriptions are logged and left out,
     * and JSONException is logged. A ConfigException is logged unless it is a DrawableException
     * while neither BuildFlags.logAllErrors nor debug mode is set. Outside debug mode, one failing
     * binding does not stop the others.
     */
    public JSONArray describeView(View view)
    {
        int mode = Debug.mode;
        Class<?> clazz = view.getClass();
        JSONArray descriptions = new JSONArray();
        while (clazz != null)
        {
            Map<String, SerializedPropertyBinding<?, ?, ?>> handlers = handlersByClass.get(clazz.getName());
            if (handlers != null || mode != 0)
            {
                for (SerializedPropertyBinding<?, ?, ?> handler : handlers.values())
                {
                    try
                    {
                        JSONObject json = handler.describe(view);
                        if (json != null)
                        {
                            descriptions.put(json);
                        }
                        else
                        {
                            Log.logInfo(logTag, String.format(messages[2], handler.getName(), view));
                            if (mode != 0)
                            {
                                descriptions.put(json);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.logException(logTag, String.format(messages[0], handler.getName(), view), e);
                    }
                    catch (ConfigException e)
                    {
                        //suppress drawable exceptions
                        if(!(e instanceof DrawableException) ||
                                (BuildFlags.logAllErrors || mode != 0))
                        {
                            Log.logFailure(logTag, String.format(messages[1], handler.getName(), view), e);
                        }
                    }
                    // In debug mode only the first binding of the first class is described.
                    if (mode != 0)
                    {
                        break;
                    }
                }
            }
            clazz = clazz.getSuperclass();
            if (mode != 0)
            {
                break;
            }
        }
        return descriptions;
    }

    /**
     * Warns when the converter's source class is a Drawable or DrawableState and BitmapLoader does
     * not know the binding's name; the binding is never rejected.
     */
    private static void validateTarget(SerializedPropertyBinding<?, ?, ?> handler)
    {
        Class<?> clazz = handler.getConverter().getSourceClass();
        if ((Drawable.class.isAssignableFrom(clazz) || DrawableState.class.isAssignableFrom(clazz)) &&
                !BitmapLoader.isKnownKey(handler.getName()))
        {
            Log.logWarning(logTag, messages[6] + handler.getName() + messages[7]);
        }
    }
}
