/*
 * Boots the native engine from the Application object. A static block loads the native library.
 * onCreate, in the main process only, measures the display and decides whether DRM playback is
 * available. It passes both to NativeOnCreate and then starts one dedicated thread running
 * NativeEngineThreadFunc. Crash and analytics reporting are exposed as instance methods taking
 * plain strings and maps; the analytics methods share a static tracker and do nothing until
 * analyticsInit creates it. Device and DRM checks combine ApplicationConfig.app with Build fields.
 */
package com.belnevel.mediaapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaDrm;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.inputmethod.InputConnection;

import androidx.media3.common.util.Util;
import androidx.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belnevel.symphony.SymphonyActivity;
import com.belnevel.symphony.TextInput;

import io.appmetrica.analytics.AppMetrica;
import io.appmetrica.analytics.AppMetricaConfig;
import io.appmetrica.analytics.push.AppMetricaPush;

import java.util.List;
import java.util.Map;

public class MediaAppApplication extends MultiDexApplication
                                 implements Application.ActivityLifecycleCallbacks
{
    private static final String LOG_TAG = "SymphonyJava";

    /**
     * Runs when the class is loaded, before onCreate, so the native methods are bound before their
     * first call.
     */
    static
    {
        System.loadLibrary( "MediaApp" );
    }

    /**
     * Guarded by a null check in onCreate, so at most one engine thread is started per Application
     * instance.
     */
    private Thread m_engineThread;

    public native void NativeEngineThreadFunc();

    /**
     * This exception type and the next exist so that sendExceptionToCrashlytics can record errors
     * under distinct class names.
     */
    class NoOpenGLContextException extends Exception
    {
        NoOpenGLContextException( )
        {
        }

        NoOpenGLContextException( String message )
        {
            super( message );
        }
    }

    /**
     * Class names passed to sendExceptionToCrashlytics are matched exactly, case included, against
     * this string and the surface one below.
     */
    private static final String NO_OPENGL_CONTEXT_EXCEPTION = "NoOpenGLContext";

    class NoOpenGLSurfaceException extends Exception
    {
        NoOpenGLSurfaceException( )
        {
        }

        NoOpenGLSurfaceException( String message )
        {
            super( message );
        }
    }

    private static final String NO_OPENGL_SURFACE_EXCEPTION = "NoOpenGLSurface";

    private static GoogleAnalytics      mAnalytics;
    private static Tracker              mAnalyticsTracker;

    public static GoogleAnalytics getAnalytics()
    {
        return mAnalytics;
    }

    public static Tracker getAnalyticsTracker()
    {
        return mAnalyticsTracker;
    }

    public native void NativeOnCreate(int nViewportWidth,
                                      int nViewportHeight,
                                      String packageIdentifierUtf8,
                                      String displayName,
                                      AssetManager assetManager,
                                      boolean isDrmSupported);

    public native void NativeOnTrimMemory(String state);

    /**
     * Turns a reported error name into a real Java exception by throwing and catching it, so
     * Crashlytics records it with a stack trace. For example, ("NoOpenGLSurface", "msg") records
     * NoOpenGLSurfaceException("msg"). A name matching neither constant throws nothing and records
     * nothing. A null name makes compareTo throw NullPointerException, which the catch records
     * instead.
     */
    public void sendExceptionToCrashlytics(String exceptionClassname, String exceptionMessage)
    {
        try
        {
            if (exceptionClassname.compareTo(NO_OPENGL_CONTEXT_EXCEPTION) == 0)
            {
                throw new NoOpenGLContextException(exceptionMessage);
            }
            else if (exceptionClassname.compareTo(NO_OPENGL_SURFACE_EXCEPTION) == 0)
            {
                throw new NoOpenGLSurfaceException(exceptionMessage);
            }
        }
        catch( Exception e )
        {
            Log.d( LOG_TAG,
                   "catch( SmotreshkaTestException e )"                             );
            FirebaseCrashlytics.getInstance().recordException( e                    );
        }
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig )
    {
        super.onConfigurationChanged( newConfig );
    }

    @Override
    public void onCreate( )
    {
        // Registered before the process check, so every process gets these callbacks. All of the
        // callback bodies below are empty.
        registerActivityLifecycleCallbacks( this );

        // getCurrentProcessName returns null when it cannot find this process, and equals(null) is
        // false, so native start-up is skipped in that case too.
        if( PACKAGE_ID.equals( getCurrentProcessName( getApplicationContext( )))                // Only init the main process.
          )
        {
            android.view.WindowManager wm = (android.view.WindowManager) getSystemService( Context.WINDOW_SERVICE );
            Display display = wm.getDefaultDisplay( );
            Point size = new Point( );
            // Display.getSize reports the area available to the app in pixels, which can be
            // smaller than the physical screen.
            display.getSize( size );
            int nViewportWidth = size.x;
            int nViewportHeight = size.y;

            boolean isDrmSupported;
            // Devices with DRM forced off skip the platform query entirely.
            if( isDrmDisabledForcibly( )                                                        // Check if GOOGLE MEDIA DRM supported
            )
            {
                isDrmSupported = false;
            }
            else
            {
                // Util.getDrmUuid maps the scheme name to its UUID, and MediaDrm reports whether
                // this device supports that scheme.
                isDrmSupported = MediaDrm.isCryptoSchemeSupported( Util.getDrmUuid( WIDEVINE_DRM_SCHEME ));
            }

            // Called before the engine thread is created, so the thread body always starts after
            // native initialization has returned.
            NativeOnCreate( nViewportWidth,
                            nViewportHeight,
                            PACKAGE_ID,
                            android.os.Build.DISPLAY,
                            this.getAssets( ),
                            isDrmSupported
                            );

            FirebaseApp.initializeApp( this
                                       );
            initHmsAnalytics();


            if( m_engineThread == null )
            {
                // Create the engine thread.
                m_engineThread = new Thread( new Runnable()
                {
                    public void run()
                    {
                        NativeEngineThreadFunc();
                    }
                }, "EngineThread" );

                // And here we go!
                m_engineThread.start();
            }
        }

        // super.onCreate and the AppMetrica setup below run in every process, including those that
        // skipped native start-up.
        super.onCreate( );

        AppMetricaConfig config = AppMetricaConfig.newConfigBuilder( "YOUR_APPMETRICA_API_KEY" ).build( );
        AppMetrica.activate( getApplicationContext( ), config );
        // Passing this Application lets AppMetrica follow activity transitions without
        // per-Activity calls.
        AppMetrica.enableActivityAutoTracking( this );

        AppMetricaPush.activate( getApplicationContext( ) );
    }

    private void initHmsAnalytics( )
    {
    }

    /**
     * Both parts must hold: the exact, case-sensitive device model string and the build code in
     * ApplicationConfig.app.
     */
    public static boolean isMegafonVideostrong( )                                               // Is MEGAFON Videostrong device
    {
        return( android.os.Build.MODEL.equals( "ampere" ) &&
                ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_VIDEOSTRONG
              );
    }

    /**
     * Because of &&, the brand string is compared only when the build code matches.
     */
    public static boolean isMegafonQ5( )                                               // Is MEGAFON Q5 device
    {
        return( ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_Q5 &&
                android.os.Build.BRAND.equals( "Sumavision_Q5" )
              );
    }

    private static final String
    PACKAGE_ID                              = "kz.fenvovan.otautv",
    WIDEVINE_DRM_SCHEME                     = "widevine";

    /**
     * Finds this process's name by matching its PID in the list of running app processes. Returns
     * null if ActivityManager is unavailable, the list is null, or no entry has this PID.
     */
    private static String getCurrentProcessName( Context context )                          // Get current process name
    {
        int pid = android.os.Process.myPid( );
        android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService( Context.ACTIVITY_SERVICE );
        if( manager == null )
        {
            return( null
                    );
        }
        List<android.app.ActivityManager.RunningAppProcessInfo> processInfoList = manager.getRunningAppProcesses( );

        if( processInfoList != null )
        {
            for( android.app.ActivityManager.RunningAppProcessInfo processInfo : processInfoList )
            {
                if( processInfo.pid == pid                                                      // Found it!
                )
                {
                    return( processInfo.processName
                            );
                }
            }
        }

        return( null
                );
    }
    /**
     * True for build code 8 on any device. On any other build it is true only when the device
     * brand string matches exactly.
     */
    private static boolean isDrmDisabledForcibly( )
    {
        if (ApplicationConfig.app == ApplicationConfig.APPLICATION_MEGAFON_Q5)
            return true;

        return( android.os.Build.BRAND.equals( "Sumavision_Q5" ));
    }


    @Override
    public void onActivityCreated( Activity activity, Bundle savedInstanceState )
    {

    }

    @Override
    public void onActivityStarted( Activity activity )
    {

    }

    @Override
    public void onActivityResumed( Activity activity )
    {

    }

    @Override
    public void onActivityPaused( Activity activity )
    {

    }

    @Override
    public void onActivityStopped( Activity activity )
    {

    }

    @Override
    public void onActivitySaveInstanceState( Activity activity, Bundle outState )
    {

    }

    @Override
    public void onActivityDestroyed( Activity activity )
    {

    }

    @Override
    public void onLowMemory( )
    {
        Log.w( LOG_TAG,
               "MediaAppApplication->onLowMemory( )"                            );
        super.onLowMemory( );
    }

    /**
     * Android calls onTerminate only in emulated process environments, so this unregister cannot
     * be relied on for real devices.
     */
    @Override
    public void onTerminate( )
    {
        Log.w( LOG_TAG,
               "MediaAppApplication->onTerminate( )"                            );
        unregisterActivityLifecycleCallbacks( this                                 );
        super.onTerminate( );
    }

    /**
     * Returns early once both statics are set, so only the first successful call's trackingId and
     * sampleRate take effect. The int sample rate is widened to double, for example 50 becomes
     * 50.0. The local dispatch period is 30 seconds.
     */
    public void analyticsInit( String trackingId, int sampleRate )
    {
        if ( mAnalytics != null && mAnalyticsTracker != null ) return;

        mAnalytics = GoogleAnalytics.getInstance( this );
        mAnalytics.enableAutoActivityReports( this );
        mAnalytics.setLocalDispatchPeriod( 30 );

        mAnalyticsTracker = mAnalytics.newTracker( trackingId );
        mAnalyticsTracker.enableExceptionReporting( true );
        mAnalyticsTracker.enableAdvertisingIdCollection( true );
        mAnalyticsTracker.setSampleRate( (double)sampleRate );
    }

    /**
     * Does nothing before analyticsInit. Otherwise the value is set on the tracker, so it applies
     * to every later hit this tracker sends.
     */
    public void analyticsSetParameter( String name, String value )
    {
        if ( mAnalyticsTracker == null ) return;
        mAnalyticsTracker.set( name, value );
    }

    /**
     * The screen name is stored on the tracker, not only on this hit, so later hits keep it.
     * setNewSession marks this hit as the start of a new session.
     */
    public void analyticsRestartSession( Map<Integer, String> dimensions, Map<Integer, String> metrics, String screenName )
    {
        if ( mAnalyticsTracker == null ) return;

        mAnalyticsTracker.setScreenName( screenName );

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        analyticsSetDimensionsAndMetrics( dimensions, metrics, builder );
        builder.setNewSession();

        mAnalyticsTracker.send( builder.build() );
    }

    /**
     * Same as analyticsRestartSession except that no new session is started.
     */
    public void analyticsSendScreenHit( Map<Integer, String> dimensions, Map<Integer, String> metrics, String screenName )
    {
        if ( mAnalyticsTracker == null ) return;

        mAnalyticsTracker.setScreenName( screenName );

        HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder();
        analyticsSetDimensionsAndMetrics( dimensions, metrics, builder );

        mAnalyticsTracker.send( builder.build() );
    }

    /**
     * The screen name is not set here, so the event carries whatever screen name the last screen
     * call left on the tracker.
     */
    public void analyticsSendEvent( Map<Integer, String> dimensions, Map<Integer, String> metrics, String category, String action, String label, int value )
    {
        if ( mAnalyticsTracker == null ) return;

        HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
        analyticsSetDimensionsAndMetrics( dimensions, metrics, builder );

        builder.setCategory( category );
        builder.setAction( action );
        builder.setLabel( label );
        builder.setValue( value );

        mAnalyticsTracker.send( builder.build() );
    }

    /**
     * Dimension values are copied as-is. Each metric value is parsed as a float, and any that
     * fails to parse (null or "x") is dropped silently while the rest still apply. For example,
     * {1:"3.5", 2:"x"} sets only metric 1, to 3.5f. A null map is skipped.
     */
    private void analyticsSetDimensionsAndMetrics( Map<Integer, String> dimensions, Map<Integer, String> metrics, HitBuilders.ScreenViewBuilder builder )
    {
        if ( dimensions != null )
        {
            for ( Map.Entry<Integer, String> entry : dimensions.entrySet() )
            {
                builder.setCustomDimension( entry.getKey(), entry.getValue() );
            }
        }

        if ( metrics != null )
        {
            for ( Map.Entry<Integer, String> entry : metrics.entrySet() )
            {
                try {
                    float value = Float.parseFloat( entry.getValue() );
                    builder.setCustomMetric( entry.getKey(), value );
                }
                catch ( Exception e ) {
                }
            }
        }
    }

    /**
     * Same rules as the screen-view overload above, for event hits. A change to either body must
     * be made to both.
     */
    private void analyticsSetDimensionsAndMetrics( Map<Integer, String> dimensions, Map<Integer, String> metrics, HitBuilders.EventBuilder builder )
    {
        if ( dimensions != null )
        {
            for ( Map.Entry<Integer, String> entry : dimensions.entrySet() )
            {
                builder.setCustomDimension( entry.getKey(), entry.getValue() );
            }
        }

        if ( metrics != null )
        {
            for ( Map.Entry<Integer, String> entry : metrics.entrySet() )
            {
                try {
                    float value = Float.parseFloat( entry.getValue() );
                    builder.setCustomMetric( entry.getKey(), value );
                }
                catch ( Exception e ) {
                }
            }
        }
    }

    /**
     * Empty body: calling it has no effect.
     */
    public static void showCustomKeyboard( SymphonyActivity symphonyActivity,
                                           TextInput textInput,
                                           InputConnection baseInputConnection
                                           )
    {
    }

    /**
     * Empty body: calling it has no effect.
     */
    public static void hideCustomKeyboard()
    {
    }
}
