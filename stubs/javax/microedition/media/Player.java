// Stand-in for the phone's MIDP runtime: the media Player interface, as MidiAudioPlayer implements it.
package javax.microedition.media;

/**
 * Unlike the MIDP media Player, this stub declares no setTimeBase method and no TIME_UNKNOWN
 * constant.
 */
public interface Player {
	int UNREALIZED = 100;
	int REALIZED = 200;
	int PREFETCHED = 300;
	int STARTED = 400;
	int CLOSED = 0;

	void addPlayerListener(PlayerListener playerListener);

	void removePlayerListener(PlayerListener playerListener);

	void realize() throws MediaException;

	void prefetch() throws MediaException;

	void start() throws MediaException;

	void stop() throws MediaException;

	void deallocate();

	void close();

	int getState();

	String getContentType();

	long getDuration();

	long getMediaTime();

	long setMediaTime(long now) throws MediaException;

	void setLoopCount(int count);

	TimeBase getTimeBase();

	Control getControl(String controlType);

	Control[] getControls();
}
