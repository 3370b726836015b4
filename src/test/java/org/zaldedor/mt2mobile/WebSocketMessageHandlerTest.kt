/*
 * Feeds raw JSON strings to WebSocketMessageHandler.handleMessage and records every listener call
 * in one list, in order. Auth callbacks are recorded as labelled strings, while the others record
 * the parsed model objects, so each assertion can compare the whole list or one index. The tests
 * cover missing or empty payloads, non-object entries, default field values, requestAuth, and
 * errors from bad JSON or from a listener.
 */
package org.zaldedor.mt2mobile

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.zaldedor.mt2mobile.models.Shift
import org.zaldedor.mt2mobile.models.UserScheduleResponse

@RunWith(RobolectricTestRunner::class)
class WebSocketMessageHandlerTest {
    /**
     * Entries follow call order, so the index-based assertions below depend on the order in which
     * handleMessage invokes the listeners.
     */
    private val events = mutableListOf<Any>()
    private val handler = WebSocketMessageHandler(
        onAuthSuccess = { events += "authSuccess $it" },
        onAuthError = { events += "authError $it" },
        onNewsUpdate = { events += it },
        onProfileUpdate = { events += it },
        onUserUpdate = { events += it },
        onScheduleUpdate = { events += it },
        onAuthRequest = { events += "authRequest $it" }
    )

    @Test
    fun missingOrEmptyMessageSendsNothingButNewsStillEmitsAnEmptyItem() {
        handler.handleMessage("""{"command":"AuthSuccess"}""")
        handler.handleMessage("""{"command":"AuthSuccess","message":{}}""")
        // A message that is a string rather than an object gives no profile event.
        handler.handleMessage("""{"command":"userProfileUpdated","message":"text"}""")
        handler.handleMessage("""{"command":"UserProfileData"}""")
        handler.handleMessage("""{"command":"UserSheduleData","message":{}}""")
        handler.handleMessage("""{"command":"Unknown","message":{"id":1}}""")
        assertEquals(emptyList<Any>(), events)

        handler.handleMessage("""{"command":"lastNewsUpdate"}""")
        // Unlike the other commands, news with no message still emits a NewsItem with id -1 and
        // empty strings.
        assertEquals(listOf(NewsItem(-1, "", "", "", "", "")), events)
    }

    @Test
    fun entriesThatAreNotObjectsAreDroppedAndMissingFieldsTakeDefaults() {
        // Only the object entry becomes a Shift: 1 and "x" are dropped, id 5 and payToShift "10"
        // are kept, and every other field takes -1 or "".
        handler.handleMessage("""{"command":"UserSheduleData","message":{"data":[1,"x",{"id":5,"payToShift":"10"}]}}""")
        handler.handleMessage("""{"command":"UserProfileData","message":{"p":"not an object"}}""")
        // A single AuthSuccess gives two events, the UserData first and then "authSuccess true",
        // so it fills events[2] and events[3].
        handler.handleMessage("""{"command":"AuthSuccess","message":{"username":"u"}}""")
        assertEquals(UserScheduleResponse(listOf(Shift(5, "", -1, -1, "", "", "", "", "", "", -1, "10", ""))), events[0])
        // A profile value that is not an object still yields a UserProfile, with "Unknown" as its
        // first field and empty strings for the rest.
        assertEquals(UserProfileResponse(mapOf("p" to UserProfile("Unknown", "", "", "", "", "", "", "", "", "", "", "", ""))), events[1])
        val user = events[2] as UserData
        assertEquals(listOf(-1, "Unknown", "", "u"), listOf(user.id, user.Title, user.clientname, user.username))
        assertEquals("authSuccess true", events[3])
    }

    @Test
    fun requestAuthReachesTheListenerAsFalse() {
        handler.handleMessage("""{"command":"requestAuth"}""")
        assertEquals(listOf("authRequest false"), events)
    }

    @Test
    fun parseFailuresAndListenerFailuresReachAuthError() {
        handler.handleMessage("not json")
        // Valid JSON without a command key gets its own error text, without the "Error parsing
        // message:" prefix.
        handler.handleMessage("""{"message":{}}""")
        // The news listener throws here, and the handler reports that exception through
        // onAuthError with the same prefix as a parse failure.
        val failing = WebSocketMessageHandler({}, { events += "authError $it" }, { error("listener failed") }, {}, {}, {}, {})
        failing.handleMessage("""{"command":"lastNewsUpdate","message":{}}""")
        assertTrue(events[0].toString().startsWith("authError Error parsing message:"))
        assertEquals("authError No 'command' key in JSON", events[1])
        assertEquals("authError Error parsing message: listener failed", events[2])
    }
}
