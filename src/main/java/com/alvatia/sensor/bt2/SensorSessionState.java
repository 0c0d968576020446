/*
 * Defines the states a Bluetooth sensor session steps through and the text and binary protocol
 * each one speaks. The state machine calls enterState once when a new state object becomes
 * current. It then calls executeState repeatedly, taking each return value as the next state, and
 * calls executeFinalAction once on the last entered state when it stops. The chain runs Initial
 * (OK handshake), Info (parses the INFO reply into channels and SensorDetails), Ready (waits for
 * startStreaming) and Streaming (sends START, then reads CRC-checked packets and forwards the
 * de-interleaved main channel). States reach the socket, the channel list and the session
 * callbacks only through the SensorSessionStateMachine they are given.
 */
package com.alvatia.sensor.bt2;

import com.alvatia.sensor.SensorDetails;
import com.alvatia.sensor.SensorManager;
import com.alvatia.sensor.SensorProtocolViolationException;
import com.alvatia.sensor.SensorTimeoutException;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

public class SensorSessionState {

    /**
     * StateInfo renames a reported "normal" channel to this name, and StateStreaming forwards only
     * channels carrying it.
     */
    private static final String MAIN_CHANNEL_NAME = "force";

    private final String stateName;

    /**
     * Creates SensorSessionState.
     *
     * @param stateName Name of the state.
     */
    public SensorSessionState(String stateName) {
        this.stateName = stateName;
    }

    /**
     * Returns name of the state.
     *
     * @return Name of the state.
     */
    @Override
    public String toString() {
        return stateName;
    }

    /**
     * Perform entering the state.
     *
     * @param sensorSessionStateMachine Instance of the state machine performing this state.
     * @throws IOException If I/O error occurred.
     */
    public void enterState(SensorSessionStateMachine sensorSessionStateMachine) throws IOException {
        // Do nothing by default.
    }

    /**
     * Perform the actions necessary in the state.
     * 
     * @param sensorSessionStateMachine Instance of the state machine performing this state.
     * 
     * @return Next state.
     * 
     * @throws SensorProtocolViolationException if sensor does not behave as expected.
     * @throws SensorTimeoutException if timeout in sensor communication occurred.
     * @throws IOException if I/O error occurred.
     */

    public SensorSessionState executeState(SensorSessionStateMachine sensorSessionStateMachine)
            throws SensorProtocolViolationException,
            SensorTimeoutException,
            IOException {

        return this; // Defaults to this state.
    }

    /**
     * Perform the actions which are done exactly once just before leaving the state regardless of
     * the next state.
     *
     * @param sensorSessionStateMachine Instance of the state machine performing this state.
     * @throws IOException If I/O error occurred.
     */
    public void executeFinalAction(SensorSessionStateMachine sensorSessionStateMachine)
            throws IOException {
        // Do nothing by default.
    }

    /**
     * Handshake state: sends OK and requires the sensor to answer with exactly OK on its own line
     * before moving on to Info.
     */
    protected static class StateInitial extends SensorSessionState {

        public StateInitial() {
            super("Initial");
        }

        @Override
        public SensorSessionState executeState(SensorSessionStateMachine sensorSessionStateMachine)
                throws SensorProtocolViolationException, SensorTimeoutException, IOException {

            BTSocket btSocket = sensorSessionStateMachine.getSocket();

            btSocket.write("OK\n");
            // With a 10-byte limit, at most 9 characters can come before the newline. A longer or
            // unterminated reply, or no reply within the 5-second read timeout, ends the session
            // with an exception.
            String result = btSocket.readUntilCharacter('\n', 10);

            if (!result.equals("OK")) {
                throw new SensorProtocolViolationException("OK message not understood", result);
            }

            return new StateInfo();
        }
    }

    /**
     * Queries the sensor description, stores the channel order for streaming, publishes
     * SensorDetails to the session and moves to Ready.
     */
    protected static class StateInfo extends SensorSessionState {

        public StateInfo() {
            super("Info");
        }

        @Override
        public SensorSessionState executeState(SensorSessionStateMachine sensorSessionStateMachine)
                throws SensorProtocolViolationException, SensorTimeoutException, IOException {

            BTSocket btSocket = sensorSessionStateMachine.getSocket();

            btSocket.write("INFO\n");
            // The whole INFO reply must arrive as one line with fewer than 1000 bytes before the
            // newline.
            String result = btSocket.readUntilCharacter('\n', 1000);

            if (!result.startsWith("INFO")) {
                throw new SensorProtocolViolationException("Did not receive proper INFO", result);
            }

            // For example, "INFO CHANNELS: normal, aux; SAMPLERATE: 500" yields CHANNELS mapped to
            // the list [normal, aux] and SAMPLERATE mapped to the string "500".
            Map<String, Object> info = parseInfo(result);

            // Only CHANNELS and SAMPLERATE are mandatory; VERSION falls back to "undefined"
            // further down.
            for (String requiredProperty : new String[] {
                    "CHANNELS", "SAMPLERATE"
            }) {
                if (info.get(requiredProperty) == null) {
                    throw new SensorProtocolViolationException(requiredProperty + " not in info",
                            result);
                }
            }

            // One channel has no comma, so the parser leaves it a String.
            Object channelsValue = info.get("CHANNELS");
            // A single String is wrapped in a new ArrayList so that the renaming loop below can
            // modify both shapes in place.
            @SuppressWarnings("unchecked")
            List<String> channels = channelsValue instanceof String
                    ? new ArrayList<String>(Arrays.asList((String) channelsValue)) : (List<String>) channelsValue;

            // Only entries that exactly equal "normal" are renamed; any other channel keeps its
            // reported name and is later skipped while streaming.
            for (int i = 0; i < channels.size(); i++) {
                if (channels.get(i).equals("normal")) {
                    channels.set(i, MAIN_CHANNEL_NAME);
                }
            }

            // Stored for StateStreaming, which needs the full channel count and order to
            // de-interleave samples; the SensorDetails below advertise only the single main
            // channel.
            sensorSessionStateMachine.setChannels(channels);
            // A non-numeric value throws NumberFormatException, which the state-machine thread
            // reports as an unexpected-exception termination.
            float sampleRate = Float.valueOf((String) info.get("SAMPLERATE"));
            String version = (info.get("VERSION") != null) ? (String) info.get("VERSION") :
                    "undefined";

            String macAddress = sensorSessionStateMachine.getSocket().getMACAddress();

            List<String> channelNames = Arrays.asList(MAIN_CHANNEL_NAME);

            // BT2 sensors have unsigned 16-bit integer samples.
            String dataType = "uint16";

            String hardwareType = SensorManager.HARDWARE_TYPE_IDENTIFIER_BT2;

            SensorDetails sensorDetails = new SensorDetails(channelNames, sampleRate, dataType,
                    version, macAddress, hardwareType);
            // The details must reach the session before StateReady's enterState calls notifyReady,
            // because notifyOpened passes the stored details on to the delegate.
            sensorSessionStateMachine.notifySensorDetails(sensorDetails);

            return new StateReady(sensorDetails);
        }

        /**
         * Drops the leading "INFO", splits the rest on ';' and cuts each pair at its first ':'.
         * Pairs without a colon are ignored, and a repeated key overwrites the earlier value.
         */
        private Map<String, Object> parseInfo(String result) {

            String infoString = result.substring("INFO".length());

            Map<String, Object> info = new HashMap<String, Object>();

            for (String pair : infoString.split(";")) {
                int separatorIndex = pair.indexOf(':');
                if (separatorIndex == -1) {
                    continue;
                }

                // Keys are upper-cased with Locale.US, so lookups match "channels" or "Channels"
                // whatever the device locale is.
                String key = pair.substring(0, separatorIndex).trim().toUpperCase(Locale.US);
                String value = pair.substring(separatorIndex + 1).trim();

                // A value containing a comma becomes a list of trimmed parts. String.split drops
                // trailing empty parts, so "a," gives the one-element list [a].
                if (value.indexOf(',') != -1) {
                    List<String> values = new ArrayList<String>();
                    for (String str : value.split(",")) {
                        values.add(str.trim());
                    }
                    info.put(key, values);
                } else {
                    info.put(key, value);
                }
            }

            return info;
        }
    }

    /**
     * Holds the connected, idle session: it announces it has opened, then waits until streaming is
     * requested or the session is stopped.
     */
    protected static class StateReady extends SensorSessionState {

        public StateReady(SensorDetails sensorDetails) {
            super("Ready");
        }

        @Override
        public void enterState(SensorSessionStateMachine sensorSessionStateMachine) {
            // Runs once on entry, after StateInfo has stored the sensor details.
            sensorSessionStateMachine.notifyReady();
        }

        @Override
        public SensorSessionState executeState(SensorSessionStateMachine sensorSessionStateMachine) {
            // Returning this when woken without a start request avoids re-entering the state; the
            // machine rechecks keepRunning and calls this again.
            return (sensorSessionStateMachine.waitForStartStreaming() ? new StateStreaming() : this);
        }
    }

    /**
     * Reads frames laid out as a 6-byte little-endian header (4-byte packet number, 2-byte payload
     * length), the payload, and a 4-byte CRC-32 over header plus payload.
     */
    protected static class StateStreaming extends SensorSessionState {

        private final static int HEADER_LENGTH = 6;

        private final static int CRC_LENGTH = 4;

        private final static int SAMPLE_SIZE = 2;

        private final static int SKIP_CONTS = 10;

        private final static ByteOrder SENSOR_BYTE_ORDER = ByteOrder.LITTLE_ENDIAN;

        private final static ByteOrder APP_BYTE_ORDER = ByteOrder.nativeOrder();

        /**
         * Each streaming run uses a fresh instance, so packet and sample counting restart at zero
         * after every START.
         */
        private int packetNumber = 0;
        private int sampleNumber = 0;
        private int skipContCount = 0;

        public StateStreaming() {
            super("Streaming");
        }

        @Override
        public void enterState(SensorSessionStateMachine sensorSessionStateMachine)
                throws IOException {

            // Sending START command.
            sensorSessionStateMachine.getSocket().write("START 5\n");

            // Resetting here means the first CONT goes out on the eleventh packet after START.
            skipContCount = 0;
        }

        @Override
        public SensorSessionState executeState(SensorSessionStateMachine sensorSessionStateMachine)
                throws SensorProtocolViolationException, SensorTimeoutException, IOException {

            // Check if sending CONT-command is required.
            skipContCount++;
            // Calls 1 to 10 raise the count to 10 and send nothing. Call 11 reaches 11, sends CONT
            // and resets, so CONT precedes every eleventh packet read.
            if (skipContCount > SKIP_CONTS) {
                sensorSessionStateMachine.getSocket().write("CONT\n");
                skipContCount = 0;
            }

            // Read and parse the header to get the length of payload
            byte[] headerBytes = sensorSessionStateMachine.getSocket().read(HEADER_LENGTH);
            ByteBuffer headerBuffer = ByteBuffer.wrap(headerBytes);
            headerBuffer.order(SENSOR_BYTE_ORDER);
            // The packet number must equal the count of packets already accepted (0, 1, 2, ...),
            // so a dropped or repeated packet ends the session.
            int headerPacketNumber = headerBuffer.getInt();
            // Masking turns the signed short into 0 to 65535; for example, the bytes E8 FD read as
            // -536 and become 65000.
            int payloadSize = headerBuffer.getShort() & 0xffff;

            // Sanity checks.
            if (headerPacketNumber != packetNumber) {
                throw new SensorProtocolViolationException("Packet number is inconsistent: " +
                        headerPacketNumber + " != " + packetNumber);
            }
            // Lengths from 65001 to 65535 are rejected before any payload is read.
            if (payloadSize > 65000) {
                throw new SensorProtocolViolationException("Payload is of invalid size: " +
                        payloadSize);
            }

            // Read payload data.
            byte[] payloadBytes = sensorSessionStateMachine.getSocket().read(payloadSize);
            // read blocks until all payloadSize bytes arrive or the 5-second timeout closes the
            // socket.
            ByteBuffer payloadBuffer = ByteBuffer.wrap(payloadBytes);
            payloadBuffer.order(SENSOR_BYTE_ORDER);

            // Read CRC.
            byte[] crcBytes = sensorSessionStateMachine.getSocket().read(CRC_LENGTH);
            ByteBuffer crcBuffer = ByteBuffer.wrap(crcBytes);
            crcBuffer.order(SENSOR_BYTE_ORDER);
            // The CRC is stored little-endian, like the header.
            int readCRC32 = crcBuffer.getInt();

            // Calculate CRC.
            CRC32 crc32 = new CRC32();
            crc32.update(headerBytes);
            crc32.update(payloadBytes);
            // getValue returns the unsigned 32-bit CRC in a long; the int cast keeps the same 32
            // bits, so 0xFFFFFFFF becomes -1, as getInt reads it.
            int calculatedCRC32 = (int) crc32.getValue();

            // Validate CRC.
            if (calculatedCRC32 != readCRC32) {
                throw new SensorProtocolViolationException("Invalid crc " + calculatedCRC32 +
                        " != " + readCRC32);
            }

            // Handle payload data.
            handlePayloadData(sensorSessionStateMachine, payloadBuffer);

            return this; // Defaults to this state.
        }

        /**
         * Splits interleaved samples into per-channel arrays. With 3 channels and a 12-byte
         * payload, nSamples is 12 / (3 * 2) = 2, and channel 1 takes shorts 1 and 4.
         */
        private void handlePayloadData(SensorSessionStateMachine sensorSessionStateMachine,
                ByteBuffer payloadBuffer) {

            List<String> channels = sensorSessionStateMachine.getChannels();

            int nChannels = channels.size();
            int dataBlockSize = payloadBuffer.array().length;
            // Integer division drops any trailing bytes that do not make a full sample for every
            // channel.
            int nSamples = dataBlockSize / (nChannels * SAMPLE_SIZE);

            // The short view inherits the little-endian order set on payloadBuffer, and absolute
            // get calls leave its position unchanged.
            ShortBuffer shortBuffer = payloadBuffer.asShortBuffer();

            for (int channel = 0; channel < nChannels; channel++) {
                if (!channels.get(channel).equals(MAIN_CHANNEL_NAME)) {
                    // Skip non-recorded channels.
                    continue;
                }

                // The forwarded bytes are re-encoded in the platform's native byte order rather
                // than the sensor's.
                ByteBuffer byteBuffer = ByteBuffer.allocate(nSamples * SAMPLE_SIZE);
                byteBuffer.order(APP_BYTE_ORDER);

                // Sample i of a channel sits at short index channel + i * nChannels.
                for (int i = 0; i < nSamples; i++) {
                    // Read channels from mixed streams.
                    byteBuffer.putShort(shortBuffer.get(channel + i * nChannels));
                }

                // sampleNumber gives the index of the first sample in this block within the whole
                // stream.
                sensorSessionStateMachine.notifyReceivedData(byteBuffer.array(),
                        channels.get(channel), sampleNumber);
            }
            // Advanced once per packet, whichever channels were forwarded; the next header must
            // then carry the incremented packet number.
            sampleNumber += nSamples;
            packetNumber++;
        }

        @Override
        public void executeFinalAction(SensorSessionStateMachine sensorSessionStateMachine)
                throws IOException {
            // Sent once when the loop ends while Streaming is the last entered state; an exception
            // from executeState skips it.
            sensorSessionStateMachine.getSocket().write("STOP\n");
        }
    }
}
