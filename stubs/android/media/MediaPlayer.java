// Stand-in for the phone's media device (Android's MediaPlayer): no sound comes out; it keeps the data
// source, prepared/started/paused state, position and volume, and tells the completion listener when a
// started clip has played its length (MIDI, AMR-NB or WAV, read by prepare); a start after the end plays it again.
package android.media;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class MediaPlayer {
	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	// AMR-NB frame sizes in bytes, header byte included, by frame type.
	private static final int[] AMR_FRAME = {13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1};
	private static final Timer clock = new Timer("MediaPlayer", true);

	private OnCompletionListener listener;
	private String path;
	private boolean prepared, playing;
	private int duration, position;
	private long startedAt;
	private TimerTask done;
	private float leftVolume = 1, rightVolume = 1;

	public void setOnCompletionListener(OnCompletionListener listener) {
		this.listener = listener;
	}

	public void setDataSource(String path) throws IOException {
		this.path = path;
	}

	public void prepare() throws IOException {
		File f = new File(path);
		byte[] b = Files.readAllBytes(f.toPath());
		String head = new String(b, 0, Math.min(6, b.length), "ISO-8859-1");
		long micros;
		try {
			if (head.startsWith("MThd")) {
				micros = MidiSystem.getSequence(f).getMicrosecondLength();
			} else if (head.startsWith("RIFF")) {
				AudioFileFormat wav = AudioSystem.getAudioFileFormat(f);
				micros = (long) (wav.getFrameLength() * 1000000L / wav.getFormat().getFrameRate());
			} else if (head.equals("#!AMR\n")) {
				long frames = 0;
				for (int i = 6; i < b.length; i += AMR_FRAME[(b[i] >> 3) & 15]) {
					frames++;
				}
				micros = frames * 20000;
			} else {
				// Only MIDI, WAV and AMR files prepare in this stub, while Android's MediaPlayer
				// also accepts other formats it can decode.
				throw new IOException("unknown media format: " + path);
			}
		} catch (InvalidMidiDataException | UnsupportedAudioFileException e) {
			throw new IOException(e);
		}
		duration = (int) (micros / 1000);
		position = 0;
		prepared = true;
	}

	public synchronized void start() {
		if (!prepared || playing) {
			return;
		}
		if (position == duration) {
			position = 0;
		}
		playing = true;
		startedAt = System.currentTimeMillis();
		done = new TimerTask() {
			public void run() {
				complete(this);
			}
		};
		clock.schedule(done, Math.max(duration - position, 0));
	}

	private void complete(TimerTask task) {
		synchronized (this) {
			if (done != task) {
				return;
			}
			done = null;
			playing = false;
			position = duration;
		}
		// The listener runs on this stub's timer thread, while Android delivers onCompletion on a
		// Looper's thread.
		if (listener != null) {
			listener.onCompletion(this);
		}
	}

	public synchronized void pause() {
		if (playing) {
			position = getCurrentPosition();
			playing = false;
			done.cancel();
			done = null;
		}
	}

	public synchronized void seekTo(int msec) {
		boolean resume = playing;
		pause();
		position = msec;
		if (resume) {
			start();
		}
	}

	public synchronized void release() {
		pause();
		prepared = false;
	}

	public void setVolume(float leftVolume, float rightVolume) {
		this.leftVolume = leftVolume;
		this.rightVolume = rightVolume;
	}

	public synchronized boolean isPlaying() {
		return playing;
	}

	public synchronized int getCurrentPosition() {
		return playing ? (int) Math.min(duration, position + System.currentTimeMillis() - startedAt) : position;
	}

	public int getDuration() {
		return duration;
	}
}
