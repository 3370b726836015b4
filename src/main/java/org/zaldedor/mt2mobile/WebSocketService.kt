/*
 * Keeps one WebSocket connection open while running as a foreground service, and republishes what
 * the server sends as LiveData for bound clients. onCreate wires a WebSocketMessageHandler whose
 * callbacks feed the LiveData fields, then creates and connects the client. Errors, closes and
 * connectivity broadcasts all lead to reconnectWebSocket, which shares the isReconnecting and
 * reconnectAttempts fields to avoid overlapping attempts and to stop after repeated failures.
 * Clients bind through LocalBinder to observe the streams and call sendMessage.
 */
package org.zaldedor.mt2mobile

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Binder
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.zaldedor.mt2mobile.models.UserScheduleResponse

class WebSocketService : Service() {
    // Declare WebSocketClient instance
    private var webSocketClient: WebSocketClient? = null
    private val binder = LocalBinder()
    private var isAuthorized = false
    private val serviceScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    /**
     * Read from the JVM system property mt2mobile.server, falling back to the default URL when the
     * property is unset.
     */
    private val webSocketUrl = System.getProperty("mt2mobile.server", "wss://server.example:8766")  // Замените на ваш адрес WebSocket сервера
    /**
     * True only while a reconnect coroutine is running, so that close, error and network events
     * arriving together start a single attempt.
     */
    private var isReconnecting = false
    /**
     * Counts consecutive attempts whose connect() threw. It resets to 0 only when connect()
     * returns normally, so maxReconnectAttempts bounds a run of failures in a row, not failures
     * over the service's lifetime.
     */
    private var reconnectAttempts = 0
    private val maxReconnectAttempts = 5

    // LiveData для событий
    private val _loginSuccess = MutableLiveData<Boolean>()
    val loginSuccess: LiveData<Boolean> get() = _loginSuccess

    private val _loginError = MutableLiveData<String?>()
    val loginError: LiveData<String?> get() = _loginError

    private val _newsUpdate = MutableLiveData<NewsItem>()
    val newsUpdate: LiveData<NewsItem> get() = _newsUpdate

    private val _profileUpdate = MutableLiveData<UserProfileResponse>()
    val profileUpdate: LiveData<UserProfileResponse> get() = _profileUpdate

    private val _userUpdate = MutableLiveData<UserData>()
    val userUpdate: LiveData<UserData> get() = _userUpdate

    private val _shiftUpdate = MutableLiveData<UserScheduleResponse>()
    val shiftUpdate: LiveData<UserScheduleResponse> get() = _shiftUpdate


    // BroadcastReceiver для отслеживания сетевых изменений
    private val networkChangeReceiver = object : BroadcastReceiver() {
        // Runs on each connectivity broadcast. If internet is available and the client is missing
        // or disconnected, it reconnects. If internet is gone, it closes the socket.
        override fun onReceive(context: Context, intent: Intent) {
            if (isConnectedToNetwork()) {
                Log.d(TAG, "Network available, checking WebSocket status")
                // Проверяем, подключен ли уже WebSocket
                if (webSocketClient == null || !webSocketClient!!.isConnected) {
                    Log.d(TAG, "WebSocket not connected, attempting reconnect")
                    reconnectWebSocket()
                }
            } else {
                Log.d(TAG, "Network lost")
                // Закрываем соединение
                webSocketClient?.close()
            }
        }
    }



    override fun onCreate() {
        super.onCreate()
        Log.d(TAG, "Service created")
        // The foreground notification built next uses createNotification's default soundType,
        // which plays a sound through SoundManager, so SoundManager is set up first.
        SoundManager.init(this)

        // Инициализация и старт сервиса
        startForegroundService()

        // Регистрация BroadcastReceiver для отслеживания сетевых изменений
        registerReceiver(networkChangeReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))

        // Инициализация обработчика сообщений
        val messageHandler = WebSocketMessageHandler(
            onAuthSuccess = { handleAuthSuccess(it) },
            onAuthError = { handleAuthError(it) },
            onNewsUpdate = { handleNewsUpdate(it) },
            onProfileUpdate = { _profileUpdate.postValue(it) },
            onUserUpdate = { handleUserUpdate(it) },
            onScheduleUpdate = { _shiftUpdate.postValue(it) },
            onAuthRequest = { handleAuthRequest(it) }
        )

        // connect() runs inside apply before onError and onClose are assigned, so those two
        // handlers are attached only after the first connect call returns.
        webSocketClient = WebSocketClient(webSocketUrl, messageHandler).apply {
            connect()
            onError = { errorMessage -> handleWebSocketError(errorMessage) }
            onClose = { handleWebSocketClose() }
        }
    }

    // Методы обработки событий
    private fun handleAuthSuccess(success: Boolean) {
        // postValue lets these handlers run off the main thread. Observers get the value on the
        // main thread, and if several values are posted quickly, only the latest may be delivered.
        isAuthorized = success
        _loginSuccess.postValue(success)
        Log.d(TAG, "Authorization attempt: $success")
    }

    private fun handleAuthError(errorMessage: String) {
        Log.e(TAG, "Auth error: $errorMessage")
        _loginError.postValue(errorMessage)
    }

    private fun handleNewsUpdate(newsItem: NewsItem) {
        Log.d(TAG, "News update: $newsItem")
        // The item is stored in NewsSingleton as well as posted, so code that does not observe
        // newsUpdate can still read the latest news.
        NewsSingleton.latestNews = newsItem
        _newsUpdate.postValue(newsItem)
        showNotificationWithSound("MT Новости", newsItem.text, "notification")
    }

    private fun handleUserUpdate(userData: UserData) {
        Log.d(TAG, "User update: ${userData.username}")
        _userUpdate.postValue(userData)
    }


    /**
     * The success argument is ignored. Authorization is cleared, and the auth message saved in
     * authPrefs is sent again directly through the client, skipping sendMessage's isConnected
     * check. A missing or empty message sends nothing.
     */
    private fun handleAuthRequest(success: Boolean) {
        isAuthorized = false
        val prefs: SharedPreferences =
            getSharedPreferences("authPrefs", Context.MODE_PRIVATE)

        val authMessage = prefs.getString("authMessage", "")
        if (!authMessage.isNullOrEmpty()) webSocketClient?.sendMessage(authMessage)
    }

    /**
     * The error text goes to loginError as well, so a login screen observing it also sees
     * connection failures. A notification with sound is shown before the reconnect starts.
     */
    private fun handleWebSocketError(error: String) {
        Log.e(TAG, "WebSocket error: $error")
        _loginError.postValue(error)
        showNotificationWithSound(
            "Сеть потеряна",
            "Попытка переподключения...",
            "notification"
        )
        reconnectWebSocket()  // Автоматический реконнект при ошибке WebSocket
    }

    private fun handleWebSocketClose() {
        Log.d(TAG, "WebSocket connection closed")
        // A close that happens while a reconnect is running does not start a second one.
        if (!isReconnecting) reconnectWebSocket()
    }


    /**
     * Gives up at once if a reconnect is in flight or the client is connected, or if the failure
     * limit is reached. Otherwise, with internet available, it connects on the IO scope and
     * retries itself after each failure. Example: five connect() calls in a row throw, leaving
     * reconnectAttempts at 5, so the sixth call only shows the error notification.
     */
    private fun reconnectWebSocket() {
        if (isReconnecting || (webSocketClient != null && webSocketClient!!.isConnected)) {
            Log.d(TAG, "Already reconnecting or WebSocket is still connected")
            return
        }


        if (reconnectAttempts >= maxReconnectAttempts) {
            Log.d(TAG, "Max reconnect attempts reached")
            showNotification("Connection Error", "Failed to reconnect.")
            return
        }

        // Without internet, no attempt is made and the counter is unchanged. The next connectivity
        // broadcast that reports internet calls this method again.
        if (isConnectedToNetwork()) {
            isReconnecting = true

            serviceScope.launch {
                try {
                    Log.d(
                        TAG,
                        "Attempting WebSocket reconnect (attempt $reconnectAttempts)"
                    )
                    // Incremented before connecting, so a throwing connect() leaves the count
                    // raised for the limit check.
                    reconnectAttempts++
                    webSocketClient?.connect()  // Попытка переподключения
                    // Reached only when connect() did not throw, which clears the failure run.
                    reconnectAttempts = 0
                } catch (e: Exception) {
                    Log.e(TAG, "Reconnect error: ${e.message}")
                    // Waits RECONNECT_DELAY, 1000 ms, between failed attempts. isReconnecting must
                    // be cleared first, or the recursive call would return at the guard.
                    delay(RECONNECT_DELAY)  // Задержка перед следующей попыткой
                    isReconnecting = false
                    reconnectWebSocket()  // Рекурсивная попытка реконнекта
                } finally {
                    isReconnecting = false
                }
            }
        } else {
            Log.d(TAG, "Network unavailable, waiting for connection")
            showNotification("Network Lost", "Check your internet connection.")
        }
    }

    /**
     * With no active network, activeNetwork is null and getNetworkCapabilities returns null, so
     * the result is false. A network without the INTERNET capability also counts as disconnected.
     */
    private fun isConnectedToNetwork(): Boolean {
        val connectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val capabilities = connectivityManager.getNetworkCapabilities(network)

        // Проверяем, что интернет доступен
        return capabilities != null && capabilities.hasCapability(
            NetworkCapabilities.NET_CAPABILITY_INTERNET
        )
    }


    /**
     * Every bind gets the same LocalBinder instance.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    /**
     * The receiver is unregistered first, so no broadcast can start a reconnect while the socket
     * is closing. Then the scope is cancelled, which stops any pending delay or retry.
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(networkChangeReceiver)
        webSocketClient?.close()  // Закрываем соединение
        serviceScope.cancel()  // Отменяем все сопрограммы
    }

    /**
     * Messages sent while disconnected are logged and dropped, not queued.
     */
    fun sendMessage(message: String) {
        if (webSocketClient != null && webSocketClient!!.isConnected) {
            webSocketClient?.sendMessage(message)
        } else {
            Log.e(TAG, "WebSocket not connected, cannot send message")
        }
    }

    /**
     * Gives callers bound in the same process direct access to this service instance.
     */
    inner class LocalBinder : Binder() {
        fun getService(): WebSocketService = this@WebSocketService
    }

    private fun startForegroundService() {
        val notification = createNotification("WebSocket Service Running")
        // Uses ONGOING_NOTIFICATION_ID, 1, which differs from NOTIFICATION_ID, 2, so status
        // notifications replace one another but never the foreground one.
        startForeground(ONGOING_NOTIFICATION_ID, notification)
    }

    /**
     * Uses createNotification's default soundType, so every status notification shown here also
     * plays the notification sound.
     */
    private fun showNotification(title: String, message: String) {
        // Показ уведомлений сервиса
        val notification = createNotification(title, message)
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIFICATION_ID, notification)
    }

    /**
     * The channel is registered on every call. Registering an existing CHANNEL_ID does not create
     * a duplicate. Tapping the notification opens MainActivity through an immutable PendingIntent.
     * Building a notification also plays a sound: an empty or unknown soundType plays none.
     */
    private fun createNotification(
        title: String,
        message: String = "",
        soundType: String = "notification"
    ): Notification {
        val pendingIntent = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE
        )

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Создаем канал уведомлений
        val channelName = "WebSocket Service"
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(CHANNEL_ID, channelName, importance).apply {
            description = "WebSocket notifications"
            enableVibration(true)
            vibrationPattern = longArrayOf(0L, 500L, 1000L)
        }
        notificationManager.createNotificationChannel(channel)

        // Создаем уведомление
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(message)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)  // Устанавливаем приоритет
            .setDefaults(NotificationCompat.DEFAULT_VIBRATE)  // Вибрация по умолчанию
            .build()

        // Воспроизводим звук
        when (soundType) {
            "alert" -> SoundManager.playAlertSound()
            "notification" -> SoundManager.playNotificationSound()
            "warning" -> SoundManager.playWarningSound()
        }

        return notification
    }

    /**
     * Passes an empty soundType to createNotification and then plays the requested sound here, so
     * the sound plays exactly once. An unknown type is silent.
     */
    private fun showNotificationWithSound(
        title: String,
        message: String = "",
        soundType: String = "notification"
    ) {
        // Создаем уведомление с методом createNotification
        // No sound type here: the sound plays once, below.
        val notification = createNotification(title, message, soundType = "")

        // Отображаем уведомление
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Shares NOTIFICATION_ID with showNotification, so news and connection messages replace
        // each other in a single slot.
        notificationManager.notify(NOTIFICATION_ID, notification)

        // Воспроизводим настраиваемый звук в зависимости от типа
        when (soundType) {
            "alert" -> SoundManager.playAlertSound()
            "notification" -> SoundManager.playNotificationSound()
            "warning" -> SoundManager.playWarningSound()
        }
    }

    companion object {
        private const val TAG = "WebSocketService"
        private const val CHANNEL_ID = "websocket_service"
        private const val ONGOING_NOTIFICATION_ID = 1
        private const val NOTIFICATION_ID = 2
        /**
         * RECONNECT_DELAY is in milliseconds, as passed to delay().
         */
        private const val RECONNECT_DELAY = 1000L
    }
}
