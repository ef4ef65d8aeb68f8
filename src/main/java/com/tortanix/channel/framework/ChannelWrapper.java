/*
 * Static hub shared by the channel layer. It keeps the application context and a main-thread
 * Handler, reads the environment from manifest metadata and the channel settings from an asset
 * file, and passes activity and application lifecycle events on to every registered callback. init
 * should run before runOnMainThread, and analysisChannelInfo before getChannelInfo or getEnvType,
 * since those getters return null until then. It also offers a reflective call helper that
 * searches a class and its superclasses, and a routine that ends the app's processes.
 */
package com.tortanix.channel.framework;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ChannelWrapper {

	private static final String CHANNEL_CONFIG = "channel.json";

    /**
     * Callbacks are only ever added, never removed, and are called in registration order by index;
     * registering the same object twice makes it receive each event twice.
     */
    private static Vector<IActivityCallback> m_ActivityCallback = new Vector<IActivityCallback>();//所有的回调,有可能分别在各自的sdk中调用,所以做个统一的管理;
    private static Vector<IApplicationCallBack> m_ApplicationCallBack = new Vector<IApplicationCallBack>();//同上,application只在application中调用,保留第三方对application的处理;

    private static EnvType m_EnvType;
	private static ChannelInfo m_ChannelInfo = null;

	static Context sContext;
	protected static Handler sMainThreadHandler;

	public static Context getContext()
	{
		return sContext;
	}
	public static ChannelInfo getChannelInfo() {
		return m_ChannelInfo;
	}
	public static EnvType getEnvType(){
		return m_EnvType;
	}

	/**
	 * Stores the context on every call but creates the Handler only once, so later calls replace
	 * the context while the Handler stays bound to the main Looper.
	 */
	public static void init(Context context)
	{
		sContext = context;
		if(sMainThreadHandler == null){
			sMainThreadHandler = new Handler(Looper.getMainLooper());
		}
	}

	/**
	 * Posts to the main Looper once init has run; otherwise it falls back to runOnUiThread if the
	 * stored context is an Activity, and if neither holds, the action is dropped without notice.
	 */
	public static void runOnMainThread(Runnable action) {
		if(sMainThreadHandler != null){
			sMainThreadHandler.post(action);
		}
		else if (sContext != null && sContext instanceof Activity) {
			((Activity) sContext).runOnUiThread(action);
		}
	}

	/**
	 * An absent or unrecognised env value falls back to Production; if the package lookup fails,
	 * the error is only printed and the env keeps its previous value. A missing or unreadable
	 * channel.json throws, leaving any earlier ChannelInfo in place.
	 */
	public static void analysisChannelInfo(Context context) throws Exception {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			String targetEnv = appInfo.metaData
					.getString("com.tortanix.channel.env");

			m_EnvType = EnvType.forName(targetEnv);
			
			//如果没有配置环境,就使用线上环境;
			if(m_EnvType == null)
			{
				m_EnvType = EnvType.Production;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		String channel_file = getAssetFileStr(context, CHANNEL_CONFIG);

		if (channel_file == null) {
			throw new Exception("analysisChannelInfo parse error");
		}

		// Replaced with a new object on each call rather than merged into the previous one.
		m_ChannelInfo = new ChannelInfo();
		m_ChannelInfo.parseData(channel_file);
	}

	/**
	 * readLine strips line endings and the lines are appended with no separator, so a two-line
	 * file becomes one line. Returns null when the asset cannot be opened or read.
	 */
	public static String getAssetFileStr(Context context, String fileName){
		StringBuilder gsonStr = new StringBuilder();
		AssetManager assetManager = context.getAssets();
		try (BufferedReader bf = new BufferedReader(new InputStreamReader(assetManager.open(fileName)))) {
			String line = null;
			while ((line = bf.readLine()) != null) {
				gsonStr.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return gsonStr.toString();
	}

	/**
	 * Collects the pids of running processes whose name equals the package name, finishes the
	 * Activity if one was passed and is not already finishing, then kills each collected pid.
	 * System.exit(0) is the last step, and any exception along the way is swallowed.
	 */
	public static void exitGameProcess(Context context){
		try {
			ArrayList<Integer> listPid = new ArrayList();
			Iterator<ActivityManager.RunningAppProcessInfo> appProcessInfoIterator = getRunningAppProcessInfoIterator(context);
			if (appProcessInfoIterator != null) {
				String packageName = context.getPackageName();
				while (appProcessInfoIterator.hasNext()) {
					ActivityManager.RunningAppProcessInfo processInfo = appProcessInfoIterator.next();
					if (processInfo.processName.equals(packageName)) {
						listPid.add(processInfo.pid);
					}
				}
			}
			if(context instanceof Activity){
				Activity activity = (Activity)context;
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
            for (Integer processId : listPid) {
                if ( processId != 0) {
                    Process.killProcess(processId);
                }
            }
			System.exit(0);
        }catch (Exception e){}
	}

	/**
	 * Returns null rather than an empty iterator when the list is null or empty, and the caller
	 * checks for that.
	 */
	private static Iterator<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfoIterator(Context context){
		ActivityManager activityManager =
				(ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
		if (appProcessInfoList != null && !appProcessInfoList.isEmpty()){
			return appProcessInfoList.iterator();
		}
		return null;
	}
	/**
	 * 通过反射调用对象方法(包括父类中声明的方法)
	 *
	 * @param object         : 子类对象
	 * @param methodName     : 父类中的方法名
	 * @param parameterClass : 父类中的方法参数类型
	 * @param parameterValue : 父类中的方法参数
	 * @return 父类中方法的执行结果
	 */
	public static Object callFunctionObject(Object object, String methodName, Class<?> parameterClass, Object parameterValue) {
		//1.获取Method对象
		if(object == null){
			return null;
		}
		try {
			Method method = getDeclaredMethod(object, methodName, parameterClass);
			if(method == null) {
				throw new NoSuchMethodException(methodName);
			}
			//2.执行方法
			if (parameterValue != null) {
				return method.invoke(object, parameterValue);
			}
			// Reached when parameterValue is null: the method is invoked with no arguments, even
			// if parameterClass named a parameter.
			return method.invoke(object);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}

		// Every failure, including a missing method, is printed and becomes a null result, so
		// callers cannot tell it apart from a method that returned null.
		return null;
	}

	/**
	 * 循环向上转型, 获取对象的 DeclaredMethod
	 * 如向上转型到 Object 仍无法找到, 返回 null.
	 *
	 * @param object         : 子类对象
	 * @param methodName     : 父类中的方法名
	 */
	private static Method getDeclaredMethod(Object object, String methodName, Class<?> parameterClass) {
		Class<?> clazz = object.getClass();
		// The search starts at the runtime class, so a subclass declaration wins over a superclass
		// one; it stops before Object, so methods declared only on Object are never found.
		while (clazz != null && clazz != Object.class) {
			try {
				if(parameterClass != null) {
					return clazz.getDeclaredMethod(methodName, parameterClass);
				}
				return clazz.getDeclaredMethod(methodName);
			} catch (Exception e) {
				//这里甚至不用打印,直接往上找就可以了;
			}

			clazz = clazz.getSuperclass();
		}
		return null;
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for(int i=0; i<m_ActivityCallback.size(); i++){
			m_ActivityCallback.get(i).onActivityResult(requestCode, resultCode, data);
		}
	}

	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results){
		for(int i=0; i<m_ActivityCallback.size(); i++){
			m_ActivityCallback.get(i).onRequestPermissionsResult(requestCode, permissions, results);
		}
	}

	public static void onPause(){
		for(int i=0; i<m_ActivityCallback.size(); i++){
			m_ActivityCallback.get(i).onPause();
		}
	}

	public static void onResume(){
		for(int i=0; i<m_ActivityCallback.size(); i++){
			m_ActivityCallback.get(i).onResume();
		}
	}

	public static void onNewIntent(Intent intent){
		for(int i=0; i<m_ActivityCallback.size(); i++){
			m_ActivityCallback.get(i).onNewIntent(intent);
		}
	}

	public static void onStop(){
		for(int i=0; i<m_ActivityCallback.size(); i++){
			m_ActivityCallback.get(i).onStop();
		}
	}

	public static void onDestroy(){
		for(int i=0; i<m_ActivityCallback.size(); i++){
			m_ActivityCallback.get(i).onDestroy();
		}
	}

	public static void onRestart(){
		for(int i=0; i<m_ActivityCallback.size(); i++){
			m_ActivityCallback.get(i).onRestart();
		}
	}

    public static void setActivityCallback(IActivityCallback activityCallback){
        m_ActivityCallback.add(activityCallback);
    }

	public static void onTerminate(){
		for(int i=0; i<m_ApplicationCallBack.size(); i++){
			m_ApplicationCallBack.get(i).onTerminate();
		}
	}

	public static void setApplicationCallback(IApplicationCallBack applicationCallback){
		m_ApplicationCallBack.add(applicationCallback);
	}

}
