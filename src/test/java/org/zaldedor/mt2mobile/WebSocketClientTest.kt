package org.zaldedor.mt2mobile

import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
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
    private val authRequests = java.util.concurrent.atomic.AtomicInteger()
    private val client = WebSocketClient(
        server.url,
        WebSocketMessageHandler({}, {}, {}, {}, {}, {}, { authRequests.incrementAndGet() }),
        // The client's own retry loop stops after one failed attempt, so a restarted server must be
        // up before that attempt: a second is ample.
        reconnectDelay = 1000
    )

    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "condition not met in time" }
            Thread.sleep(20)
        }
    }

    @After
    fun stop() {
        client.close()
        server.shutdown()
    }

    @Test
    fun sendWhileClosedDropsTheMessageAndConnects() {
        client.sendMessage("""{"command":"sendMessage","text":"lost"}""")
        waitFor { client.isConnected && authRequests.get() == 1 }
        assertTrue(server.received.contains("READY"))
        assertTrue(server.chatMessages.isEmpty())
    }

    @Test
    fun closeDisconnectsAndASecondCloseDoesNothing() {
        client.connect()
        waitFor { authRequests.get() == 1 }
        client.close()
        assertFalse(client.isConnected)
        client.close()
        assertFalse(client.isConnected)
    }

    @Test
    fun reconnectsWhenTheConnectionDrops() {
        client.connect()
        waitFor { authRequests.get() == 1 }
        val closed = AtomicBoolean(false)
        client.onClose = { closed.set(true) }
        client.onError = { closed.set(true) }
        server.shutdown()
        waitFor { closed.get() }
        server = CompanyServer().start(port)
        waitFor { authRequests.get() == 2 }
        assertTrue(client.isConnected)
        assertTrue(server.received.contains("READY"))
    }
}
