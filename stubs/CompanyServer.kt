// Stand-in for the company's WebSocket server, which cannot be reached here. Written from what the
// client sends and reads; its users, profiles, shifts and news come from stubs/company.json and are
// kept in memory while it runs.
package stubs

import java.io.File
import java.net.InetAddress
import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.json.JSONArray
import org.json.JSONObject

class CompanyServer(dataFile: File = File("stubs/company.json")) {
    private val data = JSONObject(dataFile.readText())
    private val users = data.getJSONArray("users")
    private val shifts = data.getJSONArray("shifts")
    private val server = MockWebServer()
    private val sockets = CopyOnWriteArrayList<WebSocket>()

    /** Every frame a client sent, and the texts of its "sendMessage" commands. */
    val received = CopyOnWriteArrayList<String>()
    val chatMessages = CopyOnWriteArrayList<String>()

    val url: String get() = "ws://127.0.0.1:${server.port}"

    fun start(port: Int = 0): CompanyServer {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = MockResponse().withWebSocketUpgrade(Session())
        }
        server.start(InetAddress.getByName("127.0.0.1"), port)
        return this
    }

    /** Sends a raw frame to every connected client. */
    fun sendToAll(text: String) = sockets.forEach { it.send(text) }

    fun shutdown() = server.shutdown()

    private inner class Session : WebSocketListener() {
        private var user: JSONObject? = null

        override fun onOpen(webSocket: WebSocket, response: Response) {
            sockets.add(webSocket)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            sockets.remove(webSocket)
            webSocket.close(code, null)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            received.add(text)
            if (text == "READY") return send(webSocket, command("requestAuth"))
            val message = JSONObject(text)
            synchronized(data) {
                when (message.optString("command")) {
                    "authWithLogin" -> authorize(webSocket, message)
                    "sendMessage" -> chatMessages.add(message.optString("text"))
                    "addShift" -> changeShifts(webSocket) {
                        val id = (0 until shifts.length()).maxOfOrNull { shifts.getJSONObject(it).getInt("id") } ?: 0
                        shifts.put(JSONObject(text).apply {
                            remove("command")
                            put("id", id + 1)
                            put("user_id", it.getInt("id"))
                            put("Client", it.getString("clientname"))
                            put("author", it.getInt("id"))
                            put("status", "booked")
                        })
                    }
                    "editShift" -> changeShifts(webSocket) {
                        ownShift(it, message.getInt("id"))?.let { index ->
                            val shift = shifts.getJSONObject(index)
                            listOf("date_shift", "start_shift", "stop_shift", "comment")
                                .forEach { key -> shift.put(key, message.optString(key, shift.optString(key))) }
                        }
                    }
                    "cancelShift" -> changeShifts(webSocket) {
                        ownShift(it, message.getInt("id"))?.let { index -> shifts.remove(index) }
                    }
                }
            }
        }

        private fun authorize(webSocket: WebSocket, message: JSONObject) {
            val entry = (0 until users.length()).map { users.getJSONObject(it) }.firstOrNull {
                val u = it.getJSONObject("user")
                u.getString("clientname") == message.optString("clientname") &&
                    u.getString("username") == message.optString("username") &&
                    it.getString("password") == message.optString("password")
            } ?: return send(webSocket, command("requestAuth"))
            val found = entry.getJSONObject("user")
            user = found
            send(webSocket, command("AuthSuccess").put("message", found))
            send(webSocket, command("UserProfileData").put("message", entry.getJSONObject("profiles")))
            sendSchedule(webSocket, found)
            send(webSocket, command("lastNewsUpdate").put("message", data.getJSONObject("news")))
        }

        private fun changeShifts(webSocket: WebSocket, change: (JSONObject) -> Unit) {
            val signedIn = user ?: return send(webSocket, command("requestAuth"))
            change(signedIn)
            sendSchedule(webSocket, signedIn)
        }

        private fun ownShift(user: JSONObject, id: Int) = (0 until shifts.length()).firstOrNull {
            shifts.getJSONObject(it).getInt("id") == id && shifts.getJSONObject(it).getInt("user_id") == user.getInt("id")
        }

        private fun sendSchedule(webSocket: WebSocket, user: JSONObject) {
            val own = JSONArray()
            for (i in 0 until shifts.length()) {
                if (shifts.getJSONObject(i).getInt("user_id") == user.getInt("id")) own.put(shifts.getJSONObject(i))
            }
            send(webSocket, command("UserSheduleData").put("message", JSONObject().put("data", own)))
        }

        private fun command(name: String) = JSONObject().put("command", name)

        private fun send(webSocket: WebSocket, message: JSONObject) {
            webSocket.send(message.toString())
        }
    }
}
