package com.ixlatix.sincap.jobs

import android.Manifest
import android.app.Application
import android.content.Context
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ixlatix.sincap.MainActivity
import com.ixlatix.sincap.repositories.internetsettings.storables.InternetSettingsStorable
import com.ixlatix.sincap.services.log.logsource.LogSource
import com.ixlatix.sincap.services.serialization.MoshiFactory
import com.ixlatix.sincap.services.store.StoreObjectType
import com.ixlatix.sincap.services.store.StoreStringObjectClient
import com.ixlatix.sincap.services.store.StoreStringObjectService
import com.ixlatix.sincap.services.store.StoreUtils
import com.ixlatix.sincap.stubs.backend.BackendStub
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** The device's Google Play services, present and up to date (Robolectric has no such service). */
@Implements(GoogleApiAvailability::class)
class ShadowPlayServicesPresent {
    @Implementation
    fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
}

/**
 * The device and the world around the app for a job's test: Google Play services present, the
 * backend stand-in on a free port, and its URL stored as the app's Internet setting (as a user's
 * earlier setting would be) before MainActivity starts the app's loading.
 */
class DeviceAndBackendRule(private val grantPermissions: Boolean = true) : ExternalResource() {
    lateinit var backend: BackendStub
    val application: Application get() = ApplicationProvider.getApplicationContext()

    override fun before() {
        if (System.getProperty("sincap.log") != null) ShadowLog.stream = System.out
        if (grantPermissions) shadowOf(application).grantPermissions(*PERMISSIONS)
        // A real device has an ANDROID_ID; Robolectric's has none.
        Settings.Secure.putString(application.contentResolver, Settings.Secure.ANDROID_ID, DEVICE_ID)
        backend = BackendStub(0)
        storeBaseUrl(backend.baseUrl)
    }

    override fun after() = backend.close()

    /** Saves the base URL through the app's own store, where InternetSettingsRepository reads it. */
    fun storeBaseUrl(url: String) = runBlocking {
        internetSettingsStore().saveState("InternetSettingsRepository", InternetSettingsStorable(url), LogSource.fakeLogSource)
    }

    /** The base URL the app has stored in its Internet setting. */
    fun storedBaseUrl(): String? = runBlocking {
        internetSettingsStore().loadState("InternetSettingsRepository", LogSource.fakeLogSource)?.baseUrl
    }

    private fun internetSettingsStore() = StoreStringObjectService(
        StoreObjectType.internetSettingsRepository,
        StoreUtils(application).storeFolder,
        MoshiFactory.getMoshiForInternetRepository().adapter(InternetSettingsStorable::class.java),
        StoreStringObjectClient.getInstance()
    )

    companion object {
        const val DEVICE_ID = "a1b2c3d4e5f60718"
        val PERMISSIONS = arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.FOREGROUND_SERVICE_LOCATION
        )
    }
}

/**
 * The activity rule with the composition's effects on a StandardTestDispatcher: with the default
 * unconfined one, a StateFlow set on an IO worker resumes collectAsState there, and the worker then
 * recomposes (and fails to build a Dialog, or races the main thread's input). Queued, they run on
 * the test's main thread as its clock advances.
 */
@OptIn(ExperimentalTestApi::class)
fun createMainActivityRule() = createAndroidComposeRule<MainActivity>(StandardTestDispatcher())

/** Every text on screen, in tree order. */
fun ComposeTestRule.screenTexts(): List<String> =
    onAllNodes(SemanticsMatcher("any node") { true }, useUnmergedTree = true).fetchSemanticsNodes().flatMap { node ->
        node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.map { it.text } +
            listOfNotNull(node.config.getOrElseNullable(SemanticsProperties.EditableText) { null }?.text)
    }.distinct()

/** Waits until [text] shows; on time-out the failure lists what the screen shows instead. */
fun ComposeTestRule.waitForText(text: String, timeoutMillis: Long = 20_000) {
    try {
        waitUntil(timeoutMillis) { onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: ComposeTimeoutException) {
        throw AssertionError("'$text' not shown; the screen shows: ${screenTexts()}", e)
    }
}

/** Logs in from the login screen as [user] and waits for the route status screen. */
fun ComposeTestRule.logIn(user: String = "vendedor1", password: String = "ruta2026") {
    waitForText("Entrar")
    onNodeWithText("Usuario").performTextInput(user)
    onNodeWithText("Contraseña").performTextInput(password)
    onNodeWithText("Entrar").performClick()
    waitForText("Estado de la ruta")
}

/** From the route status screen, starts the day's route and waits for the itinerary. */
fun ComposeTestRule.startDay() {
    waitForText("Iniciar ruta del día")
    onNodeWithText("Iniciar ruta del día").performClick()
    waitForText("Itinerario", 60_000)
}
