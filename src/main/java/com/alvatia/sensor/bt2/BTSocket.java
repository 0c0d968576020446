package com.alvatia.sensor.bt2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.alvatia.sensor.SensorConnectingException;
import com.alvatia.sensor.SensorProtocolViolationException;
import com.alvatia.sensor.SensorTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A BTSocket is single-use: it opens at most once and cannot be reopened after close(). Reads run
 * on a one-thread executor so the caller can wait with a timeout, which a blocking InputStream
 * read cannot do itself.
 */
abstract class BTSocket {

    private static final int READ_TIMEOUT_MILLISECONDS = 5000;

    /**
     * Well-known UUID used in Serial Port Profile.
     */
    protected static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    protected final BluetoothDevice device;

    private final Charset charset = Charset.forName("US-ASCII");

    private BluetoothSocket socket = null;

    private InputStream inStream = null;

    private OutputStream outStream = null;

    private ExecutorService executor = null;

    private boolean closeRequested = false;

    /**
     * Creates a Bluetooth connection object for the given Bluetooth Device.
     *
     * @param device BluetoothDevice to connect to.
     */

    public BTSocket(BluetoothDevice device) {
        this.device = device;
    }

    /**
     * returns the mac address string.
     * 
     * @return hardware mac address of this sensor.
     */
    public String getMACAddress() {
        return device.getAddress();
    }

    /**
     * Opens Bluetooth socket to the device. This method blocks until the connection is
     * either opened or connection failure is encountered.
     * 
     * @throws SensorConnectingException if connection failed.
     */

    public final void open() throws SensorConnectingException {
        if (socket != null) {
            throw new IllegalStateException("Socket already opened");
        }
        if (closeRequested) {
            throw new IllegalStateException("Socket is already closed");
        }

        socket = createSocket();

        try {
            socket.connect();
        } catch (IOException e) {
            // close() marks the object closed, so after a failed connect a new BTSocket is needed.
            close();
            throw new SensorConnectingException("Failed to connect to socket", e);
        }

        try {
            inStream = socket.getInputStream();
            outStream = socket.getOutputStream();

        } catch (IOException e) {
            close();
            throw new SensorConnectingException("Failed to get socket I/O streams", e);
        }

        // Created last, so a failed open leaves no worker thread behind. One thread keeps reads
        // strictly in submission order.
        executor = Executors.newFixedThreadPool(1);
    }

    /**
     * Closes Bluetooth connection after Bluetooth connection is opened. If the connection has
     * already been closed this method has no effect.
     */

    public final void close() {
        // Only the first call does the cleanup, even when a read timeout and the session thread
        // call close() at the same time.
        synchronized (this) {
            if (closeRequested) {
                return;
            }
            closeRequested = true;
        }

        if (inStream != null) {
            try {
                inStream.close();
            } catch (IOException e) {
                // Ignored
            }
            inStream = null;
        }

        if (outStream != null) {
            try {
                outStream.close();
            } catch (IOException e) {
                // Ignored
            }
            outStream = null;
        }

        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Ignored
            }
            socket = null;
        }

        if (executor != null) {
            // shutdown() lets a read already running in the worker finish; it does not interrupt
            // it.
            executor.shutdown();
        }
    }

    /**
     * Writes given string to output stream.
     * 
     * @param str String to write to output stream.
     * @throws IOException if I/O error occurred.
     */

    public final void write(String str) throws IOException {
        // Each char becomes one US-ASCII byte.
        write(str.getBytes(charset));
    }

    /**
     * Writes given byte array to output stream.
     * 
     * @param bytes Data to write.
     * @throws IOException if I/O error occurred.
     */

    public final void write(byte[] bytes) throws IOException {
        if (outStream == null) {
            throw new IllegalStateException("Socket has not been opened");
        }
        outStream.write(bytes);
        // Flushed on every write so each command is sent immediately.
        outStream.flush();
    }

    /**
     * Reads from input stream until the given character is encountered. The string read from the
     * stream does not include the read terminal character. Timeout of 5 seconds is used for the
     * read operation.
     * 
     * @param stopChar Stop character.
     * @param maxLength Number of bytes to read before the stop character. Must not be negative;
     * 
     * @return String read from the stream.
     * 
     * @throws SensorTimeoutException if the read operation times out.
     * @throws SensorProtocolViolationException if stream ends before the stop character is
     * encountered or the stop character is not found within maxLength bytes.
     * @throws IOException if I/O error occurred.
     */

    public final String readUntilCharacter(final char stopChar, final int maxLength)
            throws SensorProtocolViolationException, SensorTimeoutException, IOException {
        // The read value b is 0..255 while this byte is signed, so only stop characters below 0x80
        // can match.
        final byte stopByte = (byte) stopChar;

        if (inStream == null) {
            throw new IllegalStateException("Socket has not been opened");
        }
        if (maxLength < 0) {
            throw new IllegalArgumentException("Negative length given");
        }

        Callable<byte[]> readBytesUntil = new Callable<byte[]>() {
            @Override
            public byte[] call() throws SensorProtocolViolationException, IOException {
                ByteBuffer buffer = ByteBuffer.allocate(maxLength);
                int i;
                // The stop character must be among the first maxLength bytes, so at most maxLength
                // - 1 data bytes are returned. For example, maxLength 10 allows 9 bytes plus the
                // stop character, and maxLength 0 always fails.
                for (i = 0; i < maxLength; i++) {
                    int b = inStream.read();
                    if (b == -1) {
                        throw new SensorProtocolViolationException("Stream ended unexpectedly");
                    }
                    if (b == stopByte) {
                        break;
                    }
                    buffer.put((byte) b);
                }
                if (i >= maxLength) {
                    throw new SensorProtocolViolationException("Stop character not found");
                }
                final byte[] data = new byte[buffer.position()];
                buffer.rewind();
                buffer.get(data);
                return data;
            }
        };

        byte[] resultBytes = asyncRead(readBytesUntil, READ_TIMEOUT_MILLISECONDS);

        return new String(resultBytes, charset);
    }

    /**
     * Reads data from input stream. Timeout of 5 seconds is used for the read operation.
     * 
     * @param length Number of bytes to read. Must not be negative.
     * 
     * @return Data read from the stream.
     * 
     * @throws SensorTimeoutException if the read operation times out.
     * @throws SensorProtocolViolationException if stream ends before all bytes are read.
     * @throws IOException if I/O error occurred.
     */

    public final byte[] read(final int length) throws SensorProtocolViolationException, SensorTimeoutException,
            IOException {
        if (inStream == null) {
            throw new IllegalStateException("Socket has not been opened");
        }
        if (length < 0) {
            throw new IllegalArgumentException("Negative length given");
        }

        Callable<byte[]> readBytes = new Callable<byte[]>() {
            @Override
            public byte[] call() throws SensorProtocolViolationException, IOException {
                byte[] data = new byte[length];
                int offset = 0;
                // read() may return fewer bytes than asked, so this loops until length bytes have
                // arrived. Length 0 returns an empty array without reading.
                while (offset < length) {
                    int bytesRead = inStream.read(data, offset, length - offset);
                    if (bytesRead == -1) {
                        throw new SensorProtocolViolationException("Stream ended unexpectedly");
                    }
                    offset += bytesRead;
                }
                return data;
            }
        };

        return asyncRead(readBytes, READ_TIMEOUT_MILLISECONDS);
    }

    private byte[] asyncRead(Callable<byte[]> callable, int timeoutMillis)
            throws SensorProtocolViolationException, SensorTimeoutException, IOException {
        Future<byte[]> readOperationExecution = executor.submit(callable);
        try {
            return readOperationExecution.get(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // Unwraps the worker's exception so callers see the same types a direct read would
            // throw.
            if (e.getCause() instanceof IOException) {
                throw (IOException) e.getCause();
            } else if (e.getCause() instanceof SensorProtocolViolationException) {
                throw (SensorProtocolViolationException) e.getCause();
            }

            // should not happen
            throw new IOException("Unexpected exception in asyncRead", e.getCause());
        } catch (InterruptedException e) {
            throw new IOException("Read was interrupted", e);
        } catch (TimeoutException e) {
            // The worker may still be blocked in read(). After this close every later read on this
            // object throws IllegalStateException.
            close();
            throw new SensorTimeoutException(e);
        }
    }

    /**
     * Called once per open(); a failure must be reported as SensorConnectingException.
     */
    protected abstract BluetoothSocket createSocket() throws SensorConnectingException;
}
