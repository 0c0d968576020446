/*
 * Supplies the second socket type the session tries when the default one fails to connect.
 */
package com.alvatia.sensor.bt2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.alvatia.sensor.SensorConnectingException;

import java.lang.reflect.Method;

class BTSocketFallback extends BTSocket {

    public BTSocketFallback(BluetoothDevice device) {
        super(device);
    }

    @Override
    protected BluetoothSocket createSocket() throws SensorConnectingException {
        final Class<? extends BluetoothDevice> deviceClass = device.getClass();
        final Class<?>[] paramTypes = new Class[] {
            int.class
        };

        try {
            // The method is looked up by reflection on the device's runtime class and invoked with
            // the int argument 1. Any exception is wrapped in SensorConnectingException, so the
            // caller sees one failure type: lookup failure, invocation failure or a bad cast.
            Method m = deviceClass.getMethod("createInsecureRfcommSocket", paramTypes);
            return (BluetoothSocket) m.invoke(device, new Object[] {
                1
            });
        } catch (Exception e) {
            throw new SensorConnectingException("Failed to create fallback socket.", e);
        }
    }
}
