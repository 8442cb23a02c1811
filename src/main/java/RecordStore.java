/*
 * Wraps one MIDP record store, named when the object is built, for reading and writing single
 * records by their 1-based id. Each public method opens the store, does its one read or write,
 * closes it and sets the shared recordStore field back to null, so the field holds an open store
 * only during a call. Failures are swallowed: reads give null and writes give false.
 */
import javax.microedition.rms.RecordStoreException;

public final class RecordStore 
{
	/**
	 * Set by each open and reset to null after each close; a failed open leaves it null, which is
	 * how the methods detect it.
	 */
	private javax.microedition.rms.RecordStore recordStore;
	String storeName;

	public RecordStore(String recordName)
	{
		storeName = recordName;
	}

	public String readString(int id) 
	{
		String result = "";
		try 
		{			
			// Opened without create, so a store that does not exist throws here, the field stays
			// null and null is returned.
			recordStore = javax.microedition.rms.RecordStore.openRecordStore(storeName, false);
		} 
		catch(RecordStoreException ex)
		{}

		if (recordStore == null) 
		{
			return null;
		}
		boolean found = false;

		try 
		{
			// Only the pass where i == id does work, so record id is read when 1 <= id <=
			// getNumRecords(); for id 0, getRecord throws, which is caught and ends as null.
			for (int i = id; i <= recordStore.getNumRecords(); i++) 
			{
				if (i == id) 
				{
					byte[] arrayOfByte = recordStore.getRecord(i);
					// Decodes the bytes with the platform default charset.
					result = new String(arrayOfByte, 0, arrayOfByte.length);
					found = true;
				}
			}
		} 
		catch(RecordStoreException ex)
		{}
		
		try 
		{			
			if (recordStore != null) 
			{
				recordStore.closeRecordStore();			
			}				
		} 
		catch(RecordStoreException ex)
		{
			recordStore = null;
		}
		finally
		{
			recordStore = null;
		}
		if (!found) 
		{
			result = null;
		}
		
		return result;
	}

	public boolean writeBytes(int id, byte[] data) 
	{
		try 
		{
			// Opened with create set, so the first write also makes the store.
			recordStore = javax.microedition.rms.RecordStore.openRecordStore(storeName, true);
		} 
		catch (RecordStoreException ex)
		{}

		if (recordStore == null) 
		{
			return false;
		}
		boolean written = true;
		try 
		{
			// An id above the current record count appends instead, and the store picks the new
			// record's id; for example, with 3 records and id 7 the data is not stored as record
			// 7.
			if (id > recordStore.getNumRecords()) 
			{
				recordStore.addRecord(data, 0, data.length);
			} 
			else 
			{
				for (int i = id; i <= recordStore.getNumRecords(); i++) 
				{
					if (i == id) 
					{
						recordStore.setRecord(i, data, 0, data.length);
					}
				}
			}
		} 
		catch (RecordStoreException ex)
		{
			written = false;
		}
		
		try 
		{			
			if (recordStore != null) 
			{
				recordStore.closeRecordStore();			
			}				
		} 
		catch(RecordStoreException ex)
		{
			recordStore = null;
		}
		finally
		{
			recordStore = null;
		}
		// Returns false when the store could not be opened or the add or set failed.
		return written;
	}

	public byte[] readRecord(int id) 
	{
		try 
		{
			recordStore = javax.microedition.rms.RecordStore.openRecordStore(storeName, false);
		} 
		catch(RecordStoreException ex)
		{}
		
		if (recordStore == null) 
		{
			return null;
		}
		byte[] array = null;
		boolean found = false;
		try 
		{
			// Scans from 1 and fetches only when i equals id, so ids outside 1 to getNumRecords()
			// come back as null.
			for (int i = 1; i <= recordStore.getNumRecords(); i++) 
			{
				if (i == id) 
				{
					array = recordStore.getRecord(i);
					found = true;
				}
			}
		} 
		catch(RecordStoreException ex)
		{}

		try 
		{			
			if (recordStore != null) 
			{
				recordStore.closeRecordStore();			
			}				
		} 
		catch(RecordStoreException ex)
		{
			recordStore = null;
		}
		finally
		{
			recordStore = null;
		}
		if (!found) 
		{
			return null;
		} 
		else 
		{
			return array;
		}
	}
}
