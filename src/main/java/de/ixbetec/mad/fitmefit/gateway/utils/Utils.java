/*
 * Static helpers for the gateway app: device serial and unsigned-byte conversions, Android version
 * and connectivity checks, config files on external storage, SAX loading of device settings,
 * local-time seconds, plain HTTP GET and XML POST, step-table XML export with MET and calorie
 * values, alarm scheduling, log appending and broadcasts to activities. Step export runs from
 * writeStepTableFileV2 through createNewXMLFile, getIMEI, unsignedToBytes, PM01_CalculateMets and
 * PM01_CalculateCalories. Posting runs through postXMLFile, which reads the file with
 * parseISToString and reads the reply with inputStreamToString. The methods share no mutable
 * state, so any of them can be called on its own in any order.
 */
package de.ixbetec.mad.fitmefit.gateway.utils;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Time;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.devices.Dev_Base;
import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.DeviceSerialType;
import de.ixbetec.mad.fitmefit.gateway.widget.ServiceSettingsHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlSerializer;

public class Utils {

	public static final String TAG = "Utils";
	public static Notification notificationprogress = null;
	public static String txt = "";

	/**
	 * Keeps only the low 16 bits of the serial, so 0x12345678 gives 0x5678 (22136); when bit 15 is
	 * set the short turns negative, so 0xFFFF gives -1.
	 */
	public static short getDevIdFromSerial(long serialNumber) {
	     short iDevId;
	     iDevId   = (short) ( serialNumber         & 0xFFFF); // DevID
	     return iDevId;

	}//getDevIdFromSerial


	public  enum AndroidVersion{
		ANDROID_LOWER_THAN_V_4_2,
		ANDROID_V4_2,
		ANDROID_V4_3_AND_MORE
	}
	/**
	 * SDK 18 and above maps to ANDROID_V4_3_AND_MORE, anything below 17 to
	 * ANDROID_LOWER_THAN_V_4_2, and exactly 17 falls through to ANDROID_V4_2.
	 */
	public static AndroidVersion getAndroidVersion(){
		AndroidVersion ret;
		int sdkversion= android.os.Build.VERSION.SDK_INT;
		if(sdkversion>=18){
			ret=AndroidVersion.ANDROID_V4_3_AND_MORE;
		}
		else if(sdkversion<17){
			ret=AndroidVersion.ANDROID_LOWER_THAN_V_4_2;
		}
		else
			ret=AndroidVersion.ANDROID_V4_2;
		
		return ret;
	}
	/**
	 * Toasts appear only while AppConst.toastEnable is set; otherwise the call does nothing.
	 */
	public static void showToast(Context mContext, String message) {
		if(AppConst.toastEnable)
			Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	@SuppressWarnings("deprecation")
	public static boolean isAirPlaneModeOn(Context context) {
		// Below API 17 the airplane flag lives in Settings.System, from API 17 on in
		// Settings.Global; in both cases a missing value defaults to 0, read as off.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			return Settings.System.getInt( context.getContentResolver(), 
					Settings.System.AIRPLANE_MODE_ON, 0) != 0; 
		} else {

			return Settings.Global.getInt( context.getContentResolver(), 
					Settings.Global.AIRPLANE_MODE_ON, 0) != 0; 
		}
	}

	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo  netInfo = cm.getActiveNetworkInfo();
		// A null active network means no connection; a network that is still connecting already
		// counts as online.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	/**
	 * Compares l_length bytes of a from a_pos with b from l_pos; a zero or negative length returns
	 * true without touching the arrays, while a null array or an index past either end is caught
	 * and returns false.
	 */
	public static boolean cmpArray(byte[] a, int a_pos, byte[] b, int l_pos, int l_length) {
		boolean retVal = true;

		try{
			for (int i=0;i<l_length;i++) {
				if (a[a_pos+i]!=b[l_pos+i]) {
					retVal=false;
					break;
				}
			}
		}catch (Exception ex)
		{
			retVal=false;
		}

		return retVal;
	}	
	public static void onError  (String value) {
	}
	public static void onFatalError  (String value) {
	}

	//appDev.conf
	public static File getAppDevConfFile(){
		File xmlFile= null;
		// Only looks the file up and never creates it, so the caller gets null both when storage
		// is not mounted and when appDev.conf is absent.
		if(!HMM_FileManager.isExternalStorageMounted()){
			return null;			
		}else{
			xmlFile=new File(Environment.getExternalStorageDirectory()+"/data/com.hmm.fitmefit_gateway/config/","appDev.conf");
			if(!xmlFile.exists()){
				xmlFile=null;				
			}
		}
		return xmlFile;
	}
	//appDev.xml
	public static File getAppDevFile(Context context){
		File xmlFile= null;
		if(!HMM_FileManager.isExternalStorageMounted()){
			return null;			
		}else{
			xmlFile=new File(Environment.getExternalStorageDirectory()+"/data/com.hmm.fitmefit_gateway/config/","appDev.xml");
			// A missing appDev.xml is replaced by a freshly written default, so the result is null
			// when storage is unmounted or when no IMEI is stored.
			if(!xmlFile.exists()){
				xmlFile=createNewAppDevConfig(context);

			}
		}
		return xmlFile;
	}
	private static File createNewAppDevConfig(Context context){
		String xmlContent;
		File xmlFile=null;
		// A default file is written only when external storage is mounted and the stored IMEI is
		// non-null and non-empty; otherwise null is returned and nothing is written.
		if(HMM_FileManager.isExternalStorageMounted() && HMM_Global_Settings.getIMEI(context)!=null && !HMM_Global_Settings.getIMEI(context).isEmpty())
		{
			// The XML is assembled by string concatenation with the stored IMEI and an empty
			// serialNumber element, giving one DeviceList entry.
			xmlContent="<HMM_XmlConfigFile version=\"1\" packetNum=\"1\">";
			xmlContent+="<Devices>";
			xmlContent+="<DeviceList>";
			xmlContent+="<IMEI>"+HMM_Global_Settings.getIMEI(context)+"</IMEI>";
			xmlContent+="<serialNumber></serialNumber>";
			xmlContent+="</DeviceList>";
			xmlContent+= "</Devices>";
			xmlContent+="</HMM_XmlConfigFile>";
			xmlFile=HMM_FileManager.createFileWithContent(Environment.getExternalStorageDirectory()+"/data/com.hmm.fitmefit_gateway/config/","appDev.xml", xmlContent);

		}
		return xmlFile;
	}
	/**
	 * The device supplies both the file and the SAX handler, so parsing fills the same dev object
	 * that is returned; if there is no file, the XML is invalid or parsing fails, dev comes back
	 * with whatever state it already had.
	 */
	public static Dev_Base loadDeviceSettings(Dev_Base dev){
		File file = dev.getConfigFile();
		if (file != null && HMM_Xml_Helper.isValidDeviceXML(file)) {
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(file, dev.getParser());
			} catch (Exception e) {
				Log.e(TAG, "loadDeviceSettings: " + e.getMessage());
			}
		}
		return dev;
	}
	/**
	 * Creates the directories and the file, attaches the serializer to it as UTF-8, then flushes
	 * and closes; true is returned only if no IOException occurred on the way.
	 */
	public static boolean createNewXMLFile(XmlSerializer xml, String path, String file_name) {
		boolean file_created = false;
		File dir = new File(path);

		if(!dir.exists()){
			dir.mkdirs();
		}

		File xml_file = new File(path, file_name);

		try{
			xml_file.createNewFile();
			FileOutputStream fileos = new FileOutputStream(xml_file);
			xml.setOutput(fileos, "UTF-8");

			xml.flush();
			fileos.close();
			file_created=true;
		}catch (IOException e){
			e.printStackTrace();
		}


		return file_created;
	}

	public static boolean existsFile(String path) {
		File f = new File(path);

		return f.exists();
	}

	public static void Notification_progress(int device_type, Context mContext, boolean remove){
	}

	public static long HMM_GetEndDayTimeInSeconds()
	{

		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(year, month, day, 23, 59, 59);

		long temp =  cal.getTimeInMillis();
		temp /= 1000;
		// cal.set keeps the current millisecond field, which the division by 1000 drops; adding
		// the zone and DST offset in seconds gives 23:59:59 as local-clock seconds, for example
		// plus 7200 when ZONE_OFFSET and DST_OFFSET are 3600000 each.
		temp += (cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET))/1000;
		return temp;
	}

	// returns the local time in seconds (UTC plus zone and DST offset)
	public static long HMM_GetSysTimeInSeconds()
	{
		Calendar cal = Calendar.getInstance(TimeZone.getDefault());
		long temp =  cal.getTimeInMillis(); // time in milliseconds
		long offset = (cal.get(Calendar.ZONE_OFFSET)+cal.get(Calendar.DST_OFFSET))/1000; // zone and DST offset in seconds
		int utc = (int)(temp/1000); // time in seconds
		// Example: 1000 UTC seconds with a zone offset of 3600000 ms and a DST offset of 3600000
		// ms give 1000 + 7200 = 8200.
		return (int)(utc+offset);
	}

	public static boolean HMM_SysTimeIsValid(long TimeStamp)
	{
		// Only timestamps strictly above the fixed threshold count as valid; an equal or smaller
		// value is logged as an error and rejected.
		if (TimeStamp>1230768000L)
		{return true;}
		else
		{
			Log.e(TAG, "Timestamp is not Valid!!");
		}
		return false;
	}

	public static File createNewXMLFile(String dirpath, String name){
		File newxmlfile = null;
		File f = new File(dirpath);

		if(!f.exists()){
			Log.d(TAG, "Path not exist");
			if (f.mkdirs()){
				Log.d(TAG, "Path create sucessfully");
			}
		}

		// The ".xml" suffix is always appended to the given name.
		newxmlfile = new File(dirpath, name+".xml");


		try{
			// createNewFile returns false for an existing file without throwing, so an existing
			// file is returned and reused; only an IOException gives null.
			newxmlfile.createNewFile();
		}catch(IOException e){
			Log.e("IOException", "exception in createNewFile() method");
			newxmlfile = null;
		}

		return newxmlfile;
	}

	/**
	 * Lines of the response are joined without separators; on any exception the text read so far,
	 * often just "", is returned.
	 */
	public static String getUrlResponse(String sUrl){
		String ret = "";
		try {

			URL url = new URL(sUrl);

			Log.d(TAG, "Open Site:"+sUrl);
			Log.d(TAG, "Open Site:"+url.toURI().toASCIIString());
			URLConnection urlConn = url.openConnection();

			BufferedReader input = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));

			String str="";
			while (null != ((str = input.readLine()))) 
				ret += str;

			input.close ();
		} catch (Exception ex) {
			Log.e(TAG,ex.getMessage());

		} 
		return ret;
	}

	public static  String postXMLFile(String path, URI address){ 
		String file =null;
		Log.d(TAG, "POST file: "+path+" to "+address.toASCIIString());

		// A missing file returns null before any HTTP client or request is built.
		File f = new File(path);
		if(!f.exists()){
			Log.e(TAG, "File not exist :"+path);
			return null;
		}
		InputStream is = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(address);
		try {
			is = new FileInputStream( f );
			// parseISToString closes the file stream itself, so the later close calls act on a
			// stream that is already closed.
			String textEx = parseISToString(is);
			StringEntity myEntity = new StringEntity( textEx ,"UTF8");	

			httppost.setEntity(myEntity);
			httppost.addHeader("Accept", "application/xml");
			httppost.addHeader("Content-Type", "application/xml");			
			HttpResponse response = httpclient.execute(httppost);
			Log.d(TAG, "Status: "+response.getStatusLine().getStatusCode());
			// Only status 200 yields the response body; any other status, or any exception, ends
			// with null.
			if(response.getStatusLine().getStatusCode()==200){
				StringBuilder sb = inputStreamToString(response.getEntity().getContent());
				is.close();
				Log.d(TAG, "InputStream closed");
				file = sb.toString();
				return file;
			}else{
				Log.d(TAG, "send XML File: fail: "+path);
			}

		} catch (FileNotFoundException e) {
			Log.e(TAG, "FileNotFoundException :"+e.getMessage());
		} catch (UnsupportedEncodingException e1) {
			Log.e(TAG, "UnsupportedEncodingException :"+e1.getMessage());
		} catch (ClientProtocolException e) {
			Log.e(TAG, "ClientProtocolException :"+e.getMessage());
		} catch (IOException e) {
			Log.e(TAG, "IOException :"+e.getMessage());
		} finally {
			if(is!=null)
				try {
					is.close();
					Log.d(TAG, "InputStream closed");

				} catch (IOException e) {
					Log.e(TAG, "IOException :"+e.getMessage());
				}
		}

		return null;
	}

	/**
	 * Every line is stored with a trailing "\n", the last one included, and the stream is closed
	 * in finally even when reading fails; a read error is logged and the text read so far is
	 * returned.
	 */
	public static String parseISToString(InputStream is) {

		DataInputStream in = new DataInputStream(is);
		StringBuffer sb = new StringBuffer();

		try {
			String strLine;
			while ((strLine = in.readLine()) != null){
				sb.append(strLine+"\n");
			}

		} catch (Exception e) {
			Log.e(TAG, "Exception: "+e.getMessage());
		}finally{
			try {
				is.close();
			} catch (Exception e) {
				Log.e(TAG, "Exception: "+e.getMessage());
			}
		}
		return sb.toString();
	}

	/**
	 * As in parseISToString, each line gets a trailing "\n"; closing the reader also closes the
	 * given stream.
	 */
	public static StringBuilder inputStreamToString(InputStream is) {
		String line = "";
		StringBuilder total = new StringBuilder();

		BufferedReader rd = null;
		try {
			rd = new BufferedReader(new InputStreamReader(is));

			// Read response until the end
			while ((line = rd.readLine()) != null) { 
				total.append(line+"\n"); 
			}
		} catch (IOException e) {
			Log.e(TAG, "Exception: "+e.getMessage());
		} finally{
			if(rd!=null)
				try {
					rd.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return total; 
	}

	public static List<DeviceSerialType> getDevicesFromDevConf(String devconf){
		List<DeviceSerialType> retVal = new ArrayList<DeviceSerialType>();

		// Input lacking the HMM_XmlConfigFile marker yields an empty list.
		if(devconf.contains("HMM_XmlConfigFile")){
			String[] devs = devconf.split("\n");
			// Index 0 is skipped, so the first line is never read as a device; each later line has
			// to be "type=serial", for example "101=12345".
			for (int i=1;i < devs.length; i++) {
				String[] dev = devs[i].split("=");
				
				try {			
				// split drops trailing empty strings, so "101=" gives one part and is skipped like
				// any line with zero or several '=' signs.
				if (dev.length==2){
					Long serial = Long.parseLong(dev[1]);
					int idevType = Integer.parseInt(dev[0]);

					// Type 101 serials pass through HMM_serialDecodePM and type 120 through
					// HMM_serialDecodeHR; every other type keeps its raw value.
					if(idevType==101)
						serial = HMM_api.HMM_serialDecodePM(serial);
					else if(idevType ==120)
						serial = HMM_api.HMM_serialDecodeHR(serial);
					
					// Types above 255 are dropped, and any parse failure silently skips the line.
					if(idevType<=255){
						DeviceSerialType deviceSerial = new DeviceSerialType(serial, idevType);
						retVal.add(deviceSerial);
					}
					
				}
				} catch (Exception ex) {
					
				}
			}			
		}
		return retVal;
	}

	public static String getIMEI(Context context){
		TelephonyManager mngr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); 
		
		String imei;
		// When TelephonyManager returns null, the IMEI stored in HMM_Global_Settings is used
		// instead.
		if((imei = mngr.getDeviceId())==null)
			imei = HMM_Global_Settings.getIMEI(context);
		
		return imei;
	}

	public static int getStepsFromServer(String imei){
		int steps=0;
		String response = Utils.getUrlResponse("http://steps.example/bin/c.php?i="+imei);
		try {
			// A response that is not a plain integer, including "" after a failed request, leaves
			// steps at 0.
			steps = Integer.parseInt(response);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());

		}
		return steps;
	}





	/**
	 * Example: (byte)-56 becomes 200, so a byte field can carry counts from 0 to 255.
	 */
	public static int unsignedToBytes(byte b) {
		return b & 0xFF;
	}
	/**
	 * Example: (short)-1 becomes 65535.
	 */
	public static int unsignedToShort(short b) {
		return 0xFFFF & b;
	}
	

	public static void setRepeatingService(Context context, String uniqeName, Class<?> serviceClass, long firstStart, long repeatInterval){
		     
		// FLAG_NO_CREATE returns an existing PendingIntent without creating one, so a non-null
		// result means a matching one is already registered and nothing is scheduled.
		boolean alarmUp = (PendingIntent.getBroadcast(context, 0, new Intent(uniqeName).setClass(context,serviceClass), PendingIntent.FLAG_NO_CREATE) != null);
		if (alarmUp) Log.i("Hmm Alarm", "Alarm is already active");
		else{

			Log.i("Hmm Alarm", "set alarm for: "+uniqeName);
			Intent intent = new Intent(uniqeName);
			intent.setClass(context, serviceClass);
			PendingIntent pending = PendingIntent.getService(context, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager service = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			// Both times are in milliseconds: the first run comes firstStart ms after now, then
			// roughly every repeatInterval ms, waking the device because of RTC_WAKEUP.
			service.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+firstStart,  repeatInterval, pending);
		}
	}
	
	// true as soon as the host name can be resolved; the reachability result is not evaluated
	public static boolean isPing(){
		try {
			// The timeout argument of isReachable is in milliseconds.
			InetAddress.getByName("www.google.com").isReachable(3);
			return true;
	    } catch (UnknownHostException e) {
	    	e.printStackTrace();
		} catch (IOException e){
			e.printStackTrace();
		}
		
		return false;
	}
	

	
	public static void appendLog(Context m_context, String msg){
		ServiceSettingsHelper.isLogEnable(m_context);
		// The log file is created on first use; a failure there is only printed, and the append
		// below then meets its own IOException.
		File logFile = new File(AppConst.LOG_FILE_PATH);
		if (!logFile.exists())
		{
			try
			{
				logFile.createNewFile();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		//BufferedWriter, true to set append to file flag
		try{
			BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
			Time time = new Time();
			time.setToNow();		
			
			// Each entry begins with hour, minute and second without zero padding, for example
			// "9:5:3 :msg", and the writer opens in append mode, so earlier lines are kept.
			buf.append(Integer.toString(time.hour)+":"+Integer.toString(time.minute)+":"+Integer.toString(time.second)+" :"+msg);
			buf.newLine();
			buf.close();
		}catch(IOException e){
			e.printStackTrace();	
		}			
	}

	/**
	 * Writes a "pm<local seconds>.xml" file under AppConst.NOT_SENT_PATH and returns its path, or
	 * null if storage is unmounted, the file cannot be created or opened, or serializing fails.
	 */
	public static String writeStepTableFileV2(Context m_context, long SerialNumber, HashMap<Long, Byte> retList) {
		File xmlFile;
		FileOutputStream fileos = null;
		String filePath=null;
		boolean fileCreateSuccessfull=false;

		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			xmlFile= Utils.createNewXMLFile(AppConst.NOT_SENT_PATH,"pm"+HMM_GetSysTimeInSeconds());
		}
		else{
			Log.e(TAG,"no SD Card mounted");
			return null;
		}
		
		int count= retList.size();

		if(xmlFile!=null){
			try{
				fileos = new FileOutputStream(xmlFile);
			}catch(Exception e){
				Log.e(TAG,"error occurred while creating xml file");
				return null;
			}

			XmlSerializer ser = Xml.newSerializer();

			try{
				ser.setOutput(fileos, "UTF-8");
				ser.startDocument(null, Boolean.valueOf(true));
				ser.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
				ser.startTag(null, "HMM_XmlDataFile");
				ser.startTag(null, "DataList");
				ser.attribute(null,"dataCount", Integer.toString(count));
				ser.attribute(null,"userID", "");
				ser.attribute(null,"dataType", "101");
				ser.attribute(null,"IMEI", getIMEI(m_context));	
				// Calories are always computed for a fixed body weight of 60 kg.
				double weight=60;

				DecimalFormatSymbols dfs = new DecimalFormatSymbols();
				// Forcing '.' as separator keeps MET and calorie values locale-independent, so
				// 0.0833 becomes "0.08" even on a German locale.
				dfs.setDecimalSeparator('.');
				DecimalFormat df = new DecimalFormat("0.00",dfs);

				// Entries follow HashMap iteration order, not timestamp order; each key is written
				// as dateTimestamp.
				Iterator<Long> i = retList.keySet().iterator();
				while(i.hasNext()){
					ser.startTag(null, "Data_Value");

					Long key = i.next(); 
					// Steps are stored as bytes, so the unsigned conversion maps -56 back to 200
					// steps.
					int steps = Utils.unsignedToBytes(retList.get(key).byteValue());
					ser.attribute(null,"steps", steps+"");
					ser.attribute(null,"dateTimestamp", key+"");

					// Example: 200 steps give MET 5.0/60 ≈ 0.0833, and with 60 kg calories of 5.0,
					// written as "0.08" and "5.00".
					double met = Utils.PM01_CalculateMets(steps);
					double calories = PM01_CalculateCalories(met, weight); 
					ser.attribute(null,"MET", ""+df.format(met));
					ser.attribute(null,"calcCalories", ""+df.format(calories));
					ser.attribute(null,"SN", ""+SerialNumber);
					ser.endTag(null, "Data_Value");
				}

				ser.endTag(null, "DataList");
				ser.endTag(null, "HMM_XmlDataFile");
				ser.endDocument();

				ser.flush();
				fileos.close();
				fileCreateSuccessfull=true;

			} catch (Exception e) {
				Log.e(TAG,"error occurred while creating xml file");
			}
			finally {	
				if(fileos!=null){
					try {
						fileos.close();
					} catch (IOException e) {
						Log.e(TAG,"fileos.close() "+e.getMessage());
					}
				}
			}
		}
		if(fileCreateSuccessfull)
		{
			filePath=xmlFile.getPath();
		}		

		return filePath;	

	}
	
	//calculate calory from MET 
	private static double PM01_CalculateCalories(double met, double kg)
	{
		// Multiplies the per-minute MET from PM01_CalculateMets by body weight in kg.
		return met*kg;
	}//PM01_CalculateCalories

		// calculate Met from steps
	static double PM01_CalculateMets(int steps)
	{
		double met;

		// Bands by steps: below 50 gives 1.3, 50–69 gives 1.5, 70–89 gives 2.1, 90–109 gives 2.4,
		// 110–129 gives 2.8, 130–149 gives 3.3, 150–179 gives 4.5, 180–209 gives 5.0, 210–249
		// gives 6.0, and 250 or more gives 7.0.
		if (steps<50)
		{
			met=1.3;
		} else
		{
			if (steps<250)
			{
				if  (steps>=210)
				{ met=6.0; } else
				{
					if  (steps>=180)
					{ met=5.0; } else
					{   
						if  (steps>=150)
						{ met=4.5; } else
						{       
							if  (steps>=130)
							{ met=3.3; } else
							{       
								if  (steps>=110)
								{ met=2.8; } else
								{       
									if  (steps>=90)
									{ met=2.4; } else
									{       
										if  (steps>=70)
										{ met=2.1; } else
										{        
											if  (steps>=50)
											{ met=1.5; } else
											{       
												if  (steps>=30)
												{
													met=1.3;

												} else
												{ met=1.3; }
											} 
										} 
									} 
								} 
							}
						}
					}  
				}
			} else met=7.0;

		}	

		//convert to MET
		met/=60;

		return(met);
	} // PM01_CalculateMets

	/**
	 * A null context does nothing, and any exception while broadcasting is swallowed, as in the
	 * other SendMsgToActivity methods.
	 */
	public static void SendMsgToActivity_detectDevice(Context m_context, long deviceID, byte deviceType) {
		if(m_context!=null){
			try{
				Bundle mBundle = new Bundle();
				Intent intent  = new Intent();

				intent.putExtras(mBundle);
				m_context.sendBroadcast(intent);
			}catch(Exception ex){
	
			}
		}
		
		
	}

	/**
	 * Receivers get the current, average, minimum and maximum heart rate as int extras under the
	 * hr_received action.
	 */
	public static void SendMsgToActivity_heartRateValue(Context m_context, int hr, int avg, int min, int max) {
		if(m_context!=null){
			try{
				Bundle mBundle = new Bundle();
				Intent intent  = new Intent();

				intent.setAction("de.ixbetec.mad.fitmefit.gateway.hr_received");
				mBundle.putInt("de.ixbetec.mad.fitmefit.gateway.hrvalue", hr);
				mBundle.putInt("de.ixbetec.mad.fitmefit.gateway.hrvalue_avg", avg);
				mBundle.putInt("de.ixbetec.mad.fitmefit.gateway.hrvalue_max", max);
				mBundle.putInt("de.ixbetec.mad.fitmefit.gateway.hrvalue_min", min);

				intent.putExtras(mBundle);
				m_context.sendBroadcast(intent);
			}catch(Exception ex){
	
			}
		}
	}
	public static void SendMsgToActivity_DeviceAction(Context m_context, byte tagId, long serial, boolean connected) {
		if(m_context!=null){
			try{
				Bundle mBundle = new Bundle();
				Intent intent  = new Intent();
				// The action tells connect from disconnect, and the device serial travels as a
				// long extra.
				if(connected){
					intent.setAction("de.ixbetec.mad.fitmefit.gateway.unkn_connected");
				}else{
					intent.setAction("de.ixbetec.mad.fitmefit.gateway.unkn_disconnected");
				}
				mBundle.putLong("de.ixbetec.mad.fitmefit.gateway.deviceSerial", serial);		

				intent.putExtras(mBundle);

				m_context.sendBroadcast(intent);
			}catch(Exception ex){
	
			}
		}
		
	}



	/**
	 * Sends the record time as an int extra under the rectime action.
	 */
	public static void SendMsgToActivity_recordTime(Context m_context, int record_time) {
		if(m_context!=null){
			try{
				Bundle mBundle = new Bundle();
				Intent intent  = new Intent();
				intent.setAction("de.ixbetec.mad.fitmefit.gateway.rectime");
				mBundle.putInt("de.ixbetec.mad.fitmefit.gateway.rec_time", record_time);
				intent.putExtras(mBundle);
				m_context.sendBroadcast(intent);
			}catch(Exception ex){
	
			}
		}
		
	}

}
