/*
 * Keeps process-wide monitor state in static fields: the application, the app and server config,
 * the preference store and its editor, extra JSON info and flags. initSharedPrefs lazily opens two
 * preference stores and swaps in an editor bound to the first. createBaseInfo copies identity
 * values into a new AppMeta, and buildConfigUrl builds the config endpoint from
 * serverConfig.baseUrl and appInfo.appId. Both initSharedPrefs and createBaseInfo read application
 * when called.
 */
package com.tencent.bugly.proguard;

import android.app.Application;
import android.content.SharedPreferences;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class BaseInfo {
   public static volatile SharedPreferences sharedPrefs;
   public static Application application;
   public static MonitorConfig monitorConfig;
   /**
    * Its class object is the lock that initSharedPrefs synchronizes on.
    */
   public static final Helper helper = new Helper((byte)0);
   private static String TAG = "RMonitor_BaseInfo";
   public static final ConfigSource appInfo = new ConfigSource();
   public static final ServerConfig serverConfig = new ServerConfig();
   public static PreferenceEditor prefEditor;
   public static JSONObject extraInfo;
   public static Boolean enabled;
   public static AtomicBoolean initialized;

   public static final AppMeta createBaseInfo() {
      return Helper.createBaseInfo();
   }

   public static final String getTag() {
      return TAG;
   }

   public static final void initSharedPrefs() {
      Helper.initSharedPrefs();
   }

   public static final String buildConfigUrl(String version) {
      // Version "v7" gives baseUrl + "/appconfig/v7/config/" + appId + "/"; any other non-null
      // version falls back to the v5 path.
      return "v7".contentEquals(version)?serverConfig.baseUrl + "/appconfig/v7/config/" + appInfo.appId + '/':serverConfig.baseUrl + "/appconfig/v5/config/" + appInfo.appId + '/';
   }

   static {
      SharedPreferences prefs;
      // Until initSharedPrefs succeeds this editor may wrap null; initSharedPrefs replaces it with
      // one bound to the opened store.
      prefEditor = new PreferenceEditor((prefs = sharedPrefs) != null?prefs.edit():null);
      extraInfo = new JSONObject();
      enabled = Boolean.TRUE;
      initialized = new AtomicBoolean(false);
   }

   public static final class Helper {
      private Helper() {
      }

      public Helper(byte unused) {
         this();
      }

      /**
       * Values are read at call time, so fields filled into appInfo later are not reflected in an
       * AppMeta built earlier.
       */
      public static AppMeta createBaseInfo() {
         AppMeta meta = new AppMeta();
         meta.processName = ProcessUtil.Companion.getProcessName(application);
         meta.appId = appInfo.appId;
         meta.appVersion = appInfo.appVersion;
         meta.buildNumber = appInfo.buildNumber;
         meta.deviceId = DeviceInfo.getDeviceId(application);
         meta.deviceModel = DeviceInfo.getModel();
         return meta;
      }

      // Lazily opens the preference stores once, guarded by double-checked locking.
      public static void initSharedPrefs() {
         if(sharedPrefs == null) {
            synchronized(helper.getClass()) {
               try {
                  // Re-checked under the lock so two threads that both passed the first check open
                  // the stores only once.
                  if(sharedPrefs == null) {
                     SharedPreferences prefs = SharedPreferencesProvider.getInstance().getSharedPreferences(application, "RMonitor_SP", false);
                     BaseInfo.prefEditor = new PreferenceEditor(prefs != null?prefs.edit():null);
                     appInfo.sharedPrefs = prefs;
                     appInfo.commonPrefs = SharedPreferencesProvider.getInstance().getSharedPreferences(application, "BUGLY_COMMON_VALUES", false);
                     // Set last, so a caller that sees it set also sees the editor and both stores.
                     sharedPrefs = prefs;
                  }
               } catch (Throwable e) {
                  Logging.INSTANCE.error(BaseInfo.getTag(), e);
                  // Leaving the field null makes the next call retry the whole setup.
                  sharedPrefs = null;
               }
            }
         }
      }
   }
}
