import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

/**
 * <p/>
 * The local top five and the player's details, kept in a record store.
 */
public final class HighScores {
    static final String STORE_NAME = "ToiletBowlin";

    //best first
    int[] scores = new int[5];
    String[] names = {"", "", "", "", ""};
    //"name::email::country::"
    String savedData = "";

    //reads back what was saved before, if anything
    HighScores() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                savedData = in.readUTF();
                for (int i = 0; i < scores.length; i++) {
                    scores[i] = in.readInt();
                    names[i] = in.readUTF();
                }
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeUTF(savedData);
            for (int i = 0; i < scores.length; i++) {
                out.writeInt(scores[i]);
                out.writeUTF(names[i]);
            }
            byte[] record = bytes.toByteArray();

            RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(record, 0, record.length);
            } else {
                store.setRecord(1, record, 0, record.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
