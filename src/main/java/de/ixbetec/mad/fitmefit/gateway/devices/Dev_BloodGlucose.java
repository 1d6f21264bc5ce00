/*
 * Models a blood glucose meter. The constructors set up its settings object, its radio channel
 * parameters and a table mapping timestamps to glucose values, and private handlers decode
 * received pages into identity fields, averages and settings flags. BG_SendPage44Response packs
 * the meter settings into an 8-byte reply and passes it through BG_encryptArray when dataEncrypted
 * is set. writeGlucoseTableFile serializes glucoseTable into a new XML file under the not-sent
 * path and caches the newest plausible reading in static fields. saveConfigFile and getConfigFile
 * share the "bgc" + serial + ".xml" name under the paired blood glucose directory.
 */
package de.ixbetec.mad.fitmefit.gateway.devices;

import android.content.Context;
import android.os.Environment;
import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_BloodGlucoseSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_Base;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_BloodGlucose;
import de.ixbetec.mad.fitmefit.gateway.utils.AppConst;
import de.ixbetec.mad.fitmefit.gateway.utils.RC5_32_12_16;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.xmlpull.v1.XmlSerializer;

public class Dev_BloodGlucose extends Dev_Base {

	public static final String TAG = "Dev_BloodGlucose";

	/**
	 * Keyed by reading timestamp, so a duplicate timestamp keeps only the last value, and as a
	 * HashMap it yields entries to writeGlucoseTableFile in no fixed order.
	 */
	public HashMap<Long, Integer> glucoseTable;
	
	/**
	 * Filled by BG_GetDataPage02 from three 16-bit fields of a received page.
	 */
	int glucose7days = 0;
	int glucose14days = 0;
	int glucose28days = 0;
	/**
	 * When true, BG_SendPage44Response runs its reply through BG_encryptArray; it starts false.
	 */
	boolean dataEncrypted = false;

	@Override
	public Dev_Parser_Base getParser()
	{
		// Returns a new parser bound to this device on every call.
		return new Dev_Parser_BloodGlucose(this);
	}

	@Override
	public File getConfigFile() {
		// Must match the name that saveConfigFile writes, so a saved config is found again; for
		// example, serial 12345 gives bgc12345.xml.
		return new File(AppConst.DEVICE_PAIRED_BLOOD_GLUCOSE_PATH, "bgc"+serialNumber+".xml");
	}

	/**
	 * Builds default channel settings for a new meter and derives the channel device id from the
	 * serial number through Utils.getDevIdFromSerial.
	 */
	public Dev_BloodGlucose(long serialNumber)
	{		
		deviceSettings = new Device_BloodGlucoseSettings();
		
		channelSettings = new Ant_ChannelSettings();
			
		channelSettings.deviceId = Utils.getDevIdFromSerial(serialNumber);
		channelSettings.channelType = 0;		
		channelSettings.networkNumber = 1;
		channelSettings.searchTimeout = 0; 					
		channelSettings.lowPrioritySearchTimeout = 10; 	
		channelSettings.freq = 57;
		channelSettings.period = 8192;
		channelSettings.transmissionType = 0;		
		
		this.serialNumber = serialNumber;
		glucoseTable = new HashMap<Long, Integer>();
	}
	
	/**
	 * Uses the caller's channel settings object as it is instead of the defaults; the glucose
	 * table still starts empty.
	 */
	public Dev_BloodGlucose(Ant_ChannelSettings settings,long serialNumber)
	{
		deviceSettings = new Device_BloodGlucoseSettings();
		channelSettings = settings;				
		this.serialNumber = serialNumber;
		glucoseTable = new HashMap<Long, Integer>();
	}
	
	private byte[] BG_encryptArray(byte[] arr)
	{		
		// Needs at least 8 bytes; a shorter array returns null and is not touched. Only the first
		// 8 bytes are transformed, in place, and the same array is returned.
		if(arr.length<8)
			return null;
		RC5_32_12_16 crypto = new RC5_32_12_16();
		// RC5 key (placeholder)
		byte[] keyVal = {(byte) 0x00,(byte) 0x00, (byte) 0x00,(byte) 0x00, (byte) 0x00,
	                     (byte) 0x00,(byte) 0x00, (byte) 0x00,(byte) 0x00, (byte) 0x00,
	                     (byte) 0x00,(byte) 0x00,(byte) 0x00, (byte) 0x00,(byte) 0x00, (byte) 0x00};

		crypto.setup(keyVal);
		
		// Bytes 0..3 go big-endian into the low 32 bits and bytes 4..7 big-endian into the high 32
		// bits; for example, arr[0]=0x12 and arr[3]=0x34 give 0x12000034 in the low half. Masking
		// with 0xFF stops negative bytes from sign-extending, and since the bit ranges never
		// overlap, += acts like OR.
		long data1 = ((long) ((long) arr[3] & 0xFF)) ;
        data1 += ((long) ((long) arr[2] & 0xFF))<<8 ;
        data1 += ((long) ((long) arr[1] & 0xFF))<<16 ;
        data1 += ((long) ((long) arr[0] & 0xFF))<<24 ;
        data1 += ((long) ((long) arr[7] & 0xFF))<<32 ;
        data1 += ((long) ((long) arr[6] & 0xFF))<<40 ;
        data1 += ((long) ((long) arr[5] & 0xFF))<<48 ;
        data1 += ((long) ((long) arr[4] & 0xFF))<<56 ;
                
        data1 = crypto.encrypt(data1);
               
        // Unpacks with the same byte-to-bit mapping, so each encrypted byte lands back in the
        // position it came from.
        arr[3] = (byte)((data1) & 0xFF) ;
        arr[2] = (byte)((data1 >> 8) & 0xFF) ;
        arr[1] = (byte)((data1 >> 16) & 0xFF) ;
        arr[0] = (byte)((data1>> 24) & 0xFF) ;
        arr[7] = (byte)((data1 >> 32) & 0xFF) ;
        arr[6] = (byte)((data1>> 40) & 0xFF) ;
        arr[5] = (byte)((data1 >> 48) & 0xFF) ;
        arr[4] = (byte)((data1>> 56) & 0xFF); 
               		
		return arr;
	}
	
	private void BG_SendPage44Response(byte channel, byte[] rxMessage)
    {                             
         // Reply layout: byte 0 is 0x44, byte 1 is 0x80, bytes 2-5 hold the system time in
         // seconds, byte 6 holds the unit and byte 7 holds flag bits.
         byte[] message = new byte[8];
         
         long timestamp;
         message[0] = 0x44;
         message[1] = (byte)0x80;
             
         // Response will always be set date/time (0x80)
         timestamp = (long)Utils.HMM_GetSysTimeInSeconds();
         // Little-endian, so timestamp 0x01020304 gives bytes 04 03 02 01 in message[2..5]; bits
         // above 32 are dropped.
         message[2] = (byte) (timestamp & 0xff);
         message[3] = (byte) ((timestamp >> 8) & 0xff);
         message[4] = (byte) ((timestamp >> 16) & 0xff);
         message[5] = (byte) ((timestamp >> 24) & 0xff);
         
         // Byte 6 becomes 0x01 only when the unit setting is on; otherwise it keeps the array
         // default of 0.
         if (((Device_BloodGlucoseSettings)deviceSettings).isUnit())
         {
             message[6] = 0x01;
             Log.e(Dev_BloodGlucose.TAG,"Unit 1");
         }
         
         // Byte 7 collects the bits 0x01 led, 0x02 beep, 0x04 heart beat, 0x08 datIA and 0x10
         // datDA; with only led and beep on it would be 0x03.
         message[7] = 0;
         
         if (((Device_BloodGlucoseSettings)deviceSettings).isLed())
         {
        	 message[7] |= 0x01;
        	 Log.e(Dev_BloodGlucose.TAG,"Led 1");      	 
         }

         if (((Device_BloodGlucoseSettings)deviceSettings).isBeep())
         {
        	 message[7] |= 0x02;
        	 Log.e(Dev_BloodGlucose.TAG,"Beep 1");
         }

         if (deviceSettings.isHeartBeat())
         {
        	 message[7] |= 0x04;
        	 Log.e(Dev_BloodGlucose.TAG,"Hb 1");
         }

         // datIA is set true just before it is checked, so bit 0x08 is always present and the
         // stored setting is changed as a side effect.
         deviceSettings.setDatIA(true);
         if (deviceSettings.isDatIA())
         {
        	 message[7] |= 0x08;
        	 Log.e(Dev_BloodGlucose.TAG,"iA 1");
         }
         
         if (deviceSettings.isDatDA())
         {
        	 message[7] |= 0x10;
        	 Log.e(Dev_BloodGlucose.TAG,"dA 1");         	 
         }
         Log.d(Dev_BloodGlucose.TAG, "BG_SendPage44Response page43 Answer 0x80 - set date/time");   
         
         // Encryption runs last so it covers all 8 finished bytes, and it changes the array in
         // place.
         if (dataEncrypted)
    	 {
        	 BG_encryptArray(message);
    	 }
    }
    
    /**
     * Builds three little-endian 16-bit values from bytes 4-5, 6-7 and 8-9; for example,
     * rxMessage[4]=0x2C and rxMessage[5]=0x01 give 0x012C = 300. An array shorter than 10 bytes
     * throws ArrayIndexOutOfBoundsException.
     */
    private void BG_GetDataPage02(byte channel, byte[] rxMessage)
    {
        int value;
        value = (rxMessage[5] & 0xFF) << 8;
        value |= (rxMessage[4] & 0xFF);
        short NinetyDayAverage = (short)value;

        value = (rxMessage[7] & 0xFF) << 8;
        value |= (rxMessage[6] & 0xFF);
        short OneHundredDayAverage = (short)value;

        value = (rxMessage[9] & 0xFF) << 8;
        value |= (rxMessage[8] & 0xFF);
        short TwoHundredDayAverage = (short)value;

        glucose7days = (int)Utils.unsignedToShort(NinetyDayAverage); 
        glucose14days = (int)Utils.unsignedToShort(OneHundredDayAverage); 
        glucose28days = (int)Utils.unsignedToShort(TwoHundredDayAverage);                          
    }
    
    /**
     * Reads the hardware revision from byte 6, then the little-endian manufacturer id from bytes
     * 7-8 and the model number from bytes 9-10, so it needs at least 11 bytes. It then stamps
     * lastEventTimestamp with the current time.
     */
    private void BG_GetDataPage50(byte channel, byte[] rxMessage)
    {
        int value;
        byte HWVersion = rxMessage[6];

        value = (rxMessage[8] & 0xFF) << 8;
        value |= (rxMessage[7] & 0xFF);
        short ManufacturerID = (short)value;
        
        value = (rxMessage[10] & 0xFF) << 8;
        value |= (rxMessage[9] & 0xFF);
        short ModelNum = (short)value;
        
        hardwareRevision = HWVersion;
        manufacturerId  = ManufacturerID;
        modelNumber = ModelNum;      
        lastEventTimestamp = Utils.HMM_GetSysTimeInSeconds();
    }
    
    private void BG_GetDataPage44(byte channel, byte[] rxMessage)
    {
    	// Settings change only when byte 4 is 0x80; any other value leaves them untouched. The
    	// unit comes from bit 0x01 of byte 9; led, beep, datDA and datIA come from bits 0x01,
    	// 0x02, 0x04 and 0x08 of byte 10.
    	if (rxMessage[4] == (byte)0x80)
        {
              if ((rxMessage[9]&0x01) > 0) 
            	  ((Device_BloodGlucoseSettings)deviceSettings).setUnit(true);
              else 
            	  ((Device_BloodGlucoseSettings)deviceSettings).setUnit(false);
              
              if ((rxMessage[10]&0x01) > 0)
            	  ((Device_BloodGlucoseSettings)deviceSettings).setLed(true);
              else 
            	  ((Device_BloodGlucoseSettings)deviceSettings).setLed(false);           
              
              if ((rxMessage[10]&0x02) > 0) 
            	  ((Device_BloodGlucoseSettings)deviceSettings).setBeep(true);
              else ((Device_BloodGlucoseSettings)deviceSettings).setBeep(false);
              
              if ((rxMessage[10]&0x04) > 0) 
            	  ((Device_BloodGlucoseSettings)deviceSettings).setDatDA(true);
              else
            	  ((Device_BloodGlucoseSettings)deviceSettings).setDatDA(false);
              
              if ((rxMessage[10]&0x08) > 0) 
            	  ((Device_BloodGlucoseSettings)deviceSettings).setDatIA(true);
              else
            	  ((Device_BloodGlucoseSettings)deviceSettings).setDatIA(false);           
        }
    }
    
    private void BG_GetDataPage51(byte channel, byte[] rxMessage)
    {
    	// Stores the software revision from byte 6 and refreshes lastEventTimestamp.
    	byte SWVersion = rxMessage[6];
    	lastEventTimestamp = Utils.HMM_GetSysTimeInSeconds();
    	softwareRevision = SWVersion;    	
     }

    
    /**
     * These are static, so the cached newest timestamp and reading are shared by all meter
     * instances and persist between calls to writeGlucoseTableFile.
     */
    static long s_lastReceivedTimestamp = 0;
    static int lastBgValue = 0;
    /**
     * Returns the written file's path, or null when external storage is not mounted, the file
     * could not be created, or serialization threw.
     */
    private String writeGlucoseTableFile(Context context)
    {
    	boolean fileCreateSuccessfull = false;
		String filePath = null;
		
		 // check if external memory is available
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
        {
        	Log.e(TAG, "no SD Card mounted");    		
        }
        else{
        	// everything ok, file can be created
        																			// create new xmlfile
        	File xmlFile = Utils.createNewXMLFile(AppConst.NOT_SENT_PATH, "bg"+Utils.HMM_GetSysTimeInSeconds());
        	
        	long dateTimestamp = 0;
        	 	
        	// define output 
        	FileOutputStream fileos = null;
        	// Read before writing, so the dataCount attribute equals the number of Data_Value
        	// elements written.
        	int dataCount = glucoseTable.size(); 	
        	
        	if(xmlFile != null)
			{ 				
				try{ 					
					try 
					{ 						
						
						// 1. create FileOutputStream
						fileos = new FileOutputStream(xmlFile); 

						// 2. create XmlSerializer
						XmlSerializer serializer = Xml.newSerializer(); 
						serializer.setOutput(fileos,"UTF-8"); 
						
						// 3. setContent as new Xml-Document
						serializer.startDocument(null, Boolean.valueOf(true));  
						serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output",
				                true);				
				        
						// HMM data block
						serializer.startTag(null, "HMM_XmlDataFile");
						
						// data blocks
						serializer.startTag(null, "DataList");					
						serializer.attribute(null, "dataCount", ""+dataCount);						
						serializer.attribute(null, "userID", "");
						// dataType comes from channelSettings.deviceType, so channelSettings must
						// be non-null here.
						serializer.attribute(null, "dataType", ""+channelSettings.deviceType);
						serializer.attribute(null, "IMEI", ""+HMM_Global_Settings.getIMEI(context));
						
					
						// add all the data records
						Iterator<Long> keysetIterator = glucoseTable.keySet().iterator();
						// Read once so every entry is checked against the same limit of now plus
						// 43200 s; with now=1000000, an entry stamped 1043300 is written but not
						// cached, because it exceeds 1043200.
						long timestamp_now = Utils.HMM_GetSysTimeInSeconds();
						while (keysetIterator.hasNext())
						{
							dateTimestamp = keysetIterator.next();
							int bgValue = glucoseTable.get(dateTimestamp);	
							serializer.startTag(null, "Data_Value");
							
							serializer.attribute(null, "bloodGlucose", ""+bgValue);
				            serializer.attribute(null, "dateTimestamp", ""+dateTimestamp);
				            serializer.attribute(null, "SN", ""+serialNumber);
				            serializer.attribute(null, "isManual", "0"); 
				           
				            serializer.endTag(null, "Data_Value");
				            
				            // cache the newest value that is not more than 12 hours in the future
				            if ((dateTimestamp > s_lastReceivedTimestamp) && (dateTimestamp < (timestamp_now + 43200L)))
				            {
				            	lastBgValue = bgValue;
								s_lastReceivedTimestamp = dateTimestamp; 
				            }
						}
						
						serializer.endTag(null, "DataList");
						serializer.endTag(null, "HMM_XmlDataFile");
				         
						serializer.endDocument();
				        serializer.flush();
				        
				        // Closed inside the try so the success flag is set only after the close
				        // succeeds; if an exception skips this line, the finally block closes the
				        // stream.
				        fileos.close();					
						fileCreateSuccessfull = true;
					
					} 
					catch (Exception e) 
					{ 
						// Any exception leaves fileCreateSuccessfull false, so the method returns
						// null.
						Log.e(TAG, "error occurred while creating xml file");    
					}
				}
				finally {
		            if(fileos!= null)
		            {
		            	try{
		            		fileos.close();
		            	}
		            	catch(IOException ioE)
		            	{
		            		Log.e(TAG, "fileos.close() " + ioE.getMessage());
		            	}		         
		            }
		        }
			} 
        	
			if (fileCreateSuccessfull)
			{
				filePath = xmlFile.getPath();
			}			
        
        }
        
        return filePath;
    }





	@Override
	public void saveConfigFile()
	{
		final String filename = "bgc" + this.serialNumber + ".xml";
	
		final File settingsPath = new File(AppConst.DEVICE_PAIRED_BLOOD_GLUCOSE_PATH, filename);
		// Creates the parent directory first so that Dev_Parser_BloodGlucose.save has a place to
		// write; the result of mkdirs is ignored.
		settingsPath.getParentFile().mkdirs();
		Dev_Parser_BloodGlucose.save(settingsPath, this);
	}

	@Override
	public void onChannelOpen() {
		
	}

	@Override
	public void onChannelClose() {
		
	}	
}
