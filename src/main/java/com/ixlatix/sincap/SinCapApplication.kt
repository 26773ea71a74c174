/*
 * Builds the app's process-wide services at startup and makes them available to the rest of the
 * program. Property initializers and the init block create the log service and its log source
 * factory. onCreate then subscribes log observers, assembles the measurement interceptors, and
 * runs startApp inside a timed measurement that blocks the main thread until it finishes. startApp
 * cancels pending sync work, creates the singleton container and bootstrap service, installs a
 * crash handler and registers activity callbacks. WorkManager gets its worker factory from
 * workManagerConfiguration, which needs the metrics service built in onCreate.
 */
package com.ixlatix.sincap

import android.Manifest
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.ktx.Firebase
import com.google.firebase.perf.ktx.performance
import com.ixlatix.sincap.services.bootstrap.BootstrapService
import com.ixlatix.sincap.services.bootstrap.IBootstrapService
import com.ixlatix.sincap.services.bootstrap.SingletonContainer
import com.ixlatix.sincap.services.device.DeviceInfoProvider
import com.ixlatix.sincap.services.httpservices.elasticsearch.ElasticSearchClient
import com.ixlatix.sincap.services.location.LocationForegroundService
import com.ixlatix.sincap.services.log.ILogService
import com.ixlatix.sincap.services.log.LogService
import com.ixlatix.sincap.services.log.logsource.ILogSource
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.services.log.logsource.LogSourceFactory
import com.ixlatix.sincap.services.log.observers.ElasticSearchLogObserver
import com.ixlatix.sincap.services.log.observers.FirebaseLogObserver
import com.ixlatix.sincap.services.log.observers.LogbackObserver
import com.ixlatix.sincap.services.log.observers.LogcatObserver
import com.ixlatix.sincap.services.metrics.measures.FirebaseMeasureInterceptor
import com.ixlatix.sincap.services.metrics.measures.IMeasureInterceptor
import com.ixlatix.sincap.services.metrics.measures.MeasureExecutionService
import com.ixlatix.sincap.services.metrics.measures.ObserverNotificationInterceptor
import com.ixlatix.sincap.services.metrics.measures.observers.IMeasureExecutionObserver
import com.ixlatix.sincap.services.metrics.measures.observers.es.MeasureExecutionHttpObserver
import com.ixlatix.sincap.services.metrics.measures.observers.logback.MeasureExecutionLogServiceObserver
import com.ixlatix.sincap.services.sync.syncmanager.SincronizarManager
import com.ixlatix.sincap.services.sync.worker.SincronizarWorkerFactory
import com.ixlatix.sincap.utils.TesModeUtils
import java.io.PrintWriter
import java.io.StringWriter
import java.util.concurrent.Executors
import kotlin.system.exitProcess
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.runBlocking

class SinCapApplication : Application(), Configuration.Provider {

    /**
     * Assigned only in setUpMetrics, so nothing may read it before onCreate has called that
     * method.
     */
    private lateinit var measureExecutionService: MeasureExecutionService

    lateinit var bootstrapService: IBootstrapService

    lateinit var singletonContainer : SingletonContainer

    /**
     * Created in a property initializer so it exists before the init block below reads it, since
     * Kotlin runs initializers and init blocks in textual order.
     */
    var logService : ILogService = LogService.getInstance(CoroutineScope(SupervisorJob() + Dispatchers.IO))

    /**
     * Assigned in init and built from logService, which must already be set at that point.
     */
    val logSourceFactory: LogSourceFactory

    private val logSourceName = javaClass.simpleName

    private var isForegroundServiceRunning = false

    /**
     * A fixed pool of eight threads, shared by the coroutine scopes of both ElasticSearch clients
     * built in this class.
     */
    val httpDispatcher = Executors.newFixedThreadPool(8).asCoroutineDispatcher()

    init {
        logSourceFactory = LogSourceFactory.getInstance(logService)
        // Sent before setUpLogger runs, so none of the observers added there is subscribed yet.
        logService.information("**** INIT APP ******")
    }

    override fun onCreate() {

        super.onCreate()

        // Outside test mode, reading Firebase.performance obtains the Performance Monitoring
        // instance early; in test mode Firebase is left untouched.
        if (!TesModeUtils.isTestMode())
            Firebase.performance

        // The logger is set up first so later steps can log through its observers. Metrics come
        // next because startApp runs inside measureExecution.
        setUpLogger()

        setUpMetrics()

        val logSource = logSourceFactory.createLogSource(javaClass.simpleName)

        // runBlocking holds onCreate on the main thread until startApp returns, so everything
        // startApp creates exists before any activity starts. The measurement is recorded as
        // Action.IniciandoApp.
        runBlocking {
            measureExecutionService.measureExecution("Action.IniciandoApp", logSource) {
                startApp(logSource)
            }
        }
    }


    /**
     * The singleton container must exist before BootstrapService receives it. The crash handler is
     * installed after bootstrap, so an exception thrown during bootstrap still reaches the
     * previous default handler.
     */
    internal fun startApp(logSource: LogSource) {

        logSource.information("**** onCreate App ******")
        logSource.information("versión : 26.01.27.1152")

        // workManagerConfiguration reads measureExecutionService, so WorkManager must not be
        // touched before setUpMetrics has run in onCreate.
        cancelPendingWork(logSource)

        singletonContainer = SingletonContainer()

        bootstrapService = BootstrapService.getInstance(this, singletonContainer, measureExecutionService, logSourceFactory)

        setUnhandledException()

        registerActivityLifecycleCallbacks(ActivityLifecycleListener.getInstance(logSource))
    }


    private fun cancelPendingWork(logger: ILogSource) {
        logger.information("Cancelando WorkManager work sincronizarVisitas")

        // Removes any queued or running unique work named sincronizarVisitas; if there is none,
        // the call has no effect.
        WorkManager.getInstance(this).cancelUniqueWork("sincronizarVisitas")
    }

    private fun setUnhandledException() {

        // The previous handler is captured before it is replaced, so the new handler can pass the
        // crash on to it.
        val defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()

        Thread.setDefaultUncaughtExceptionHandler { thread, e ->


            try {

                val logger = logSourceFactory.createLogSource(logSourceName)

                // Espera un segundo antes de registrar el error
                runBlocking {
                    delay(1000)
                }

                logger.error("Unhandled exception", e)

                if (BuildConfig.EnableFirebaseCrashlytics)
                    FirebaseCrashlytics.getInstance().recordException(e)

                // The report holds two header lines, then the exception message, then the stack
                // trace. A null message prints as "Mensaje, null".
                val writer = StringWriter()
                writer.appendLine("Error, la aplicación falló de forma inesperada")
                writer.appendLine("Mensaje, ${e.message}")
                e.printStackTrace(PrintWriter(writer))
                val stackTrace: String = writer.toString()

                    val intent = Intent(Intent.ACTION_SEND)

                    // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                    // Application context, not from an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.putExtra(Intent.EXTRA_TEXT, stackTrace)
                    intent.type = "text/plain"
                    startActivity(intent)

            } catch (t: Throwable) {
                // A failure while reporting is only printed, so the finally block still runs.
                t.printStackTrace()
            } finally {

                // With no previous handler, the process exits with status 1. Otherwise the
                // original handler receives the same thread and exception and decides how the
                // process ends.
                if (defaultUncaughtExceptionHandler == null) {
                    exitProcess(1)
                }
                else if (thread != null) {
                    defaultUncaughtExceptionHandler.uncaughtException(thread, e)
                }
            }
        }
    }

    private fun setUpMetrics() {

        // Interceptors reach MeasureExecutionService in this order: observer notification first,
        // then Firebase when enabled.
        var interceptors = mutableListOf<IMeasureInterceptor>(
            getObserverNotificationInterceptor()
        )

        if (!TesModeUtils.isTestMode() && BuildConfig.EnableFirebaseMetrics) {

            val firebaseMeasureInterceptor = FirebaseMeasureInterceptor()

            interceptors.add(firebaseMeasureInterceptor)
        }

        // measureExecutionService is lateinit, so reading it before this line runs throws
        // UninitializedPropertyAccessException.
        measureExecutionService = MeasureExecutionService.getInstance(interceptors)
    }

    /**
     * The log service observer is always included. An HTTP observer tagged with the device ID is
     * added only outside test mode and when EnableElasticSearchMetrics is set, so a test build has
     * a single observer.
     */
    private fun getObserverNotificationInterceptor(): ObserverNotificationInterceptor {

        val observers =  mutableListOf<IMeasureExecutionObserver>(
            MeasureExecutionLogServiceObserver()
        )

        // Agregamos el observer de ElasticSearch
                if (!TesModeUtils.isTestMode() && BuildConfig.EnableElasticSearchMetrics) {

                // A new client is built on each call. Its scope combines httpDispatcher with a
                // SupervisorJob, so one failed child coroutine does not cancel its siblings.
                val elasticSearchClient = ElasticSearchClient(CoroutineScope(SupervisorJob() + httpDispatcher))

                val measureExecutionElasticSearch5xxService = MeasureExecutionHttpObserver(
                    deviceId = DeviceInfoProvider.getInstance(this)
                    .getDeviceId(),
                coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO),
                elasticSearchClient = elasticSearchClient
            )

            observers.add(measureExecutionElasticSearch5xxService)
        }


        val observerNotificationInterceptor = ObserverNotificationInterceptor(observers)
        return observerNotificationInterceptor
    }

    /**
     * Logcat is subscribed in every mode. The Logback, ElasticSearch and Firebase observers are
     * subscribed only outside test mode, and the last two each also need their own BuildConfig
     * flag.
     */
    private fun setUpLogger() {

        val logCatLogsObserver = LogcatObserver.getInstance()

        logService.subscribe(logCatLogsObserver)

                if (!TesModeUtils.isTestMode()) {

            val logBackObserver = LogbackObserver.getInstance(this)

            logService.subscribe(logBackObserver)

            // Agregamos el observer de ElasticSearch
            if (BuildConfig.EnableElasticSeachLogs) {
                // This client comes from ElasticSearchClient.getInstance, unlike the one in the
                // metrics path. Flushing and regular work get separate IO scopes with their own
                // SupervisorJobs.
                val elasticSearchLogObserver = ElasticSearchLogObserver.getInstance(
                    elasticSearchClient = ElasticSearchClient.getInstance(CoroutineScope(SupervisorJob() + httpDispatcher)),
                    flushScope = CoroutineScope(
                        SupervisorJob() + Dispatchers.IO
                    ),
                    coroutineScope = CoroutineScope(
                        SupervisorJob() + Dispatchers.IO
                    ),
                    deviceId = DeviceInfoProvider.getInstance(this).getDeviceId()
                )

                logService.subscribe(elasticSearchLogObserver)
            }

            if (BuildConfig.EnableFirebaseLogs) {

                val firebaseLogsObserver = FirebaseLogObserver.getInstance()

                logService.subscribe(firebaseLogsObserver)
            }
        }
    }

    /**
     * Takes a log source rather than an Intent, so the Intent call below resolves to the platform
     * Context method and does not recurse. Returns without starting in test mode, when the service
     * is already flagged as running, or on API 34 and above when a permission is missing.
     */
    fun startForegroundService(logSource: ILogSource) {

        val logger = logSource.createLogSource(this.logSourceName)

        if (!TesModeUtils.isTestMode()) {

            logger.debug("Starting foreground service to give priority to the app to keep receiving GPS when phone is locked")

            // Check if service is already running
            if (isForegroundServiceRunning) {
                logger.information("Foreground service is already running")
                return
            }

            // Check required permissions for Android 14+
            if (Build.VERSION.SDK_INT >= 34) {

                // All three permissions are checked, but only the first missing one is logged, in
                // this order: fine location, foreground service location, notifications.
                val hasLocationPermission = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

                val hasForegroundLocationPermission = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.FOREGROUND_SERVICE_LOCATION
                ) == PackageManager.PERMISSION_GRANTED

                val hasNotificationPermission = ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED

                if (!hasLocationPermission) {
                    logger.warning("Missing ACCESS_FINE_LOCATION permission for foreground service")
                    return
                }

                if (!hasForegroundLocationPermission) {
                    logger.warning("Missing FOREGROUND_SERVICE_LOCATION permission for foreground service")
                    return
                }

                if (!hasNotificationPermission) {
                    logger.warning("Missing POST_NOTIFICATIONS permission for foreground service")
                    return
                }
            }

            try {
                startForegroundService(Intent(this, LocationForegroundService::class.java))
                // The flag is set only after the platform call returns. If that call throws, the
                // flag stays false and a later call tries again.
                isForegroundServiceRunning = true
                logger.information("Foreground service started successfully")
            } catch (e: Exception) {
                logger.error("Failed to start foreground service", e)
            }
        }
        else {
            logger.information("Skipping startForegroundService - we are in Test Mode")
        }
    }

    /**
     * Clears the flag, so the next startForegroundService call starts the service again.
     */
    private fun stopForegroundService() {
        stopService(Intent(this, LocationForegroundService::class.java))
        isForegroundServiceRunning = false
    }

    /**
     * A custom getter, so every read builds a new Configuration and logs a line. The worker
     * factory receives the SincronizarManager instance, the log source factory and the metrics
     * service, and WorkManager's own logging is set to VERBOSE.
     */
    override val workManagerConfiguration: Configuration get() {

        val logSource = logSourceFactory.createLogSource(javaClass.simpleName)

        logSource.information("getting Work Manager configuration")
        return Configuration.Builder()
            .setWorkerFactory(
                SincronizarWorkerFactory.getInstance(
                    SincronizarManager.getInstance(),
                    logSourceFactory,
                    this.measureExecutionService
                )
            )
            .setMinimumLoggingLevel(Log.VERBOSE)
            .build()
    }

}
