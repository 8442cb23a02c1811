// Stand-in for the phone's runtime bridge: resources come from the class path.
package org.pelbelix;

import java.io.InputStream;

public class MIDletBridge {
	public static InputStream getResourceAsStream(Class<?> c, String name) {
		return c.getResourceAsStream(name);
	}
}
