// Stand-in for the phone's MIDP runtime: a player's volume, 0 to 100.
package javax.microedition.media.control;

import javax.microedition.media.Control;

/**
 * Lacks isMuted, which MMAPI has.
 */
public interface VolumeControl extends Control {
	int setLevel(int level);

	int getLevel();

	void setMute(boolean mute);
}
