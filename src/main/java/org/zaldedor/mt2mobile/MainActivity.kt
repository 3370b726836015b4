/*
 * Hosts the Compose UI and links it to a started and bound WebSocketService. onCreate requests
 * permissions, and the service is started and bound once the foreground-service permission is
 * held, either at once or from the permission callback. The ServiceConnection then subscribes to
 * the service's LiveData streams, whose login, profile, shift and user data land in shared
 * singletons and in the isAuthorized Compose state. The authorization JSON built from UI input is
 * sent through the service and saved to SharedPreferences only after a successful login.
 */
package org.zaldedor.mt2mobile

import android.Manifest
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.util.Log
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import org.json.JSONObject

class MainActivity : ComponentActivity() {
    private var currentToast: Toast? = null
    /**
     * Set from bindService's return value and from the connection callbacks; onDestroy unbinds
     * only while it is true.
     */
    private var isBound = false

    private lateinit var sharedPreferences: SharedPreferences

    var webSocketService: WebSocketService? = null
    /**
     * Backed by Compose state, so a write from the loginSuccess observer recomposes WebSocketApp
     * with the new value.
     */
    private var isAuthorized by mutableStateOf(false)

    /**
     * Loaded from preferences in onCreate, replaced each time the user authorizes, and written
     * back by saveAuthMessage only on a successful login.
     */
    private var authMessage: String = ""

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            // The cast expects the local binder of WebSocketService; any other IBinder would throw
            // ClassCastException here.
            val binder = service as WebSocketService.LocalBinder
            webSocketService = binder.getService()
            isBound = true
            Log.d("MainActivity", "Service connected")
            // Observers can only be attached after binding, because the LiveData fields belong to
            // the service instance.
            observeWebSocketEvents()
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            // Only the flag is reset here; the webSocketService reference is kept.
            isBound = false
            Log.d("MainActivity", "Service disconnected")
        }
    }

    /**
     * The two requests are independent: starting the service depends only on the
     * foreground-service permission, never on audio.
     */
    private fun checkPermissions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.RECORD_AUDIO), REQUEST_RECORD_AUDIO_PERMISSION)
        }

        // When not yet granted, the start is deferred to onRequestPermissionsResult with code 201.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.FOREGROUND_SERVICE), REQUEST_FOREGROUND_SERVICE_PERMISSION)
        } else {
            startWebSocketService()
        }
    }

    private fun startWebSocketService() {
        val intent = Intent(this, WebSocketService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            startForegroundService(intent)
        } else {
            startService(intent)
        }
        // The service is started first and then bound, and isBound records whether bindService
        // accepted the request.
        isBound = bindService(intent, connection, Context.BIND_AUTO_CREATE)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            REQUEST_RECORD_AUDIO_PERMISSION -> {
                // An empty grantResults array means the request was interrupted, so it is treated
                // the same as a denial.
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Audio permission required", Toast.LENGTH_SHORT).show()
                }
            }
            REQUEST_FOREGROUND_SERVICE_PERMISSION -> {
                if (grantResults.isEmpty() || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "Foreground service permission required", Toast.LENGTH_SHORT).show()
                } else {
                    // Second route to starting the service, reached after the user grants the
                    // permission.
                    startWebSocketService()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        checkPermissions()
        SoundManager.init(this)

        // Инициализация SharedPreferences
        sharedPreferences = getSharedPreferences("authPrefs", Context.MODE_PRIVATE)
        // The Elvis operator keeps authMessage non-null, falling back to the empty default if the
        // stored value is null.
        authMessage = sharedPreferences.getString("authMessage", "") ?: ""

        setContent {
            // These flags live only in the composition, and onLoaded flips all three together.
            var isLoading by remember { mutableStateOf(true) }
            var showGreeting by remember { mutableStateOf(true) }
            var isConnected by remember { mutableStateOf(false) }
            WebSocketApp(
                isLoading = isLoading,
                showGreeting = showGreeting,
                isAuthorized = isAuthorized,
                isConnected = isConnected,
                onSendMessage = { message ->
                    webSocketService?.sendMessage(message)
                },
                onLoaded = {
                    isLoading = false
                    showGreeting = false
                    isConnected = true
                },
                onAuthorize = { clientName, username, password ->
                    // JSONObject escapes quotes and other special characters in user input
                    authMessage = JSONObject()
                        .put("command", "authWithLogin")
                        .put("clientname", clientName)
                        .put("uagent", "mobile_mt_0.0.0.1b")
                        .put("username", username)
                        .put("password", password)
                        .toString()
                    webSocketService?.sendMessage(authMessage)
                }
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        SoundManager.release()
        if (isBound) {
            unbindService(connection)
            isBound = false
        }
    }

    private fun observeWebSocketEvents() {
        // Clearing observers for this owner first keeps callbacks from doubling if
        // onServiceConnected runs again.
        webSocketService?.loginSuccess?.removeObservers(this)
        webSocketService?.newsUpdate?.removeObservers(this)
        webSocketService?.loginError?.removeObservers(this)
        webSocketService?.profileUpdate?.removeObservers(this)
        webSocketService?.shiftUpdate?.removeObservers(this)
        webSocketService?.userUpdate?.removeObservers(this)

        webSocketService?.loginSuccess?.observe(this) { success ->
            if (success) {
                Log.d("MainActivity", "Login successful")
                showToast("Авторизация успешна")
                // A failed login leaves the previously saved authMessage in preferences untouched.
                isAuthorized = true

                // Сохраняем данные авторизации
                saveAuthMessage()
            } else {
                isAuthorized = false
            }
        }

        webSocketService?.profileUpdate?.observe(this) { response ->
            response?.let {
                updateUserProfiles(it.message)
                Log.d("MainActivity", "Profiles updated and default set if needed.")
            }
        }

        webSocketService?.shiftUpdate?.observe(this) { response ->
            response?.let { shiftResponse ->
                Log.d("MainActivity", "Shifts received: ${shiftResponse.data.size}")
                // A null response clears the list to empty instead of keeping the previous shifts.
                ShiftSingleton.shiftData = shiftResponse.data

                // Выводим все смены в лог
                shiftResponse.data.forEach { shift ->
                    Log.d("MainActivity", "Shift ID: ${shift.id}, Name: ${shift.name}, Date: ${shift.date_shift}")
                }
            } ?: run {
                Log.d("MainActivity", "No shifts data received")
                ShiftSingleton.shiftData = emptyList()
            }
        }

        webSocketService?.userUpdate?.observe(this) { profile ->
            profile?.let {
                Log.d("MainActivity", "Profile received: ${it.username}")
                // A null profile leaves the previously stored userProfile unchanged.
                UserProfileSingleton.userProfile = it
            }
        }

        webSocketService?.loginError?.observe(this) { error ->
            Log.e("MainActivity", "Error: $error")
            showToast("Error: $error")
        }
    }

    private fun showToast(message: String) {
        // Cancelling the previous toast makes rapid messages replace one another instead of
        // queueing.
        currentToast?.cancel()
        currentToast = Toast.makeText(this, message, Toast.LENGTH_SHORT)
        currentToast?.show()
    }

    // Функция для сохранения authMessage в SharedPreferences
    private fun saveAuthMessage() {
        val editor = sharedPreferences.edit()
        editor.putString("authMessage", authMessage)
        // apply() commits the in-memory change at once and writes to disk asynchronously.
        editor.apply()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Sends the task to the background after the default back handling.
        moveTaskToBack(true) // Уводим задачу в фон
    }

    fun updateUserProfiles(newProfiles: Map<String, UserProfile>) {
        UserProfilesSingleton.userProfiles = newProfiles
        // The default is chosen only once. For example, {"a"→p1, "b"→p2} with no default sets p1,
        // and a later update keeps p1 even if p1 is missing from the new map. An empty map leaves
        // the default null.
        if (UserProfilesSingleton.defaultProfile == null && newProfiles.isNotEmpty()) {
            UserProfilesSingleton.defaultProfile = newProfiles.values.first()
        }
    }

    companion object {
        /**
         * Distinct request codes let onRequestPermissionsResult tell the two permission callbacks
         * apart.
         */
        private const val REQUEST_RECORD_AUDIO_PERMISSION = 200
        private const val REQUEST_FOREGROUND_SERVICE_PERMISSION = 201
    }
}
