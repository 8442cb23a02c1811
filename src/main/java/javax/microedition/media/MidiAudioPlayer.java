/*
 * Implements the MIDP Player interface on top of Android's MediaPlayer. open copies the given
 * stream to a temporary file under /sdcard/sym/ and prepares a MediaPlayer from that path. start,
 * stop and the completion listener keep the MIDP state field in step, and the listener also
 * replays the sound until the loop count is met. close pauses and releases the MediaPlayer,
 * deletes the temporary file and reports to Manager. Volume is set through J2SEVolumeControl
 * objects that call back into setLevel.
 */
package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import org.pelbelix.media.audio.PCTimeBase;
import org.pelbelix.media.control.J2SEVolumeControl;

@SuppressWarnings("unused")
public class MidiAudioPlayer implements Player
{
	private Vector vListeners = null;
	/**
	 * Total number of plays wanted; -1 repeats without end, as MIDP setLoopCount defines.
	 */
	private int iLoopCount = 1;
	/**
	 * Number of plays completed since open, compared with iLoopCount in the completion listener.
	 */
	private int playedCount = 0;

	private String mediaType;
	private int state;
	private InputStream mediaStream;
	private StringBuffer streamFileName;
	private int level;

	public boolean open(final InputStream stream, final String type)
	{
		try
		{
			mp = new MediaPlayer();
			mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

				public void onCompletion(MediaPlayer arg0)
				{
					try
					{
						if(iLoopCount != -1)
						{
							playedCount++;
							// With a loop count of 3, the first two completions restart from the
							// beginning and the third leaves the player PREFETCHED.
							if(playedCount < iLoopCount)
							{
								mp.seekTo(0);
								mp.start();
							}
							else
							{
								// At the end of its plays the player stops, as a MIDP player does.
								state = Player.PREFETCHED;
							}
						}
						else
						{
							mp.seekTo(0);
							mp.start();
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});

			mediaStream = stream;
			mediaType = type;
			
			streamFileName = new StringBuffer();
		    // Millisecond timestamp and the player's hash keep files made in the same millisecond apart.
		    SimpleDateFormat dataFormat = new SimpleDateFormat("yyyyMMddHHmmssSS");
			// The name is kept in streamFileName so that close can rebuild the same path and
			// delete the file.
			streamFileName.append(dataFormat.format(new Date())).append(hashCode());
			streamFileName.append('.');
			//媒体资源类型转换
			if(type.equalsIgnoreCase("audio/midi"))
			{
				streamFileName.append("midi");
			}
			else if(type.equalsIgnoreCase("audio/x-wav"))
			{
				streamFileName.append("wav");
			}
			else if(type.equalsIgnoreCase("audio/mpeg3") || type.equalsIgnoreCase("audio/mpg3"))
			{
				streamFileName.append("mp3");
			}
			
			// For any type other than the three above, the file name ends with the bare dot.
			File file = new File("/sdcard/sym/", streamFileName.toString());
			file.createNewFile();
			String filePath = file.getAbsolutePath();
			FileOutputStream output = new FileOutputStream(file);			
			
			int numread;
			byte[] buffer = new byte[1024 * 10]; 
			
			// Copies in 10 KB chunks until read returns no more bytes.
			while ((numread = stream.read(buffer)) > 0)
			{
				output.write(buffer, 0, numread);
			}
			output.close();
			
			mp.setDataSource(filePath);
			mp.prepare();
		}
		catch(UnsatisfiedLinkError e)
		{
			e.printStackTrace();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		// Reached after success and failure alike, so state always ends as UNREALIZED and false is
		// returned.
		state = Player.UNREALIZED;
		return false;
	}

	protected void dispose()
	{
		close();
	}

	public void addPlayerListener(final PlayerListener playerListener)
	{
		if(vListeners == null)
		{
			vListeners = new Vector();
		}
		vListeners.add(playerListener);
	}

	public void close()
	{
		try
		{
			if (mp != null)
			{
				// stop pauses the sound and sets state to PREFETCHED before the MediaPlayer is
				// released.
				stop();
				mp.release();
				mp = null;
			}
			// 删除临时文件
			if (streamFileName != null)
			{
				File file = new File("/sdcard/sym/", streamFileName.toString());
				file.delete();
			}
			Manager.mediaDone(this);
		}
		catch(MediaException e)
		{
			e.printStackTrace();
		}

	}

	public void deallocate()
	{
	}

	public String getContentType()
	{
		return this.mediaType;
	}

	public long getDuration()
	{
		return 0L;
	}

	public long getMediaTime()
	{
		return 0L;
	}

	public int getState()
	{
		return this.state;
	}

	public void prefetch() throws MediaException
	{
	}

	public void realize() throws MediaException
	{
	}

	public void removePlayerListener(final PlayerListener playerListener)
	{
		if (vListeners != null)
		{
			Iterator itEvents = vListeners.iterator();
			while(itEvents.hasNext())
			{
				PlayerListener playerListenerTemp = (PlayerListener)itEvents.next();
				if(playerListenerTemp == playerListener)
				{
					vListeners.remove(playerListenerTemp);
					break;
				}
			}
		}
	}

	public void setLoopCount(final int count)
	{
		this.iLoopCount = count;
	}

	public long setMediaTime(final long now) throws MediaException
	{
		return now;
	}

	public void start() throws MediaException
	{
		state = Player.STARTED;
		mp.start();
	}

	public void stop() throws MediaException
	{
		state = Player.PREFETCHED;
		mp.pause();
	}

	public Control getControl(final String controlType)
	{
		J2SEVolumeControl control = null;
		// Each call makes a new volume control bound to this player; any other control type gives
		// null.
		if ("VolumeControl".equals(controlType))
		{
			control = new J2SEVolumeControl();
			control.setMidiAudioPlayer(this);
		}
		return control;
	}

	public Control[] getControls()
	{
		return null;
	}
	
	private MediaPlayer mp = null;
	public int setLevel(int level)
	{
		if (mp == null)
		{
			return -1;
		}
		this.level = level;
		// Maps the 0 to 100 MIDP level onto MediaPlayer's 0.0 to 1.0 gain for both channels; for
		// example, level 60 gives 0.6f.
		mp.setVolume(level / 100f , level / 100f );
		return 0;
	}
	
	public int getLevel() 
	{
		if (mp == null)
		{
			return -1;
		}
		// Returns the last level stored by setLevel, or -1 when no MediaPlayer exists.
		return this.level;		
	}
	
	public void setMute(boolean mute) 
	{
		if (mp == null)
		{
			return;
		}
		if (mute)
		{
			mp.setVolume(0, 0);
		}
		else
		{
			// Muting set the MediaPlayer volume to 0 but left the stored level unchanged, so
			// unmuting applies that level again.
			this.setLevel(level);
		}
	}

	public void meta(){};

	public TimeBase getTimeBase()
	{
		return new PCTimeBase();
	}

}
