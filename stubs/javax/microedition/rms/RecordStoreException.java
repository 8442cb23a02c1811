// Stand-in for the phone's MIDP runtime: a record store failure.
package javax.microedition.rms;

public class RecordStoreException extends Exception {
	public RecordStoreException(String message) {
		super(message);
	}
}
