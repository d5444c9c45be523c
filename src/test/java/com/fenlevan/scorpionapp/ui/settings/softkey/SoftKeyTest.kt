/*
 * Drives the soft key feature under Robolectric, using its Bluetooth, notification and service
 * shadows in place of a real radio and system. setUp resets FleetServer, grants the location and
 * Bluetooth permissions, marks LE as present, enables the adapter and logs in, so each test starts
 * from the same state. Helpers open the soft key screen through the menu, pick vehicles, read keys
 * back through KeyRepository, put vehicle 202's key into settings, and run SoftKeyService with
 * Robolectric's service controller. unlock() joins UnitEmulatorActivity's GATT server to the
 * phone's service by hand: it feeds the emulator's advertisement to the phone's scan, connects
 * both ends and relays the bytes the phone writes. holdKeyOf202 must run before the service
 * starts, and runService takes the app's next started service, so each start is consumed once.
 */
package com.fenlevan.scorpionapp.ui.settings.softkey

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.fenlevan.scorpionapp.FleetServer
import com.fenlevan.scorpionapp.FleetTestRunner
import com.fenlevan.scorpionapp.R
import com.fenlevan.scorpionapp.await
import com.fenlevan.scorpionapp.awaitUntil
import com.fenlevan.scorpionapp.data.models.Key
import com.fenlevan.scorpionapp.logIn
import com.fenlevan.scorpionapp.next
import com.fenlevan.scorpionapp.start
import com.fenlevan.scorpionapp.tap
import com.fenlevan.scorpionapp.tapToolbarRight
import com.fenlevan.scorpionapp.texts
import com.fenlevan.scorpionapp.ui.App
import com.fenlevan.scorpionapp.ui.Injector
import com.fenlevan.scorpionapp.ui.domain.KeyRepository
import com.fenlevan.scorpionapp.ui.journeys.selectvehicle.SelectVehicleActivity
import com.fenlevan.scorpionapp.ui.menu.MenuActivity
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsLabelRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsSliderRow
import com.fenlevan.scorpionapp.ui.settings.rows.SettingsSwitchRow
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.SoftKeyLogHandler
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.gattserver.UnitGATTProfile
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2.BTState
import com.fenlevan.scorpionapp.ui.settings.softkey.bluetooth.v2.RSSIThresholdChecker
import com.fenlevan.scorpionapp.ui.settings.softkey.service.SoftKeyService
import com.melratec.installer.extensions.toHexString
import com.melratec.utils.getByteArray
import com.melratec.utils.getDistanceToRSSI
import com.melratec.utils.getUIntArray
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBluetoothDevice

/** The phone as the vehicle's Bluetooth key, with Robolectric's Bluetooth shadows as the radio. */
@RunWith(FleetTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SoftKeyTest {
    /**
     * Read again on every use rather than stored, so each test sees the application Robolectric
     * set up for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = Injector.instance.settings
    /**
     * The adapter whose shadow setUp enables and whose scanner and advertiser shadows the tests
     * read.
     */
    private val adapter get() = (app.getSystemService(BluetoothManager::class.java)).adapter

    @Before
    fun setUp() {
        // Clears whatever a previous test left on FleetServer, such as enrolled or deleted keys.
        FleetServer.reset()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_ADVERTISE)
        // Without the LE feature flag the soft key code may treat the phone as unable to use
        // Bluetooth LE, so it is set before any screen starts.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(adapter).setEnabled(true)
        // Every test below needs a signed-in session: enrolment, key lookup and deletion all go
        // through the server.
        logIn()
    }

    /** The soft key screen, as its notification opens it: through the menu's show_soft_key extra. */
    private fun openSoftKey(): SoftKeyActivity {
        // The extra is what makes the menu go on to the soft key screen.
        val menu = start(MenuActivity::class.java, Intent(app, MenuActivity::class.java).putExtra("show_soft_key", true))
        // The menu first asks for the permissions it needs
        while (shadowOf(menu).peekNextStartedActivity()?.component == null) shadowOf(menu).nextStartedActivity
        // The first started intent with a component is taken to be the soft key screen.
        return next(menu) as SoftKeyActivity
    }

    /** Picks [registration] on the vehicle list that [from] opened. */
    private fun pick(from: Activity, registration: String) {
        // The row or button tapped on [from] must already have started SelectVehicleActivity.
        val select = next(from) as SelectVehicleActivity
        // The list fills from the server asynchronously, so the wait lasts until a row contains
        // the registration; matching by containment lets the row hold more text than the
        // registration.
        awaitUntil { texts(select).any { registration in it } }
        tap(select, texts(select).first { registration in it })
        // The condition already holds, so this returns after awaitUntil's first pass.
        awaitUntil { true }
    }

    /**
     * Blocks until KeyRepository answers; the result is null when the server holds no key for the
     * vehicle.
     */
    private fun serverKey(vehicleId: Int): Key? = await { done -> KeyRepository.getKey(vehicleId, done, null) }

    /** This phone holds the stand-in's active key of vehicle 202 (CD34 EFG), issued to phone 0x12345678. */
    private fun holdKeyOf202() {
        // The phone id also feeds the expected unlock bytes in the unlock test, where the same
        // 0x12345678 is encrypted into the expected write.
        settings.phoneId = 0x12345678
        // The key is read back from the server, so settings hold exactly what the server issued
        // for vehicle 202.
        settings.softKey = serverKey(202)
        settings.softKeyRegistration = "CD34 EFG"
        settings.softKeyEnabled = true
        settings.softKeyNotifications = true
    }

    /** Runs the service that [intent] (the app's last start of it) asks for. */
    private fun runService(intent: Intent = shadowOf(app).nextStartedService): SoftKeyService {
        // Fails early if the app's last start was some other service, rather than building
        // SoftKeyService from the wrong intent.
        assertEquals(SoftKeyService::class.java.name, intent.component!!.className)
        // create() followed by startCommand(0, 1) runs the same lifecycle the system would, with
        // flags 0 and start id 1; the tests call onDestroy themselves when done.
        return Robolectric.buildService(SoftKeyService::class.java, intent).create().startCommand(0, 1).get()
    }

    /**
     * Each notification gives two strings, its title and its text; a missing extra becomes the
     * text "null" because Kotlin's toString on a null value returns that.
     */
    private fun notifications() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .flatMap { listOf(it.extras.getCharSequence("android.title").toString(), it.extras.getCharSequence("android.text").toString()) }

    @Test
    fun aPersonEnrolsAKeyForAVehicleAndItTurnsActive() {
        // No key is held yet, so the screen shows the enrolment state with the vehicle row.
        val screen = openSoftKey()
        screen.findViewById<SettingsLabelRow>(R.id.vehicle).performClick()
        pick(screen, "AB12 CDE")

        awaitUntil { settings.softKey != null }
        // pending is nullable, so comparing with true also rejects null.
        assertTrue(settings.softKey!!.pending == true)
        assertTrue(screen.findViewById<LinearLayout>(R.id.pendingContainer).visibility == View.VISIBLE)
        // Enrolling starts the service, and running it here is what begins the polling of the
        // pending key.
        runService()
        // The pending key is polled until the stand-in turns it active
        awaitUntil { screen.getString(R.string.soft_key_enabled) in texts(screen) }
        // Vehicle 201 is taken to be the one registered as AB12 CDE, whose key the enrolment
        // created.
        val key = serverKey(201)!!
        assertEquals(key.tagKey, settings.softKey!!.tagKey)
        assertTrue("0x${key.tagKey}" in texts(screen))
        // The phone id is shown as its bytes in hex behind a 0x prefix.
        assertTrue("0x" + getByteArray(settings.phoneId!!).toHexString() in texts(screen))
        assertTrue(App.versionString in texts(screen))
    }

    @Test
    fun theKeysSettingsReachTheRunningService() {
        // A key already in settings means the screen opens straight to the enabled state.
        holdKeyOf202()
        val screen = openSoftKey()
        awaitUntil { screen.getString(R.string.soft_key_enabled) in texts(screen) }
        val enable = screen.findViewById<SettingsSwitchRow>(R.id.enable)

        enable.rowSwitch.performClick()
        // Turning the switch off writes the setting at once, and the service is stopped.
        assertFalse(settings.softKeyEnabled)
        assertEquals(SoftKeyService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        enable.rowSwitch.performClick()
        // Turning it back on starts the service again; runService consumes that start.
        val service = runService()

        // Moving the slider to step 3 should set the shared threshold to what getDistanceToRSSI
        // gives for 3.
        screen.findViewById<SettingsSliderRow>(R.id.rssiSlider).slider.progress = 3
        // RSSIThresholdChecker's threshold is a single shared value, so the change is visible
        // without going through the service.
        awaitUntil { RSSIThresholdChecker.rssiDBThreshold == 3.getDistanceToRSSI() }
        screen.findViewById<SettingsSwitchRow>(R.id.notifications).rowSwitch.performClick()
        // The running service's Bluetooth helper picks up the new notifications setting while it
        // runs.
        awaitUntil { service.bluetoothHelper!!.notifications == settings.softKeyNotifications }
        // Services built by the Robolectric controller are not stopped for the test, so it is
        // ended here.
        service.onDestroy()
    }

    @Test
    fun removingTheKeyForgetsItHereAndYesAlsoDeletesItOnTheServer() {
        holdKeyOf202()
        // var because the screen is opened a second time after the first removal.
        var screen = openSoftKey()
        awaitUntil { screen.getString(R.string.soft_key_enabled) in texts(screen) }
        tap(screen, screen.getString(R.string.soft_key_remove))
        // Answering no removes the key on this phone only.
        tap(screen, screen.getString(R.string.soft_key_delete_no))
        // The local key is gone at once, and the screen returns to its title state.
        assertNull(settings.softKey)
        assertTrue(screen.getString(R.string.soft_key_title) in texts(screen))
        // The server key survives a "no" answer.
        assertNotNull(serverKey(202))

        holdKeyOf202()
        screen = openSoftKey()
        awaitUntil { screen.getString(R.string.soft_key_enabled) in texts(screen) }
        tap(screen, screen.getString(R.string.soft_key_remove))
        tap(screen, screen.getString(R.string.soft_key_delete_yes))
        assertNull(settings.softKey)
        // Deleting on the server is asynchronous, so the test waits until the lookup comes back
        // empty.
        awaitUntil { serverKey(202) == null }
    }

    /** What the emulator and the phone's service hold once the phone has unlocked the emulated unit. */
    private class Unlocked(val emulator: UnitEmulatorActivity, val server: BluetoothGattServer, val gatt: BluetoothGatt,
                           val phone: BluetoothDevice, val seed: ByteArray, val service: SoftKeyService)

    /** The emulator advertises vehicle 202; the phone holding its key runs the service, which finds it and writes. */
    private fun unlock(): Unlocked {
        /**
         * The emulator plays the vehicle's unit: it advertises and serves GATT the way the vehicle
         * would.
         */
        val emulator = start(UnitEmulatorActivity::class.java)
        emulator.findViewById<Button>(R.id.vehicle).performClick()
        pick(emulator, "CD34 EFG")
        /**
         * The emulator keeps its GATT server in a private field, so reflection is the only way to
         * reach its shadow.
         */
        val server = UnitEmulatorActivity::class.java.getDeclaredField("bluetoothGattServer")
            .apply { isAccessible = true }.get(emulator) as BluetoothGattServer
        // The stack confirms each service added to the emulator's server
        shadowOf(server).gattServerCallback.onServiceAdded(BluetoothGatt.GATT_SUCCESS, UnitGATTProfile.createSearchableService())
        /**
         * What the emulator advertised for vehicle 202, from which the scan record below is
         * rebuilt.
         */
        val advertised = shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData

        holdKeyOf202()
        /**
         * holdKeyOf202 must come first: the service searches for the vehicle whose key settings
         * hold.
         */
        App.startSoftKeyService()
        val service = runService()

        // The radio: the emulator's advertisement (manufacturer data and its service UUID) reaches
        // the phone's scan, again and again as a unit advertises, until the phone connects.
        val unit = adapter.getRemoteDevice("00:11:22:33:44:55")
        /**
         * The key of the first manufacturer-specific entry is its 16-bit company id.
         */
        val manufacturer = advertised.manufacturerSpecificData.keyAt(0)
        val data = advertised.manufacturerSpecificData.valueAt(0)
        val uuid = advertised.serviceUuids[0].uuid
        /**
         * Builds raw advertising data in the Bluetooth LE format: a length byte counting the type
         * byte, the two company id bytes (low byte first) and the data, type 0xFF for manufacturer
         * data, then a 17-byte field of type 0x07 holding one 128-bit service UUID, written least
         * significant half first in little-endian order.
         */
        val record = byteArrayOf((data.size + 3).toByte(), 0xFF.toByte(), manufacturer.toByte(), (manufacturer shr 8).toByte()) + data +
            byteArrayOf(17, 0x07) + java.nio.ByteBuffer.allocate(16).order(java.nio.ByteOrder.LITTLE_ENDIAN)
                .putLong(uuid.leastSignificantBits).putLong(uuid.mostSignificantBits).array()
        /**
         * The scanner shadow holds the callbacks of every scan the service has started.
         */
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        /**
         * A fresh result is sent on each pass until the service has opened a GATT connection to
         * the unit.
         */
        awaitUntil {
            val result = ScanResult(unit, ScanRecord.parseFromBytes(record), -60, System.nanoTime())
            scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
            shadowOf(unit).bluetoothGatts.isNotEmpty()
        }
        /**
         * The latest connection is the one the service opened after its last match.
         */
        val gatt = shadowOf(unit).bluetoothGatts.last()
        /**
         * The phone's GATT can discover only the services the test copies over from the emulator's
         * server.
         */
        server.services.forEach { shadowOf(gatt).addDiscoverableService(it) }
        val phone = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB")
        /**
         * Both ends are told of the link: the emulator's server sees the phone connect, and the
         * phone's GATT sees the unit connect.
         */
        shadowOf(server).notifyConnection(phone)
        shadowOf(gatt).notifyConnection(unit.address)
        /**
         * Once connected, the service discovers the writable characteristic and writes; the wait
         * lasts until some bytes have been written.
         */
        awaitUntil { shadowOf(gatt).latestWrittenBytes != null }
        // ... and what the phone wrote reaches the emulator's server
        val written = shadowOf(gatt).latestWrittenBytes
        val characteristic = server.getService(UnitGATTProfile.WRITABLE_SERVICE).getCharacteristic(UnitGATTProfile.WRITABLE_CHARACTERISTIC)
        /**
         * The write is relayed as request 1, not prepared, needing a response, at offset 0, which
         * is what the emulator's status and responses are later checked against.
         */
        shadowOf(server).notifyOnCharacteristicWriteRequest(phone, 1, characteristic, false, true, 0, written)
        awaitUntil { true }
        /**
         * Bytes 3 to 6 of the manufacturer data, in reverse order, are what the tests treat as the
         * seed the phone's write is derived from.
         */
        return Unlocked(emulator, server, gatt, phone, data.sliceArray(3..6).reversedArray(), service)
    }

    @Test
    fun withTheEmulatorAdvertisingTheVehicleTheServiceUnlocksIt() {
        val unlocked = unlock()
        // The expected write is the seed encrypted with the 16 key bytes 00 to 0f and with the
        // phone id set in holdKeyOf202, then turned back into bytes.
        val expected = unlocked.seed.getUIntArray()
            .encrypt(getUIntArray("000102030405060708090a0b0c0d0e0f".hexBytes()), getUIntArray(getByteArray(0x12345678)))
            .getByteArray()
        assertArrayEquals(expected, shadowOf(unlocked.gatt).latestWrittenBytes)
        val status = unlocked.emulator.findViewById<EditText>(R.id.status).text.toString()
        // The status text is the assertion message, so a failure prints what the emulator did
        // show.
        assertTrue(status, "Received characteristic write request ${expected.toHexString()}" in status)
        assertTrue(status, "UNLOCKED!" in status)
        // The emulator answered the write request, since it asked for a response.
        assertTrue(shadowOf(unlocked.server).responses.isNotEmpty())
        assertTrue("Unlocked tracker" in notifications())

        val log = start(SoftKeyLogActivity::class.java)
        // The service's successful write appears in the log screen.
        awaitUntil { "Success writing to characteristic" in log.findViewById<TextView>(R.id.textView).text }
        unlocked.service.onDestroy()
    }

    @Test
    fun aUnitBelowTheRSSIThresholdIsDisconnected() {
        val unlocked = unlock()
        // -100 dBm is below this threshold of -90.
        RSSIThresholdChecker.rssiDBThreshold = -90
        // The service's own RSSI polls read the same weak signal
        shadowOf(unlocked.gatt).setRssi(-100)
        val callback = shadowOf(unlocked.gatt).gattCallback
        // A single weak reading only starts the countdown: the helper stays connected.
        callback.onReadRemoteRssi(unlocked.gatt, -100, BluetoothGatt.GATT_SUCCESS)
        assertEquals(BTState.CONNECTED, unlocked.service.bluetoothHelper!!.getState())
        // Waits past belowRSSIThresholdTimeout, with 100 ms to spare, so the next weak reading
        // finds the signal weak for longer than allowed.
        Thread.sleep(RSSIThresholdChecker.belowRSSIThresholdTimeout + 100L)
        callback.onReadRemoteRssi(unlocked.gatt, -100, BluetoothGatt.GATT_SUCCESS)
        // Disconnected, it searches again and does not reconnect to the weak unit
        assertFalse(shadowOf(unlocked.gatt).isConnected)
        // After dropping the unit the helper goes back to searching rather than to idle.
        assertEquals(BTState.SEARCHING, unlocked.service.bluetoothHelper!!.getState())
        assertTrue("Disconnected from tracker" in notifications())
        unlocked.service.onDestroy()
    }

    @Test
    fun theLogShowsTheServicesLinesLiveAndClearsAndShares() {
        // A line logged before the screen opens, to show that the log screen loads older lines and
        // not only new ones.
        SoftKeyLogHandler.addLog(app, "An earlier line")
        holdKeyOf202()
        val screen = openSoftKey()
        // The toolbar's right action on the soft key screen opens the log.
        tapToolbarRight(screen)
        val log = next(screen) as SoftKeyLogActivity
        val text = log.findViewById<TextView>(R.id.textView)
        awaitUntil { "An earlier line" in text.text }

        App.startSoftKeyService()
        val service = runService()
        // The service's lines reach the open screen while it is showing.
        awaitUntil { "Searching for UnitId: 9002" in text.text }

        log.findViewById<View>(R.id.share).performClick()
        // Sharing starts a chooser whose EXTRA_INTENT wraps the actual share intent.
        val chooser = shadowOf(log).nextStartedActivity
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        val uri = share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!
        // The file is handed out through the app's content provider authority rather than as a
        // file path.
        assertEquals("com.fenlevan.scorpionapp.provider", uri.authority)
        // The shared stream holds the log file's contents, including the earlier line.
        assertTrue(app.contentResolver.openInputStream(uri)!!.reader().readText().contains("An earlier line"))

        // On the log screen the same toolbar action clears it: both the view and the file end up
        // empty.
        tapToolbarRight(log)
        assertEquals("", text.text.toString())
        assertEquals("", SoftKeyLogHandler.getLogFile(app).readText())
        service.onDestroy()
    }

    @Test
    fun theDebugScreenShowsItsUUIDsAndScansAgain() {
        holdKeyOf202()
        // Opening the debug screen starts one scan straight away.
        val debug = start(SoftKeyDebugActivity::class.java)
        // The fields are compared in lower case, so the check does not depend on how the UUIDs are
        // cased when shown.
        assertEquals(UnitGATTProfile.WRITABLE_SERVICE.toString().lowercase(), debug.findViewById<EditText>(R.id.writeServiceUUIID).text.toString().lowercase())
        assertEquals(UnitGATTProfile.WRITABLE_CHARACTERISTIC.toString().lowercase(), debug.findViewById<EditText>(R.id.writeCharacteristicUUIID).text.toString().lowercase())
        val scanner = shadowOf(adapter.bluetoothLeScanner)
        assertEquals(1, scanner.activeScans.size)
        debug.findViewById<EditText>(R.id.writeServiceUUIID).setText("0000180f-0000-1000-8000-00805f9b34fb")
        debug.findViewById<Button>(R.id.search).performClick()
        // Searching again replaces the running scan rather than adding a second one.
        assertEquals(1, scanner.activeScans.size)
        // The write service typed in becomes the helper's writable service.
        assertEquals("0000180f-0000-1000-8000-00805f9b34fb", debug.bluetoothHelper.writableServiceUUID.toString())

        // The filter UUID typed in is scanned for; text that is no UUID leaves the scan as it was
        debug.findViewById<EditText>(R.id.filterServiceUUIID).setText("000000ff-0000-1000-8000-00805f9b34fb")
        debug.findViewById<Button>(R.id.search).performClick()
        // A valid filter UUID becomes the UUID the helper scans for.
        assertEquals("000000ff-0000-1000-8000-00805f9b34fb", debug.bluetoothHelper.serviceUUID.toString())
        debug.findViewById<EditText>(R.id.filterServiceUUIID).setText("no UUID")
        debug.findViewById<Button>(R.id.search).performClick()
        // Text that does not parse as a UUID still leaves exactly one scan running.
        assertEquals(1, scanner.activeScans.size)
    }

    @Test
    fun theChaskeySelfTestsPass() {
        // Chaskey's own self-tests: the third is given the 16 values 0 to 15 as input.
        val chaskey = Chaskey()
        assertTrue(chaskey.chas_selftest())
        assertTrue(chaskey.chas_selftest2())
        assertTrue(chaskey.chas_selftest3(IntArray(16) { it }))
    }

    /**
     * Reads two hex digits per byte, so "0f" becomes 15; the string is expected to have an even
     * length.
     */
    private fun String.hexBytes() = chunked(2).map { it.toInt(16).toByte() }.toByteArray()
}
