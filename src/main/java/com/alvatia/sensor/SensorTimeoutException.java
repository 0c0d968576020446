package com.alvatia.sensor;

/**
 * This exception is generated when I/O timeouts occur during communications with the Smart
 * Sensor.
 */
public class SensorTimeoutException extends SensorIOException
{

    /**
     * The message is fixed, and the underlying I/O failure is kept as the cause.
     */
    public SensorTimeoutException(Throwable cause)
    {
        super("IO timed out", cause);
    }
}
