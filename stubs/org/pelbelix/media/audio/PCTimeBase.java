// Stand-in for the phone's runtime: a TimeBase on the machine's clock, in microseconds.
package org.pelbelix.media.audio;

import javax.microedition.media.TimeBase;

public class PCTimeBase implements TimeBase {
	public long getTime() {
		return System.nanoTime() / 1000;
	}
}
