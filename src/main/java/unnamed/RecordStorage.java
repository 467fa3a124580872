package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**Static class for accessing mobile phone internal storage.
 */
public final class RecordStorage  {
	/**
	 * In a new store these become records 1 and 2.
	 */
	public static final byte[] dateRecord = "2008-05-13".getBytes();
	public static final byte[] flagRecord = "1".getBytes();
	
  /**
   * Write into the mobile phone's storage.
   */
	public static final void writeRecord(byte[] data,String store,int index) {
		
	RecordStore record = null;
	try {
	  record = RecordStore.openRecordStore(store, true);
	  record.setRecord(index,data,0,data.length);
	} catch (RecordStoreException ex){
		System.out.println("Write Exception = "+ex.toString());
		ex.printStackTrace();
	} finally {
		// The store is closed also when the write fails.
		try {
			if (record != null)
				record.closeRecordStore();
		} catch (RecordStoreException ex) {
		}
	}
}
	public static final byte[] readRecord(String store,int index) {
		RecordStore record = null;
		byte[] data = null;
		try {
		  try {
		  	record = RecordStore.openRecordStore(store, false);
		  	// Pads an existing store to 5 records of 100 zero bytes, so ids 1 to 5 can be read.
		  	for (int i=record.getNumRecords()+1;i<=5;i++)
		  	{
		  		byte[] blank = new byte[100];
		  		record.addRecord(blank,0,blank.length);
		  		
		  	}
		  	data = record.getRecord(index);
		  } catch (RecordStoreNotFoundException ex) {
		  		// In a new store, the order of addRecord calls fixes the ids: 1 is the date, 2 the
		  		// flag, 3 history, 4 favorites and 5 preferences. Record 3 must exist before
		  		// saveHistory writes it. Returns null on any failure.
		  		try {
		  			record = RecordStore.openRecordStore(store, true);
		  			record.addRecord(dateRecord,0,dateRecord.length);
		  			record.addRecord(flagRecord,0,flagRecord.length);
		  			byte[] history = new byte[40];
		  			record.addRecord(history,0,history.length);
		  			
		  			byte[] favorites = new byte[20];
		  			record.addRecord(favorites,0,favorites.length);
		  			saveHistory(0);
		  			
		  			//Preference Setting			  			
		  			byte[] prefSetting = new byte[2];
		  			prefSetting[0] = (byte)0;
		  			prefSetting[1] = (byte)0;
		  			GameController.autoReceiveSetting = 0;
		  			record.addRecord(prefSetting,0,prefSetting.length);
		  			data = record.getRecord(index);
		  		} catch (Exception  ex3) {
	  				;
		  		}
		  } catch (Exception ex2) {
		  		;
		  	}
		  record.closeRecordStore();
		} catch (Exception error) {	
		}
		return data;
	}
	
	
	/**
	 * Layout is an int iNewHist, then an int id and a UTF version per iRecentHist slot. Id 1 marks
	 * an empty slot. A placeholder slot takes 4 + 2 + 10 = 16 bytes.
	 */
	public static final void saveHistory(int firstFlag) {
		try {
			ByteArrayOutputStream temp = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(temp);
			out.writeInt(GameController.iNewHist);
			for(int i=0;i<GameController.iRecentHist.length;i++) {
				if (firstFlag == 0)
				{
					out.writeInt(1);
					out.writeUTF("2007-01-01");
				}
				else 
				{
					out.writeInt(GameController.iRecentHist[i]);
					out.writeUTF(GameController.sRecentHist[i]);
				}
			}
			final byte[] data = temp.toByteArray();
			out.close();
			temp.close();
			RecordStorage.writeRecord(data,"DataVersion", 3);
		} catch (Exception ex2) {
			
		}
	}
	
	/**
	 * Reads exactly 5 slots and adds to iNumHist without resetting it first. Errors are
	 * ignored.
	 */
	public static final void loadHistory() {
		final byte[] datahistory = RecordStorage.readRecord("DataVersion", 3);
		try {
			ByteArrayInputStream temp = new ByteArrayInputStream(datahistory);
			DataInputStream in = new DataInputStream(temp);
			GameController.iNewHist = in.readInt();
			for(int i=0;i<5;i++) {
				GameController.iRecentHist[i] = in.readInt();
				GameController.sRecentHist[i] = in.readUTF();
				if (GameController.iRecentHist[i] != 1)
					GameController.iNumHist++;
			}
			in.close();
			temp.close();
		} catch (Exception ex2) {
		}
	}
	
	/**
	 * Ids are big-endian 4-byte values, so bytes 00 00 01 02 give 258. A zero id ends the list, so
	 * 0 cannot be stored as a favorite. An empty record reads as null, as does a failed read: no
	 * favorites.
	 */
	public static final void loadFavorites() {
		final byte[] bin = RecordStorage.readRecord("DataVersion", 4);
		GameController.favourCount = 0;
		for (int i=0;bin != null && i<bin.length;i++) {
			GameController.favourIds[GameController.favourCount] = 0;
			GameController.favourIds[GameController.favourCount] |= (bin[i++]&0xff)<<24;
			GameController.favourIds[GameController.favourCount] |= (bin[i++]&0xff)<<16;
			GameController.favourIds[GameController.favourCount] |= (bin[i++]&0xff)<<8;
			GameController.favourIds[GameController.favourCount] |= (bin[i]&0xff);
			if (GameController.favourIds[GameController.favourCount] == 0)
				return;
			GameController.favourCount++;
		}
	}
	
	public static final void saveFavorites() {
		final byte[] bin = new byte[GameController.favourCount*4];
		for (int i=0;i<GameController.favourCount;i++) {
			bin[i*4+0] = (byte)( (GameController.favourIds[i]>>24) & 0xff);
			bin[i*4+1] = (byte)( (GameController.favourIds[i]>>16) & 0xff);
			bin[i*4+2] = (byte)( (GameController.favourIds[i]>>8) & 0xff);
			bin[i*4+3] = (byte)(GameController.favourIds[i] & 0xff );
		}
		RecordStorage.writeRecord(bin,"DataVersion", 4);
	}
	
	public static final void clearFavorites() {
		// A single zero id makes loadFavorites stop with a count of 0.
		final byte[] bin = new byte[4];
		for (int i=0;i<bin.length;i++)
			bin[i] = 0;
		RecordStorage.writeRecord(bin,"DataVersion", 4);
	}
}
