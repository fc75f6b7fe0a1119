/*
 * Handles any uncaught throwable by writing a crash report, showing a toast, waiting three
 * seconds, then closing the top activity and killing the process. The report is built in the
 * shared StringBuffer: collectCrashDeviceInfo appends package, build and device-identifier lines,
 * then saveCrashInfoToFile adds the time and the stack-trace chain and writes it all as UTF-8
 * under a CrashLog folder in the app's files directory. saveCrashInfoToFile can also be called
 * directly with a flag other than 1, which names the file "error-" instead of "crash-".
 */
package cn.prilatec.tourguide;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @notice 程序内未捕获异常处理
 *         获取设备和程序版本信息，堆栈 信息--->保存到文件--->提示用户--->结束进程
 */
@SuppressLint("SimpleDateFormat")
public class AppExceptionHandler implements Thread.UncaughtExceptionHandler {
	// 缓存文件的后缀
	private static final String CRASH_REPORTER_EXTENSION = ".log";
	// 程序的Context对象
	private Application softApp;
	// 存储设备和软件信息
	private StringBuffer sb = new StringBuffer();
	private static final String VERSION_NAME = "versionName";
	private static final String VERSION_CODE = "versionCode";
	private static final String PET_NAME = "petName";
	private static final String CRASH_TIME = "crashTime";

	/**
	 * 创建AppException 的实例
	 */
	public AppExceptionHandler(Application softApp) {
		this.softApp = softApp;
	}

	/**
	 * 保存崩溃信息，提示用户后结束进程
	 * 
	 * @param ex
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 保存错误信息
		saveCrashInfoToFile(ex, 1);
		// 提示用户
		handleException("程序运行异常,即将退回上一界面！", ex);
		// 程序真正的结束
		try {
			// The pause gives the separate toast thread time to show its message before the
			// process is killed; an interrupt only ends the wait early.
			Thread.sleep(3 * 1000);
		} catch (InterruptedException e) {
		}
		AppManager.getInstance().killTopActivity();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 保存异常信息的日志
	 * 
	 * @param ex
	 * @param flag
	 *            1 表示 Crash，其他表示错误警告
	 * @return 文件名称，保存失败时返回 null
	 */
	public String saveCrashInfoToFile(Throwable ex, int flag) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		// The trace goes into the string writer for the report, and the no-argument call also
		// prints it to standard error.
		ex.printStackTrace(printWriter);
		ex.printStackTrace();
		Throwable cause = ex.getCause();
		// Walks the cause chain so that each nested cause's full trace is appended after the
		// top-level one.
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		String result = info.toString();
		printWriter.close();
		LogUtils.e("Crash错误信息:" + result);
		collectCrashDeviceInfo(softApp.getApplicationContext());
		// The pattern uses only hyphens and underscores between fields, with no colons, so its
		// output can be used directly in a file name.
		final SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		sb.append(CRASH_TIME + "=").append(df.format(new Date())).append("\n");
		sb.append("STACK_TRACE=").append(result);
		try {
			String fileName;
			if (flag == 1) {
				// The date is formatted again here, so the file name can differ by a second from
				// the crashTime line if the clock ticks between the two calls.
				fileName = "crash-" + df.format(new Date()) + CRASH_REPORTER_EXTENSION;
			} else {
				fileName = "error-" + df.format(new Date()) + CRASH_REPORTER_EXTENSION;
			}
			File fileDir = null;
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// 日志含设备标识，只存入应用私有目录
				fileDir = new File(softApp.getFilesDir(), "CrashLog");
			}
			if (!fileDir.exists()) {
				fileDir.mkdirs();
			}
			if (fileDir != null && !fileDir.exists()) {
				fileDir.mkdirs();
			}
			File cacheFile = new File(fileDir, fileName);
			FileOutputStream trace = new FileOutputStream(cacheFile);
			try {
				// The finally block closes the stream even when the write fails. That failure then
				// reaches the outer catch, which logs it and returns null instead of a file name.
				trace.write(sb.toString().getBytes("utf-8"));
				trace.flush();
			} finally {
				trace.close();
			}
			return fileName;
		} catch (Exception e) {
			LogUtils.i(e.toString());
		}
		return null;
	}

	/**
	 * 收集程序崩溃的设备信息
	 * 
	 * @param ctx
	 */
	public void collectCrashDeviceInfo(Context ctx) {
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
			// If the package is not found, the version lines are skipped, but the device ids and
			// build fields below are still collected.
			if (pi != null) {
				// 崩溃的机型
				sb.append(PET_NAME + "=").append(Build.MODEL).append("\n");
				// 版本名称
				sb.append(VERSION_NAME + "=").append(pi.versionName == null ? "not set" : pi.versionName).append("\n");
				// 版本编号
				sb.append(VERSION_CODE + "=").append(pi.versionCode).append("\n");
				// 安卓sdk编号
				sb.append("SDK_VERSION=").append(android.os.Build.VERSION.SDK_INT).append("\n");
				// Android系统版本
				sb.append("RELEASE=").append(android.os.Build.VERSION.RELEASE).append("\n");
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.i("Error while collect package info" + e);
		}

		// getSubscriberId and getDeviceId need phone-state permission; without it the
		// SecurityException is logged and the identifiers are left out.
		final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			try {
				// 获取 IMSI 和 IMEI(手机全球唯一标识)
				String imsi = "unknow";
				if (tm.getSubscriberId() != null) {
					imsi = tm.getSubscriberId();
				}
				String imei = "unknow";
				if (tm.getDeviceId() != null) {
					imei = tm.getDeviceId();
				}
				sb.append("Globe.REQUEST_HEADER_IMSI=").append(imsi).append("\n");
				sb.append("Globe.REQUEST_HEADER_IMEI=").append(imei).append("\n");
			} catch (SecurityException e) {
				LogUtils.i("Error while collect device ids" + e);
			}
		}

		// Reads every declared field of Build through reflection, using get(null) as for a static
		// field, and appends it as name=value. Any field that throws is logged and skipped, so one
		// bad field does not stop the loop.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				sb.append(field.getName() + "=").append(field.get(null)).append("\n");
			} catch (Exception e) {
				LogUtils.i("UEHandlerError while collect crash info", e);
			}
		}
	}

	/**
	 * @notice 在新线程中以 Toast 显示错误提示
	 * @param showText
	 * @param ex
	 * @return 总是返回 true
	 */
	private boolean handleException(final String showText, Throwable ex) {
		// A null throwable shows no toast, but the method still returns true.
		if (ex == null) {
			return true;
		}
		// A toast needs a Looper, and the crashing thread may be the main thread, which is blocked
		// in this handler. A new thread therefore prepares its own looper, and loop() keeps it
		// running until the process is killed.
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				Toast.makeText(softApp.getApplicationContext(), showText, Toast.LENGTH_LONG).show();
				Looper.loop();
			}
		}.start();
		return true;
	}

}
