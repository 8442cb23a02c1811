/*
 * Loads a fixed set of game sounds once and plays them one at a time. The constructor builds one
 * realized Player per sound from /sound/<name>.<ext>, taking the name from
 * GameConfig.soundEventNames and the format from GameConfig.stageFlags. currentIndex then selects
 * the player that stopCurrent, setChannel and play act on. setVolume applies to every loaded
 * sound, and release closes them all.
 */
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

import org.pelbelix.MIDletBridge;

public final class SoundPlayer 
{
	public int    status;
	public boolean ready;
	private int soundCount;
	private int currentIndex;
	private Player[] players;
	private VolumeControl[] volumeControls;
	private InputStream resourceStream;
	private String mimeSubtype;
	private String fileExtension;
	public SoundPlayer(int soundFormat)
	{
		try 
		{
			status	= 0;
			ready	= true;

			// The constructor argument is used as the number of sounds, and it sizes both arrays
			// and the loading loop.
			soundCount = soundFormat;
			currentIndex = 0;
			players = new Player[soundCount];
			volumeControls = new VolumeControl[soundCount];

			// Any exception ends loading, and players from that point on stay null; play and
			// setChannel check for null before using the current player.
			for (int i = 0; i < soundCount; i++) 
			{
				configureFormat(GameConfig.stageFlags[i]);
				
				resourceStream = MIDletBridge.getResourceAsStream(getClass(), "/sound/" + GameConfig.soundEventNames[i] + "." + fileExtension);
				players[i] =  Manager.createPlayer(resourceStream, "audio/" + mimeSubtype);
				players[i].realize();
				volumeControls[i] = (VolumeControl)players[i].getControl("VolumeControl");
			}

			resourceStream = null;			
		}
		catch(Exception ex)
		{}
	}
	private void configureFormat(int format) 
	{
		// 0 selects AMR, 1 MIDI and 2 WAV; any other value keeps the extension and MIME subtype
		// from the previous sound.
		if (format == 0) 
		{
			fileExtension = "amr";
			mimeSubtype  = "amr";
			
		} 
		else if (format == 1) 
		{
			fileExtension = "mid";
			mimeSubtype = "midi";
		} 
		else if (format == 2) 
		{
			fileExtension = "wav";
			mimeSubtype = "x-wav";
		}
		
	}
	public void stopCurrent() 
	{
		
		try 
		{
			if ((players[currentIndex] != null) && 
				(players[currentIndex].getState() == Player.STARTED))
			{
				players[currentIndex].stop();
			}				
		} 
		catch (Exception e) 
		{
		}
	}
	public void setChannel(int index) 
	{
		if (currentIndex == index) 
		{
			return;
		}
		// The switch is ignored while the current sound is still playing or when index is out of
		// range, so setChannel never cuts off a playing sound.
		if ((players[currentIndex] == null) || 
			(players[currentIndex].getState() == Player.STARTED) || 
			(index < 0 || index >= players.length)) 
		{
			return;
		}

		if (currentIndex >= 0 && currentIndex < players.length) 
		{
			stopCurrent();
		}
		currentIndex = index;
	}
	public void setVolume(int level) 
	{
		try 
		{
			for (int i = 0; i < soundCount; i++) 
			{
				if (volumeControls[i] != null) 
				{
					// VolumeControl takes 0 to 100, so levels 0 to 5 cover that range; for
					// example, level 3 sets 60.
					volumeControls[i].setLevel(level * 20);
				}
			}			
		} 
		catch (Exception e) 
		{
		}
	}
	public void play(int times) 
	{		
		if (currentIndex < 0 || currentIndex >= players.length) 
		{
			return;
		}
		if (players[currentIndex] == null || players[currentIndex].getState() == Player.STARTED) 
		{
			return;
		}
		try 
		{
			// A times of 0 leaves the loop count as it was; in MIDP, -1 loops forever.
			if(times != 0)
			{
				players[currentIndex].setLoopCount(times);
			}
			players[currentIndex].start();
		} 
		catch (Exception e) 
		{
		}
	}
	public void release() 
	{
		resourceStream = null;
		for(int i = 0; i < soundCount; ++i)
		{
		  	try 
			{				
				players[i].close();				
			} 
	  		catch(Exception ex)
		  	{}
	  		players[i] = null;
		}
		players = null;		
		volumeControls = null;
		fileExtension   = null;
		mimeSubtype     = null;
	}
}
