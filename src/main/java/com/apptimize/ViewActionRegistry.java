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

    private final Map<String, Map<String, PropertyBinding2<?, ?, ?>>> handlersByClass =
            new HashMap<String, Map<String, PropertyBinding2<?, ?, ?>>>();
    private EventSink sink;

    public void setSink(EventSink sink)
    {
        this.sink = sink;
    }

    public PropertyBinding2 register(PropertyBinding2<?, ?, ?> pb)
    {
        int mode = Debug.mode;
        String clazz = pb.getAccessor().getType().getName();
        validateTarget(pb);

        if (!handlersByClass.containsKey(clazz))
        {
            handlersByClass.put(clazz, new HashMap<String, PropertyBinding2<?, ?, ?>>());
        }
        handlersByClass.get(clazz).put(pb.getName(), pb);
        if (mode != 0)
        {
            BaseTask.counter++;
        }
        return pb;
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

    private void attachMethod(PropertyBinding2<?, ?, ?> handler, Method m)
    {
        if (m != null)
        {
            if (sink != null)
            {
                HookManager.addHook(m, new MethodHookCallback(sink, handler, m));
                handler.addMethod(m);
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

    public <S, T, V> PropertyBinding2<S, T, V> registerAndBind(PropertyBinding2<S, T, V> pb)
    {
        register(pb);
        try
        {
            Method handler = pb.getAccessor().getAccessor();
            attachMethod(pb, handler);
        }
        catch (NoSuchMethodException e)
        {
            Log.logError(logTag, messages[3] + pb.getName(), e);
        }
        return pb;
    }

    public void bind(PropertyBinding2<?, ?, ?> handler, Method m)
    {
        attachMethod(handler, m);
    }

    public PropertyBinding2<?, ?, ?> findForObject(Object obj, String name)
    {
        return findInHierarchy(obj.getClass(), name);
    }

    private PropertyBinding2<?, ?, ?> findInHierarchy(Class<?> clazz, String name)
    {
        if (clazz == null)
        {
            return null;
        }
        Map<String, PropertyBinding2<?, ?, ?>> handlersForClazz = handlersByClass.get(clazz.getName());
        if (handlersForClazz != null && handlersForClazz.containsKey(name))
        {
            return handlersForClazz.get(name);
        }
        else
        {
            return findInHierarchy(clazz.getSuperclass(), name);
        }
    }

    public JSONArray describeView(View v)
    {
        int mode = Debug.mode;
        Class<?> clazz = v.getClass();
        JSONArray ret = new JSONArray();
        while (clazz != null)
        {
            Map<String, PropertyBinding2<?, ?, ?>> handlers = handlersByClass.get(clazz.getName());
            if (handlers != null || mode != 0)
            {
                for (PropertyBinding2<?, ?, ?> h : handlers.values())
                {
                    try
                    {
                        JSONObject json = h.describe(v);
                        if (json != null)
                        {
                            ret.put(json);
                        }
                        else
                        {
                            Log.logInfo(logTag, String.format(messages[2], h.getName(), v));
                            if (mode != 0)
                            {
                                ret.put(json);
                            }
                        }
                    }
                    catch (JSONException e)
                    {
                        Log.logException(logTag, String.format(messages[0], h.getName(), v), e);
                    }
                    catch (ConfigException e)
                    {
                        //suppress drawable exceptions
                        if(!(e instanceof DrawableException) ||
                                (BuildFlags.logAllErrors || mode != 0))
                        {
                            Log.logFailure(logTag, String.format(messages[1], h.getName(), v), e);
                        }
                    }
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
        return ret;
    }

    private static void validateTarget(PropertyBinding2<?, ?, ?> handler)
    {
        Class<?> clazz = handler.getConverter().getSourceClass();
        if ((Drawable.class.isAssignableFrom(clazz) || DrawableState.class.isAssignableFrom(clazz)) &&
                !BitmapLoader.isKnownKey(handler.getName()))
        {
            Log.logWarning(logTag, messages[6] + handler.getName() + messages[7]);
        }
    }
}
