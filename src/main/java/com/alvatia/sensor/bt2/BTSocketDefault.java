/*
 * Supplies the first socket type the session tries: an insecure RFCOMM socket found through the
 * Serial Port Profile UUID.
 */
package com.alvatia.sensor.bt2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.alvatia.sensor.SensorConnectingException;

import java.io.IOException;

public class BTSocketDefault extends BTSocket {

    public BTSocketDefault(BluetoothDevice device) {
        super(device);
    }

    @Override
    protected BluetoothSocket createSocket() throws SensorConnectingException {
        try {
            // An IOException from socket creation is rethrown as SensorConnectingException, so
            // open() reports it like a connect failure.
            return device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
        } catch (IOException e) {
            throw new SensorConnectingException("Socket creation failed", e);
        }
    }
}
