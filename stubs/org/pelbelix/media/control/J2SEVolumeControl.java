// Stand-in for the phone's runtime: a VolumeControl that sets its MidiAudioPlayer's level.
package org.pelbelix.media.control;

import javax.microedition.media.MidiAudioPlayer;
import javax.microedition.media.control.VolumeControl;

public class J2SEVolumeControl implements VolumeControl {
	private MidiAudioPlayer player;

	public void setMidiAudioPlayer(MidiAudioPlayer player) {
		this.player = player;
	}

	// Returns the level the player now has, or -1 when it has no media device.
	public int setLevel(int level) {
		player.setLevel(level);
		return player.getLevel();
	}

	public int getLevel() {
		return player.getLevel();
	}

	public void setMute(boolean mute) {
		player.setMute(mute);
	}
}
