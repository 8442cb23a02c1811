// Stand-in for the phone's MIDP runtime: a record store kept as a file in the folder named by the system
// property rms.dir (default ~/.boxing-rms); every change is written through, record ids start at 1.
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

public class RecordStore {
	private final File file;
	private final ArrayList<byte[]> records = new ArrayList<byte[]>();

	private RecordStore(File file) {
		this.file = file;
	}

	/**
	 * Each open gives a new instance, unlike MIDP, which returns the one already open.
	 */
	public static RecordStore openRecordStore(String name, boolean create) throws RecordStoreException {
		File dir = new File(System.getProperty("rms.dir", new File(System.getProperty("user.home"), ".boxing-rms").getPath()));
		RecordStore rs = new RecordStore(new File(dir, name + ".rms"));
		if (!rs.file.exists()) {
			if (!create) {
				throw new RecordStoreNotFoundException(name);
			}
			dir.mkdirs();
			rs.save();
			return rs;
		}
		// The file is a sequence of records, each an int length and its bytes.
		try (DataInputStream in = new DataInputStream(new FileInputStream(rs.file))) {
			while (in.available() > 0) {
				byte[] data = new byte[in.readInt()];
				in.readFully(data);
				rs.records.add(data);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
		return rs;
	}

	private void save() throws RecordStoreException {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			for (byte[] data : records) {
				out.writeInt(data.length);
				out.write(data);
			}
		} catch (IOException e) {
			throw new RecordStoreException(e.toString());
		}
	}

	public int getNumRecords() {
		return records.size();
	}

	public byte[] getRecord(int recordId) throws RecordStoreException {
		// An empty record comes back as an empty array, where MIDP returns null.
		return record(recordId).clone();
	}

	private byte[] record(int recordId) throws InvalidRecordIDException {
		if (recordId < 1 || recordId > records.size()) {
			throw new InvalidRecordIDException("record " + recordId);
		}
		return records.get(recordId - 1);
	}

	public int addRecord(byte[] data, int offset, int numBytes) throws RecordStoreException {
		records.add(Arrays.copyOfRange(data, offset, offset + numBytes));
		save();
		return records.size();
	}

	public void setRecord(int recordId, byte[] newData, int offset, int numBytes) throws RecordStoreException {
		record(recordId);
		records.set(recordId - 1, Arrays.copyOfRange(newData, offset, offset + numBytes));
		save();
	}

	/**
	 * Does nothing, so the store stays usable, where MIDP makes later calls throw
	 * RecordStoreNotOpenException.
	 */
	public void closeRecordStore() throws RecordStoreException {
	}
}
