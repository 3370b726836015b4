/*
 * Parses each incoming WebSocket text as a JSON object and sends it, by its "command" string, to
 * one of the callbacks given to the constructor. handleMessage is the only entry point. Each
 * branch reads the "message" field and builds model objects with optInt and optString defaults, so
 * absent fields do not throw. The only outside state it writes is AppState, which is set to
 * authorized on AuthSuccess before onAuthSuccess runs. Exceptions from parsing or from any
 * callback go to onAuthError, as does a missing "command".
 */
package org.zaldedor.mt2mobile

import android.util.Log
import org.json.JSONObject
import org.zaldedor.mt2mobile.models.Shift
import org.zaldedor.mt2mobile.models.UserScheduleResponse

/**
 * Keeps no state of its own apart from the seven callbacks, so one instance can handle any number
 * of messages in any order.
 */
class WebSocketMessageHandler(
    private val onAuthSuccess: (Boolean) -> Unit,
    private val onAuthError: (String) -> Unit,
    private val onNewsUpdate: (NewsItem) -> Unit,
    private val onProfileUpdate: (UserProfileResponse) -> Unit,
    private val onUserUpdate: (UserData) -> Unit,
    private val onScheduleUpdate: (UserScheduleResponse) -> Unit,
    private val onAuthRequest: (Boolean) -> Unit

)

 {
    /**
     * Returns nothing; all results go out through the callbacks. Several cases only log and return
     * early, so callers may get no callback at all for a message.
     */
    fun handleMessage(message: String) {
        try {
            // Only the length is logged here, not the content.
            Log.d("WebSocketMessageHandler", "Received message (${message.length} chars)")
            // Text that is not a JSON object, such as "[]" or "", throws JSONException here, which
            // the catch below turns into an onAuthError call.
            val json = JSONObject(message)
            if (!json.has("command")) {
                // A missing command is reported through the auth error callback even when the
                // message has nothing to do with authentication.
                onAuthError("No 'command' key in JSON")
                return
            }

            val command =json.getString("command")
            // Matching is exact and case-sensitive, so "authsuccess" falls through to the else
            // branch and is only logged.
            when (command) {
                "requestAuth" -> {
                    // In this handler the flag passed is always false.
                    onAuthRequest(false)
                }
                "AuthSuccess" -> {
                    // Извлекаем объект "message", безопасно обрабатывая null
                    val messageObject = json.optJSONObject("message") ?: JSONObject()
                    // A missing "message", one that is not an object, or an empty object all reach
                    // this check with length 0. The return then skips onUserUpdate, AppState and
                    // onAuthSuccess, so nothing signals that authentication finished.
                    if (messageObject.length() == 0) {
                        Log.e("WebSocketMessageHandler", "Empty profile data")
                        return
                    }

                    // Парсинг данных пользователя
                    val user = UserData(
                        id = messageObject.optInt("id", -1),
                        Title = messageObject.optString("Title", "Unknown"),
                        UsersGroup = messageObject.optString("UsersGroup", ""),
                        clientname = messageObject.optString("clientname", ""),
                        username = messageObject.optString("username", ""),
                        email = messageObject.optString("email", ""),
                        registration_date = messageObject.optString("registration_date", ""),
                        last_visit = messageObject.optString("last_visit", ""),
                        ip_address = messageObject.optString("ip_address", ""),
                        defaultModule = messageObject.optString("defaultModule", ""),
                        phoneNumber = messageObject.optString("phoneNumber", ""),
                        country = messageObject.optString("country", ""),
                        region = messageObject.optString("region"),
                        city = messageObject.optString("city", ""),
                        sex = messageObject.optString("sex", ""),
                        birthday = messageObject.optString("birthday", ""),
                        user_agent = messageObject.optString("user_agent", ""),
                        STATUS = messageObject.optString("STATUS", ""),
                        role = messageObject.optString("role", ""),
                        BANK = messageObject.optString("BANK", ""),
                        CARD = messageObject.optString("CARD", ""),
                        OWNER = messageObject.optString("OWNER", "")
                    )
                    // Runs before AppState is changed, so code reacting to onUserUpdate here still
                    // sees the old authorization state.
                    onUserUpdate(user)
                    Log.d("WebSocketMessageHandler", "UserProfileData updated")

                    // Set before onAuthSuccess so that callback already observes the authorized
                    // state.
                    AppState.setAuthorized(true)
                    onAuthSuccess(true)
                    Log.d("WebSocketMessageHandler", "Auth Success")
                }

                "UserSheduleData" -> {
                    // The command string must match "UserSheduleData" exactly as spelled. A
                    // missing "message" or "data" ends the branch with no callback, so the
                    // previous schedule stays in place.
                    val messageObject = json.optJSONObject("message") ?: return // Если `message` отсутствует, выходим
                    val dataArray = messageObject.optJSONArray("data") ?: return // Если `data` отсутствует, выходим

                    val shifts = mutableListOf<Shift>()

                    // An empty array still reaches onScheduleUpdate, with an empty list.
                    for (i in 0 until dataArray.length()) {
                        // Elements that are not objects are dropped. For example, [{...}, 5,
                        // {...}] yields two shifts.
                        val shiftObject = dataArray.optJSONObject(i) ?: continue // Если элемент не объект, пропускаем

                        // Absent numeric fields become -1 and absent text fields become "".
                        val shift = Shift(
                            id = shiftObject.optInt("id", -1),
                            Client = shiftObject.optString("Client", ""),
                            user_id = shiftObject.optInt("user_id", -1),
                            shift_id = shiftObject.optInt("shift_id", -1),
                            name = shiftObject.optString("name", ""),
                            booking_time = shiftObject.optString("booking_time", ""),
                            status = shiftObject.optString("status", ""),
                            date_shift = shiftObject.optString("date_shift", ""),
                            start_shift = shiftObject.optString("start_shift", ""),
                            stop_shift = shiftObject.optString("stop_shift", ""),
                            author = shiftObject.optInt("author", -1),
                            payToShift = shiftObject.optString("payToShift", ""),
                            comment = shiftObject.optString("comment", "")
                        )
                        shifts.add(shift)
                    }

                    val userScheduleResponse = UserScheduleResponse(data = shifts)
                    // Only called when both "message" and "data" were present.
                    onScheduleUpdate.invoke(userScheduleResponse)
                    Log.d("WebSocketMessageHandler", "UserSheduleData updated")
                }

                "lastNewsUpdate" -> {
                    // Получаем объект "message", безопасно обрабатывая null
                    val messageObject = json.optJSONObject("message") ?: JSONObject()

                    // Парсим все поля новости
                    val newsItem = NewsItem(
                        id = messageObject.optInt("ID", -1),
                        newsDate = messageObject.optString("NewsDate", ""),
                        name = messageObject.optString("Name", ""),
                        text = messageObject.optString("Text", ""),
                        author = messageObject.optString("Author", ""),
                        lastName = messageObject.optString("LastName", "")
                    )

                    // Вызываем колбэк с новостью
                    onNewsUpdate.invoke(newsItem)
                    // A missing "message" still calls onNewsUpdate, with an item whose id is -1
                    // and whose strings are empty. This branch reads capitalized keys such as "ID"
                    // and "NewsDate", unlike the other branches.
                    Log.d("WebSocketMessageHandler", "News Update: ${newsItem.text}")
                }

                "UserProfileData" -> {
                    val messageObject = json.optJSONObject("message") ?: JSONObject()
                    // Same empty check as for AuthSuccess: no profile callback fires for an absent
                    // or empty "message".
                    if (messageObject.length() == 0) {
                        Log.e("WebSocketMessageHandler", "Empty profile data")
                        return
                    }

                    // One entry per top-level key of "message". For example, {"a":{...},"b":{...}}
                    // yields two profiles keyed "a" and "b". mutableMapOf keeps the order in which
                    // keys() returns them.
                    val profilesMap = mutableMapOf<String, UserProfile>()

                    for (key in messageObject.keys()) {
                        // A value that is not an object is not skipped as in the schedule branch.
                        // It becomes a profile with Title "Unknown" and all other fields empty.
                        val profileObject = messageObject.optJSONObject(key) ?: JSONObject()

                        val profile = UserProfile(
                            Title = profileObject.optString("Title", "Unknown"),
                            SIP_PROGRAMM = profileObject.optString("SIP_PROGRAMM", ""),
                            SIPLogin = profileObject.optString("SIPLogin", ""),
                            SIPServer = profileObject.optString("SIPServer", ""),
                            SIPProxy = profileObject.optString("SIPProxy", ""),
                            SIPStun = profileObject.optString("SIPStun", ""),
                            SIPDomain = profileObject.optString("SIPDomain", ""),
                            SIPPassword = profileObject.optString("SIPPassword", ""),
                            SURVEY_PROGRAMM = profileObject.optString("SURVEY_PROGRAMM", ""),
                            SurvayServer = profileObject.optString("SurvayServer", ""),
                            SurvayClient = profileObject.optString("SurvayClient", ""),
                            SurvayLogin = profileObject.optString("SurvayLogin", ""),
                            SurvayPassword = profileObject.optString("SurvayPassword", "")
                        )

                        // Keys of a JSONObject are unique, so no entry is overwritten here.
                        profilesMap[key] = profile
                    }

                    val userProfileResponse = UserProfileResponse(message = profilesMap)

                    onProfileUpdate.invoke(userProfileResponse)
                    Log.d("WebSocketMessageHandler", "UserProfileData updated")
                }
                "userProfileUpdated" -> {
                    // Parses the same user fields as AuthSuccess but leaves AppState alone and
                    // does not call onAuthSuccess.
                    val messageObject = json.optJSONObject("message") ?: JSONObject()
                    if (messageObject.length() == 0) {
                        Log.e("WebSocketMessageHandler", "Empty profile data")
                        return
                    }
                    val user = UserData(
                        id = messageObject.optInt("id", -1),
                        Title = messageObject.optString("Title", "Unknown"),
                        UsersGroup = messageObject.optString("UsersGroup", ""),
                        clientname = messageObject.optString("clientname", ""),
                        username = messageObject.optString("username", ""),
                        email = messageObject.optString("email", ""),
                        registration_date = messageObject.optString("registration_date", ""),
                        last_visit = messageObject.optString("last_visit", ""),
                        ip_address = messageObject.optString("ip_address", ""),
                        defaultModule = messageObject.optString("defaultModule", ""),
                        phoneNumber = messageObject.optString("phoneNumber", ""),
                        country = messageObject.optString("country", ""),
                        region = messageObject.optString("region"),
                        city = messageObject.optString("city", ""),
                        sex = messageObject.optString("sex", ""),
                        birthday = messageObject.optString("birthday", ""),
                        user_agent = messageObject.optString("user_agent", ""),
                        STATUS = messageObject.optString("STATUS", ""),
                        role = messageObject.optString("role", ""),
                        BANK = messageObject.optString("BANK", ""),
                        CARD = messageObject.optString("CARD", ""),
                        OWNER = messageObject.optString("OWNER", "")
                    )
                    // Observers of onUserUpdate receive both the login data and later profile
                    // changes through this one callback.
                    onUserUpdate(user)
                    Log.d("WebSocketMessageHandler", "UserProfileData updated")
                }

                else -> {
                    // Unknown commands reach no callback, not even onAuthError.
                    Log.w("WebSocketMessageHandler", "Unhandled command: $command")
                }
            }
        } catch (e: Exception) {
            // The callbacks run inside the try block, so an exception thrown by one of them is
            // also logged here as a parse error.
            Log.e("WebSocketMessageHandler", "Error parsing message: ${e.message}", e)
            // Callers see parse failures and callback failures through the same onAuthError
            // callback as the missing-command case.
            onAuthError("Error parsing message: ${e.message}")
        }
    }
}
