// Stand-in for the phone's MIDP runtime: the MIDlet lifecycle, with properties read from the game's JAD (/boxing.jad).
package javax.microedition.midlet;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

public abstract class MIDlet {
	private boolean destroyed;

	protected abstract void startApp();

	protected abstract void pauseApp();

	protected abstract void destroyApp(boolean unconditional);

	public final void notifyDestroyed() {
		destroyed = true;
	}

	// True once the MIDlet has called notifyDestroyed; the launcher then exits.
	public final boolean isDestroyed() {
		return destroyed;
	}

	// JAD lines are "Key: value"; a missing key or JAD gives null.
	public final String getAppProperty(String key) {
		// Reads only the JAD, on every call, where MIDP also looks in the manifest.
		try (InputStream in = MIDlet.class.getResourceAsStream("/boxing.jad")) {
			if (in == null) {
				return null;
			}
			Properties jad = new Properties();
			jad.load(new InputStreamReader(in, StandardCharsets.UTF_8));
			return jad.getProperty(key);
		} catch (IOException e) {
			return null;
		}
	}
}
