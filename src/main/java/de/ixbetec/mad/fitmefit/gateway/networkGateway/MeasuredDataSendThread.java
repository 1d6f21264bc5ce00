/*
 * Uploads XML measurement files from a data folder to the data server on a background thread. Each
 * accepted file moves into a success folder, and files there older than a week are pruned. run
 * first checks reachability with Utils.isPing, then calls sendDataFiles and deleteOldFiles. When a
 * pedometer file was seen or the stored step count is due, it calls updateSteps and saves the
 * count. sendDataFiles sets m_isPedometerFileFound before run reads it, so that order matters; an
 * unreachable server or unsent files make run ask MeasuredDataService to schedule another attempt.
 */
package de.ixbetec.mad.fitmefit.gateway.networkGateway;

import android.content.Context;
import android.util.Log;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;
import de.ixbetec.mad.fitmefit.gateway.widget.ServiceSettingsHelper;

import java.io.File;
import java.io.FileFilter;
import java.net.URI;
import java.util.Calendar;
import java.util.TimeZone;

public class MeasuredDataSendThread extends Thread {
	
	private static final String TAG = "DataSyncService";

	/**
	 * Directories pass as well as .xml names, so a subfolder of the data folder counts as a
	 * leftover in the final check of sendDataFiles.
	 */
	private static FileFilter xmlFileFilter = new FileFilter() {
		public boolean accept(File file) {
			return file.isDirectory() || file.getName().endsWith(".xml"); // only accept .xml and directory
		}
	};

	File m_dataFolder;
	File m_transferSuccessFolder;
	String m_IMEI;

	/**
	 * Set by sendDataFiles and read by run in the same pass; it is never reset, since a Thread
	 * object can be started only once.
	 */
	boolean m_isPedometerFileFound = false;
	private int mSteps=0;
	
	private Context m_context=null;
	
	/**
	 * Passed to ServiceSettingsHelper.isTodayStepsReloadNeeded to decide whether the stored step
	 * count is due for a reload.
	 */
	private final int TIME_INTERVAL_RELOAD_STEPS = 3600;

	public MeasuredDataSendThread(File dataFolder, File transferSuccessFolder, String imei, Context context) {
		m_dataFolder = dataFolder;
		m_transferSuccessFolder = transferSuccessFolder;
		m_IMEI = imei;
		m_context = context;
	}

	@Override
	public void run() {
		boolean repeatRunIsNeeded = false;
		
		if(Utils.isPing()) {
			// false means XML files were still in the data folder after the upload pass.
			if(sendDataFiles() == false)
				repeatRunIsNeeded = true;
			deleteOldFiles();
			
			if(m_isPedometerFileFound == true || 
					ServiceSettingsHelper.isTodayStepsReloadNeeded(m_context, TIME_INTERVAL_RELOAD_STEPS) == true) {
				
				//wait before reload pedometer data from web
				try {
					// An interruption is only logged; the step reload still follows.
					sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				updateSteps();
				ServiceSettingsHelper.saveTodaySteps(m_context, mSteps);
			}
			
		}
		else {
			Log.e(TAG, "Server not available");
			repeatRunIsNeeded = true;
		}
		
		if(repeatRunIsNeeded == true) {
			// Schedules the service to start again one minute later, which creates a new thread
			// for the retry.
			MeasuredDataService.startGlobalTransmitDataTimer(m_context);
		}
	}
	
	private void updateSteps() {
		if((m_IMEI != null) && (!m_IMEI.isEmpty()))
		{
			// The IMEI is sent as query parameter i to c.php, resolved against the data server
			// URI.
			String response = Utils.getUrlResponse(HMM_Global_Settings.getDataServerURI().resolve("c.php?i=" + m_IMEI).toString());
			Log.d(TAG, response);
			
			try	{
				// A null or non-numeric body makes parseInt throw, so the stored count is restored
				// and run saves it back unchanged.
				mSteps = Integer.parseInt(response);
			}
			catch(Exception e) {
				Log.d(TAG, e.getMessage());
				// no count came: today's stored steps stay as they are
				mSteps = ServiceSettingsHelper.restoreTodaySteps(m_context);
			}
		}
		else
		{
			Log.e(TAG, "IMEI = null");
		}

}

	
	private void deleteOldFiles() {
		File oldSendedFilesPath;
		long timestamp_now=0;
		long timestamp_file;
		Calendar calendar;
		// Seven days in milliseconds: 604,800,000.
		final long week = (60*60*24*7*1000);
		
		
		oldSendedFilesPath = new File(m_transferSuccessFolder.getAbsolutePath());
		
		if (oldSendedFilesPath.isDirectory()) {
			calendar = Calendar.getInstance(TimeZone.getDefault());
			timestamp_now = calendar.getTimeInMillis();

			File[] files = oldSendedFilesPath.listFiles();
			
			for (int i = 0; i < files.length; i++) {
				
				if(files[i].isFile() == true) {
					timestamp_file = files[i].lastModified();
				
					// Example: for a file last modified eight days ago, timestamp_file + week
					// falls one day before now, so it is deleted; a file modified six days ago
					// stays.
					if((timestamp_file+week)<timestamp_now) {
						Log.d(TAG, "delete old File: " + files[i].getAbsolutePath() );
						files[i].delete();
					}
				}
				else {
					Log.d(TAG, "delete Path: " + files[i].getAbsolutePath() );
					files[i].delete();					
				}
			}
		}
	}
	
	private boolean sendDataFiles() {
		boolean noFilesFound = true;
		File[] files;
		File f;
		
		// Creates the success folder before any rename so that moved files have a target.
		f = new File(m_transferSuccessFolder.getAbsolutePath());
		if (!f.exists()) {
			f.mkdirs();
		}
		
		
		files = m_dataFolder.listFiles(xmlFileFilter);
		
		// Returning true here means nothing is pending, not a failure.
		if ((files == null) || (files.length < 1)){
			Log.i(TAG, "No files");
			return noFilesFound;
		}
		
		for (int iFileNr = 0; iFileNr < files.length; iFileNr++) {
			if (!files[iFileNr].isDirectory()) {
				Log.d(TAG, "File found: " + files[iFileNr].getAbsolutePath());
				
				// Any name containing pm, e.g. steps_pm_01.xml, marks pedometer data and triggers
				// the step reload in run.
				if(files[iFileNr].getName().contains("pm"))
					m_isPedometerFileFound = true;

				URI address = HMM_Global_Settings.getDataServerURI();
				if (address != null)
				{
					// A non-null result counts as accepted; on failure the file stays in place for
					// the next run.
					if(Utils.postXMLFile(files[iFileNr].getAbsolutePath(),	address) != null)
					{
						Log.d(TAG, "send XML File: success" );
						
						File oldFile = new File(files[iFileNr].getAbsolutePath());
						File newFile = new File(m_transferSuccessFolder.getAbsolutePath() + "/" + files[iFileNr].getName());
						// The rename result is not checked; a file that did not move is found
						// again by the second listing.
						oldFile.renameTo(newFile);
						Log.d(TAG, "File moved" );
					}
					else
						Log.d(TAG, "send XML File: fail : " + files[iFileNr].getAbsolutePath());
				}
				else
					Log.d(TAG, "address = null");
			}	
		}
	
		
		// Lists again so the result reflects files that were not uploaded or not moved.
		files = m_dataFolder.listFiles(xmlFileFilter);
		
		if ((files == null) || (files.length < 1)){
			Log.i(TAG, "No files");
			return noFilesFound;	
		}
		
		return false;
	}

}
