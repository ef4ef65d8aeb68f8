/*
 * Base class and registry of SDK modules. A static map keeps at most one instance per ModuleType,
 * created lazily by reflection through getOrCreateModuleByType, so each subclass needs a
 * no-argument constructor. Lifecycle hooks have empty or logging defaults for subclasses to
 * override. getModuleKey ties each type to its section in the config file.
 */
package com.velsavan.core.modules;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.velsavan.core.LogTool;
import com.velsavan.core.ZenModuleValidationResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Base of every SDK module. One instance per module type; ZenApp drives the hooks below.
 */
public abstract class SDKModule {
    private static final String TAG = "ZenCore:SDKModule";

    public enum ModuleType {
        ZENAd,
        ZENTracking,
        ZENSocial
    }

    /**
     * Keyed by enum; both static accessors are synchronized on the class, so lookups and lazy
     * creation share one lock.
     */
    private static final Map<ModuleType, SDKModule> modules = new EnumMap<>(ModuleType.class);

    /** Returns the module of this type, creating it from cls (no-arg constructor) the first time. */
    @SuppressWarnings("unchecked")
    public static synchronized <T extends SDKModule> T getOrCreateModuleByType(ModuleType type, Class<T> cls) {
        SDKModule module = modules.get(type);
        if (module == null) {
            try {
                // A missing or inaccessible no-arg constructor, or one that throws, becomes an
                // unchecked IllegalStateException.
                module = cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("cannot create module " + cls.getName(), e);
            }
            modules.put(type, module);
            LogTool.d(TAG, "module %s created: %s", type, cls.getName());
        }
        // The cast is unchecked: once a type exists, a later call with a different cls still gets
        // the first instance, and the caller's assignment fails with ClassCastException.
        return (T) module;
    }

    /** The module of this type if one has been created, else null. */
    public static synchronized SDKModule getModuleByType(ModuleType type) {
        return modules.get(type);
    }

    /** The key of the module's section in sdk_config.json. */
    public static String getModuleKey(ModuleType type) {
        // The constant's name is the key, e.g. ZENAd reads section "ZENAd", so renaming a constant
        // changes which section is read.
        return type.name();
    }

    public abstract ModuleType getModuleType();

    public abstract String getModuleVersion();

    /** Modules whose initOnApplicationCreated must run before this one's. */
    public List<Class<? extends SDKModule>> getDependencies() {
        return new ArrayList<>();
    }

    public void initOnApplicationCreated(Application app) {
        LogTool.d(TAG, "initOnApplicationCreated %s", getModuleType());
    }

    public void initOnActivityCreated(Activity activity) {
        LogTool.d(TAG, "initOnActivityCreated %s: %s", getModuleType(), activity);
    }

    public void onNewIntent(Activity activity, Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void showDebugView(Activity activity) {
        LogTool.i(TAG, "%s has no debug view.", getModuleType());
    }

    public ZenModuleValidationResult validateModule() {
        return new ZenModuleValidationResult();
    }
}
