/*
 * Requests search results, a version number, city data and map data from the server named by the
 * suite's SyriLix-Server property, and keeps city data and maps as files on the device. Each run
 * builds the query for the request chosen by the static connectType and checks the HTTP status and
 * Content-Type. It then either parses the body into GameController fields or writes it to a
 * per-city cache file. A failed connection, header check or read goes through retryRequest, which
 * starts run again on a new thread and gives up after ten retries. loadCachedData and loadMap
 * later read the cache files into GameController.shopList and MapView, and loadResource can seed
 * the cache from bundled resources. Progress is shared through static fields such as requestStatus
 * and retryCount.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Image;

import syrilix.GMidlet;

public final class MusicNetLoader implements Runnable {
    /**
     * Selects the request run performs: 0 searches (action 101), 1 fetches the version (103), 3
     * fetches city data (104) and 5 fetches map data (105). run's result switch also has a case 4,
     * which deletes the cache file named without a city id. retryRequest writes the retried type
     * back here.
     */
    public static int connectType = 0;

    /**
     * Count of consecutive retryRequest calls. A completed run and the give-up branch both reset
     * it to 0.
     */
    public static int retryCount = 0;

    /**
     * 0 after retryRequest marks a request pending; 1 once run has handled a response or
     * readCityRecords has finished.
     */
    public static int requestStatus=0;

    /**
     * Single-digit value that parseVersion takes from the last character of an action 103
     * response.
     */
    public static int version = 0;

    /**
     * City number used in the action 104 and 105 queries and in the names of the files written by
     * run's cases 3 and 5. The search request and the DataVersion record use GameController.cityId
     * instead.
     */
    public static int cityId = 0;

    /**
     * Sent as the version parameter of action 104, except in GameController state 3, where a
     * literal equal to this field's initial value is sent. Changing this field therefore has no
     * effect on that state's query.
     */
    public static String versionDate = "2008-05-13";
    
    /**
     * Flag read from the first four bytes of an action 104 response. Only the value 1 makes run
     * replace the cached city data file.
     */
    public static int needUpdate = 0;


    public MusicNetLoader() {
    }

	/**
	 * Performs one request of type connectType and is synchronized on this instance. A thread
	 * started by retryRequest from inside run blocks on the monitor until this pass has returned
	 * and its finally block has closed the connection, so attempts never overlap. requestStatus
	 * becomes 1 only on the path that reaches the result switch.
	 */
	public final synchronized void run() {
        String url = null;
        HttpConnection httpConnection = null;
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream outputStream = new DataOutputStream(byteArrayOutputStream);
        // The server's address is the suite's SyriLix-Server setting.
        String server = GMidlet.midlet.getAppProperty("SyriLix-Server");
        // The search word is sent as two bytes per char, high byte first, then percent-encoded
        // with allowPlusForSpace false, so a table value of 2 becomes %20 rather than '+'.
        if (connectType == 0) {
            
            url = (new StringBuffer(
                    server + "?action=101&cityid=")).append(GameController.cityId).
                    append("&type=").append(GameController.searchType).
                    append("&c=").append(urlEncode(toUtf16Bytes(GameController.sWord), false)).
                    append("&x=").append(LocationTracker.longitude).append("&y=").
                    append(LocationTracker.latitude).toString();
        } else if (1 == connectType) {
            url = (new StringBuffer(
                    server + "?action=103")).toString();
        } else if (3 == connectType) {
            // In state 3 the literal is sent, so any later change to versionDate is ignored for
            // that state.
            if (GameController.currentState == 3) {
                url = (new StringBuffer(
                        server + "?action=104&cityid=")).append(cityId).
                        append("&version=").append("2008-05-13").toString();
            } else {
                url = (new StringBuffer(
                        server + "?action=104&cityid=")).append(cityId).
                        append("&version=").append(versionDate).toString();
            }
        } else if (connectType == 5) {
            url = (new StringBuffer(
                    server + "?action=105&cityid=")).append(cityId).toString();
        }
        try {
            if (connectType == 0) {
                outputStream.writeUTF("101");
                outputStream.writeUTF(GameController.cityId);
                outputStream.
                 writeUTF(String.valueOf(GameController.searchType));
                 outputStream.writeUTF(GameController.sWord);
                outputStream.
                 writeUTF(String.valueOf(LocationTracker.longitude));
                 outputStream.
                 writeUTF(String.valueOf(LocationTracker.latitude));
            } else if (1 == connectType) {
                outputStream.writeUTF("103");
            } else if (3 == connectType) {
                outputStream.writeUTF("104");
                outputStream.
                 writeUTF(String.valueOf(cityId));
                 outputStream.writeUTF(versionDate);
            } else if (connectType == 5) {
                outputStream.writeUTF("105");
                outputStream.
                 writeUTF(String.valueOf(cityId));
            }
        } catch (Exception exception) {
        }
        int responseCode = 0;
        try {
            System.gc();
            System.out.println((new StringBuffer("tmpurl = ")).append(url).toString());
            httpConnection = (HttpConnection) Connector.open(url);
            httpConnection.setRequestMethod("GET");
            // Any status other than 200 becomes an IOException, so it takes the same
            // close-and-retry path as a failed open.
            if ((responseCode = httpConnection.getResponseCode()) !=
                    HttpConnection.HTTP_OK) {
                throw new IOException("HTTP response code: " +
                        responseCode);
            }
        } catch (Exception exception2) {
            // The connection may be open (a status other than 200), so it is closed before the
            // next attempt.
            try {
                if (httpConnection != null) {
                    httpConnection.close();
                }
            } catch (IOException exception5) {
            }
            // retryRequest starts the next attempt on a new thread. Returning here releases this
            // instance's monitor so that thread can enter run.
            retryRequest(connectType);
            return;
        }

        byte[] receivedData = null;
        try 
        {
            ByteArrayOutputStream responseOutputStream = new ByteArrayOutputStream();
            String contentType = "";
            // If the response has no Content-Type header, getHeaderField returns null and equals
            // throws. The outer catch turns that into a retry too. Any other header value retries
            // through the branch below.
            contentType = httpConnection.getHeaderField("Content-Type");
            if(!contentType.equals("Example-SyriLix"))
            {
                retryRequest(connectType);
                return;
            }
            else
            {
                inputStream = httpConnection.openInputStream();
                dataInputStream = new DataInputStream(inputStream);
                // The action 104 body begins with a four-byte int flag. DataInputStream does no
                // buffering of its own, so the byte loop below, which reads the underlying stream,
                // carries on right after those four bytes and receivedData holds only the payload.
                if(connectType == 3)
                {
                    needUpdate = dataInputStream.readInt();
                }
                int nextByte;
                try
                {
                    // The body length is not taken from a header. Bytes are copied one at a time
                    // until read returns -1 at end of stream.
                    while ((nextByte = inputStream.read()) != -1) 
                    {
                        responseOutputStream.write(nextByte);
                    }
                    receivedData = responseOutputStream.toByteArray();
                    responseOutputStream.close();
                }catch(Exception exception4) {
                    retryRequest(connectType);
                    return;
                }
            }
        }catch(Exception exception3) {
            retryRequest(connectType);
            return;
        }
        finally
        {
            // This finally block also runs after the retry branches above return, so every failed
            // attempt still closes its streams and connection.
            try { 
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                    dataInputStream = null;
                }
                if(httpConnection != null)
                {
                    httpConnection.close();
                    httpConnection = null;
                }
                
            }catch (IOException exception5) {
            }
        }
        
        // Reached only after the full body was read, so receivedData is non-null here.
        switch (connectType) {
            case 0: 
                parseSearchResults(receivedData);
                break;
            case 1:
            	parseVersion(receivedData);
                break;

            case 3: 
                // The cached data file is replaced only when the server sent the flag 1. It is
                // deleted first because saveCache writes nothing if the file already exists.
                // GameController.cityId is then passed to RecordStorage.writeRecord under
                // DataVersion.
                if(receivedData!=null &&needUpdate==1)
            	{
                    deleteCache((new StringBuffer("file:///c:/other/data")).append(cityId).toString());
            		saveCache((new StringBuffer("file:///c:/other/data")).append(cityId).toString(),receivedData);
                    RecordStorage.writeRecord(GameController.cityId.getBytes(), "DataVersion", 2);
                }
                break;

            case 4: 
                // Deletes the file whose name has no city id appended. Nothing is written in this
                // case.
                deleteCache("file:///c:/other/data");
                break;

            case 5: 
                // Deleted before saving for the same reason as the data file: saveCache never
                // overwrites an existing file.
                deleteCache((new StringBuffer("file:///c:/other/map_")).append(cityId).toString());
                saveCache((new StringBuffer("file:///c:/other/map_")).append(cityId).toString(),receivedData);
                break;
        }
        // Success marks the request done and clears the failure count, so a later failure starts a
        // fresh series of ten retries.
        requestStatus = 1;
        retryCount = 0;
        receivedData = null;
        System.gc();
        return;
    }

    /**
     * Records the request type, marks the request pending and either starts another attempt or
     * gives up.
     */
    public final void retryRequest(int requestType) {
    	System.out.println(
        		(new StringBuffer("connect  type = ")).append(requestType).toString());
    	
        // Written back to the static field because the new thread's run reads the type from
        // connectType rather than from a parameter.
        connectType = requestType;
        requestStatus = 0;
        retryCount++;
        // Calls 1 to 10 start a new attempt; the 11th consecutive failure moves to state 17 and
        // stops retrying. Giving up, like a successful pass, resets retryCount to 0.
        if (retryCount > 10) {
            retryCount = 0;
            GameController.changeState(17);
            return;
        } else {
            // The new thread runs this same instance and shares its static state.
            new Thread(this).start();
            return;
        }
    }

    /**
     * Reads a big-endian int count followed by that many pairs of int id and double distance into
     * GameController.iresult and idistance. It then always moves to state 7.
     */
    public final void parseSearchResults(byte[] data) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(data);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            int count = dataInputStream.readInt();
            // Each record needs 12 bytes, 4 for the int and 8 for the double, so the count is
            // capped by the bytes left. With 100 bytes after the count, at most 8 records pass. A
            // count of 9 or a negative count is rejected before any array is replaced.
            if (count < 0 || count > dataInputStream.available() / 12) {
                throw new IOException("result count " + count);
            }
            // The arrays are reallocated only after the count passed the check. A read error
            // partway through the loop leaves later entries at 0 and hasResults unchanged.
            GameController.resultCount = count;
            GameController.iresult = new int[GameController.resultCount];
            GameController.idistance = new int[GameController.
                    resultCount];
            if (GameController.resultCount != 0) {
                for (int i = 0; i < GameController.iresult.length; i++) {
                    GameController.iresult[i] = dataInputStream.readInt();
                    // Distance is truncated toward zero to a multiple of 100. For 1234.5, dividing
                    // by 100 gives 12.345, the cast gives 12, and multiplying by 100 gives 1200.
                    // Values under 100 give 0.
                    GameController.idistance[i] = (int) (dataInputStream.
                            readDouble() / 100.0D) * 100;
                }

                GameController.hasResults = 1;
            } else {
                // With zero results the status message is set and hasResults becomes 0, while the
                // arrays stay empty.
                GameController.statusMessage = "没有您要的信息！";
                GameController.hasResults = 0;
            }
        } catch (Exception exception) {
        }
        // State 7 is entered even when parsing threw, with whatever results the GameController
        // fields hold.
        GameController.changeState(7);
    }

    /**
     * Writes data to path plus .txt only when that file does not exist yet. An existing file is
     * left untouched, so callers delete it first to replace it. The method is synchronized on the
     * instance, like run and deleteCache.
     */
    public final synchronized void saveCache(String path, byte data[]) {
        FileConnection fileConnection = null;
        OutputStream outputStream = null;
        path = (new StringBuffer(String.valueOf(path))).append(".txt").toString();
        try {

                fileConnection = (FileConnection) Connector.open(path);
                // create is called only for a new file, and the write happens only in this branch.
                if (!fileConnection.exists()) {
                    fileConnection.create();
                    System.out.println("FileConnect create Success");
                    outputStream = fileConnection.openOutputStream();
                    outputStream.write(data);
                    System.out.
                        println((new StringBuffer("FileConnect Finish = ")).append(data.length).toString());
                }
            
        } catch (SecurityException xcp) {
            // A SecurityException, which the file API throws when access is refused, switches to
            // state 24 instead of being logged. The finally block still runs.
            GameController.changeState(24);
            return;
        } catch (Exception exception) {
            System.out.println(exception.toString());
        }
        finally{
            try {
                if (fileConnection != null) {
                    fileConnection.close();
                    fileConnection = null;
                }
                if (outputStream != null) 
                    outputStream.close(); 
                if (fileConnection != null) 
                    fileConnection.close();  
            }
            catch (IOException exception) {
                System.out.println(exception.toString());
            } 
        }
    }

    /**
     * Reads the cached city file at path plus .txt into GameController.shopList, then loads the
     * map image for GameController.cityId. Returns 1 when the file existed and both calls
     * returned. Returns 0 when the file is missing or an exception reached this method.
     */
    public final int loadCachedData(String path) {
        int i = 0;
        System.gc();
        FileConnection fileConnection = null;
        InputStream inputStream = null;
        DataInputStream dataInputStream = null;
        path = (new StringBuffer(String.valueOf(path))).append(".txt").toString();
        try {
            fileConnection = (FileConnection) Connector.open(path);
            if (fileConnection.exists()) {
                inputStream = fileConnection.openInputStream();
                dataInputStream = new DataInputStream(inputStream);
                // readCityRecords swallows its own parse errors and closes the stream it is given.
                // A damaged file therefore still leads on to the map load and a result of 1.
                readCityRecords(dataInputStream);
                
                // GameController.cityId must be a decimal number. Otherwise parseInt throws, the
                // exception is logged and the method returns 0.
                GameController.loadMapImage(Integer.parseInt(GameController.cityId));
                i = 1;
            }

        } catch (SecurityException xcp) {
        	GameController.changeState(24);
        } catch (Exception exception) {
            System.
                    out.println((new StringBuffer(
                    "FileAction.getData:")).append(exception.toString()).toString());
            exception.printStackTrace();
        }
        finally{
            try {
                if (fileConnection != null) {
                    fileConnection.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
                if (dataInputStream != null) {
                    dataInputStream.close();
                }
            }
            catch (IOException exception) {
                System.
                        out.println((new StringBuffer(
                        "Close FileConnection ")).append(exception.toString()).toString());
            }
        }
        return i;
    }

    /**
     * Takes the last character of the response as a single decimal digit. For a body ending in the
     * byte '7', the subtraction of 48 gives 7 and the substring parse also gives 7; the parsed
     * value is the one kept. The string is built with the platform's default encoding.
     */
    public final void parseVersion(byte data[]) {
           
    	String result="";
    	version=data[data.length-1]-48;
        result =new String(data);
    	 result = result.substring(result.length()-1, result.length());
       version=Integer.parseInt(result);
       System.out.println("finish getting version");
    }

    /**
     * Layout: long, four doubles, city name, data version text, record count, then per record:
     * id, name, address, phone, a skipped string, three detail strings, two position doubles, a
     * skipped int and the category. The reads must stay in this order.
     */
    public final void readCityRecords(DataInputStream dataInputStream) {
    	
        try {
             // The long and the four doubles are read to move the stream past the header to the
             // city name.
             long date = dataInputStream.readLong();
             double minX = dataInputStream.readDouble();
             double maxX = dataInputStream.readDouble();
             double minY = dataInputStream.readDouble();
             double maxY = dataInputStream.readDouble();
             GameController.sCityCName = dataInputStream.readUTF();
             GameController.dataVersionText = dataInputStream.readUTF();
             int count = dataInputStream.readInt();
             // shopList is cleared before parsing and assigned only after every record has been
             // read, so a failed parse leaves it null rather than partly filled.
             GameController.shopList = null;
             // A negative count is rejected before any record is read, and shopList is already
             // null at this point.
             if (count < 0) {
                 throw new IOException("place count " + count);
             }
             Vector places = new Vector();
             for (int i = 0; i < count; i++) {
                 MapMarker place = new MapMarker();
                 place.groupId = dataInputStream.readInt();
                 place.name = dataInputStream.readUTF();
                 place.address = dataInputStream.readUTF();
                 place.phone = dataInputStream.readUTF();
                 dataInputStream.readUTF();
                 // Java evaluates arguments left to right, so the three strings reach setTexts,
                 // and the two doubles reach setPosition, in the order they appear in the stream.
                 place.setTexts(dataInputStream.readUTF(), dataInputStream.readUTF(),
                         dataInputStream.readUTF());
                 place.setPosition(dataInputStream.readDouble(), dataInputStream.readDouble());
                 dataInputStream.readInt();
                 place.category = dataInputStream.readInt();
                 // Images are loaded for each record during parsing, before shopList is assigned.
                 place.loadImages();
                 places.addElement(place);
             }
             GameController.shopList = new MapMarker[places.size()];
             places.copyInto(GameController.shopList);

        } catch (Exception exception) {
            System.
                    out.println((new StringBuffer(
                    "FileAction.getData:")).append(exception.toString()).toString());
            exception.printStackTrace();

        }
        finally{
            // The stream is closed here even though the caller opened it, so callers must not read
            // from it afterwards. loadCachedData closes it again in its own finally.
            try {
                if (dataInputStream != null)
                     dataInputStream.close();
            }
            catch (IOException exception) {
                System.
                        out.println((new StringBuffer(
                        "Close FileConnection ")).append(exception.toString()).toString());
            }
        }
        // requestStatus is set to 1 even when parsing failed.
        requestStatus = 1;
    }

    /**
     * Deletes path plus .txt if it exists. The result is always 1, whether the file was deleted,
     * was missing, or the attempt failed.
     */
    public final synchronized int deleteCache(String filename) {
        FileConnection fileConnection = null;
        filename = (new StringBuffer(String.valueOf(filename))).append(".txt").toString();
        try
        {
           fileConnection = (FileConnection) Connector.open(filename);
           if (fileConnection.exists())
           {
                fileConnection.delete();
            }

        } catch (SecurityException xcp) {
        	// Refused file access switches to state 24, as in saveCache.
        	GameController.changeState(24);
        } catch (Exception exception) {
        	 System.
              out.println((new StringBuffer(
                      "FileAction.delete:")).append(exception.toString()).toString());
        }
        finally{
            try {
                if (fileConnection != null) {
                    fileConnection.close();
                }
            }
            catch (IOException exception) {
                System.out.println(exception.toString());
            }
        }

        return 1;
    }

    /**
     * Reads the bundled resource url into memory to cache it, then returns a fresh stream over the
     * same resource. Index 0 replaces the city data cache file. Index 1 saves the map cache only
     * if no map file exists yet. Any other index caches nothing.
     */
    public final DataInputStream loadResource(String url,int index) {
        byte[] buffer = new byte[1024];
        try {
            int size = 0;
            int len = 0;
            InputStream inputStream = buffer.getClass().getResourceAsStream(url);
            // first pass only measures the resource size
            do {
                len = inputStream.read(buffer);
                if (len > 0) {
                    size += len;
                }
            } while (len > 0);
            inputStream.close();
            inputStream = buffer.getClass().getResourceAsStream(url);
            // The second opening starts again from the beginning, and the buffer is sized exactly
            // to the total counted in the first pass.
            buffer = new byte[size];
            // read may stop short of the buffer, so the copy is read in full.
            new DataInputStream(inputStream).readFully(buffer);
            inputStream.close();
            inputStream =null;
            
            { 
            	// Both file names use GameController.cityId, not this class's cityId as run's
            	// cases 3 and 5 do.
            	if(index==0)
            	{
            		deleteCache((new StringBuffer("file:///c:/other/data")).append(GameController.cityId).toString());
            		saveCache((new StringBuffer("file:///c:/other/data")).append(GameController.cityId).toString(),buffer);
            	}
            	else if (index==1)
            		saveCache((new StringBuffer("file:///c:/other/map_")).append(GameController.cityId).toString(),buffer);
            }
        } catch (IOException ioe) {
            // An IOException while caching is only logged, and the stream below is still returned.
            ioe.printStackTrace();
            System.out.println(ioe.getMessage());
        }
        
        DataInputStream dataInputStream = null;
        try {
            // A third opening gives the caller a stream positioned at the start of the resource.
            // The in-memory copy is dropped rather than wrapped.
            InputStream inputStream = buffer.getClass().getResourceAsStream(url);
            buffer =null;
            dataInputStream = new DataInputStream(inputStream);
            inputStream=null;
            return dataInputStream;
        } catch (Exception exception) {
            buffer = null;
            // null is returned only when creating the stream throws.
            return null;
        }
    }
    
    /**
     * Layout: every MapView.grid cell as a double, row by row, then two length-prefixed image blocks.
     * Any error is swallowed, so MapView may end up partly filled.
     */
    public final void readMapImages(DataInputStream dataInputStream) {
    	try {
			
    		// The grid's dimensions come from MapView and are not stored in the stream. The data
    		// must hold exactly that many 8-byte doubles, row by row, before the image blocks.
    		for (int i = 0;i<MapView.grid.length;i++)
            {
            	for(int j=0;j<MapView.grid[i].length;j++)
            	{
            		MapView.grid[i][j] = dataInputStream.readDouble();
            		System.out.println((new StringBuffer(
                		"CMap.staff[i][j] = ")).append(MapView.grid[i][j]).toString());
            	}
            }
    		// Each image block is an int byte count followed by that many bytes. readBlock rejects
    		// a negative count.
    		byte [] tmpArray = readBlock(dataInputStream, dataInputStream.readInt());
            // Image.createImage decodes the bytes. Undecodable data throws, and the catch swallows
            // it, leaving the grid filled and later images unset.
            MapView.images[0] = Image.createImage(tmpArray, 0, tmpArray.length);
            tmpArray = readBlock(dataInputStream, dataInputStream.readInt());
            MapView.images[1] = Image.createImage(tmpArray, 0, tmpArray.length);
            tmpArray = null;
            
		} catch (Exception e) {
		} 
	      
    }

    /**
     * Reads exactly length bytes in chunks of at most 1024, because one read may return fewer
     * bytes than asked. For a length of 2500, the requests are 1024, 1024 and 452 bytes when each
     * read is filled, and a short read just loops again. End of stream before length bytes throws
     * EOFException. A length of 0 returns an empty array.
     */
    private static byte[] readBlock(DataInputStream in, int length) throws IOException {
        if (length < 0) {
            throw new IOException("block length " + length);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        while (length > 0) {
            int n = in.read(chunk, 0, Math.min(length, chunk.length));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(chunk, 0, n);
            length -= n;
        }
        return out.toByteArray();
    }
    
    /**
     * Loads the map file at filename plus .txt into MapView through readMapImages. Returns 1
     * whenever the file existed, even if readMapImages hit an error, since it swallows its
     * exceptions. Returns 0 when the file is missing or opening throws.
     */
    public final int loadMap(String filename) {
    	 System.out.println((new StringBuffer(
		"get map url = ")).append(filename).toString());
    	 int result = 0;
         System.gc();
         FileConnection fileConnection = null;
         InputStream inputStream = null;
         DataInputStream dataInputStream = null;
         filename = (new StringBuffer(String.valueOf(filename))).append(".txt").toString();
         try {
             fileConnection = (FileConnection) Connector.open(filename);
             if (fileConnection.exists()) {
                 inputStream = fileConnection.openInputStream();
                 dataInputStream = new DataInputStream(inputStream);
                 readMapImages(dataInputStream);   
                 result = 1;  
             }
             else
                 System.out.println("getMap map not");
                 

         }catch (SecurityException xcp) {
        	 // Refused file access switches to state 24, and the method returns 0.
        	 GameController.changeState(24);
         } catch (Exception exception) {
             System.
                     out.println((new StringBuffer(
                     "FileAction.getmap:11111")).append(exception.toString()).toString());
             exception.printStackTrace();
         }
         finally{
             try {
                 if (fileConnection != null) {
                     fileConnection.close();
                 }
                 if (inputStream != null) {
                     inputStream.close();
                 }
                 if (dataInputStream != null) {
                     dataInputStream.close();
                 }
             }
             catch (IOException exception) {
                 System.
                         out.println((new StringBuffer(
                         "Close FileConnection ")).append(exception.toString()).toString());
             }
         }
         return result;
	}
    
    // per byte value: 0 = copy as is, 1 = percent-encode, 2 = space
    public static final byte urlSafeTable[]; 

    /**
     * Entries not assigned below keep Java's default of 0, so those byte values are copied into
     * the URL unchanged.
     */
    static
    {

        byte table[] = new byte[256];
        table[0] = 1;
        table[1] = 1;
        table[2] = 1;
        table[3] = 1;
        table[4] = 1;
        table[5] = 1;
        table[6] = 1;
        table[7] = 1;
        table[8] = 1;
        table[9] = 1;
        table[10] = 1;
        table[11] = 1;
        table[12] = 1;
        table[13] = 1;
        table[14] = 1;
        table[15] = 1;
        table[16] = 1;
        table[17] = 1;
        table[18] = 1;
        table[19] = 1;
        table[20] = 1;
        table[21] = 1;
        table[22] = 1;
        table[23] = 1;
        table[24] = 1;
        table[25] = 1;
        table[26] = 1;
        table[27] = 1;
        table[28] = 1;
        table[29] = 1;
        table[30] = 1;
        table[31] = 1;
        table[32] = 2;
        table[33] = 1;
        table[34] = 1;
        table[35] = 1;
        table[36] = 1;
        table[37] = 1;
        table[38] = 1;
        table[39] = 1;
        table[40] = 1;
        table[41] = 1;
        table[43] = 1;
        table[44] = 1;
        table[47] = 1;
        table[58] = 1;
        table[59] = 1;
        table[60] = 1;
        table[61] = 1;
        table[62] = 1;
        table[63] = 1;
        table[64] = 1;
        table[91] = 1;
        table[92] = 1;
        table[93] = 1;
        table[94] = 1;
        table[96] = 1;
        table[123] = 1;
        table[124] = 1;
        table[125] = 1;
        table[126] = 1;
        table[127] = 1;
        table[128] = 1;
        table[129] = 1;
        table[130] = 1;
        table[131] = 1;
        table[132] = 1;
        table[133] = 1;
        table[134] = 1;
        table[135] = 1;
        table[136] = 1;
        table[137] = 1;
        table[138] = 1;
        table[139] = 1;
        table[140] = 1;
        table[141] = 1;
        table[142] = 1;
        table[143] = 1;
        table[144] = 1;
        table[145] = 1;
        table[146] = 1;
        table[147] = 1;
        table[148] = 1;
        table[149] = 1;
        table[150] = 1;
        table[151] = 1;
        table[152] = 1;
        table[153] = 1;
        table[154] = 1;
        table[155] = 1;
        table[156] = 1;
        table[157] = 1;
        table[158] = 1;
        table[159] = 1;
        table[160] = 1;
        table[161] = 1;
        table[162] = 1;
        table[163] = 1;
        table[164] = 1;
        table[165] = 1;
        table[166] = 1;
        table[167] = 1;
        table[168] = 1;
        table[169] = 1;
        table[170] = 1;
        table[171] = 1;
        table[172] = 1;
        table[173] = 1;
        table[174] = 1;
        table[175] = 1;
        table[176] = 1;
        table[177] = 1;
        table[178] = 1;
        table[179] = 1;
        table[180] = 1;
        table[181] = 1;
        table[182] = 1;
        table[183] = 1;
        table[184] = 1;
        table[185] = 1;
        table[186] = 1;
        table[187] = 1;
        table[188] = 1;
        table[189] = 1;
        table[190] = 1;
        table[191] = 1;
        table[192] = 1;
        table[193] = 1;
        table[194] = 1;
        table[195] = 1;
        table[196] = 1;
        table[197] = 1;
        table[198] = 1;
        table[199] = 1;
        table[200] = 1;
        table[201] = 1;
        table[202] = 1;
        table[203] = 1;
        table[204] = 1;
        table[205] = 1;
        table[206] = 1;
        table[207] = 1;
        table[208] = 1;
        table[209] = 1;
        table[210] = 1;
        table[211] = 1;
        table[212] = 1;
        table[213] = 1;
        table[214] = 1;
        table[215] = 1;
        table[216] = 1;
        table[217] = 1;
        table[218] = 1;
        table[219] = 1;
        table[220] = 1;
        table[221] = 1;
        table[222] = 1;
        table[223] = 1;
        table[224] = 1;
        table[225] = 1;
        table[226] = 1;
        table[227] = 1;
        table[228] = 1;
        table[229] = 1;
        table[230] = 1;
        table[231] = 1;
        table[232] = 1;
        table[233] = 1;
        table[234] = 1;
        table[235] = 1;
        table[236] = 1;
        table[237] = 1;
        table[238] = 1;
        table[239] = 1;
        table[240] = 1;
        table[241] = 1;
        table[242] = 1;
        table[243] = 1;
        table[244] = 1;
        table[245] = 1;
        table[246] = 1;
        table[247] = 1;
        table[248] = 1;
        table[249] = 1;
        table[250] = 1;
        table[251] = 1;
        table[252] = 1;
        table[253] = 1;
        table[254] = 1;
        table[255] = 1;
        urlSafeTable = table;
    }

    /**
     * Builds the encoded text byte by byte from each byte's class in urlSafeTable. A class 1 byte
     * becomes % followed by two uppercase hex digits.
     */
    public static final String urlEncode(final byte[] input, final boolean allowPlusForSpace)
    {
        // Each input byte yields at most three output bytes (%XX), so three times the input length
        // always fits. pos counts how much is used.
        final byte[] temp = new byte[input.length * 3];
        int pos = 0;
        for (int i = 0; i < input.length; ++i)
        {
            final byte b = input[i];
            // Masking with 0xFF turns negative Java bytes into indexes 128 to 255.
            switch (urlSafeTable[input[i] & 0xFF])
            {
                case 0:
                    temp[pos++] = b;
                    break;
                case 1:
                    temp[pos++] = '%';
                    // The mask after the shift drops the sign extension. For 0xC8, which is -56 as
                    // a byte, -56 >> 4 is -4, masked to 12, giving 'C'; -56 & 0x0F is 8, so the
                    // output is %C8.
                    temp[pos++] = toHexDigit((b >> 4) & 0x0F);
                    temp[pos++] = toHexDigit(b & 0x0F);
                    break;
                case 2:
                    if (allowPlusForSpace)
                    {
                        temp[pos++] = '+';
                    }
                    else
                    {
                        temp[pos++] = '%';
                        temp[pos++] = '2';
                        temp[pos++] = '0';
                    }
                    break;
                default:
                    break;
            }
        }
        // The String is built from the used part only, with the platform default encoding.
        return new String(temp, 0, pos);
    }     
    /**
     * Maps 0 to 9 to the digits '0' to '9' and 10 to 15 to 'A' to 'F'; for 12, 'A' + 12 - 10 gives
     * 'C'. urlEncode passes only values from 0 to 15.
     */
    public static final byte toHexDigit(final int val) {return (byte)(val < 10 ? '0' + val : 'A' + val - 10);}
    /**
     * Splits each char into two bytes, high byte first, with no byte order mark.
     */
    public static final byte[] toUtf16Bytes(final String string)
    {
        final char[] chars = string.toCharArray();
        final byte[] bytes = new byte[2 * chars.length];
        for (int i = 0; i < bytes.length; ++i)
        {	
        	// Even indexes take the high byte of chars[i/2] and odd ones the low byte. 'A'
        	// (0x0041) becomes 0x00 then 0x41, and a string of n chars gives 2n bytes.
        	bytes[i] = (byte)((i & 1) == 0 ? (chars[i/2] >> 8) & 0xFF : (chars[i/2] & 0xFF));	
        }
        return bytes;
    }  
}
