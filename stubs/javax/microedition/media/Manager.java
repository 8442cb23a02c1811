// Stand-in for the phone's MIDP runtime: makes a MidiAudioPlayer for a stream and keeps it until it is closed.
package javax.microedition.media;

import java.io.InputStream;
import java.util.Vector;

public class Manager {
	static final Vector<Player> players = new Vector<Player>();

	public static Player createPlayer(InputStream stream, String type) {
		// The same player class serves every type, unlike MIDP.
		MidiAudioPlayer player = new MidiAudioPlayer();
		player.open(stream, type);
		players.add(player);
		return player;
	}

	static void mediaDone(Player player) {
		players.remove(player);
	}
}
