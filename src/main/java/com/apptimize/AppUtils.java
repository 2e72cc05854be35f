/*
 * Gathers facts about the host app, device and process for the rest of the SDK, and offers a few
 * thread, clipboard and text helpers. Every message, preference key, reflected member name and ABI
 * pattern comes from lookupStrings, which the static initializer builds once by XOR-decoding the
 * encoded table. The version flags, the debuggable verdict and the CPU ABI are worked out on first
 * request and then cached in static fields for the life of the process. Own-package lookups
 * through PackageManager use different flags for each question, and a failed lookup is logged and
 * turned into a fixed fallback value. Several loops read Apptimize.flowGuard, and when it is
 * nonzero they stop after the first element.
 */
package com.apptimize;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
  /**
   * Decoded strings, looked up by position, so every index used in this class must stay in step
   * with the order of the encoded table.
   */
  static final String[] lookupStrings;

  static {
    String[] encoded = {
        "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "",
        "", "", "", "", "", "", "", "", "", ""
    };
    String[] strings = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      // XOR with a repeating five-value key
      char[] chars = encoded[index].toCharArray();
      for (int j = 0; j < chars.length; j++) {
        int c;
        // The key position restarts at zero for each entry, so characters 0, 5 and 10 of every
        // string share the first key value.
        switch (j % 5) {
          case 0:
            c = 71;
            break;
          case 1:
            c = 45;
            break;
          case 2:
            c = 40;
            break;
          case 3:
            c = 39;
            break;
          default:
            c = 62;
            break;
        }
        chars[j] = (char) (chars[j] ^ c);
      }
      // Interning makes equal decoded strings share one instance.
      strings[index] = new String(chars).intern();
    }
    lookupStrings = strings;
  }

  public static final String tag = AppUtils.class.getSimpleName();

  /**
   * Null means checkVersion has not run yet; that single call fills both this flag and
   * versionChanged.
   */
  private static Boolean firstLaunch = null;
  private static Boolean versionChanged = null;

  // Subject-name parts that a recognised signing certificate must all contain
  private static final Set<String> expectedSubjectTokens = new HashSet<>(Arrays.asList(lookupStrings[51], lookupStrings[53], lookupStrings[52]));

  /**
   * Null when the process has no main looper; runOnMainThread then falls back to the background
   * executor.
   */
  private static final Handler mainHandler = (Looper.getMainLooper() != null) ? new Handler(Looper.getMainLooper()) : null;

  /**
   * Cached result of checkDebuggable, read and written only inside the synchronized isDebuggable.
   */
  private static Boolean debuggable = null;

  /**
   * Null until getCpuAbi first runs.
   */
  private static String cpuAbi = null;

  /**
   * Reads the stored id first. Only when none exists does it run an InstallationIdModifier inside
   * a preferences edit, passing the same reference, and it returns whatever the modifier leaves
   * there. The ApptimizeContext argument is not used.
   */
  public static String getInstallationId(Context context, ApptimizeContext ctx) {
    Context appContext = context.getApplicationContext();
    final AtomicReference<String> installationId = new AtomicReference<>(null);

    installationId.set(PrefsStore.getInstance().getString(appContext, lookupStrings[33], null));
    if (installationId.get() == null) {
      PrefsStore.getInstance().edit(appContext, new InstallationIdModifier(installationId));
    }

    return installationId.get();
  }

  /**
   * Whichever of isFirstLaunch or hasVersionChanged is called first runs checkVersion, which sets
   * both flags, so the other call is answered from the cache.
   */
  public static boolean isFirstLaunch(Context context, ApptimizeContext ctx) {
    if (firstLaunch == null) checkVersion(context, ctx);
    return firstLaunch;
  }

  public static boolean hasVersionChanged(Context context, ApptimizeContext ctx) {
    if (versionChanged == null) checkVersion(context, ctx);
    return versionChanged;
  }

  /**
   * Both flags are set to false before the package lookup, so a failed lookup leaves them false
   * and cached that way. The compared value is the version name and code joined by a space, e.g.
   * name 1.2 and code 12 give "1.2 12". No stored value means first launch, and any difference
   * from the stored value counts as a change.
   */
  private static void checkVersion(Context context, ApptimizeContext ctx) {
    final String lastVersion;
    PackageInfo info = null;
    firstLaunch = false;
    versionChanged = false;
    try {
      info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logError(tag, lookupStrings[2], e);
      return;
    }
    String version = info.versionName + " " + info.versionCode;
    lastVersion = PrefsStore.getInstance().getString(context, lookupStrings[3], null);
    firstLaunch = (lastVersion == null);
    if (lastVersion == null || !version.equals(lastVersion)) {
      versionChanged = true;
      // The version string is written only when it changed, so an unchanged launch does no write.
      PrefsStore.getInstance().putString(context, lookupStrings[4], version);
    }
  }

  public static String getAppKey(Context context) {
    return PrefsStore.getInstance().getString(context, lookupStrings[18], null);
  }

  /**
   * The key is written by a SaveKeyTask run inside a preferences edit, while saveUserName writes
   * directly.
   */
  public static void saveAppKey(Context context, String key) {
    PrefsStore.getInstance().edit(context, new SaveKeyTask(key));
  }

  public static void saveUserName(Context context, String userName) {
    PrefsStore.getInstance().putString(context, lookupStrings[54], userName);
  }

  public static boolean isMainThread() {
    return Looper.getMainLooper() == Looper.myLooper();
  }

  public static boolean isAppInFocus(Context context) {
    Activity activity = findActivity(context);
    return activity != null && activity.hasWindowFocus();
  }

  /**
   * Returns the context itself if it is an Activity, or the base of one ContextWrapper layer;
   * wrappers nested deeper are not unwrapped.
   */
  public static Activity findActivity(Context context) {
    int guard = Apptimize.flowGuard;
    if (context instanceof Activity) {
      return (Activity) context;
    }
    Activity activity = null;
    if (context instanceof ContextWrapper) {
      Context baseContext = ((ContextWrapper) context).getBaseContext();
      if (baseContext instanceof Activity) {
        activity = (Activity) baseContext;
      }
    }

    // Fall back to reading the running activity records via reflection
    if (activity == null && HookManager.isSdkActive()) {
      // Calls the named class's static no-argument method to get an instance, then reads its
      // private map field. The first map value whose boolean flag field is false gives the
      // Activity stored in another field. Any exception is logged with its own message and leads
      // to a null result, and once this branch is entered HookManager.shutdown runs in every case.
      try {
        Class<?> targetClass = Class.forName(lookupStrings[31]);
        Object targetInstance = targetClass.getMethod(lookupStrings[26]).invoke(null);
        Field recordsField = targetClass.getDeclaredField(lookupStrings[32]);
        recordsField.setAccessible(true);
        Object recordMap = recordsField.get(targetInstance);
        // A null map returns at once, though the finally block still calls HookManager.shutdown.
        if (recordMap == null) {
          return null;
        }
        Iterator<?> records = ((Map<?, ?>) recordMap).values().iterator();
        while (records.hasNext()) {
          Object record = records.next();
          Class<?> recordClass = record.getClass();
          Field flagField = recordClass.getDeclaredField(lookupStrings[30]);
          flagField.setAccessible(true);
          if (!flagField.getBoolean(record)) {
            Field valueField = recordClass.getDeclaredField(lookupStrings[23]);
            valueField.setAccessible(true);
            return (Activity) valueField.get(record);
          }
          // With a nonzero flowGuard, only the first record is examined.
          if (guard != 0) {
            return null;
          }
        }
        return null;
      } catch (ClassNotFoundException e) {
        Logger.logFailure(tag, lookupStrings[25], e);
      } catch (NoSuchMethodException e) {
        Logger.logFailure(tag, lookupStrings[21], e);
      } catch (InvocationTargetException e) {
        Logger.logFailure(tag, lookupStrings[28], e);
      } catch (IllegalAccessException e) {
        Logger.logFailure(tag, lookupStrings[20], e);
      } catch (NoSuchFieldException e) {
        Logger.logFailure(tag, lookupStrings[27], e);
      } catch (ClassCastException e) {
        Logger.logFailure(tag, lookupStrings[22], e);
      } catch (NullPointerException e) {
        Logger.logFailure(tag, lookupStrings[29], e);
      } catch (Exception e) {
        Logger.logFailure(tag, lookupStrings[24], e);
      } finally {
        HookManager.shutdown();
      }
    }
    return activity;
  }

  /**
   * Synchronized, so concurrent first calls run the certificate check only once.
   */
  public static synchronized boolean isDebuggable(Context context, ApptimizeContext ctx) {
    if (debuggable == null) {
      debuggable = checkDebuggable(context, ctx);
    }
    return debuggable;
  }

  /**
   * Returns true when the manifest debuggable flag is set. Otherwise it returns true only if some
   * signing certificate's subject holds every token in expectedSubjectTokens. A failed package
   * lookup or certificate factory gives false.
   */
  private static boolean checkDebuggable(Context context, ApptimizeContext ctx) {
    int guard = Apptimize.flowGuard;
    if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
      return true;
    }

    PackageInfo packageInfo;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(
          context.getPackageName(), PackageManager.GET_SIGNATURES);
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logDebug(tag, lookupStrings[44], e);
      return false;
    }

    CertificateFactory certificateFactory;
    try {
      certificateFactory = CertificateFactory.getInstance(lookupStrings[42]);
    } catch (CertificateException e) {
      Logger.logDebug(tag, lookupStrings[41], e);
      return false;
    }

    for (Signature signature : packageInfo.signatures) {
      X509Certificate cert;
      try {
        cert = (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(signature.toByteArray()));

        // X500Principal.getName() returns the RFC 2253 form, so splitting on commas yields whole
        // components such as CN=value; each expected token must equal a full component, not a
        // substring of one.
        final Set<String> tokens = new HashSet<>(Arrays.asList(cert.getSubjectX500Principal()
            .getName().split(",")));
        if (tokens.containsAll(expectedSubjectTokens)) {
          return true;
        }
        // A certificate that does not match is reported as an UNMATCHED_CERTIFICATE event only
        // when the package is flagged debuggable and a context was supplied.
        if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 && ctx != null) {
          ctx.getEvents().dispatch(EventType.UNMATCHED_CERTIFICATE, new CertificateEvent(cert));
        }
      } catch (CertificateException e) {
        // A signature that cannot be parsed is skipped, and the loop goes on to the next one.
        Logger.logVerbose(tag, lookupStrings[43], e);
      }
      // A nonzero flowGuard limits the check to the first signature.
      if (guard != 0) {
        return false;
      }
    }

    return false;
  }

  /**
   * Uses the configured name when one is set. Otherwise it joins the model and the first six
   * characters of the app key, e.g. model X1 and key abcdef99 give "X1 abcdef". A key shorter than
   * six characters makes substring throw.
   */
  public static String getDeviceName(ApptimizeOptions options, String appKey) {
    if (options.getDeviceName() != null) {
      return options.getDeviceName();
    }
    return Build.MODEL + " " + appKey.substring(0, 6);
  }

  /**
   * Two entries are fixed pairs from the string table. The rest carry the OS release, the testMode
   * flag and the app version name, which may be the fallback value from getAppVersionName.
   */
  public static JSONObject buildDeviceInfo(Context context, boolean testMode) throws JSONException {
    JSONObject deviceInfo = new JSONObject();
    deviceInfo.put(lookupStrings[11], lookupStrings[12]);
    deviceInfo.put(lookupStrings[7], lookupStrings[6]);
    deviceInfo.put(lookupStrings[10], Build.VERSION.RELEASE);
    deviceInfo.put(lookupStrings[9], testMode);
    deviceInfo.put(lookupStrings[8], getAppVersionName(context));
    return deviceInfo;
  }

  /**
   * From Lollipop on, this uses the first entry of SUPPORTED_ABIS, the device's preferred ABI;
   * earlier releases use the single CPU_ABI field.
   */
  public static String getCpuAbi() {
    if (cpuAbi != null) {
      return cpuAbi;
    }
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
      cpuAbi = Build.CPU_ABI;
    } else {
      cpuAbi = Build.SUPPORTED_ABIS[0];
    }
    return cpuAbi;
  }

  /**
   * Eligible means the ABI starts with one table prefix, is not one excluded exact value, and is
   * not rejected by isExcludedAbi.
   */
  public static boolean isEligibleAbi() {
    String abi = getCpuAbi();
    if (!abi.startsWith(lookupStrings[39]) || abi.equals(lookupStrings[40])) {
      return false;
    }
    return !isExcludedAbi();
  }

  public static boolean isExcludedAbi() {
    String abi = getCpuAbi();
    if (abi.equals(lookupStrings[0]) || abi.startsWith(lookupStrings[1])) {
      return true;
    }
    return false;
  }

  public static boolean hasAbiSuffix() {
    return getCpuAbi().endsWith(lookupStrings[46]);
  }

  public static boolean isExactAbi() {
    return getCpuAbi().equals(lookupStrings[17]);
  }

  /**
   * On the main thread, this reads the clipboard directly. On any other thread, it starts a
   * ClipboardReader with a shared reference, blocks until that thread ends, and returns whatever
   * the reader left there, which may be null.
   */
  private static ClipData getClipData(Context context) {
    ClipData clipData = null;
    if (isMainThread()) {
      try {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(
            lookupStrings[48]);

        // getSystemService can return null, which is logged and answered with null.
        if (clipboard == null) {
          Logger.logWarning(tag, lookupStrings[47]);
          return null;
        }

        clipData = clipboard.getPrimaryClip();
      } catch (SecurityException se) {
        Logger.logWarning(tag, lookupStrings[50]);
        return null;
      } catch (NullPointerException npe) {
        // A NullPointerException from the clipboard also gives null, but without a log entry.
        return null;
      }
    } else {
      final AtomicReference<ClipData> ref = new AtomicReference<>(clipData);
      Thread reader = new ClipboardReader(context, ref);
      reader.start();

      //just wait
      try {
        reader.join();
      } catch (InterruptedException e) {
        Logger.logInfo(tag, lookupStrings[49]);
        // Thread.interrupted() clears this thread's interrupt status before null is returned.
        Thread.interrupted();
        return null;
      }

      clipData = ref.get();
    }
    return clipData;
  }

  /**
   * Only the first clip item is read. The result is null when there is no clip, when the clip is
   * empty, or when the first item has no text.
   */
  public static String getClipboardText(Context context) {
    ClipData clipData = getClipData(context);
    if (clipData == null || clipData.getItemCount() == 0) {
      Logger.logTrace(tag, lookupStrings[5]);
      return null;
    }
    ClipData.Item item = clipData.getItemAt(0);
    CharSequence clipboardText = item.getText();
    if (clipboardText == null) {
      return null;
    }
    return clipboardText.toString();
  }

  /**
   * Compares the manifest's default process name with the running one. Because
   * getCurrentProcessName returns an empty string when it cannot tell, that case does not match a
   * named process.
   */
  public static boolean isMainProcess(Context context) {
    PackageInfo packageInfo;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(
          context.getPackageName(), 0);
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logCritical(tag, lookupStrings[19]);
      return false;
    }
    final String packageProcessName = packageInfo.applicationInfo.processName;
    final String currentProcessName = getCurrentProcessName(context);
    return packageProcessName.equals(currentProcessName);
  }

  /**
   * Returns true if any declared activity runs in a process other than the app's default. A failed
   * package lookup also returns true, and a nonzero flowGuard limits the check to the first
   * activity.
   */
  public static boolean hasActivityInOtherProcess(Context context) {
    int guard = Apptimize.flowGuard;
    PackageInfo packageInfo;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(
          context.getPackageName(), PackageManager.GET_ACTIVITIES
      );
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logCritical(tag, lookupStrings[13]);
      return true;
    }

    for (ActivityInfo activityInfo : packageInfo.activities) {
      if (!activityInfo.processName.equals(packageInfo.applicationInfo.processName)) {
        return true;
      }
      if (guard != 0) {
        return false;
      }
    }

    return false;
  }

  /**
   * Finds the entry in getRunningAppProcesses whose pid equals this process's pid. It returns an
   * empty string when the list is null or no entry matches.
   */
  public static String getCurrentProcessName(Context context) {
    int guard = Apptimize.flowGuard;
    ActivityManager manager = (ActivityManager) context.getSystemService(
        lookupStrings[16]
    );
    List<ActivityManager.RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();

    if (runningProcesses == null) {
      Logger.logWarning(tag, lookupStrings[14]);
      return "";
    }
    for (ActivityManager.RunningAppProcessInfo info : runningProcesses) {
      if (info.pid == android.os.Process.myPid()) {
        return info.processName;
      }
      // A nonzero flowGuard stops after the first process entry, so a later match is missed and
      // the warning path runs.
      if (guard != 0) {
        break;
      }
    }

    Logger.logWarning(tag, lookupStrings[15]);

    return "";
  }

  /**
   * Matches serviceClassName exactly against each declared service's name and returns that
   * service's process. It returns an empty string on lookup failure or no match, and the warning
   * includes the requested name.
   */
  public static String getServiceProcessName(Context context, String serviceClassName) {
    int guard = Apptimize.flowGuard;
    PackageInfo packageInfo;
    try {
      packageInfo = context.getPackageManager().getPackageInfo(
          context.getPackageName(), PackageManager.GET_SERVICES
      );
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logCritical(tag, lookupStrings[36]);
      return "";
    }

    if (packageInfo != null && packageInfo.services != null) {
      for (ServiceInfo serviceInfo : packageInfo.services) {
        if (serviceInfo.name != null && serviceInfo.name.equals(serviceClassName)) {
          return serviceInfo.processName;
        }
        if (guard != 0) {
          break;
        }
      }
    }

    Logger.logWarning(tag, lookupStrings[35] + serviceClassName + lookupStrings[34]);

    return "";
  }

  /**
   * A failed lookup gives a fixed fallback string from the table; a manifest without a version
   * name gives null.
   */
  public static String getAppVersionName(Context context) {
    String versionName;
    try {
      PackageManager packageManager = context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
      versionName = packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      Logger.logError(tag, lookupStrings[37], e);
      versionName = lookupStrings[38];
    }
    return versionName;
  }

  /**
   * Upper-cases only the first letter of the manufacturer, and only when it is lowercase, e.g.
   * maker and X1 give "Maker X1". An empty manufacturer string makes charAt throw.
   */
  public static String getDeviceModel() {
    String manufacturer = Build.MANUFACTURER;

    if (Character.isLowerCase(manufacturer.charAt(0))) {
      manufacturer = Character.toUpperCase(manufacturer.charAt(0))
          + manufacturer.substring(1);
    }

    return manufacturer + " " + Build.MODEL;
  }

  public static String getSdkVersion() {
    return Integer.toString(Build.VERSION.SDK_INT);
  }

  public static boolean isExplicitlyEnabled(Activity activity) {
    return activity != null &&
        activity.getClass().isAnnotationPresent(ApptimizeExplicitlyEnabled.class);
  }

  /**
   * The task is wrapped in a PostedTask. Without a main looper, it goes to BackgroundExecutor
   * instead, so it then runs off the main thread.
   */
  public static void runOnMainThread(BaseTask task) {
    PostedTask postedTask = new PostedTask(task);
    if (mainHandler != null) {
      mainHandler.post(postedTask);
    } else {
      BackgroundExecutor.service.submit(postedTask);
    }
  }

  /**
   * Relaxes the calling thread's StrictMode disk-write policy for the call and restores the
   * previous policy in finally, whether or not building the File throws.
   */
  public static File getStorageDir() {
    StrictMode.ThreadPolicy threadPolicy = StrictMode.allowThreadDiskWrites();

    try {
      return new File(Environment.getExternalStorageDirectory(), lookupStrings[45]);
    } finally {
      StrictMode.setThreadPolicy(threadPolicy);
    }
  }

  /**
   * Uses the thread id, cut down to int, as the traffic-stats tag. Ids in -256..-1 are raised by
   * 100 until they leave that range, e.g. -250 becomes -150, then -50, then 50; a nonzero
   * flowGuard allows only one step.
   */
  public static void tagThreadStats() {
    int guard = Apptimize.flowGuard;
    int threadId = (int) Thread.currentThread().getId();
    do {
      if (threadId < -256 || threadId > -1) {
        break;
      }

      // Move the tag out of the range -256..-1
      threadId += 100;
    } while (guard == 0);
    TrafficStats.setThreadStatsTag(threadId);
  }

  /**
   * Puts the separator only between items, e.g. a, b and c with "," give "a,b,c", and an empty
   * collection gives "". A nonzero flowGuard returns after the first item, e.g. "a,".
   */
  public static String join(Collection<String> items, String separator) {
    int guard = Apptimize.flowGuard;
    StringBuilder joinedItems = new StringBuilder();
    Iterator<String> it = items.iterator();
    while (it.hasNext()) {
      joinedItems.append(it.next());
      if (it.hasNext()) {
        joinedItems.append(separator);
      }
      if (guard != 0) {
        return joinedItems.toString();
      }
    }
    return joinedItems.toString();
  }

  /**
   * Wraps the Long in a DateWrapper with null as its second argument.
   */
  public static Date toDate(Long date) {
    return new DateWrapper(date, null);
  }
}
