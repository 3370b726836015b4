package org.zaldedor.mt2mobile

import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.CompanyServer

@RunWith(RobolectricTestRunner::class)
class WebSocketClientTest {
    // A port given explicitly lets a server come back on it at once.
    private val port = ServerSocket(0).use { it.localPort }
    private var server = CompanyServer().start(port)
    /**
     * The server answers each READY with requestAuth, so this counts sessions that reached READY:
     * one per successful connect or reconnect.
     */
    private val authRequests = AtomicInteger()
    private val client = WebSocketClient(
        server.url,
        WebSocketMessageHandler({}, {}, {}, {}, {}, {}, { authRequests.incrementAndGet() }),
        // Retries come after 1 s, then 2 s, 4 s and so on.
        reconnectDelay = 1000
    )

    /**
     * Polls every 20 ms and throws IllegalStateException after 10 s, so a condition that never
     * holds fails the test instead of hanging it.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(20)
        }
    }

    @After
    fun stop() {
        // Closing the client first keeps its reconnect attempts from outliving the test.
        client.close()
        server.shutdown()
    }

    @Test
    fun sendWhileClosedDropsTheMessageAndConnects() {
        // No connect call comes before this send; the waitFor below shows that the send itself
        // opens the connection, and the empty chatMessages shows the text was not queued for it.
        client.sendMessage("""{"command":"sendMessage","text":"lost"}""")
        waitFor { client.isConnected && authRequests.get() == 1 }
        assertTrue(server.received.contains("READY"))
        assertTrue(server.chatMessages.isEmpty())
    }

    @Test
    fun closeDisconnectsStaysClosedAndASecondCloseDoesNothing() {
        client.connect()
        waitFor { authRequests.get() == 1 }
        val closed = AtomicInteger()
        client.onClose = { closed.incrementAndGet() }
        client.close()
        assertFalse(client.isConnected)
        client.close()
        assertFalse(client.isConnected)
        // The server acknowledges the close; no retry follows within twice the first retry's delay.
        waitFor { closed.get() == 1 }
        // Sleeping past the first retry delay lets any reconnect happen, and then the count still
        // at 1 proves none did.
        Thread.sleep(2000)
        assertFalse(client.isConnected)
        assertEquals(1, authRequests.get())
    }

    @Test
    fun reconnectsWhenTheServerComesBackAfterAFailedRetry() {
        client.connect()
        waitFor { authRequests.get() == 1 }
        val failures = AtomicInteger()
        client.onClose = { failures.incrementAndGet() }
        client.onError = { failures.incrementAndGet() }
        server.shutdown()
        // The first failure is the dropped connection, the second the first retry's.
        waitFor { failures.get() >= 2 }
        server = CompanyServer().start(port)
        // The count reaches 2 only when a retry reaches the new server and sends READY to it.
        waitFor { authRequests.get() == 2 }
        assertTrue(client.isConnected)
        assertTrue(server.received.contains("READY"))
    }
}
