package com.brivora.canvaspointdrawer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

/**
 * Activity that lists paired devices, opens an RFCOMM link on a worker thread and reports results
 * through mHandler. Link state and received data live in GlobalVariable, so they outlive this
 * screen.
 */
public class BlueTooth extends Activity {
    public static final int MESSAGE_READ = 2;
    private static final int REQUEST_ENABLE_BT = 1;
    /**
     * For this message, arg1 == 1 means connected; any other value is handled as a failed attempt.
     */
    private static final int CONNECTING_STATUS = 3; // used in bluetooth handler to identify message status
    private static final UUID BT_MODULE_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private final String TAG = MainActivity.class.getSimpleName();
    private BluetoothAdapter bt_adapter = BluetoothAdapter.getDefaultAdapter(); //get a handle on the bluetooth radio
    private TextView mBluetoothStatus;
    private TextView mReadBuffer;
    private TextView tBTStatus;
    private ArrayAdapter adapter;
    private BluetoothDevice BT;
    // Static like the link state in GlobalVariable, so that Off Line can close a link opened on an
    // earlier visit to this screen.
    private static BluetoothSocket BTSocket = null;
    private Handler mHandler; // Our main handler that will receive callback notifications
    private ConnectedThread mConnectedThread; // bluetooth background worker thread to send and receive data
    private GlobalVariable gv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b);
        mBluetoothStatus = (TextView) findViewById(R.id.bluetooth_status);
        mReadBuffer = (TextView) findViewById(R.id.read_buffer);
        tBTStatus = (TextView) findViewById(R.id.textView3);
        final ListView deviceList = (ListView) findViewById(R.id.deviceList);
        final Button b_Back = (Button) findViewById(R.id.btnBack);
        final Button b_Device = (Button) findViewById(R.id.btnDevice);
        final Button b_OffLine = (Button) findViewById(R.id.btOffLine);
        final ArrayList list = new ArrayList();

        gv = (GlobalVariable) getApplicationContext();
        mBluetoothStatus.setText(gv.BTmessage);
        TextView tvHead = (TextView) findViewById(R.id.textView);
        if (gv.Language == 0) {
            tvHead.setText("Data Communication", TextView.BufferType.EDITABLE);
            b_Back.setText("Back");
            b_Device.setText("Devices");
            b_OffLine.setText("Off Line");
        }
        if (gv.Language == 1) {
            tvHead.setText("Data Communication \u901A\u8A0A\u9023\u7DDA", TextView.BufferType.EDITABLE);
            b_Back.setText("Back \u56DE\u4E3B\u9801");
            b_Device.setText("Devices \u9023\u7DDA\u88DD\u7F6E");
            b_OffLine.setText("Off Line \u96E2\u7DDA");
        }

        // Off Line is usable only while GlobalVariable records an open link, including one opened
        // on an earlier visit to this screen.
        if (gv.BTConnect == 1 ) {
            b_OffLine.setEnabled(true);
        } else {
            b_OffLine.setEnabled(false);
        }

        // Bound to the main looper so handleMessage can update views, although messages are posted
        // from the connect thread and from ConnectedThread.
        mHandler = new Handler(Looper.getMainLooper()) { // Handler for background threads
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MESSAGE_READ) {
                    String readMessage;
                    // msg.arg1 carries the number of bytes actually read into this 1024-byte
                    // buffer, and only those are shown.
                    readMessage = new String((byte[]) msg.obj, 0, msg.arg1, StandardCharsets.UTF_8);
                    mReadBuffer.setText(readMessage);
                }
                if (msg.what == CONNECTING_STATUS) { // Connection ?
                    if (msg.arg1 == 1) {
                        // A new connection resets the live readings, the day/week/month counters
                        // and all 24 hourly totals, so statistics start over. obj is the name of
                        // the device that was tapped.
                        gv.BTdevicename = (String) msg.obj;
                        gv.BTmessage = "Connected: " + gv.BTdevicename + " OK !";
                        mBluetoothStatus.setText(gv.BTmessage);
                        gv.setBTConnect(1);
                        // This runs on the main thread, so the screen does not respond for these 2
                        // seconds.
                        SystemClock.sleep(2000);
                        b_OffLine.setEnabled(true);
                        gv.Voltage = 0;
                        gv.Amp = 0;
                        gv.Watt = 0;
                        gv.TodayWhr = 0;
                        gv.DayCount = 0;
                        gv.WeekCount = 0;
                        gv.MonthCount = 0;
                        for (int i=0;i<24;i++)   gv.HourWhr[i] =0;

                    } else {
                        // The failure text appears only when no connection has been recorded;
                        // otherwise the earlier status stays on screen.
                        if (gv.BTConnect == 0) {  // initial status, only disply this first time
                            gv.BTmessage = "--- BT Connect Fail ! ---";
                            mBluetoothStatus.setText(gv.BTmessage);
                        };
                    }
                }
            }
        };


        b_Device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bt_adapter == null) {
                    Toast.makeText(getApplicationContext(), "Bluetooth Pair Not Find", Toast.LENGTH_SHORT).show();
                } else {
                    // The list is rebuilt on every press, so repeated presses do not add duplicate
                    // entries.
                    list.clear();
                    Set<BluetoothDevice> pairedDevices = bt_adapter.getBondedDevices();
                    if (pairedDevices.size() > 0) {
                        for (BluetoothDevice device : pairedDevices) {
                            String devicename = device.getName();
                            String macAddress = device.getAddress();
                            gv.BTdevicename = devicename;
                            gv.BTmacAddress = macAddress;
                            list.add(devicename+"   MAC: "+macAddress);
                        }
                        adapter = new ArrayAdapter(getApplicationContext(), android.R.layout.simple_list_item_1, list);
                        deviceList.setAdapter(adapter);

                    }
                }
            }
        });


        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                String info = String.valueOf(list.get(index));
                Toast.makeText(BlueTooth.this, info, Toast.LENGTH_SHORT).show();
                // Entries have the form "<name>   MAC: <address>". A MAC address is six two-digit
                // hex pairs with five colons, 17 characters, so it is cut from the end. name keeps
                // everything before the 8 characters of "   MAC: ".
                final String address = info.substring(info.length() - 17);
                final String name = info.substring(0,info.length() - 25);
                mBluetoothStatus.setText("Connecting : "+name+" ...");
                // A link that is still open is taken off line first, as Off Line does.
                if (gv.BTConnect == 1) b_OffLine.callOnClick();

                // Spawn a new thread to avoid blocking the GUI one
                new Thread() {
                    public void run() {
                        boolean fail = false;
                        // connect() blocks until it succeeds or fails, which is why this work runs
                        // on its own thread.
                        BT = bt_adapter.getRemoteDevice(address);

                        try {
                            BTSocket = createBluetoothSocket(BT);
                        } catch (IOException e) {
                            // With no socket there is nothing to connect: report the failure.
                            mHandler.obtainMessage(CONNECTING_STATUS, -1, -1).sendToTarget();
                            return;
                        }

                        // Establish the Bluetooth socket connection
                        try {
                            BTSocket.connect();
                        } catch (IOException e) {
                            try {
                                fail = true;
                                BTSocket.close();
                                mHandler.obtainMessage(CONNECTING_STATUS, -1, -1).sendToTarget();
                            } catch (IOException e2) {
                            }
                        }
                        // The reader thread starts only after connect() returns normally. The
                        // success message passes name as obj.
                        if (!fail) {
                            mConnectedThread = new ConnectedThread(BTSocket, mHandler);
                            mConnectedThread.start();
                            mHandler.obtainMessage(CONNECTING_STATUS, 1, -1, name).sendToTarget();
                        }
                    }
                }.start();

            }
        });


        // Closing the socket makes later stream calls in ConnectedThread throw IOException, which
        // ends its loop.
        b_OffLine.setOnClickListener(view -> {
            if (gv.BTConnect == 1) {
                try {
                    BTSocket.close();
                } catch (IOException ignored) {
                }
                gv.BTConnect = 0;
                b_OffLine.setEnabled(false);
                Toast.makeText(this, "Communication Off-Line now !", Toast.LENGTH_LONG).show();
            }
        });


        b_Back.setOnClickListener(view -> {
            Intent it = new Intent();
                it.setClass(BlueTooth.this, MainActivity.class);
                startActivity(it);
         });



    }



    /**
     * The remote device must offer a service with BT_MODULE_UUID; otherwise connect() throws
     * IOException.
     */
    private BluetoothSocket createBluetoothSocket(BluetoothDevice device) throws IOException {
        return  device.createRfcommSocketToServiceRecord(BT_MODULE_UUID);
    }

    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }


    /**
     * Reads from the link and performs requested writes in a single loop. The loop ends only when
     * an IOException is thrown.
     */
    public class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private final InputStream mmInStream;
        private final OutputStream mmOutStream;

        private final Handler mHandler; // handler that gets info from Bluetooth service

        public ConnectedThread(BluetoothSocket socket, Handler handler) {
            mmSocket = socket;
            mHandler = handler;
            InputStream tmpIn = null;
            OutputStream tmpOut = null;

            // Get the input and output streams; using temp objects because member streams are final
            try {
                tmpIn = socket.getInputStream();
                tmpOut = socket.getOutputStream();
            } catch (IOException e) { }

            mmInStream = tmpIn;
            mmOutStream = tmpOut;
        }

        public void run() { /// Keep listening to the InputStream while connected
            while (true) {
                try {
                    // Polling available() keeps read() from blocking, so the BTSend check below
                    // still runs while no data is arriving.
                    if(mmInStream.available() != 0) {   /// Read to rec buffer *** BT Module data
                        byte[] buffer = new byte[1024];  // buffer store for the stream
                        int bytes = -1; // bytes returned from read()
                        // The 100 ms pause lets the rest of a burst arrive, and available() is
                        // read again so that one read() collects it, up to the buffer's size; the
                        // rest is read on the next pass.
                        SystemClock.sleep(100); /// not ready
                        bytes = mmInStream.available(); // avoid data lost
                        bytes = mmInStream.read(buffer, 0, Math.min(bytes, buffer.length));
                        // Send the obtained bytes to the UI Activity firstly
                        mHandler.obtainMessage(MESSAGE_READ, bytes, -1, buffer).sendToTarget();

                        // Appends to gv.BTData starting at gv.BTRece. A chunk that would bring the
                        // total to 995 or more is dropped whole, so the queue stays below 995
                        // entries.
                        int t = gv.BTRece;
                        if ((t + bytes) < 995) {         // store to queue (1K)
                            for (int i = 0; i < bytes; i++) {
                                int x = buffer[i];
                                // Signed bytes are widened to 0..255, e.g. -1 becomes 255.
                                if (x < 0) x = 256 + x;
                                gv.BTData[t + i] = x;
                            }
                            gv.BTRece =t + bytes;
                        }
                    }

                    // A send is requested by setting gv.BTSendData and then gv.BTSend = 1. The
                    // flag is cleared after the write.
                    if (gv.BTSend == 1) {
                        write(gv.BTSendData);
                        gv.BTSend =0;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }

        /**
         * Uses the platform default charset. Write errors are ignored, so the caller gets no sign
         * that a write failed.
         */
        public void write(String input) {  /// Call this from the main activity to send data to the remote device
            byte[] bytes = input.getBytes(); //converts entered String into bytes
            try {
                mmOutStream.write(bytes);
            } catch (IOException e) {
            }
        }

        public void cancel() { /* Call this from the main activity to shutdown the connection */
            try {
                // Closing the socket also makes run() leave its loop on the next stream call.
                mmSocket.close();
            } catch (IOException e) { }
        }
    }

}
