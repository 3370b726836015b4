// Stand-in for the Android host. Robolectric runs the app; this class does the part a device does:
// it starts the company server's stand-in (CompanyServer), points the app at it, grants what
// Android grants at install, reports a network that reaches the internet, creates the real WebSocketService and MainActivity and binds them, and on stop cuts the client's reports to the destroyed service.
// Run it with the README's start command; the default test run leaves it out.
package stubs

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.zaldedor.mt2mobile.MainActivity
import org.zaldedor.mt2mobile.WebSocketClient
import org.zaldedor.mt2mobile.WebSocketService

@RunWith(RobolectricTestRunner::class)
class AppHost {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val server = CompanyServer().start()
        val app = launch(server)
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Войти").fetchSemanticsNodes().isNotEmpty() }
        println("App running against the company server's stand-in at ${server.url}; on screen:")
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text)).fetchSemanticsNodes()
            .forEach { node -> println(node.config[SemanticsProperties.Text].joinToString(" ")) }
        app.stop()
        server.shutdown()
    }

    class Running(val activity: ActivityController<MainActivity>, val service: ServiceController<WebSocketService>) {
        fun stop() {
            activity.pause().stop().destroy()
            // A failure that reaches the socket the service has closed (the server stand-in going down before it
            // acknowledges the close) still starts the client's reconnect loop, which outlives the service; a device
            // ends it with the process. Here it runs on, so it must no longer report to the destroyed service, or its
            // errors post notifications and sounds into later starts.
            val client = WebSocketService::class.java.getDeclaredField("webSocketClient").apply { isAccessible = true }.get(service.get()) as WebSocketClient
            client.onError = {}
            client.onClose = {}
            service.destroy()
        }
    }

    companion object {
        /** Starts the app against [server] as a device starts it from the launcher. */
        val INSTALL_TIME_PERMISSIONS = arrayOf(
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.FOREGROUND_SERVICE,
            Manifest.permission.FOREGROUND_SERVICE_DATA_SYNC
        )

        fun launch(server: CompanyServer, granted: Array<String> = INSTALL_TIME_PERMISSIONS): Running {
            System.setProperty("mt2mobile.server", server.url)
            val app = ApplicationProvider.getApplicationContext<Application>()
            shadowOf(app).grantPermissions(*granted)
            reportNetwork(internet = true)
            val intent = Intent(app, WebSocketService::class.java)
            val service = Robolectric.buildService(WebSocketService::class.java, intent).create()
            shadowOf(app).setComponentNameAndServiceForBindService(
                ComponentName(app, WebSocketService::class.java), service.get().onBind(intent)
            )
            return Running(Robolectric.buildActivity(MainActivity::class.java).setup(), service)
        }

        /** Reports the active network as a device does: with the INTERNET capability, or with none. */
        fun reportNetwork(internet: Boolean) {
            val connectivity = ApplicationProvider.getApplicationContext<Application>().getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            if (internet) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        }
    }
}
