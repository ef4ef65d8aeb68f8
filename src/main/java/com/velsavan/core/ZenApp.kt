/*
 * init runs once. It configures logging, loads the SDK config and finds or creates each module by
 * class name. It then sorts the modules so dependencies come first and calls their application
 * hook in that order. The later activity and intent hooks fan out to the same list. The completion
 * listener goes through the single SDK HandlerThread, so it fires only after the work modules
 * queued there during init.
 */
package com.velsavan.core

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.velsavan.core.modules.SDKModule
import com.velsavan.core.modules.SDKModule.ModuleType
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The SDK's entry: loads sdk_config.json, creates the modules the app ships and drives their
 * hooks. Modules are found by class name, so a module that is not in the build is skipped.
 */
object ZenApp {
    private const val TAG = "ZenCore:ZenApp"
    private const val SDK_VERSION = "3.0.0"

    // The modules the app ships, by type; their getDependencies, not this order, decide the init order.
    private val MODULE_CLASSES = linkedMapOf(
        ModuleType.ZENAd to "com.velsavan.ad.AdManager",
        ModuleType.ZENSocial to "com.velsavan.social.SocialManager",
        ModuleType.ZENTracking to "com.velsavan.tracking.manager.TKManager"
    )

    interface SDKInitListener {
        fun onComplete(modules: List<SDKModule>)
    }

    /** Server settings, from the "server" section of sdk_config.json. */
    class ServerInfo(val adConfigServerUrl: String?, val adminAdConfigApi: String?)

    @JvmStatic
    fun getSdkVersion(): String = SDK_VERSION

    /**
     * Set only by the first init, and doubles as the already-initialized flag.
     */
    var application: Application? = null
        private set
    var isProduction: Boolean = false
        private set
    var channel: String? = null
    /**
     * A cached pool creates threads on demand and reuses idle ones; nothing in this object shuts
     * it down.
     */
    val executorService: ExecutorService = Executors.newCachedThreadPool()

    /**
     * Started when the object is first accessed, so its looper exists before sdkHandler is built
     * on the next line.
     */
    private val sdkThread = HandlerThread("ZenSDK").apply { start() }
    private val sdkHandler = Handler(sdkThread.looper)
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Replaced as a whole list once, in init. The hooks read it without a lock; before init they
     * iterate the empty list and do nothing.
     */
    @Volatile
    private var modules: List<SDKModule> = emptyList()

    fun getSDKHandler(): Handler = sdkHandler

    fun getSDKLooper(): Looper = sdkThread.looper

    /**
     * Call from the main thread. Only the first call sets up the SDK; a later one is logged and
     * ignored. [listener] gets the modules once, on the main thread, after the init tasks the
     * modules queued on the SDK thread have run.
     */
    fun init(app: Application, isProduction: Boolean, enableLog: Boolean, enableVerboseLog: Boolean, listener: SDKInitListener?) {
        if (application != null) {
            LogTool.w(TAG, "init skipped, ZenApp is already initialized.")
            return
        }
        LogTool.setEnabled(enableLog)
        LogTool.setVerboseEnabled(enableVerboseLog)
        application = app
        this.isProduction = isProduction
        LogTool.i(TAG, "init, sdk %s, app %s, production: %b", SDK_VERSION, getAppVersion(), isProduction)
        ZenConfigManager.getInstance().init(app)

        // mapNotNull drops modules whose class is absent, so created holds only the modules
        // present in the build.
        val created = MODULE_CLASSES.mapNotNull { (type, className) -> findOrCreateModule(type, className) }
        modules = inDependencyOrder(created)
        for (module in modules) {
            LogTool.i(TAG, "initOnApplicationCreated %s %s", module.moduleType, module.moduleVersion)
            module.initOnApplicationCreated(app)
        }
        val reported = modules
        // Two hops: the SDK thread's queue is first in, first out, so this runnable runs after the
        // init tasks posted there earlier. Only then is the listener moved to the main thread.
        sdkHandler.post { mainHandler.post { listener?.onComplete(reported) } }
    }

    fun initOnMainActivityCreated(activity: Activity) {
        modules.forEach { it.initOnActivityCreated(activity) }
    }

    fun onNewIntent(activity: Activity, intent: Intent?) {
        modules.forEach { it.onNewIntent(activity, intent) }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        modules.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    fun getServerInfo(): ServerInfo {
        val server = ZenConfigManager.getInstance().sdkConfig.getAsJsonObject("server")
        // Either value is null when the server section or its key is missing.
        return ServerInfo(server?.get("adConfigServerUrl")?.asString, server?.get("adminAdConfigApi")?.asString)
    }

    /** The app's versionName, "" when unknown. */
    fun getAppVersion(): String {
        val app = application ?: return ""
        return try {
            // Any lookup failure, including NameNotFoundException, returns "" rather than
            // throwing.
            app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }

    // A module created earlier (e.g. by its getInstance) is kept; otherwise its class is loaded by name.
    private fun findOrCreateModule(type: ModuleType, className: String): SDKModule? {
        SDKModule.getModuleByType(type)?.let { return it }
        return try {
            @Suppress("UNCHECKED_CAST")
            val cls = Class.forName(className).asSubclass(SDKModule::class.java) as Class<SDKModule>
            SDKModule.getOrCreateModuleByType(type, cls)
        } catch (e: ClassNotFoundException) {
            // Only a missing class is caught; any other failure while loading or creating a module
            // propagates out of init.
            LogTool.w(TAG, "module %s skipped, %s is not in the build.", type, className)
            null
        }
    }

    // Each module after those of its dependencies that are present; the rest keep their order.
    private fun inDependencyOrder(created: List<SDKModule>): List<SDKModule> {
        val ordered = ArrayList<SDKModule>()
        val visiting = HashSet<SDKModule>()
        fun visit(module: SDKModule) {
            // visiting marks modules already entered, so a dependency cycle stops the recursion.
            // For example, with A depending on B and B on A, visiting A enters B, B's visit of A
            // returns at once, and B is added before A.
            if (module in ordered || !visiting.add(module)) return
            for (dependency in module.dependencies.orEmpty()) {
                // Dependencies are matched by class with isInstance against the created modules; a
                // dependency that is not in the build is ignored.
                created.firstOrNull { dependency.isInstance(it) }?.let { visit(it) }
            }
            ordered.add(module)
        }
        // The outer loop follows MODULE_CLASSES order, so modules with no dependencies between
        // them stay in the order Ad, Social, Tracking.
        created.forEach { visit(it) }
        return ordered
    }
}
