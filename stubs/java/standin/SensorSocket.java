// Stand-in for the SleepSense bed base, pump, tracker and sensor devices (not rebuilt): the classic
// (BT2) Alvatia sensor's serial link, answered through ShadowBluetoothSocket's streams. Registered as
// a shadow in src/test/resources/robolectric.properties.
package standin;

import android.bluetooth.BluetoothSocket;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothSocket;

@Implements(BluetoothSocket.class)
public class SensorSocket extends ShadowBluetoothSocket {

    @RealObject private BluetoothSocket socket;

    /** Connects only to a reachable stand-in sensor, then answers it on a thread of its own. */
    @Implementation
    @Override
    protected void connect() throws IOException {
        StandIn standIn = StandIn.get();
        StandIn.Device d = standIn == null ? null : standIn.device(socket.getRemoteDevice().getAddress());
        if (d == null || d.kind != StandIn.Kind.SENSOR || !d.reachable) throw new IOException("no answer");
        super.connect();
        new Thread(() -> serve(d), "stand-in " + d.name).start();
    }

    /**
     * Line commands: OK, INFO, START n, CONT, STOP. While started, a packet every 100 ms: int LE
     * number, uint16 LE length, five frames of one uint16 LE sample per channel, CRC32 LE of header
     * and payload.
     */
    private void serve(StandIn.Device d) {
        InputStream in = getOutputStreamSink();
        OutputStream out = getInputStreamFeeder();
        StringBuilder line = new StringBuilder();
        boolean streaming = false;
        int packet = 0;
        try {
            while (isConnected()) {
                while (in.available() > 0) {
                    int b = in.read();
                    if (b != '\n') {
                        line.append((char) b);
                        continue;
                    }
                    String command = line.toString();
                    line.setLength(0);
                    d.received.add(command.getBytes());
                    if (command.equals("OK")) out.write("OK\n".getBytes());
                    else if (command.equals("INFO")) out.write(("INFO channels: normal" + (d.channels > 1 ? ", aux" : "")
                            + "; samplerate: 50; version: 3.2\n").getBytes());
                    else if (command.startsWith("START")) { streaming = true; packet = 0; }
                    else if (command.equals("STOP")) streaming = false;
                }
                if (streaming) {
                    int size = 10 * d.channels;
                    ByteBuffer p = ByteBuffer.allocate(size + 10).order(ByteOrder.LITTLE_ENDIAN);
                    p.putInt(packet++).putShort((short) size);
                    for (int i = 0; i < 5; i++) {
                        p.putShort((short) d.sample());
                        if (d.channels > 1) p.putShort((short) 1000);
                    }
                    CRC32 crc = new CRC32();
                    crc.update(p.array(), 0, size + 6);
                    p.putInt((int) crc.getValue());
                    out.write(p.array());
                }
                out.flush();
                Thread.sleep(100);
            }
        } catch (IOException | InterruptedException e) {
            // the app closed its end
        }
    }
}
