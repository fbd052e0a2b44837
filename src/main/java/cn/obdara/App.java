/*
 * Application subclass that runs once when the process starts. It keeps the application context in
 * a static field, creates the single AppSession and sets up the shared image loader. Static
 * accessors then let any code reach the context, the session and the current user without holding
 * an App reference. The nested Logger wraps Android logging and toasts so that each call does
 * nothing unless AppConfig.DEBUG_MODE is true.
 */
package cn.obdara;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import cn.obdara.model.User;

import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.umeng.analytics.MobclickAgent;

public class App extends Application {
    private static Context mAppContext;
    private AppSession mAppSession;
    public static int screenWidth;
    public static int screenHeight;

    @Override
    public void onCreate() {
        super.onCreate();

        MobclickAgent.setDebugMode(true);

        // Kept in a static field so that getAppContext and getCurrentUser work from anywhere; both
        // depend on onCreate having run first.
        mAppContext = this.getApplicationContext();

        mAppSession = new AppSession(this);

        // The loader must be initialized here, before any screen asks it to display an image.
        initImageLoader(mAppContext);
    }

    public static void initImageLoader(Context context) {
        // Sets up five loader threads at priority 5 and caps decoded images kept in memory at
        // 100x100. The frequency-limited memory cache holds 4 * 1024 * 1024 = 4194304 bytes. LIFO
        // order loads the most recently queued image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(5).memoryCacheExtraOptions(100, 100).threadPoolSize(5).memoryCache(new UsingFreqLimitedMemoryCache(4 * 1024 * 1024))
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    public static Context getAppContext() {
        return mAppContext;
    }

    public AppSession getAppSession() {
        return mAppSession;
    }

    public static User getCurrentUser() {
        // The cast holds because mAppContext comes from getApplicationContext, which returns this
        // App. The session loads the user from the database if none is cached yet.
        return ((App)mAppContext).getAppSession().getCurrentUser();
    }

    /**
     * Every method returns at once when DEBUG_MODE is false, so release builds neither log nor
     * show toasts.
     */
    public static class Logger {

        public static void e(String tag, String msg) {
            if (AppConfig.DEBUG_MODE)
                Log.e(tag, msg);
        }

        public static void e(String tag, String msg, Throwable e) {
            if (AppConfig.DEBUG_MODE)
                Log.e(tag, msg, e);
        }

        public static void d(String tag, String msg) {
            if (AppConfig.DEBUG_MODE)
                Log.d(tag, msg);
        }

        public static void i(String tag, String msg) {
            if (AppConfig.DEBUG_MODE)
                Log.i(tag, msg);
        }

        /**
         * Adds the simple class name of obj to the front of the message, e.g. "MainActivity
         * loaded", so obj must not be null.
         */
        public static void d(String tag, String msg, Object obj) {
            if (AppConfig.DEBUG_MODE)
                Log.d(tag, obj.getClass().getSimpleName() + " " + msg);
        }

        public static void e(String tag, String msg, Object obj) {
            if (AppConfig.DEBUG_MODE)
                Log.e(tag, obj.getClass().getSimpleName() + " " + msg);
        }

        public static void t(Context context, String msg) {
            if (AppConfig.DEBUG_MODE) {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        }

        public static void t(Context context, int msgRes) {
            if (AppConfig.DEBUG_MODE) {
                Toast.makeText(context, msgRes, Toast.LENGTH_SHORT).show();
            }
        }

        public static void t(Context context, int msgRes, int duration) {
            if (AppConfig.DEBUG_MODE) {
                Toast.makeText(context, msgRes, duration).show();
            }
        }

        /**
         * te and td only add an "Error: " or "Debug: " prefix and hand the text to t, which checks
         * DEBUG_MODE again.
         */
        public static void te(Context context, String msg) {
            if (AppConfig.DEBUG_MODE) {
                t(context, "Error: " + msg);
            }
        }

        public static void td(Context context, String msg) {
            if (AppConfig.DEBUG_MODE) {
                t(context, "Debug: " + msg);
            }
        }
    }
}
