/*
 * Keeps the player name, score and sound setting as one record in the record store named "RJ
 * SCORE". The constructor opens the store, then loads that record or writes defaults when the
 * record count is not exactly one. Each save deletes and recreates the store, so the single record
 * is always the first one added and can be read back as record 1.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class ScoreStore 
{
	//-------------------------------------------------------------------------

	private RecordStore store = null;
	private String playerName = "PLAYER";

	//-------------------------------------------------------------------------
	
	public boolean soundEnabled = true;
	public int score = 0;
	//-------------------------------------------------------------------------
	
	public ScoreStore() throws java.lang.Exception 
	{
		store = RecordStore.openRecordStore("RJ SCORE", true);

		int count = store.getNumRecords();
		// Any count other than one, including zero on first launch, replaces the stored data with
		// defaults.
		if (count != 1)
		{
			setDefaults();
		}
		else
		{
			loadRecord();
		}
	}

	//-------------------------------------------------------------------------

	public final void loadRecord()
	{
		try
		{
			// The data is read as record 1 because saveRecord always writes into a freshly created
			// store.
			int size = store.getRecordSize(1);

			if (size > 0)
			{
				byte[] data = store.getRecord(1);

				ByteArrayInputStream byteStream = new ByteArrayInputStream(data);
				DataInputStream inputStream = new DataInputStream(byteStream);

				// The fields are read in the same order that saveRecord writes them.
				playerName = inputStream.readUTF();
				score = inputStream.readInt();
				soundEnabled = inputStream.readBoolean();

				inputStream.close();
				byteStream.close();
			}
		}
		catch(java.lang.Exception e)
		{
			// Unreadable data is replaced by defaults, which are also saved.
			setDefaults();
		}
	}

	public final void resetScores()
	{
		try
		{
			// Reloading first keeps the stored sound setting, and only the name and score are then
			// reset before saving.
			loadRecord();
			score = 10;
			playerName = "PLAYER";
			saveRecord();
		}
		catch(java.lang.Exception e)
		{
		}
	}

	public final void setDefaults()
	{
		try
		{
			score = 10;
			playerName = "PLAYER";
			soundEnabled = true;
			saveRecord();
		}
		catch(java.lang.Exception e)
		{
		}
	}

	public final void close() throws java.lang.Exception
	{
		if (store != null)
		{
			store.closeRecordStore();
		}
	}

	public final void saveRecord() throws java.lang.Exception
	{
		try
		{
			// Recreating the store means addRecord gets record 1 again, which is the record
			// loadRecord reads.
			if (store.getNumRecords() > 0)
			{
				store.closeRecordStore();
				RecordStore.deleteRecordStore("RJ SCORE");
				store = RecordStore.openRecordStore("RJ SCORE", true);
			}

			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream outputStream = new DataOutputStream(byteStream);

			outputStream.writeUTF(playerName);

			outputStream.writeInt(score);

			outputStream.writeBoolean(soundEnabled);

			outputStream.flush();

			byte[] data = byteStream.toByteArray();
			store.addRecord(data, 0, data.length);

			outputStream.close();
			byteStream.close();
		}
		catch(java.lang.Exception e)
		{
			e.printStackTrace();
		}
	}
}
