/*
 * Runs one Bluetooth LE pedometer session. onBLE_event receives numbered service messages in
 * msg.arg1 and moves m_send_cmd_state through a fixed handshake: enable two notifications, send
 * the clock, read the battery, write two settings blocks, read device information, read steps,
 * then clear the device and disconnect. Step counts arrive in five-minute groups and collect in
 * stepTable, keyed by epoch seconds. writeStepTableFile then saves them as XML with MET and
 * calorie estimates. While the session runs, a 5-second timer disconnects the device unless each
 * handled event restarts it.
 */
package de.ixbetec.mad.fitmefit.gateway.devices;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import de.ixbetec.mad.fitmefit.gateway.app.settings.HMM_Global_Settings;
import de.ixbetec.mad.fitmefit.gateway.ble.HMM_ble_pm_settings;
import de.ixbetec.mad.fitmefit.gateway.ble.IBLE_PM_Service;
import de.ixbetec.mad.fitmefit.gateway.dto.Ant_ChannelSettings;
import de.ixbetec.mad.fitmefit.gateway.main.HMM_api;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_PedometerSettings;
import de.ixbetec.mad.fitmefit.gateway.settings.dto.Device_PedometerSettings2;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_Base;
import de.ixbetec.mad.fitmefit.gateway.settings.parser.Dev_Parser_Pedometer2;
import de.ixbetec.mad.fitmefit.gateway.utils.AppConst;
import de.ixbetec.mad.fitmefit.gateway.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.xmlpull.v1.XmlSerializer;

public class Dev_Pedometer2 extends Dev_Base {
	public static final String TAG = "Dev_Pedometer";

	/**
	 * Maps a minute's start time in epoch seconds to that minute's step count. Only non-zero
	 * counts are stored, and a repeated timestamp overwrites the earlier count. The table is
	 * cleared on channel open, connect, disconnect and before each step read, so a written file
	 * holds only the current read.
	 */
	public HashMap<Long, Byte> stepTable = null;

	public boolean hostChangeSettings = false;

	boolean bPage50Received;
	boolean bPage51Received;
	boolean bDataAvailable;
	boolean bPage81Received;
	boolean bPage80Received;
	boolean bPage84Received;
	boolean bPage82Received;
	boolean bPage83Received;
	boolean bStepsReceived;
	boolean bConnectionEnd = false;
	boolean bCDataAvailable;


	boolean bPMisInitialized = false;

	boolean m_channelPeriodeChanged = false;

	boolean requestCompleteData = false;

	/** Timer für Timeouts der Empfangsmanawahmen */
	private Timer m_timeoutTimer;

	/** Empfangsstatus */
	boolean m_receiveSwVersion = true;
	/**
	 * Each flag is true when its device-information value needs no more waiting. A flag is set
	 * false only when its read request was accepted, and set true again when the answer arrives or
	 * a retry cannot be sent.
	 */
	boolean m_receiveHwVersion = true;
	boolean m_receiveManufacture = true;
	boolean m_receiveModuleNum = true;

	/** aktueller Zustand der Verbindung */
	private SendCmdState m_send_cmd_state = SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY1;

	/**
	 * Filled from deviceSettings when the connect message (10001) arrives, then passed unchanged
	 * to both setSettings1 and setSettings2.
	 */
	protected HMM_ble_pm_settings pmSettings = new HMM_ble_pm_settings();


	/**
	 * Zustände der Verbindung zum Schrittzähler
	 * 
	 */
	public static enum SendCmdState 
	{
		/** wartet auf enable notify 1: Schritte */
		CMD_WAIT_FOR_ENABLE_NOTIFY1,
		/** wartet auf enable notify 2: RACP */
		CMD_WAIT_FOR_ENABLE_NOTIFY2,
		/** Zeitstempel senden */
		CMD_STATE_SEND_TIMESTAMP,
		/** Batterie Status lesen */
		CND_STATE_READ_BATTERY,
		/** Settings 1 senden */
		CMD_STATE_SEND_SETTINGS1,
		/** Settings 2 senden */
		CMD_STATE_SEND_SETTINGS2,
		/** Software-Version lesen */
		CMD_STATE_READ_SOFTWARE_VERSION,
		/** Hardware-Version lesen */
		CMD_STATE_READ_HARDWARE_VERSION,
		/** Manufacture-Version lesen */
		CMD_STATE_READ_MANUFACTURE_VERSION,
		/** Schritte lesen */
		CMD_STATE_SEND_READ_STEPS,
		/** stepTab löschen */
		CMD_STATE_CLEAR_STEPS,
		/** verbindung beenden */
		CMD_STATE_FINISH
	}

	//===============================================================================================
	// Timer Funktionen
	//=============================================================================================== 

	/**
	 * Startet den 5-Sekunden-Timeout; bei Ablauf wird die Verbindung getrennt
	 * 
	 * @param _service
	 * @param _mDevice
	 */
	private void startTimer(final IBLE_PM_Service _service, final BluetoothDevice _mDevice)
	{
		// Schedules a one-shot disconnect 5000 ms ahead. The task runs on the Timer's own thread,
		// not on the thread that calls onBLE_event.
		m_timeoutTimer = new Timer();

		TimerTask timeoutTask = new TimerTask() 
		{
			public void run() 
			{
				Log.e(TAG, "timeout");

				if (_service != null && _mDevice != null) {
					_service.disconnect(_mDevice);
				}
			}
		};

		// start Timer
		m_timeoutTimer.schedule(timeoutTask, 5000);
	}

	/**
	 * Bricht den laufenden Timeout ab und startet ihn mit 5 Sekunden neu
	 * 
	 * @param _service
	 * @param _mDevice
	 */
	private void resetTimer(final IBLE_PM_Service _service, final BluetoothDevice _mDevice)
	{
		// Reset Timeout timer
		if (m_timeoutTimer != null) {
			// Cancelling drops the pending timeout task, so only the newly scheduled 5-second
			// window can end the connection.
			m_timeoutTimer.cancel();
		}

		m_timeoutTimer = null;
		m_timeoutTimer = new Timer();

		TimerTask timeoutTask = new TimerTask() 
		{
			public void run() 
			{
				Log.e(TAG, "timeout");

				if (_service != null && _mDevice != null) {
					_service.disconnect(_mDevice);
				}
			}
		};

		// start Timer
		m_timeoutTimer.schedule(timeoutTask, 5000);
	}

	/**
	 * Used on disconnect and before the delayed enable-notify, so that no pending timeout fires in
	 * those cases.
	 */
	private void stopTimer()
	{
		if (m_timeoutTimer != null) {
			m_timeoutTimer.cancel();
		}

		m_timeoutTimer = null;
	}

	/**
	 * Clears the table before the request, so entries left from handshake messages cannot reach
	 * the file. The state CMD_STATE_CLEAR_STEPS set here is the only state in which the end
	 * message 10005 writes the file.
	 */
	private void startReadingSteps(final IBLE_PM_Service _service, final BluetoothDevice _mDevice)
	{
		stepTable.clear();

		// The end of the transfer is signalled by message 10005, which decides whether the records
		// are cleared on the device.
		boolean bSendEndNotify = true;
		_service.startReadSteps(_mDevice, bSendEndNotify);

		resetTimer(_service, _mDevice);

		m_send_cmd_state = SendCmdState.CMD_STATE_CLEAR_STEPS;
	}

	/**
	 * Returns a new parser bound to this device on every call.
	 */
	public Dev_Parser_Base getParser()
	{
		return new Dev_Parser_Pedometer2(this);
	}

	/**
	 * Builds the same path as saveConfigFile, "pm2" plus the serial number plus ".xml", so loading
	 * and saving use one file.
	 */
	public File getConfigFile()
	{
		return new File(AppConst.DEVICE_PAIRED_PEDOMETER2_PATH, "pm2" + serialNumber + ".xml");
	}

	/**
	 * Constructor
	 * 
	 * @param serialNumber
	 */
	public Dev_Pedometer2(long serialNumber)
	{
		// Builds default ANT channel settings from the serial number. The device id comes from
		// Utils.getDevIdFromSerial, and the remaining values are fixed defaults.
		super();
		deviceSettings = new Device_PedometerSettings2();

		this.serialNumber = serialNumber;

		stepTable = new HashMap<Long, Byte>();

		channelSettings = new Ant_ChannelSettings();
		channelSettings.deviceId = Utils.getDevIdFromSerial(serialNumber);
		channelSettings.channelType = 0;
		channelSettings.networkNumber = 0;
		channelSettings.searchTimeout = 4;
		channelSettings.lowPrioritySearchTimeout = 0;
		channelSettings.freq = 60;
		channelSettings.period = -32768;
		channelSettings.transmissionType = 5;
	}

	/**
	 * Constructor
	 * 
	 * @param channelSettings
	 * @param serialNumber
	 */
	public Dev_Pedometer2(Ant_ChannelSettings channelSettings, long serialNumber)
	{
		// Uses the given channel settings as passed. PM02_SaveAndReloadAllSettings uses this
		// constructor with empty settings only as a target for loading.
		super();
		this.deviceSettings = new Device_PedometerSettings2();
		this.channelSettings = channelSettings;

		this.serialNumber = serialNumber;

		stepTable = new HashMap<Long, Byte>();
	}

	public void onChannelOpen()
	{
		// Resets the per-connection flags and the step table on every channel open, so state from
		// an earlier channel does not carry over.
		m_channelPeriodeChanged = false;

		bPage50Received = false;
		bPage51Received = false;
		bPage84Received = false;
		bPage83Received = false;
		bPage82Received = false;
		bPage81Received = false;
		bPage80Received = false;
		bDataAvailable = false;
		bStepsReceived = false;

		stepTable.clear();
		bConnectionEnd = false;
	}

	public void onChannelClose()
	{
	}

	private void ANT_Burst_receivedHeader(byte[] aNTRxMessage) 
	{
	}

	/**
	 * Decodes one burst body. Bytes 3 to 5 hold a 24-bit little-endian count of minutes. The masks
	 * drop the sign extension of Java's signed bytes, so 0x80 contributes 128 and not a negative
	 * value. For example, bytes 3 to 5 of 0x10, 0x00, 0x00 give 16 minutes, which is 960 s, plus
	 * 1325376000, so the first minute is stored at 1325376960. The array must hold at least 11
	 * bytes.
	 */
	private void ANT_Burst_receivedBody(byte[] aNTRxMessage)
	{
		long i32DateAndTime = 0;

		i32DateAndTime = (aNTRxMessage[3] & 0xFF);
		i32DateAndTime |= ((long)aNTRxMessage[4] << 8) & 0xFF00L;
		i32DateAndTime |= ((long)aNTRxMessage[5] << 16) & 0xFF0000L;

		// stored value is minutes since 01/01/2012
		i32DateAndTime *= 60L;
		// add time in seconds from 1970 until 01/01/2012
		i32DateAndTime += 1325376000L;

		// Bytes 6 to 10 are five consecutive minutes. A zero count is skipped, but the time still
		// advances 60 s, so the next count lands on its own minute.
		for (int i=0; i<5; i++)
		{
			byte steps = aNTRxMessage[i + 6];

			if (steps != 0)
			{
				stepTable.put(i32DateAndTime, steps);
			}
			i32DateAndTime +=  60; // 60 sec in step
		}
	}

	/**
	 * Dispatches on msg.arg1. dataBroadcast is never assigned, so every branch returns null.
	 * Messages 10003 to 10012 call methods on _service directly, and only the timer tasks check it
	 * for null.
	 */
	public Intent onBLE_event(Context context, Message msg, IBLE_PM_Service _service, BluetoothDevice _mDevice) 
	{
		Intent dataBroadcast = null;
		switch (msg.arg1)
		{
		// Start Connection to the Step counter
		case 10001:
			Log.e(TAG, "mHandler.PM_CONNECT_MSG");
			// A fresh connection restarts the handshake, so the first notify confirmation is taken
			// as the steps notify.
			m_send_cmd_state = SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY1;

			pmSettings.setBeepMode(((Device_PedometerSettings2)deviceSettings).getBeepMode());

			// The target is narrowed to a short. A stored target of 0 is replaced by 3000 before
			// it is sent.
			short dailyTarget = (short)((Device_PedometerSettings2)deviceSettings).getDailyTarget(); 
			if (dailyTarget == 0)
			{
				dailyTarget = 3000;
			}
			Log.d(TAG, "send step target: " + dailyTarget);
			pmSettings.setDailyTarget(dailyTarget);

			pmSettings.setHbInterval((byte)2);

			// Packs three flags into bits: 0x01 for time format, 0x02 for DatDA and 0x04 for heart
			// beat. For example, time format and heart beat set gives 0x05.
			byte settings = 0;
			settings |= (((Device_PedometerSettings2)deviceSettings).isTimeFormat()) ? 0x01 : 0x00;
			settings |= (((Device_PedometerSettings2)deviceSettings).isDatDA()) ? 0x02 : 0x00;
			settings |= (((Device_PedometerSettings2)deviceSettings).isHeartBeat()) ? 0x04 : 0x00;
			pmSettings.setSettings(settings);

			// Bit 0x01 carries the beep setting and bit 0x02 the unit setting, so both set gives
			// 0x03.
			byte specificSettings = 0x00;
			specificSettings |= (((Device_PedometerSettings2)deviceSettings).isBeep()) ? 0x01 : 0x00;
			specificSettings |= (((Device_PedometerSettings2)deviceSettings).isUnit()) ? 0x02 : 0x00;
			pmSettings.setSpecificSettings(specificSettings);

			pmSettings.setStepLength(((Device_PedometerSettings2)deviceSettings).getStepLength());

			// Only the low 8 bits of the weight are sent: 80 stays 80, while 300 becomes 44.
			pmSettings.setWeight((byte)(((Device_PedometerSettings2)deviceSettings).getWeight()));

			// Start Timeout-Timer
			startTimer(_service, _mDevice);

			// Clear step table
			stepTable .clear();

			break;
			// Disconnect from the Step counter
		case 10002:
			Log.e(TAG, "mHandler.PM_DISCONNECT_MSG");
			// After a disconnect the table is empty and no timeout is pending. The next connect
			// starts the handshake from the first notify again.
			m_send_cmd_state = SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY1;
			stepTable.clear();
			stopTimer();
			break;

		case 10003:
			// Enabling the steps notify is delayed 400 ms. The running timeout is stopped first,
			// so it cannot disconnect during the wait, and the delayed task starts a new one. An
			// exception from the service is logged inside the task, so it does not escape to the
			// Timer thread.
			Log.e(TAG, "mHandler.PM_READY_MSG");
			// warten bis der Service wirklich bereit ist
			TimerTask enableNotifyTimerTask = new TimerTask() 
			{
				@Override
				public void run() 
				{
					try {
						if (_service != null && _mDevice != null)
						{
							// Daten über Services auslesen
							_service.enableStepsNotify(_mDevice);

							// Start Timeout-Timer
							startTimer(_service, _mDevice);
						}
					}
					catch (Exception ex) {
						Log.e(TAG, "enableNotifyTimerTask() " + ex.getMessage());
					}
				}
			};

			// Reset Timeout timer
			stopTimer();

			// This one-shot Timer is separate from m_timeoutTimer, so stopTimer and resetTimer do
			// not affect it.
			Timer timer = new Timer();

			// start Timer für die Enable-Notify
			timer.schedule(enableNotifyTimerTask, 400);
			break;
		case 10004:
			// Each value message first restarts the timeout. It carries a start time and five
			// per-minute counts. For example, time 1000 with counts {3,0,7,0,0} adds 1000→3 and
			// 1120→7. A missing or short array throws inside the try, and entries already added
			// stay in the table.
			Log.e(TAG, "mHandler.PM_VALUE_MSG");

			try {
				// Reset Timeout timer
				resetTimer(_service, _mDevice);

				Bundle data = msg.getData();

				// Read timestamp
				long timeStamp = data.getLong("com.siso.ble.hrpservice.stepTime");

				// Read step values
				byte[] splValues = data.getByteArray("com.siso.ble.hrpservice.stepValues");

				// Add non-zero step values to the step table, one per minute
				if (splValues[0] != 0)
				{
					stepTable.put(timeStamp, splValues[0]);
				}
				if (splValues[1] != 0)
				{
					stepTable.put(timeStamp + 60, splValues[1]);
				}
				if (splValues[2] != 0)
				{
					stepTable.put(timeStamp + 120, splValues[2]);
				}
				if (splValues[3] != 0)
				{
					stepTable.put(timeStamp + 180, splValues[3]);
				}
				if (splValues[4] != 0)
				{
					stepTable.put(timeStamp + 240, splValues[4]);
				}
			}
			catch (Exception e) {
				// malformed value messages are ignored
			}
			break;
		case 10005:
			// Value-end messages in any state other than CMD_STATE_CLEAR_STEPS are ignored.
			Log.e(TAG, "mHandler.PM_VALUE_END_MSG");

			// read steps msg received
			if (m_send_cmd_state == SendCmdState.CMD_STATE_CLEAR_STEPS)
			{
				lastEventTimestamp = Utils.HMM_GetSysTimeInSeconds();

				// write step values to file
				// if stepTable has values
				boolean stepsKept = true;
				// An empty table leaves stepsKept true, so the clear request is still sent
				// although no file was written.
				if (!stepTable.isEmpty())
				{
					// The clear request below is sent only when the file was written.
					stepsKept = writeStepTableFile(context, stepTable) != null;
				}

				// reading finished
				m_send_cmd_state = SendCmdState.CMD_STATE_FINISH;

				// erase all records in pedometer, once they are kept in a file
				if (stepsKept)
					_service.clearReadedData(_mDevice, false);

				// The timeout stays running after the clear, so the session still ends if no
				// success message follows.
				resetTimer(_service, _mDevice);

			}

			break;
			// A notify was enabled -> send timestamp
		case 10006:
			// Notify confirmations are counted by state. The first enables record-access notify,
			// the second sends the clock, and a confirmation in any other state does nothing.
			Log.e(TAG, "NOTIFY Enable");
			Log.d(TAG, "state = " + m_send_cmd_state);
			if ( m_send_cmd_state == SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY1 )
			{
				m_send_cmd_state = SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY2;

				// Enables record access notify
				_service.enableRecordAccessNotify(_mDevice);
			}
			else if ( m_send_cmd_state == SendCmdState.CMD_WAIT_FOR_ENABLE_NOTIFY2 )
			{
				// waiting for both enables is finished

				m_send_cmd_state = SendCmdState.CMD_STATE_SEND_TIMESTAMP;

				// Send Timestamp
				_service.setTimestamp(_mDevice, Utils.HMM_GetSysTimeInSeconds());

			}

			break;
		case 10007:
			// Each command success sends the request for the step named by the current state, then
			// moves to the next state. In CMD_STATE_SEND_TIMESTAMP the clock is sent a second
			// time, the first having gone out with the second notify confirmation.
			Log.e(TAG, "CMD_SUCCESS state: " + m_send_cmd_state);

			if (m_send_cmd_state == SendCmdState.CMD_STATE_SEND_TIMESTAMP )
			{
				// Send Timestamp
				long time = Utils.HMM_GetSysTimeInSeconds();
				_service.setTimestamp(_mDevice, time);

				m_send_cmd_state = SendCmdState.CND_STATE_READ_BATTERY;

				resetTimer(_service, _mDevice);
			}
			// receive the write success
			else if (m_send_cmd_state == SendCmdState.CND_STATE_READ_BATTERY)
			{
				//	send request to service to read battery level
				_service.getBatteryLevel(_mDevice);

				m_send_cmd_state = SendCmdState.CMD_STATE_SEND_SETTINGS1;

				resetTimer(_service, _mDevice);
			}
			else if (m_send_cmd_state == SendCmdState.CMD_STATE_SEND_SETTINGS1)
			{
				//	send request to service to write settings
				_service.setSettings1(_mDevice, pmSettings);

				m_send_cmd_state = SendCmdState.CMD_STATE_SEND_SETTINGS2;


				resetTimer(_service, _mDevice);
			}
			else if (m_send_cmd_state == SendCmdState.CMD_STATE_SEND_SETTINGS2)
			{
				// Settings 2 is built from the same pmSettings object.
				_service.setSettings2(_mDevice, pmSettings);

				resetTimer(_service, _mDevice);

				m_send_cmd_state = SendCmdState.CMD_STATE_READ_SOFTWARE_VERSION;

			}
			else if (m_send_cmd_state == SendCmdState.CMD_STATE_READ_SOFTWARE_VERSION)
			{
				// false = waiting for the answer of a sent read request
				m_receiveSwVersion = true; 
				// Reads are issued in a chain, and each is tried only if the one before was
				// accepted. Its flag turns false to mark an answer as pending. For example, if
				// manufacturer and hardware reads are accepted but the software read is refused,
				// only those two flags are false. If readManufacture is refused, all four flags
				// stay true and step reading starts at once.
				m_receiveHwVersion = true; 
				m_receiveManufacture = true; 
				m_receiveModuleNum= true; 
				if (_service.readManufacture()) 
				{
					m_receiveManufacture = false;

					if (_service.readHwVersion()) 
					{
						m_receiveHwVersion = false;

						if (_service.readSwVersion()) 
						{
							m_receiveSwVersion = false;

							if (_service.readModuleNum())
							{
								m_receiveModuleNum= false;
							}
						}
					}
				}

				// Restarted after issuing the reads, so the answers have a full 5 seconds to
				// arrive.
				resetTimer(_service, _mDevice);

				// Check all values
				if (m_receiveManufacture && m_receiveHwVersion 
						&& m_receiveModuleNum && m_receiveSwVersion)
				{
					// Start reading steps
					startReadingSteps(_service, _mDevice);
				}
			}
			else if (m_send_cmd_state == SendCmdState.CMD_STATE_FINISH)
			{
				// A command success in the finish state ends the session from this side.
				Log.e(TAG, "finish"); 
				// disconnect
				_service.disconnect(_mDevice); 
			}

			break;
		case 10008:
			// After the battery level is read, settings block 1 is written and the state is set to
			// CMD_STATE_SEND_SETTINGS1. The next command success therefore writes block 1 again
			// before moving on to block 2.
			Log.e(TAG, "mHandler.BAT_READ_LEVEL_MSG");

			// send request to service to write settings
			_service.setSettings1(_mDevice, pmSettings);

			m_send_cmd_state = SendCmdState.CMD_STATE_SEND_SETTINGS1;

			break;
		case 10009:
		case 10010:
		case 10011:
		case 10012:
			// All four device-information messages share this code. The bundle key, not arg1,
			// decides which value arrived. Keys are tested in the order software, hardware, module
			// number, manufacturer, and only the first key present is handled.
			Log.e(TAG, "HMM_BLEConst.DEVICE_INFO_READ_MODULE_NUM_MSG:");
			resetTimer(_service, _mDevice);

			// Succeed or fail from reading software version and update view
			if (msg.getData().containsKey("com.siso.ble.pmservice.swVersion"))
			{
				String sVersion = msg.getData().getString("com.siso.ble.pmservice.swVersion");

				m_receiveSwVersion = true;
				// A leading "V" is stripped and the rest parsed as an integer. "V12" gives 12,
				// "V1.2" fails to parse and gives 0, and a string without "V" leaves the revision
				// unchanged.
				if(sVersion.startsWith("V"))
				{
					String strippedVers = sVersion.subSequence(1, sVersion.length()).toString();
					try {
						int i = Integer.parseInt(strippedVers);
						softwareRevision = (byte)i;
					}
					catch (Exception e) 
					{
						softwareRevision = 0;
					}
				}				

				Log.e(TAG, "sw: " + softwareRevision);
			}
			else if(msg.getData().containsKey("com.siso.ble.pmservice.hwVersion")) 
			{
				m_receiveHwVersion = true;
				String hVersion = msg.getData().getString("com.siso.ble.pmservice.hwVersion");
				// Store values from step counter

				if(hVersion.startsWith("V"))
				{
					String strippedVers = hVersion.subSequence(1, hVersion.length()).toString();
					
					try {
						int i = Integer.parseInt(strippedVers);
						hardwareRevision = (byte)i;
					}
					catch (Exception e) 
					{
						hardwareRevision = 0;
					}
				}
				Log.i(TAG, "hw: " + hardwareRevision);
			} 
			else if(msg.getData().containsKey("com.siso.ble.pmservice.moduleNum")) 
			{
				m_receiveModuleNum = true;
				String modNum = msg.getData().getString("com.siso.ble.pmservice.moduleNum");
				// Store values from step counter
				if (modNum.equals("PROTOTYPE"))
				{
					// Both known module strings set the same model number. Any other string leaves
					// modelNumber as it was.
					modelNumber = -20116;
				}
				else if (modNum.equals("moveB"))
				{
					modelNumber = -20116;
				}
				Log.i(TAG, "modNum: " + modNum);
			}
			else if(msg.getData().containsKey("com.siso.ble.pmservice.manufacture")) 
			{
				m_receiveManufacture = true;
				String manuf = msg.getData().getString("com.siso.ble.pmservice.manufacture");
				// Store values from step counter
				if (manuf.equals("HMM")) 
				{
					// Only "HMM" sets the manufacturer id. Other strings leave it unchanged.
					manufacturerId = 22;
				}
				Log.e(TAG, "manuf: " + manufacturerId);
			}

			// If All Information is read, start reading Steps			
			if (m_receiveManufacture  && m_receiveHwVersion && m_receiveSwVersion && m_receiveModuleNum)
			{
				// Start reading steps
				startReadingSteps(_service, _mDevice);

			}
			// Device Info Service: request the next missing value
			else if (!m_receiveHwVersion)
			{
				// One pending value is requested at a time, in the order hardware, software,
				// manufacturer, module number. If the service refuses, the flag is set true so the
				// sequence stops waiting for that value.
				if (!_service.readHwVersion())
				{
					m_receiveHwVersion = true;
				}
			}
			else if (!m_receiveSwVersion)
			{
				if (!_service.readSwVersion())
				{
					m_receiveSwVersion = true;
				}
			}
			else if (!m_receiveManufacture)
			{
				if (!_service.readManufacture())
				{
					m_receiveManufacture = true;
				}
			}
			else if (!m_receiveModuleNum)
			{
				if (!_service.readModuleNum())
				{
					m_receiveModuleNum = true;
				}
			}
			break;
		}
		return dataBroadcast;
	} 

	/**
	 * Calories are mets times weight. For example, 120 steps gives 2.8/60 ≈ 0.0467, and at a
	 * weight of 70 that is about 3.27.
	 */
	private double PM01_CalculateCalories(double mets, double weight)
	{
		double dCalories = 0.0;

		dCalories = mets * weight;    
		return dCalories;
	}

	/**
	 * Maps a minute's step count to a MET value, divided by 60 to give a per-minute value. 200
	 * steps gives 5.0/60 ≈ 0.083. Anything below 50, including 0, gives 1.3/60 ≈ 0.022.
	 */
	double PM01_CalculateMets(int iSteps)
	{
		double dMetabolicEquivalentOfTask = 0.0;

		if (iSteps >= 250)
			dMetabolicEquivalentOfTask = 7.0;
		else if (iSteps >= 210)
			dMetabolicEquivalentOfTask = 6.0;
		else if (iSteps >= 180)
			dMetabolicEquivalentOfTask = 5.0;
		else if (iSteps >= 150)
			dMetabolicEquivalentOfTask = 4.5;
		else if (iSteps >= 130)
			dMetabolicEquivalentOfTask = 3.3;
		else if (iSteps >= 110)
			dMetabolicEquivalentOfTask = 2.8;
		else if (iSteps >= 90)
			dMetabolicEquivalentOfTask = 2.4;
		else if (iSteps >= 70)
			dMetabolicEquivalentOfTask = 2.1;
		else if (iSteps >= 50)
			dMetabolicEquivalentOfTask = 1.5;
		else if (iSteps >= 30)
			dMetabolicEquivalentOfTask = 1.3;
		else 
			dMetabolicEquivalentOfTask = 1.3;

		dMetabolicEquivalentOfTask /= 60.0;

		return dMetabolicEquivalentOfTask;
	}

	/**
	 * save steps and charateristics to file
	 * 
	 * @param context
	 * @param stepList
	 * @return savedFileName or null if failed
	 */
	public String writeStepTableFile(Context context, HashMap<Long, Byte> stepList)
	{
		boolean bSuccessful = false;
		FileOutputStream fileos = null;
		String savedFileName = null;
		// check for available SD card
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			Log.e(TAG, "no SD Card mounted");
			return null;
		}

		// Write data into xml file
		File xmlFile = Utils.createNewXMLFile(AppConst.NOT_SENT_PATH, "pm2" + Utils.HMM_GetSysTimeInSeconds());

		int dataCount = stepList.size();

		if (xmlFile != null)
		{
			fileos = null;
			try 
			{
				fileos = new FileOutputStream(xmlFile);

				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(fileos, "UTF-8");
				serializer.startDocument(null, Boolean.valueOf(true));
				serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

				// write Root
				serializer.startTag(null, "HMM_XmlDataFile");

				// write data list attrs
				serializer.startTag(null, "DataList");
				serializer.attribute( null, "dataCount", dataCount+"" );
				serializer.attribute( null, "userID", "" );
				serializer.attribute( null, "dataType", channelSettings.deviceType+"" );
				serializer.attribute( null, "IMEI", ""+HMM_Global_Settings.getIMEI(context) );

				// write record
				Device_PedometerSettings pmSettings = ((Device_PedometerSettings)deviceSettings);
				double weight = pmSettings.getWeight();

				// The decimal separator is fixed to '.', so locales that use a comma do not change
				// the output. "0.00" rounds to two places, so 0.04667 becomes "0.05".
				DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols();
				otherSymbols.setDecimalSeparator('.');
				DecimalFormat decimalFormat = new DecimalFormat("0.00", otherSymbols);

				for (Long timeStamp : stepList.keySet())
				{
					serializer.startTag(null, "Data_Value");

					// The stored byte is converted by Utils.unsignedToBytes before it is written
					// and fed to the MET table.
					int v = Utils.unsignedToBytes(stepList.get(timeStamp).byteValue());

					serializer.attribute( null, "steps", v+"" );
					serializer.attribute( null, "dateTimestamp", timeStamp+"" );

					// calculate met and calories
					double mets = PM01_CalculateMets(v);
					double cal = PM01_CalculateCalories(mets, weight);

					serializer.attribute( null, "MET", decimalFormat.format(mets)+"" );
					serializer.attribute( null, "calcCalories", decimalFormat.format(cal)+"" );
					serializer.attribute( null, "SN", HMM_api.HMM_serialEncodePM(serialNumber)+"" );
					serializer.endTag(null, "Data_Value");
				}

				serializer.endTag(null, "DataList");
				serializer.endTag(null, "HMM_XmlDataFile");

				serializer.endDocument();
				serializer.flush();

				// Closed here and again in finally. Closing an already closed FileOutputStream has
				// no effect.
				fileos.close();
				bSuccessful = true;
			} 
			catch (Exception e) 
			{
				Log.e(TAG, "error occurred while creating xml file");
			}
			finally
			{
				if (fileos != null)
				{
					try 
					{
						fileos.close();
					} 
					catch (IOException e) 
					{
						Log.e(TAG, "fileos.close() " + e.getMessage());
					}
				}
			}
		}

		if (bSuccessful)
		{
			// The path is returned only after the whole document was written and closed. The
			// caller sends the clear request only on a non-null result.
			savedFileName = xmlFile.getPath();
		}
		return savedFileName;
	}

	@Override
	public void saveConfigFile()
	{
		// Same file as getConfigFile. mkdirs creates any missing parent directories before
		// Dev_Parser_Pedometer2.save writes the file.
		File settingsPath = new File(AppConst.DEVICE_PAIRED_PEDOMETER2_PATH, "pm2" + serialNumber + ".xml");
		settingsPath.getParentFile().mkdirs();
		Dev_Parser_Pedometer2.save(settingsPath, this);
	}
	
	private void PM02_SaveAndReloadAllSettings()
	{
		// Loads the stored settings for this serial number into a temporary device, then copies
		// selected fields onto this device's settings and the disable flag. The daily target and
		// beep mode read at connect are not among the copied fields.
		Dev_Pedometer2 p_new = new Dev_Pedometer2(new Ant_ChannelSettings(), serialNumber);
		p_new = (Dev_Pedometer2) Utils.loadDeviceSettings(p_new);
		
	this.deviceSettings.setDatDA(p_new.deviceSettings.isDatDA());
	this.deviceSettings.setDatIA(p_new.deviceSettings.isDatIA());	
	this.deviceSettings.setHeartBeat(p_new.deviceSettings.isHeartBeat());
	this.deviceSettings.setTimeFormat(p_new.deviceSettings.isTimeFormat());
	this.deviceSettings.setUnit(p_new.deviceSettings.isUnit());
	this.disable = p_new.disable;
	
	((Device_PedometerSettings)this.deviceSettings).setBeep(((Device_PedometerSettings)p_new.deviceSettings).isBeep());
	((Device_PedometerSettings)this.deviceSettings).setStepLength(((Device_PedometerSettings)p_new.deviceSettings).getStepLength());
	((Device_PedometerSettings)this.deviceSettings).setWeight(((Device_PedometerSettings)p_new.deviceSettings).getWeight());
	}
}
