/*
 * Drives the BlueTooth screen against Robolectric's Bluetooth shadows. setUp pairs two devices and
 * fixes the meter socket's stream; then most tests open the device list, tap an entry and poll the
 * shared GlobalVariable until the connection thread has acted. Bytes fed into the socket land in
 * gv.BTData, with gv.BTRece counting them, and writes asked for through gv.BTSend come out of the
 * socket's output sink. A MainActivity built alongside shows that a received frame reaches the
 * main screen. Off Line is pressed on a freshly built screen to show that the link outlives the
 * screen that opened it.
 */
package com.brivora.canvaspointdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** Robolectric's Bluetooth shadows stand in for the paired meter. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlueToothTest {

    /**
     * The application object, shared with every activity the tests build, where connection state
     * and received bytes appear.
     */
    private GlobalVariable gv;
    /**
     * The one socket the shadow hands out for the meter, so the tests can feed it bytes and read
     * what was written.
     */
    private BluetoothSocket socket;
    /**
     * The BlueTooth screen under test; some tests replace it with a fresh one.
     */
    private BlueTooth screen;

    @Before
    public void setUp() throws Exception {
        gv = (GlobalVariable) RuntimeEnvironment.getApplication();
        BluetoothDevice meter = device("Meter", "00:11:22:33:44:01");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                new LinkedHashSet<>(Arrays.asList(meter, device("Phone", "00:11:22:33:44:02"))));
        // The shadow hands every RFCOMM request the same socket. Its stream is made to throw once
        // the socket is closed, as a real Bluetooth socket's does, so that the reader thread ends.
        socket = meter.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Must run before the screen is built, so that any connection made later reads through the
        // wrapped stream.
        readFrom(socket.getInputStream());
        screen = Robolectric.buildActivity(BlueTooth.class).setup().get();
    }

    /**
     * Swaps in a stream whose available() fails once the socket is no longer connected, whatever
     * the underlying data source; burst tests pass a ByteArrayInputStream here.
     */
    private void readFrom(InputStream in) {
        ReflectionHelpers.setField(shadowOf(socket), "inputStream", new FilterInputStream(in) {
            @Override
            public int available() throws IOException {
                // Disconnecting is how Off Line and a failed connect end the reader loop in these
                // tests.
                if (!socket.isConnected()) throw new IOException("socket closed");
                return super.available();
            }
        });
    }

    /** A meter whose serial port socket can't be made. */
    @Implements(BluetoothDevice.class)
    public static class ShadowSocketlessDevice extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Only the standard serial-port UUID fails, so setUp's request with a random UUID
            // still gets a socket.
            if (uuid.equals(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))) throw new IOException("no socket");
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    /**
     * Builds a shadow device whose name and address make up the list entry text.
     */
    private static BluetoothDevice device(String name, String address) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * The device list is filled when the devices button is pressed, so each call shows the current
     * bonded set.
     */
    private ListView devices() {
        screen.findViewById(R.id.btnDevice).performClick();
        return screen.findViewById(R.id.deviceList);
    }

    private String status() {
        return ((TextView) screen.findViewById(R.id.bluetooth_status)).getText().toString();
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, idling the main looper each time so that
     * UI updates posted by the connection thread run. The final assert makes a timeout fail the
     * test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void devicesListsEachPairedDeviceAndNoneLeavesTheListEmpty() {
        ListView list = devices();
        assertEquals(2, list.getCount());
        // Each entry is the name, three spaces, "MAC: " and the address, in the bonded set's
        // order.
        assertEquals("Meter   MAC: 00:11:22:33:44:01", list.getItemAtPosition(0));
        assertEquals("Phone   MAC: 00:11:22:33:44:02", list.getItemAtPosition(1));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>());
        // A new screen is built so that it sees the emptied bonded set.
        screen = Robolectric.buildActivity(BlueTooth.class).setup().get();
        assertEquals(0, devices().getCount());
    }

    @Test
    public void tappedMeterConnectsReceivesSendsAndGoesOffLine() throws Exception {
        ListView list = devices();
        shadowOf(list).performItemClick(0);
        assertEquals("Connecting : Meter ...", status());
        // The status first reads "Connecting" and changes only after the background connect sets
        // gv.BTConnect.
        await(() -> gv.BTConnect == 1);
        assertEquals("Connected: Meter OK !", status());
        assertTrue(screen.findViewById(R.id.btOffLine).isEnabled());

        // The main screen must exist so that its tick consumes the frame delivered below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        OutputStream meter = shadowOf(socket).getInputStreamFeeder();
        meter.write(new byte[] {(byte) 0xFE, 0x08, (byte) 0xFC, 0, 0, 0, 0, 0, 0, 24, 1, 17, 9, 30, (byte) 0xFF});
        meter.flush();
        await(() -> gv.BTRece == 15);
        // Bytes are stored unsigned, so 0xFE arrives as 254 rather than -2.
        assertEquals(254, gv.BTData[0]);
        assertEquals(255, gv.BTData[14]);
        // Two seconds let the one-second tick take the frame and then write the labels on the
        // following tick.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("230.0", ((TextView) main.findViewById(R.id.tv_voltage)).getText().toString());

        gv.BTSendData = "Request Day chart";
        // The text is set before the flag; the connection thread sends BTSendData and clears
        // BTSend back to 0.
        gv.BTSend = 1;
        await(() -> gv.BTSend == 0);
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        // Everything written to the socket waits in this sink, so available() gives the full
        // message length.
        byte[] sent = new byte[sink.available()];
        sink.read(sent);
        assertEquals("Request Day chart", new String(sent));

        // Off Line on the screen opened again closes the link opened on the earlier visit.
        screen = Robolectric.buildActivity(BlueTooth.class).setup().get();
        // The screen was rebuilt, so this closes the socket opened before and also disables the
        // button.
        screen.findViewById(R.id.btOffLine).performClick();
        assertEquals(0, gv.BTConnect);
        assertFalse(socket.isConnected());
        assertFalse(screen.findViewById(R.id.btOffLine).isEnabled());
    }

    @Test
    public void burstLongerThanTheReadBufferIsReadOnTheNextPass() throws Exception {
        byte[] burst = new byte[1100];
        burst[1099] = (byte) 0xFD;
        readFrom(new ByteArrayInputStream(burst));
        shadowOf(devices()).performItemClick(0);
        // The first 1024 bytes are too many for the queue; the 76 after them are kept.
        await(() -> gv.BTConnect == 1 && gv.BTRece == 76);
        assertEquals(0xFD, gv.BTData[75]);
        // Going off line closes the socket, which makes the wrapped stream throw and stops the
        // reader thread.
        screen.findViewById(R.id.btOffLine).performClick();
    }

    @Test
    public void failedConnectIsReported() throws Exception {
        // The shadow socket throws on connect, so the screen must fall back to its failure status.
        shadowOf(socket).setConnectException(new IOException("refused"));
        socket.close();
        shadowOf(devices()).performItemClick(0);
        await(() -> status().equals("--- BT Connect Fail ! ---"));
        // BTConnect stays 0 after either failure path.
        assertEquals(0, gv.BTConnect);
    }

    @Test
    @Config(shadows = ShadowSocketlessDevice.class)
    public void socketThatCannotBeMadeIsReportedAsAFailedConnect() throws Exception {
        shadowOf(devices()).performItemClick(0);
        await(() -> status().equals("--- BT Connect Fail ! ---"));
        assertEquals(0, gv.BTConnect);
    }

    @Test
    public void backReturnsToTheMainScreen() {
        // Back only starts MainActivity; the started intent is read from the shadow.
        screen.findViewById(R.id.btnBack).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
