/*
 * Runs as a bound Android service that keeps one BLE GATT connection to a step-recording device
 * and turns the connection's callbacks into messages for a caller's Handler. A client binds, takes
 * the instance from LocalBinderPMNativeBLE, sets the activity handler, calls initialize and then
 * connect. A successful connection starts service discovery, and only after event 10003 can the
 * command and read methods find their characteristics. Commands are byte frames, opcode first,
 * written to the record access characteristic. Info reads come back through onCharacteristicRead,
 * and step and record-access notifications are parsed in onNotifyReceived. Every event reaches
 * mActivityHandler as what 9101 with an event code in arg1, and close nulls the shared
 * mBluetoothGatt, which silences the connection events.
 */
package de.ixbetec.mad.fitmefit.gateway.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class PMServiceNativeBLE extends Service implements IBLE_PM_Service
{
	/**
	 * Local-only binder: a client in the same process casts the IBinder from onBind to this type
	 * and calls getService to get the running instance directly.
	 */
	public class LocalBinderPMNativeBLE extends Binder {
		public PMServiceNativeBLE getService() {
            return PMServiceNativeBLE.this;
	    }
	}

	private final static String TAG = "PMServiceNativeBLE";
	
	private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mBluetoothDeviceAddress;
    private int mConnectionState = 0;
    
    /**
     * Target of every event message (what 9101). It must be set before any GATT callback fires,
     * because Message.sendToTarget dereferences the target handler.
     */
    private Handler mActivityHandler = null;
    private Handler mDeviceListHandler = null;
    
    
    
    
    /**
     * Replaces the handler outright; messages already queued on the previous handler stay there.
     */
    public void setActivityHandler(Handler mHandler)
    {
    	Log.d(TAG, "Activity Handler set");
    	mActivityHandler = mHandler;

    }
    
    public void setDeviceListHandler(Handler mHandler)
    {
    	Log.d(TAG, "Device List Handler set");
    	mDeviceListHandler = mHandler;
    }
    
 // Various callback methods defined by the BLE API.
    private final BluetoothGattCallback mGattCallback =
            new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange (BluetoothGatt gatt, int status, int newState) 
        {
        	// Runs on a Binder thread of the Bluetooth stack, not the main thread, so the handler
        	// messages below are how results reach the UI thread.
        	Log.d(TAG, "onConnectionStateChange (" + gatt.getDevice().getAddress() + ")");
            Message msg = null;
            
            if (newState == BluetoothProfile.STATE_CONNECTED) 
            {
            	// After close has nulled mBluetoothGatt, a late STATE_CONNECTED callback is
            	// ignored, so no 10001 is sent and no discovery starts on a closed connection.
            	if(mBluetoothGatt != null)
            	{
	            	Bundle mBundle = new Bundle();
	            	// Event 10001 carries the device address in the bundle under
	            	// BluetoothDevice.EXTRA_DEVICE so the receiver knows which device connected.
	            	msg = Message.obtain(mActivityHandler, 9101);
	            	msg.arg1 = 10001;
	            	
	            	mBundle.putString(BluetoothDevice.EXTRA_DEVICE, gatt.getDevice().getAddress());
	            	msg.setData(mBundle);
	                Log.i(TAG, "Connected to GATT server.");
	                // Attempts to discover services after successful connection.
	                Log.i(TAG, "Attempting to start service discovery:" +
	                		mBluetoothGatt.discoverServices());
	                
	                // Discovery runs asynchronously; the message goes out right away, and the
	                // 10003 event follows later from onServicesDiscovered.
	                msg.sendToTarget();
            	}
         

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            	// A disconnect started by disconnect() still reaches this branch and yields 10002,
            	// because disconnect() leaves mBluetoothGatt set; after close() no event is sent.
            	if(mBluetoothGatt != null)
            	{
	            	//start scan
            		scan(true);
	            	
	                msg = Message.obtain(mActivityHandler, 9101);
	            	msg.arg1 = 10002;
	            	msg.sendToTarget();
            	}
         
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        	Log.i(TAG, "onServicesDiscovered");
            // A failed discovery sends nothing to the handler; callers waiting for 10003 only see
            // the warning in the log.
            if (status == BluetoothGatt.GATT_SUCCESS) {
            	
            	Message msg = Message.obtain(mActivityHandler, 9101);
            	msg.arg1 = 10003;
            	msg.sendToTarget();
            } else {
                Log.w(TAG, "onServicesDiscovered received: " + status);
            }
        }
        
        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        	Log.i(TAG, "onCharacteristicRead");
            // A failed read sends no message, and neither does a successful read of a
            // characteristic outside the five matched here.
            if (status == BluetoothGatt.GATT_SUCCESS) 
            {
            	UUID uuid = characteristic.getUuid();
            	  Message msg = null;
                  
                  Bundle mBundle = new Bundle();
                  Log.i(TAG, "onCharacteristicRead");
                  if(uuid.compareTo(BATTERY_LEVEL_UUID) == 0)
                  {
                  	 msg = Message.obtain(mActivityHandler, 9101);
                  	msg.arg1 = 10008;
                      	// Only the first value byte is forwarded, as a signed Java byte, so a
                      	// receiver needs & 0xFF to read levels above 127.
                      	mBundle.putByte("com.siso.ble.pmservice.bat", characteristic.getValue()[0]);
                  }
                  else if(uuid.compareTo(DEVICE_FW_UUID) == 0)
                  {
                  	msg = Message.obtain(mActivityHandler, 9101);
                  	msg.arg1 = 10009;
                  	// The four info characteristics are decoded as strings starting at offset 0
                  	// and sent as events 10009 to 10012 under their own bundle keys.
                  	mBundle.putString("com.siso.ble.pmservice.swVersion", characteristic.getStringValue(0));
                  }
                  else if(uuid.compareTo(DEVICE_HW_UUID) == 0)
                  {
                  	msg = Message.obtain(mActivityHandler, 9101);
                  	msg.arg1 = 10010;
                  	mBundle.putString("com.siso.ble.pmservice.hwVersion", characteristic.getStringValue(0));
                  }
                  else if(uuid.compareTo(DEVICE_MANUFACTURE_UUID) == 0)
                  {
                  	msg = Message.obtain(mActivityHandler, 9101);
                  	msg.arg1 = 10011;
                  	mBundle.putString("com.siso.ble.pmservice.manufacture", characteristic.getStringValue(0));
                  }
                  else if(uuid.compareTo(DEVICE_MODULE_NUM_UUID) == 0)
                  {
                  	msg = Message.obtain(mActivityHandler, 9101);
                  	msg.arg1 = 10012;
                  	mBundle.putString("com.siso.ble.pmservice.moduleNum", characteristic.getStringValue(0));
                  }
                  else
                  	return;
        
                  msg.setData(mBundle);
                  msg.sendToTarget();

            }
            Log.d(TAG, "onCharacteristicRead");
        }
        
        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        	Log.i(TAG, "onDescriptorWrite");
        	 // Event 10006 is sent whatever the status. setCharacteristicNotification relies on it
        	 // to write the second notification descriptor.
        	 Message msg = Message.obtain(mActivityHandler, 9101);
        	 msg.arg1 = 10006;
        	 msg.sendToTarget();
        }
        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt,
                BluetoothGattCharacteristic characteristic, int status) {

            
        	 // Event 10007 is sent for every characteristic write, successful or not, with no UUID
        	 // attached. The receiver cannot tell which command it acknowledges.
        	 Message msg = Message.obtain(mActivityHandler, 9101);
        	 msg.arg1 = 10007;
        	 
        	 if(msg != null)
        	 {
        		 msg.sendToTarget();
        	 }
          
        }

       
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        	Log.i(TAG, "onCharacteristicChanged");
            onNotifyReceived(characteristic);
        }
        
        // Only the step values and record access characteristics are dispatched; notifications
        // from any other characteristic are dropped without a message.
        private void onNotifyReceived(BluetoothGattCharacteristic characteristic)
        {
      	  byte[] values;
    	if(characteristic.getUuid().compareTo(PD_STEPS_VALUES_UUID) == 0)
    	{
    		values = characteristic.getValue();
    		onStepRecordsNotify(values);
    	}
    	else if(characteristic.getUuid().compareTo(PM_RECORD_ACCESS_UUID) == 0)
    	{
    		values = characteristic.getValue();
    		onRecordAccessControllNotify(values);
    	}
      }
        
        private void onStepRecordsNotify(byte[] values)
      {
      	// The length check guards the reads below, which reach index 8 (values[4] to values[8]).
      	// Shorter notifications produce no message.
      	if(values.length > 8)
      	{
      		Bundle mBundle = new Bundle();
      		Message msg = Message.obtain(mActivityHandler, 9101);
    		msg.arg1 = 10004;
    		
    		// 24-bit little-endian step time in minutes
    		long steptime = ((long)values[1] & 0xff) | ((((long)values[2]) & 0xff) << 8) | ((((long)values[3]) & 0xff) << 16);
    		
    		// A zero time is treated as a separate case: the 10004 message is replaced by event
    		// 10005 with an empty bundle and no step bytes.
    		if(steptime != 0)
    		{
    			//The UNIX timestamp for Jan 1 2012 is 1325376000
    			//The epoch for the PM is Jan 1 2012
    			steptime = steptime*60;
    			
    			steptime += 1325376000;
    			
    			mBundle.putLong("com.siso.ble.hrpservice.stepTime",steptime);
    			
    			// The five raw bytes values[4] to values[8] are passed on undecoded; the receiver
    			// of event 10004 interprets them.
    			byte[] steps = new byte[5];
    			for(int i = 0; i < 5; i++)
    			{
    				steps[i] = values[i+4];
    			}
    			
    			mBundle.putByteArray("com.siso.ble.hrpservice.stepValues", steps);
    		}
    		else
    		{
        		msg = Message.obtain(mActivityHandler, 9101);
        		msg.arg1 = 10005;
    		}
    		msg.setData(mBundle);
    		msg.sendToTarget();
      	}
      	
      }
   
        
        // The first byte selects the response type. Every branch only logs, so nothing from
        // record-access notifications reaches the activity handler.
        private void onRecordAccessControllNotify(byte[] values)
      {
    	  //Response code
    	  if(values.length > 1)
    	  {
    		
    		  if(values[0] == 16)
    		  {
    			  Log.i(TAG, "receive Response Code: " + values[1]);
    			  switch(values[1])
            	  {
            	  case 2:
            		  Log.i(TAG, "NO software Version :");
            		  break;
            	  default:
            		  break;
            	  }
    		  }else if(values[0] == 15)
    		  {
    			  Log.i(TAG, "receive num of records");
    		  }else if(values[0] == 40)
    		  {
    			  Log.i(TAG, "receive settings");
    		  }else if(values[0] == 42)
    		  {
    			  Log.i(TAG, "receive settings2");
    		  }else if(values[0] == 19)
    		  {
    			  Log.i(TAG, "receive imestamp");
    		  }else if(values[0] == 61)
    		  {
    			  // Combines two unsigned bytes, low byte first.
    			  int vers = (values[1] & 0xFF)|((values[2] & 0xFF)<<8);
    			  // Example: values[1] = 0x05 and values[2] = 0x01 give 0x0105, logged as 261.
    			  Log.i(TAG, "software Version :" + vers);
    		  }
    	  }
    	
    	 
      }
     
    };

	/**
	 * Must succeed before connect, readCharacteristic or the notification setup will do anything,
	 * since each of them checks mBluetoothAdapter. The manager is cached after the first call, but
	 * the adapter is fetched again on every call.
	 */
	public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter through
        // BluetoothManager.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "nable to initialize BluetoothManager.");
                return false;
            }
        }

        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }

        return true;
    }


	/**
	 * Returns true as soon as the connection request is issued. Whether it succeeds is reported
	 * later as event 10001 or 10002. autoConnect is false, so the stack makes one direct attempt
	 * rather than waiting for the device to appear.
	 */
	public boolean connect(final BluetoothDevice device) {
        if (mBluetoothAdapter == null || device == null) {
            Log.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // mBluetoothGatt is set here, before any callback can run, which lets the callbacks' null
        // checks pass for this connection.
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        Log.d(TAG, "Trying to create a new connection.");
        mBluetoothDeviceAddress = device.getAddress();
        mConnectionState = 1;
        return true;
    }

	public void disconnect() {
    	Log.i(TAG, "disconnect");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        // Asynchronous: the resulting STATE_DISCONNECTED arrives in onConnectionStateChange, and
        // the GATT object stays open until close().
        mBluetoothGatt.disconnect();
    }

    public void close() {
    	Log.i(TAG, "close");
        if (mBluetoothGatt != null) {
            // Nulling the field makes getSupportedGattServices return an empty list, so every
            // later command or read quietly does nothing until connect runs again.
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) 
    {
    	Log.i(TAG, "readCharacteristic");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        // True only means the read was queued; the value arrives in onCharacteristicRead as one of
        // events 10008 to 10012.
        return mBluetoothGatt.readCharacteristic(characteristic);
    }


    public void setCharacteristicNotification(boolean enabled) {
    	
    	Log.i(TAG, "setCharacteristicNotification");
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        
        List<BluetoothGattService> mGattServices = getSupportedGattServices();
        // The stack takes one descriptor write at a time, so each call writes one: the first of the
        // record access and step descriptors not yet holding the wanted value. Its
        // onDescriptorWrite (10006) leads to the next call, which writes the other.
        // enableStepsNotify and enableRecordAccessNotify therefore have the same effect.
        byte[] wanted = enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;
        for(BluetoothGattService gattService : mGattServices)
        {
         	List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
         	for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
         	{
         		if(gattCharacteristic.getUuid().equals(PM_RECORD_ACCESS_UUID)
         				|| gattCharacteristic.getUuid().equals(PD_STEPS_VALUES_UUID))
         		{
         			// Local notification routing is switched for each matching characteristic
         			// visited before the return, independent of whether its descriptor needs a
         			// write.
         			mBluetoothGatt.setCharacteristicNotification(gattCharacteristic, enabled);
         			// Client Characteristic Configuration descriptor
         			BluetoothGattDescriptor descriptor = gattCharacteristic.getDescriptor(
     						UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"));
         			// A descriptor never written on this connection has a null value, which never
         			// equals the wanted bytes, so it is written.
         			if(descriptor != null && !Arrays.equals(descriptor.getValue(), wanted))
         			{
         				descriptor.setValue(wanted);
         				mBluetoothGatt.writeDescriptor(descriptor);
         				return;
         			}
         		}
         	}
        }
         	
    }
    

    /**
     * Returns an empty list when no connection is open, and an empty or partial list until service
     * discovery (event 10003) has finished.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returning a new empty list rather than null lets every caller loop over the result
        // without a null check.
        if (mBluetoothGatt == null) return new ArrayList<BluetoothGattService>();
        return mBluetoothGatt.getServices();
    }
	
	
    /**
     * The four read methods return false when no connection is open, discovery has not finished or
     * the characteristic is absent. Otherwise they return readCharacteristic's result.
     */
    @Override
	public boolean readSwVersion() {
		return getSwVersion();
	}

	@Override
	public boolean readHwVersion() {
		return getHwVersion();
	}

	@Override
	public boolean readManufacture() {
		return getManufacture();
	}

	@Override
	public boolean readModuleNum() {
		return getModuleNum();
	}

	public void startRead(boolean onlyNewSteps) {
		Log.i(TAG, "startRead (onlyNewSteps == " + onlyNewSteps + ")");
		
		// Read opcode; operand 1 for all records, 0 for only new ones
		byte[] bMsg = new byte[2];
		// Example: onlyNewSteps = true sends {1, 0}; false sends {1, 1}.
		bMsg[0] = 1;
		bMsg[1] = 1;
		
		if(onlyNewSteps)
			bMsg[1] = 0;
		
		sendValueToRecordAccessUUID(bMsg);
    	
	}
	
	public void setSettings1(HMM_ble_pm_settings settings)
	{
		Log.i(TAG, "setSettings1");
		if(settings == null)
			Log.w(TAG, "settings == null");
		else
		{
			// Frame is opcode 41 followed by the four settings bytes in a fixed order. The device
			// reads them by position, so reordering the puts changes what each field means.
			byte[] bMsg = new byte[5];
			bMsg[0] = 41;
			bMsg[1] = settings.getWeight();
			bMsg[2] = settings.getStepLength();
			bMsg[3] = settings.getSpecificSettings();
			bMsg[4] = settings.getSettings();
			
			sendValueToRecordAccessUUID(bMsg);
		}
	}
	
	public void setSettings2(HMM_ble_pm_settings settings)
	{
		Log.i(TAG, "setSettings2");
		if(settings == null)
			Log.w(TAG, "settings == null");
		else
		{
			byte[] bMsg = new byte[5];
			bMsg[0] = 43;
			
			// daily target, little-endian
			bMsg[1] = (byte)(settings.getDailyTarget());
			bMsg[2] = (byte)((settings.getDailyTarget() >> 8) & 0xff);
			bMsg[3] = settings.getBeepMode();
			bMsg[4] = settings.getHbInterval();
			
			sendValueToRecordAccessUUID(bMsg);
		}
	}
	
	public void setTimestamp(long lTimestamp)
	{
		Log.i(TAG, "setTimestamp");
		byte[] bMsg = new byte[5];
		
		bMsg[0] = 17;
		
		// ByteBuffer writes big-endian, so bTimestamp[7] is the least significant byte and the
		// copies below reverse the order. Example: 0x12345678 becomes 0x78, 0x56, 0x34, 0x12 after
		// opcode 17. Bits above 32 are dropped.
		byte[] bTimestamp = ByteBuffer.allocate(8).putLong(lTimestamp).array();
		
		if(bTimestamp.length < 8)
			Log.w(TAG, "bTimestamp.length < 8");
		else
		{
			// lower four bytes, little-endian
			bMsg[1] = bTimestamp[7];
			bMsg[2] = bTimestamp[6];
			bMsg[3] = bTimestamp[5];
			bMsg[4] = bTimestamp[4];
			
			sendValueToRecordAccessUUID(bMsg);
		}
	}
	
	/**
	 * Needs an open connection with discovered services; without one nothing is written. Every
	 * characteristic with a matching UUID gets the same value written.
	 */
	private void sendValueToRecordAccessUUID(byte[] msg)
	{
		// The caller gets no result. The only acknowledgement is the 10007 event from
		// onCharacteristicWrite.
		List<BluetoothGattService> mGattServices = getSupportedGattServices();
		for(BluetoothGattService gattService : mGattServices)
        {
         	List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
         	for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
         	{
         		if(gattCharacteristic.getUuid().equals(PM_RECORD_ACCESS_UUID))
         		{
         			// setValue stores the bytes on the shared characteristic object, and
         			// writeCharacteristic then sends that stored value.
         			gattCharacteristic.setValue(msg);
         			mBluetoothGatt.writeCharacteristic(gattCharacteristic);
         			
         		}
         	}
        }
	}
	
	/**
	 * Stops at the first battery characteristic found. True only means a read was queued; the
	 * level itself arrives as event 10008.
	 */
	public boolean getBatteryLevel()
	{
		Log.i(TAG, "getBatteryLevel");
		List<BluetoothGattService> mGattServices = getSupportedGattServices();
    	for(BluetoothGattService gattService : mGattServices)
        {
         	List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
         	for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
         	{
         		if(gattCharacteristic.getUuid().equals(BATTERY_LEVEL_UUID))
         		{
         			return readCharacteristic(gattCharacteristic);
         		}
         	}
        }
    
    	return false;
	}
	
	private boolean getSwVersion()
	{
    	Log.i(TAG, "getSwVersion");
		List<BluetoothGattService> mGattServices = getSupportedGattServices();
    	for(BluetoothGattService gattService : mGattServices)
        {
         	List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
         	for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
         	{
         		if(gattCharacteristic.getUuid().equals(DEVICE_FW_UUID))
         		{
         			return readCharacteristic(gattCharacteristic);
         		}
         	}
        }
    
    	return false;
	}
	
	private boolean getHwVersion()
	{
			Log.i(TAG, "getHwVersion");
		List<BluetoothGattService> mGattServices = getSupportedGattServices();
    	for(BluetoothGattService gattService : mGattServices)
        {
         	List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
         	for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
         	{
         		if(gattCharacteristic.getUuid().equals(DEVICE_HW_UUID))
         		{
         			return readCharacteristic(gattCharacteristic);
         		}
         	}
        }
	
    	return false;
	}
	
	private boolean getManufacture()
	{
			Log.i(TAG, "getManufacture");
		List<BluetoothGattService> mGattServices = getSupportedGattServices();
    	for(BluetoothGattService gattService : mGattServices)
        {
         	List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
         	for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
         	{
         		if(gattCharacteristic.getUuid().equals(DEVICE_MANUFACTURE_UUID))
         		{
         			return readCharacteristic(gattCharacteristic);
         		}
         	}
        }
	
    	return false;
	}
	
	private boolean getModuleNum()
	{
			Log.i(TAG, "getModuleNum");
		List<BluetoothGattService> mGattServices = getSupportedGattServices();
    	for(BluetoothGattService gattService : mGattServices)
        {
         	List<BluetoothGattCharacteristic> gattCharacteristics = gattService.getCharacteristics();
         	for(BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics)
         	{
         		if(gattCharacteristic.getUuid().equals(DEVICE_MODULE_NUM_UUID))
         		{
         			return readCharacteristic(gattCharacteristic);
         		}
         	}
        }
	
    	return false;
	}
	
	public void clearReadedData(boolean deleteAllPersistentData)
	{
		Log.i(TAG, "clearReadedData");
		// Opcode 7 in a four-byte frame. Java zero-fills new arrays, so bMsg[1] is 0 unless
		// deleteAllPersistentData is true, and bytes 2 and 3 are always 0.
		byte[] bMsg = new byte[4];
		bMsg[0] = 7;
		
		if(deleteAllPersistentData)
			bMsg[1] = 1;
		
		sendValueToRecordAccessUUID(bMsg);
	}

	/**
	 * The interface overloads taking a BluetoothDevice ignore that argument and act on the single
	 * connection held in mBluetoothGatt.
	 */
	@Override
	public void disconnect(BluetoothDevice _mDevice)
	{
		Log.i(TAG, "disconnect");
		disconnect();
	}

	@Override
	public void scan(boolean enable) {
		
	}

	@Override
	public void clearReadedData(BluetoothDevice _mDevice, boolean deleteAllPersistentData) {
		Log.i(TAG, "clearReadedData");
		clearReadedData(deleteAllPersistentData);
		
	}

	@Override
	public void setSettings1(BluetoothDevice _mDevice, HMM_ble_pm_settings settings) {
		Log.i(TAG, "setSettings1");
		setSettings1(settings);		
	}

	@Override
	public void enableStepsNotify(BluetoothDevice _mDevice) {
		Log.i(TAG, "setCharacteristicNotification(true)");
		// One call writes only one descriptor; the other is written by a further call, such as the
		// one that follows the 10006 event.
		setCharacteristicNotification(true);
	}
	
	@Override
	public void enableRecordAccessNotify(BluetoothDevice _mDevice) {
		Log.i(TAG, "setCharacteristicNotification(true)");
		setCharacteristicNotification(true);
		
	}



	@Override
	public void setTimestamp(BluetoothDevice _mDevice, long time) {
		Log.i(TAG, "setTimestamp");
		setTimestamp(time);
	}

	@Override
	public void getBatteryLevel(BluetoothDevice _mDevice) {
		Log.i(TAG, "getBatteryLevel");
		getBatteryLevel();
	}

	@Override
	public void setSettings2(BluetoothDevice _mDevice, HMM_ble_pm_settings settings) {
		Log.i(TAG, "setSettings2");
		setSettings2(settings);
	}

	@Override
	public void startReadSteps(BluetoothDevice _mDevice, boolean onlyNewSteps) {
		Log.i(TAG, "startReadSteps");
		startRead(onlyNewSteps);
	}

	@Override
	public void disableNotification(BluetoothDevice _mDevice) {
		Log.i(TAG, "disableNotification");
		// Turning notifications off follows the same one-descriptor-per-call chain as turning them
		// on.
		setCharacteristicNotification(false);
	}
	
		


	@Override
	public IBinder onBind(Intent intent) {
		// Every bind gets the same binder instance, and therefore the same service instance.
		return mBinder;
	}
	 @Override
	 public boolean onUnbind(Intent intent) {
		 // After using a given device, make sure that BluetoothGatt.close() is called
	        // such that resources are cleaned up properly.
	        close();
	        return super.onUnbind(intent);
	    }
	 
	/**
	 * Created with the service instance, before any onBind call can return it.
	 */
	private final IBinder mBinder = new LocalBinderPMNativeBLE();


	
}
