/*
 * Launches with only INTERNET and ACCESS_NETWORK_STATE granted, so the activity must ask for
 * FOREGROUND_SERVICE and start no service yet. The test then feeds results straight to
 * onRequestPermissionsResult: refusals under codes 200 and 201 each show their toast, and a grant
 * under 201 starts WebSocketService.
 */
package org.zaldedor.mt2mobile

import android.Manifest
import android.content.pm.PackageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class PermissionsTest : AppTest() {
    override fun granted() = arrayOf(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)

    @Test
    fun refusalsShowTheirToastsAndAGrantStartsTheService() {
        val activity = app.activity.get()
        assertEquals(listOf(Manifest.permission.FOREGROUND_SERVICE), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
        assertNull(shadowOf(activity).nextStartedService)

        activity.onRequestPermissionsResult(200, arrayOf(Manifest.permission.RECORD_AUDIO), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Audio permission required", ShadowToast.getTextOfLatestToast())
        activity.onRequestPermissionsResult(201, arrayOf(Manifest.permission.FOREGROUND_SERVICE), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertEquals("Foreground service permission required", ShadowToast.getTextOfLatestToast())
        // Refusing the foreground service permission must not start the service.
        assertNull(shadowOf(activity).nextStartedService)

        activity.onRequestPermissionsResult(201, arrayOf(Manifest.permission.FOREGROUND_SERVICE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(WebSocketService::class.java.name, shadowOf(activity).nextStartedService.component?.className)
        // The field is waited for rather than read at once, as it need not be set by the time the
        // grant call returns.
        waitFor { activity.webSocketService != null }
        assertNotNull(activity.webSocketService)
    }
}
