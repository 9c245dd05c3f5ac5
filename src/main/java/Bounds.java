/*
 * Supplies random integers, clamping, and saving and loading of one byte record per RMS store
 * named d followed by an id. openWriter starts an in-memory buffer and remembers the id, and
 * closeStream then writes that buffer, so the two must be called in that order.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import javax.microedition.rms.RecordStore;

public final class Bounds {
    private static final Random random = new Random();
    private static int storeId;
    private static ByteArrayOutputStream buffer;

    static int randomBelow(int n) {
        // n must be positive; Random.nextInt rejects 0 or less.
        return random.nextInt(n);
    }

    static int clamp(int value, int max) {
        // Limits value to 0 through max; with a negative max the result is 0, because the lower
        // check runs last.
        if (value > max) {
            value = max;
        }
        if (value < 0) {
            value = 0;
        }
        return value;
    }

    static DataOutputStream openWriter(int id) {
        storeId = id;
        buffer = new ByteArrayOutputStream();
        return new DataOutputStream(buffer);
    }

    static void closeStream() throws Exception {
        byte[] data = buffer.toByteArray();
        RecordStore store = RecordStore.openRecordStore("d" + storeId, true);
        // The first record added to a store gets id 1, which later saves overwrite.
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }

    static boolean hasRecord(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore("d" + id, false);
            boolean found = store.getNumRecords() > 0;
            store.closeRecordStore();
            return found;
        } catch (Exception e) {
            return false;
        }
    }

    static DataInputStream openReader(int id) throws Exception {
        RecordStore store = RecordStore.openRecordStore("d" + id, false);
        byte[] data = store.getRecord(1);
        store.closeRecordStore();
        return new DataInputStream(new ByteArrayInputStream(data));
    }
}
