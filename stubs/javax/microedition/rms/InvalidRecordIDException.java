// Stand-in for the phone's MIDP runtime: no record has the given id.
package javax.microedition.rms;

public class InvalidRecordIDException extends RecordStoreException {
	public InvalidRecordIDException(String message) {
		super(message);
	}
}
