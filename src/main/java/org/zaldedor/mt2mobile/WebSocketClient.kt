/*
 * Keeps one OkHttp WebSocket open to a fixed URL, hands each text frame to the message handler and
 * sends "READY" once the handshake completes. connect() starts the handshake, and the listener
 * callbacks run on OkHttp threads, where they update the shared socket, flags and status. Any
 * failure funnels into handleConnectionFailure, including a send while disconnected. That method
 * tears the socket down with close() and starts a coroutine loop that keeps calling connect() with
 * growing delays. A second coroutine sends an empty binary frame every pingInterval while
 * connected and is cancelled when the socket closes.
 */
package org.zaldedor.mt2mobile

import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okio.ByteString

/**
 * Класс для управления WebSocket-соединением
 */
class WebSocketClient(
    private val url: String,
    private val messageHandler: WebSocketMessageHandler,
    private val reconnectDelay: Long = 5000,
    private val pingInterval: Long = 30000
) {
    companion object {
        private const val TAG = "WebSocketClient"
    }
    
    private val client = OkHttpClient()
    private var webSocket: WebSocket? = null
    /**
     * Set from a failure until onOpen clears it; while set, further failures return early, so a
     * single reconnect loop runs at a time.
     */
    private val isReconnecting = AtomicBoolean(false)
    private val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    private var pingJob: Job? = null
    
    // Состояние соединения
    private var connectionStatus = ConnectionStatus.DISCONNECTED
    /**
     * Set true only in onOpen and false only in close(); sendMessage, the ping loop and the
     * reconnect loop all read it.
     */
    var isConnected = false
        private set
    
    // Обработчики событий
    var onError: (String) -> Unit = {}
    var onClose: () -> Unit = {}
    
    /**
     * Подключение к WebSocket серверу
     */
    fun connect() {
        // Only CONNECTED and RECONNECTING return early; DISCONNECTED and CONNECTING go on to open
        // a socket.
        if (connectionStatus == ConnectionStatus.CONNECTED) {
            Log.d(TAG, "WebSocket уже подключен")
            return
        }
        
        if (connectionStatus == ConnectionStatus.RECONNECTING) {
            Log.d(TAG, "Переподключение уже выполняется, пропуск новой попытки")
            return
        }
        
        connectionStatus = ConnectionStatus.CONNECTING
        
        try {
            Log.d(TAG, "Попытка подключения к $url")
            val request = Request.Builder().url(url).build()
            
            // The socket is assigned at once, before the handshake finishes. Listener callbacks
            // run on OkHttp threads, so onOpen may come before this assignment and makes it itself.
            webSocket = client.newWebSocket(request, object : WebSocketListener() {
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    Log.d(TAG, "Подключено к $url")
                    this@WebSocketClient.webSocket = webSocket
                    // isConnected must already be true when sendMessage("READY") runs below, or
                    // that send would count as a failure and start a reconnect.
                    this@WebSocketClient.isConnected = true
                    connectionStatus = ConnectionStatus.CONNECTED
                    // Clearing the flag ends the reconnect loop at its next check and lets a later
                    // failure start a fresh loop.
                    isReconnecting.set(false)
                    
                    // Отправка сообщения о готовности
                    sendMessage("READY")
                    
                    // Запуск пинг-задачи
                    startPing()
                }

                override fun onMessage(webSocket: WebSocket, text: String) {
                    Log.d(TAG, "Получено сообщение (${text.length} символов)")
                    // Text frames go straight to the handler on the OkHttp reader thread; binary
                    // frames are only logged.
                    messageHandler.handleMessage(text)
                }

                override fun onMessage(webSocket: WebSocket, bytes: ByteString) {
                    Log.d(TAG, "Получено бинарное сообщение: ${bytes.hex()}")
                }

                override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
                    Log.e(TAG, "Ошибка WebSocket: ${t.message}", t)
                    // While a reconnect loop is running this returns at once, so a failed attempt
                    // just lets the loop try again after its next delay; onError still fires for
                    // every failure.
                    handleConnectionFailure()
                    onError(t.message ?: "Неизвестная ошибка")
                }

                override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
                    Log.d(TAG, "WebSocket закрыт с кодом $code: $reason")
                    stopPing()
                    // A socket that close() let go of was closed on purpose and is not reopened.
                    if (webSocket === this@WebSocketClient.webSocket) handleConnectionFailure()
                    onClose()
                }
            })
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при подключении WebSocket: ${e.message}", e)
            handleConnectionFailure()
        }
    }
    
    /**
     * Отправка сообщения через WebSocket
     */
    fun sendMessage(message: String) {
        if (!isConnected) {
            Log.w(TAG, "WebSocket не подключен при отправке сообщения (${message.length} символов)")
            // The message is dropped, not queued, and the reconnect loop is started instead.
            handleConnectionFailure() // Предпринимаем попытку восстановить соединение
            return
        }
        
        try {
            Log.d(TAG, "Отправка сообщения (${message.length} символов)")
            webSocket?.send(message) ?: run {
                Log.w(TAG, "WebSocket не инициализирован")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при отправке сообщения: ${e.message}", e)
            handleConnectionFailure()
        }
    }
    
    /**
     * Закрытие WebSocket соединения
     */
    fun close() {
        if (webSocket == null) {
            Log.d(TAG, "WebSocket уже закрыт")
            return
        }
        
        try {
            Log.d(TAG, "Закрытие WebSocket")
            webSocket?.close(1000, "Нормальное закрытие")
            // Clearing the field before onClosed arrives is what makes the identity check there
            // skip reconnecting for this socket.
            webSocket = null
            isConnected = false
            connectionStatus = ConnectionStatus.DISCONNECTED
            stopPing()
        } catch (e: Exception) {
            Log.e(TAG, "Ошибка при закрытии WebSocket: ${e.message}", e)
        }
    }
    
    /**
     * Обработка ошибок соединения
     */
    private fun handleConnectionFailure() {
        // Предотвращаем множественные одновременные попытки переподключения
        if (isReconnecting.getAndSet(true)) {
            Log.d(TAG, "Переподключение уже выполняется")
            return
        }
        
        Log.d(TAG, "Ошибка подключения, запуск переподключения")
        // close() drops the failed socket and stops the ping; if webSocket is already null it only
        // logs, leaving isConnected and the status unchanged.
        close()
        
        reconnect()
    }
    
    /**
     * Переподключение к WebSocket с экспоненциальной задержкой
     */
    private fun reconnect() {
        coroutineScope.launch {
            var attempt = 0
            // The loop runs until onOpen clears isReconnecting or the connection is back.
            while (isReconnecting.get()) {
                try {
                    // The delay doubles per attempt up to a factor of 2^6: with the default 5000
                    // ms, attempt 0 waits 5 s, attempt 1 waits 10 s, and attempt 6 onward waits
                    // 320 s.
                    val delayTime = (reconnectDelay * 2.0.pow(attempt.coerceAtMost(6))).toLong()
                    delay(delayTime)
                    
                    // Проверка, не появилось ли соединение
                    if (isConnected) {
                        Log.d(TAG, "WebSocket активен, пропуск переподключения")
                        break
                    }
                    
                    Log.d(TAG, "Попытка переподключения #$attempt")
                    connect()
                    // attempt counts calls to connect(), not their results, so a call that returns
                    // early still raises the next delay.
                    attempt++
                } catch (e: Exception) {
                    Log.e(TAG, "Ошибка при переподключении: ${e.message}", e)
                }
            }
        }
    }
    
    /**
     * Запуск периодического пинга
     */
    private fun startPing() {
        // The first ping goes out one pingInterval after onOpen, 30 s by default; the loop ends
        // when isConnected turns false or stopPing cancels it during the delay.
        pingJob = coroutineScope.launch {
            while (isConnected) {
                delay(pingInterval)
                try {
                    Log.d(TAG, "Отправка PING")
                    // An empty binary data frame, not a WebSocket ping control frame.
                    webSocket?.send(ByteString.EMPTY)
                } catch (e: Exception) {
                    Log.e(TAG, "Ошибка при отправке PING: ${e.message}", e)
                }
            }
        }
    }
    
    /**
     * Остановка пинга
     */
    private fun stopPing() {
        pingJob?.cancel()
    }
    
    /**
     * Состояния соединения
     */
    enum class ConnectionStatus {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        RECONNECTING
    }
}
