// Stand-in for React Native's bridge (ReactInstanceManager, CatalystInstance): its native library and JS engine don't run here, so it creates the modules and takes typed JavaScript calls.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ViewManager;
import com.fasterxml.jackson.core.json.JsonReadFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Creates every package's native modules with one ReactApplicationContext and initializes them,
 * then hands a JavaScript call such as {@code RNKiwi.subscribe(1, "5511987654321")} to that
 * module's @ReactMethod of that name. Arguments are JSON-like (numbers, strings, booleans, null,
 * objects as ReadableMap); when the method takes a Promise the bridge supplies it last and prints
 * what it resolves or rejects with.
 */
public class ReactInstanceManager {

    private static final Pattern CALL = Pattern.compile("\\s*(\\w+)\\.(\\w+)\\((.*)\\)\\s*;?\\s*");
    private static final ObjectMapper ARGUMENTS = JsonMapper.builder()
            .enable(JsonReadFeature.ALLOW_UNQUOTED_FIELD_NAMES, JsonReadFeature.ALLOW_SINGLE_QUOTES).build();
    private static final ObjectMapper JSON = new ObjectMapper();

    private final ReactApplicationContext reactContext;
    private final Map<String, NativeModule> modules = new LinkedHashMap<>();
    private final List<ViewManager> viewManagers = new ArrayList<>();

    public ReactInstanceManager(Activity host, List<ReactPackage> packages) {
        reactContext = new ReactApplicationContext(host.getApplicationContext());
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(reactContext)) {
                // A second module with the same name silently replaces the first here, while React
                // Native's registry throws unless the new module is marked as allowed to override.
                modules.put(module.getName(), module);
            }
            viewManagers.addAll(reactPackage.createViewManagers(reactContext));
        }
        for (NativeModule module : modules.values()) {
            module.initialize();
        }
        reactContext.onHostResume(host);
    }

    public Map<String, NativeModule> getModules() {
        return modules;
    }

    public List<ViewManager> getViewManagers() {
        return viewManagers;
    }

    /** Runs one typed call; returns its promise (null when the method takes none). */
    public CallPromise call(String jsCall) throws Exception {
        Matcher matcher = CALL.matcher(jsCall);
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Not a call Module.method(args): " + jsCall);
        }
        String name = matcher.group(1) + "." + matcher.group(2);
        NativeModule module = modules.get(matcher.group(1));
        Method method = null;
        for (Method candidate : module == null ? new Method[0] : module.getClass().getDeclaredMethods()) {
            if (candidate.getName().equals(matcher.group(2)) && candidate.isAnnotationPresent(ReactMethod.class)) {
                // If a module overloads a @ReactMethod name, the last one found wins here, whereas
                // React Native rejects a module that registers one method name twice.
                method = candidate;
            }
        }
        if (method == null) {
            throw new IllegalArgumentException("No native method " + name);
        }
        List<?> jsArguments = ARGUMENTS.readValue("[" + matcher.group(3) + "]", List.class);
        Class<?>[] types = method.getParameterTypes();
        boolean takesPromise = types.length > 0 && types[types.length - 1] == Promise.class;
        int expected = takesPromise ? types.length - 1 : types.length;
        if (jsArguments.size() != expected) {
            throw new IllegalArgumentException(name + " got " + jsArguments.size() + " arguments, expected " + expected);
        }
        Object[] arguments = new Object[types.length];
        for (int i = 0; i < expected; i++) {
            arguments[i] = toJava(fromJs(jsArguments.get(i)), types[i]);
        }
        CallPromise promise = takesPromise ? new CallPromise(name) : null;
        if (takesPromise) {
            arguments[expected] = promise;
        }
        method.setAccessible(true);
        try {
            // The method runs synchronously on the calling thread here, whereas React Native
            // queues asynchronous @ReactMethod calls on its native modules thread.
            method.invoke(module, arguments);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
        return promise;
    }

    /** JavaScript values as the bridge hands them over: numbers are doubles, objects ReadableMaps. */
    private static Object fromJs(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        } else if (value instanceof Map) {
            WritableNativeMap map = new WritableNativeMap();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), fromJs(entry.getValue()));
            }
            return map;
        } else if (value instanceof List) {
            WritableNativeArray array = new WritableNativeArray();
            for (Object element : (List<?>) value) {
                array.add(fromJs(element));
            }
            return array;
        }
        return value;
    }

    private static Object toJava(Object value, Class<?> type) {
        if (value == null && type.isPrimitive()) {
            throw new IllegalArgumentException("null given for " + type);
        } else if (value != null && (type == Integer.class || type == int.class)) {
            return ((Number) value).intValue();
        } else if (value != null && (type == Double.class || type == double.class)) {
            return ((Number) value).doubleValue();
        } else if (value != null && type == boolean.class) {
            return value;
        } else if (value != null && !type.isInstance(value)) {
            throw new IllegalArgumentException(value + " given for " + type.getSimpleName());
        }
        return value;
    }

    /** The promise the bridge hands a module; prints how it settles. */
    public static class CallPromise implements Promise {
        private final String call;
        private volatile boolean settled;
        private volatile Object value;
        private volatile String rejection;

        CallPromise(String call) {
            this.call = call;
        }

        public boolean isSettled() {
            return settled;
        }

        public Object getValue() {
            return value;
        }

        /** "code: message" or the throwable; null when resolved or pending. */
        public String getRejection() {
            return rejection;
        }

        @Override
        public void resolve(Object value) {
            settle(value, null);
        }

        @Override
        public void reject(String code, String message) {
            settle(null, code + ": " + message);
        }

        @Override
        public void reject(Throwable throwable) {
            settle(null, String.valueOf(throwable));
        }

        private synchronized void settle(Object value, String rejection) {
            if (settled) {
                return;
            }
            this.value = value;
            this.rejection = rejection;
            settled = true;
            System.out.println(call + " -> " + (rejection != null ? "rejected " + rejection : "resolved " + json(value)));
        }

        private static String json(Object value) {
            try {
                return JSON.writeValueAsString(value);
            } catch (Exception e) {
                return String.valueOf(value);
            }
        }
    }
}
