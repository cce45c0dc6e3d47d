package com.jalvarel.fingerprint.NXTSensor;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Class for managing the USB connection with NEXT Biometrics fingerprint sensors
 */
public final class NXTSensorManager {
	private static final String TAG = NXTSensorManager.class.getSimpleName();

    /**
     * callback interface for Hosting Activity to implement on SENSOR connection status change
     */
	public interface SensorConnectionCallback {
        void onConnectionStatusChanged(boolean isConnected);
    };

	// USB related private variables
	private Context mContext;
	private UsbManager mUsbManager;		
	private UsbDevice mSensor;
	private UsbInterface mInterface;
	private UsbEndpoint mBulkInEndpoint;
	private UsbEndpoint mBulkOutEndpoint;
	private UsbDeviceConnection mConnection;

	// private USB permission related variables
	private static final String ACTION_USB_PERMISSION = "com.jalvarel.fingerprint.USB_PERMISSION";
	private PendingIntent mPermissionIntent;			
	
	// Connection status variables
	private boolean mConnected;
	private byte mReceiversCount;
	
	// callback interface
	private SensorConnectionCallback mConnCallback;

    // time-out for each USB transfer and finger polling timings
    public static final int REQUEST_TIMEOUT = 1000;
    public static final int FINGER_AWAIT_DEFAULT_TIMEOUT = 1000;
    public static final int FINGER_PRESENT_POLL_RATE = 500;
    

    // constant request messages
    private static final byte[] SCALED_TOUCH_INFO_MSG = 	new byte[8];   
    private static final byte[] SENSOR_RESET_MSG = 			new byte[8];
    
    
    // init constant request messages
    static{
    	// Header-only request (length 8) with SEQ 0x01. These static arrays are shared by every
    	// call and must not be modified.
    	SCALED_TOUCH_INFO_MSG[0] = (byte) 0x80;
    	SCALED_TOUCH_INFO_MSG[1] = 0x38;
    	SCALED_TOUCH_INFO_MSG[2] = 0x01;
    	SCALED_TOUCH_INFO_MSG[3] = 0x00;
    	SCALED_TOUCH_INFO_MSG[4] = 0x08;
    	SCALED_TOUCH_INFO_MSG[5] = 0x00;
    	SCALED_TOUCH_INFO_MSG[6] = 0x00;
    	SCALED_TOUCH_INFO_MSG[7] = 0x00;
    		
    	// Every request starts with this 8-byte header. The LENGTH field counts the whole message,
    	// header included, so a header-only request carries 8.
    	SENSOR_RESET_MSG[0] =  	(byte) 0x80; // header
    	SENSOR_RESET_MSG[1] =  	0x0A; // cmd
    	SENSOR_RESET_MSG[2] =  	0x02; // SEQ
    	SENSOR_RESET_MSG[3] =  	0x00; // ACMD_CMPLT
    	SENSOR_RESET_MSG[4] =  	0x08; // LENGTH (4 bytes, little endian)
    	SENSOR_RESET_MSG[5] =  	0x00; 
    	SENSOR_RESET_MSG[6] =  	0x00; 
    	SENSOR_RESET_MSG[7] =  	0x00; 
    }

    /**
     * brief get description String for received error code
     * @param errorCode
     * @return  error code string description
     */
    public static String getErrorDescription(int errorCode) {
        String description;
        // Codes are matched in decimal; any unlisted value gets a generic text with the number
        // appended.
        switch (errorCode) {
            case 0:
                description = "NO ERRORS OCCURED";
                break;
            case 17:
                description = "Data length error";
                break;
            case 16:
                description = "Error in parameter fields";
                break;
            case 18:
                description = "Error in data field";
                break;
            case 48:
                description = "Unknown command";
                break;
            case 49:
                description = "Conditions of use are not satisfied";
                break;
            case 50:
                description = "Communications error";
                break;
            case 51:
                description = "Sensor H/W failure";
                break;
            case 52:
                description = "DCA internal error";
                break;
            case 53:
                description = "MCU internal error";
                break;
            case 54:
                description = "MCU/FLASH internal error";
                break;
            case 55:
                description = "User authentication error";
                break;
            case 56:
                description ="Device is not calibrated or has failed";
                break;
            default:
                description = "Unknown error code: " + errorCode;
                break;
        }

        return description;
    }

    /**
     * brief get String description of sensor status given its status code
     * @param status
     * @return
     */
    public static String getSensorStatusDescription(byte status){
        String description;
        // Any status not listed, including negative byte values, maps to "UNKNOWN".
        switch (status){
            case 0: description = "IDLE";
                break;
            case 4: description = "BUSY";
                break;
            case 6: description = "FP DATA READY";
                break;
            case 7: description = "AWAITING DATA";
                break;
            case 3: description = "CAPTURE READY";
                break;
            default: description = "UNKNOWN";
        }

        return description;
    }

	/**
	 * public constructor
     */
	public NXTSensorManager(Context context){
		mContext = context;
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);

        // The callback is only wired when the Context itself implements SensorConnectionCallback.
        // Otherwise status changes can only be read through isConnected.
        if(mContext instanceof SensorConnectionCallback)
            mConnCallback = (SensorConnectionCallback)mContext;
        else
            mConnCallback = null;
	}

	/**
	 * try to connect to USB FP Sensor
	 * it can fire connectionChanged callback in two separate cases: 
	 * 		- if no USB devices were found at all, 
	 * 		- if device was found and user either denied or allowed access to it
     */
	public synchronized void connect(){
		registerReceiver();
        mSensor = findFPSensorDevice();
		// Permission is requested even when it may already be held, so that connectToSensor runs
		// only from the receiver. The callback then arrives later, on the broadcast, not from
		// inside this call.
		if(mSensor != null){
			mUsbManager.requestPermission(mSensor, mPermissionIntent);
		}
		else if(mConnCallback != null){mConnCallback.onConnectionStatusChanged(false);}
	}

	/**
	 * check if connection to Sensor is currently established
	 * @return true if connected,false otherwise
     */
	public boolean isConnected(){return mConnected;}

	// private BroadcastReceiver to handle USB device permission
    private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_USB_PERMISSION.equals(action)) {
		        synchronized (this) {
		            // The device extra may be null; the permission-denied branch still logs it and
		            // reports false.
		            UsbDevice device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		            if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)){
		            	if(device != null){
            				// The connection state is set here, on the receiver's thread, after
            				// the user answers the permission prompt.
            				mConnected = connectToSensor();
            				if(mConnCallback != null)mConnCallback.onConnectionStatusChanged(mConnected);
		        		}
		            } 
		            else {
		                Log.d(TAG, "Permission denied for device " + device);
		                Toast.makeText(mContext, "Device access permisison denied", Toast.LENGTH_SHORT).show();		                
		                if(mConnCallback != null)mConnCallback.onConnectionStatusChanged(false);
		            }
		        }
		    }
		}
	};

	// unregister permission receiver
    public synchronized void unregReceiver(){
		// The count is only ever 0 or 1, so repeated calls do not unregister a receiver that is
		// not registered.
		if(mReceiversCount >= 1){
			mContext.unregisterReceiver(mUsbReceiver);
			Log.i(TAG, "unregistered USB permission receiver");
			mReceiversCount--;
		}
	}

	// register permission receiver
    public synchronized void registerReceiver(){
		// Guards against registering the same receiver twice when connect is called again.
		// mPermissionIntent is created here, so connect must run this before requestPermission.
		if(mReceiversCount == 0){
			mPermissionIntent = PendingIntent.getBroadcast(mContext, 0, new Intent(ACTION_USB_PERMISSION), 0);
			IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
			mContext.registerReceiver(mUsbReceiver, filter);
			Log.i(TAG, "Registered USB permission receiver");
			mReceiversCount++;
		}
	}

    /**
     * send a request to scaled_touch_info command to receive response with sensor scaled touch info
     * @return NXTResponseTouchInfo object with scaled touch info
     * @throws NXTException
     * @throws NXTResponseException
     */
    public NXTResponseTouchInfo getScaledTouchInfo() throws NXTException,NXTResponseException{

    	// Like most request methods, this assumes connectToSensor succeeded: mConnection and the
    	// endpoints are used without checking mConnected.
    	int xferStatus = mConnection.bulkTransfer(mBulkOutEndpoint, SCALED_TOUCH_INFO_MSG, SCALED_TOUCH_INFO_MSG.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTException("Failed sending TOUCH_INFO command");

		byte[] inBuff = new byte[32];
		Arrays.fill(inBuff, (byte)0);

		xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to GET_SCALED_TOUCH_INFO command");
		// Byte 1 of every response carries its type, and each method accepts only the type it
		// expects. Here 0x37 is TOUCH_INFO.
		if(inBuff[1] != 0x37)
			throw new NXTResponseException("TOUCH_INFO response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseTouchInfo(inBuff);
    }
    
    /**
     * request sensor static attribute information
     * @return NXTResponseDeviceInfo object with sensor static attributes 
     * @throws NXTException
     * @throws NXTResponseException
     */
    public NXTResponseDeviceInfo getAttributes() throws NXTException, NXTResponseException{

		int xferStatus;
		ByteBuffer bbuff = ByteBuffer.allocate(8);
		bbuff.order(ByteOrder.LITTLE_ENDIAN);
		
		// assemble msg header
		bbuff.put((byte) 0x80);
		bbuff.put((byte) 0x13);
		bbuff.put((byte) 0x03);
		bbuff.put((byte) 0x00);
		// putInt writes little endian because of the order set above: 8 becomes 08 00 00 00.
		bbuff.putInt(8);

    	xferStatus =  mConnection.bulkTransfer(mBulkOutEndpoint, bbuff.array(), bbuff.array().length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("Failed sending GET_ATTRIBUTES command");

        byte[] inBuff = new byte[92];
        Arrays.fill(inBuff, (byte)0);

        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to GET_ATTRIBUTES command");
		if(inBuff[1] != 0x23)
			throw new NXTResponseException("DEVICE_INFO response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseDeviceInfo(inBuff);
    }  
    
    /**
     * send DeadPixelDiagnostic command to sensor and request response with diagnostic information
     * @param deadThreshold threshold to be used when choosing out dead pixels
     * @param includeFFPixels if true dead pixels with value == 255 would be included in response
     * @param numberOfScans in case dead pixels disappear or appear at final scans - 
     * amount of scans filter is able to identify those pixels. If this param == 3 then will report only pixels that are consistent over 3 scans;
     * @return returns response of type 'DIAGNOSTIC' containing status, dead pixels amount (final count) and an array of dead pixels.
     * @throws NXTException
     * @throws NXTResponseException
     */
    private NXTResponseDiagnostic runDeadPixelDiagnostic(byte deadThreshold, boolean includeFFPixels, byte numberOfScans) throws NXTException, NXTResponseException{

		int xferStatus;
		// 8-byte header plus 4-byte payload; putInt(12) writes 0C 00 00 00 into the length field.
		final byte assembledMsgSize = 12;
		ByteBuffer bbuff = ByteBuffer.allocate(assembledMsgSize);
		bbuff.order(ByteOrder.LITTLE_ENDIAN);
		
		// assemble msg header
		bbuff.put((byte) 0x80);
		bbuff.put((byte) 0x07);
		bbuff.put((byte) 0x04);
		bbuff.put((byte) 0x00);
		bbuff.putInt(assembledMsgSize);
 
        // This diagnostic and runCommunicationDiagnostic share command 0x07 and response 0x29. On
        // the wire they differ only in SEQ and in this first payload byte.
        bbuff.put((byte) 0x02);
        bbuff.put(deadThreshold);
        bbuff.put(includeFFPixels ? (byte)0x01: (byte)0x00);
        bbuff.put(numberOfScans);

    	xferStatus =  mConnection.bulkTransfer(mBulkOutEndpoint, bbuff.array(), bbuff.array().length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("Failed sending DEAD PIXEL DIAGNOSTIC command");
    
        try {
			// The read below waits only REQUEST_TIMEOUT (1000 ms), so this fixed 7-second pause
			// gives the sensor time to finish its scans first. The calling thread blocks for the
			// whole time.
			TimeUnit.SECONDS.sleep(7);
		} catch (InterruptedException e) {e.printStackTrace();}
        
    	byte[] inBuff = new byte[16];
    	Arrays.fill(inBuff, (byte)0);

        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to DEAD PIXEL DIAGNOSTIC command");
		if(inBuff[1] != 0x29)
			throw new NXTResponseException("DIAGNOSTIC response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseDiagnostic(inBuff);

    }
    
    /**
     * this diagnostic pings sensor memory banks checking for errors
     * @param bank1Param memory bank #1
     * @param bank2Param memory bank #2
     * @return returns response of type 'DIAGNOSTIC'
     * @throws NXTException
     * @throws NXTResponseException
     */
    private NXTResponseDiagnostic runCommunicationDiagnostic(byte bank1Param, byte bank2Param) throws NXTException, NXTResponseException{

		int xferStatus;
		ByteBuffer bbuff = ByteBuffer.allocate(8 + 4); //4 bytes payload
		bbuff.order(ByteOrder.LITTLE_ENDIAN);

		// assemble msg header
		bbuff.put((byte) 0x80);
		bbuff.put((byte) 0x07);
		bbuff.put((byte) 0x05);
		bbuff.put((byte) 0x00);
		bbuff.putInt(8 + 4);

        // The fourth payload byte is always zero; only the two bank bytes vary.
        bbuff.put((byte) 0x03);
        bbuff.put(bank1Param);
        bbuff.put(bank2Param);
        bbuff.put((byte) 0x00);

    	xferStatus =  mConnection.bulkTransfer(mBulkOutEndpoint, bbuff.array(), bbuff.array().length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("Failed sending DIAGNOSTIC command");
    
    	byte[] inBuff = new byte[16];
    	Arrays.fill(inBuff, (byte)0);
        
        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to DIAGNOSTIC command");
		if(inBuff[1] != 0x29)
			throw new NXTResponseException("DIAGNOSTIC response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseDiagnostic(inBuff);
    }    
    
    /**
     * send soft reset command to the sensor
     * @throws NXTException
     */
    public void softResetSensor() throws NXTException{
    	int xferStatus;
    	// No response is read after the reset, so the next bulk read must not expect a reply to
    	// it.
    	xferStatus = mConnection.bulkTransfer(mBulkOutEndpoint, SENSOR_RESET_MSG, SENSOR_RESET_MSG.length, REQUEST_TIMEOUT);
    	if(xferStatus < 0)throw new NXTException("Failed sending SOFT_RESET command");
    }

    /**
     * check if finger is present by requesting 'touch scaled info' response
     * @return true if finger is present onto the sensor
     * @throws NXTException
     * @throws NXTResponseException
     */
    public boolean isFingerPresent() throws NXTException, NXTResponseException{
    	NXTResponseTouchInfo touchResponse = getScaledTouchInfo();
    	// A delta of exactly 40 already counts as a finger present.
    	return (touchResponse.scaledTouchDelta >= 40)? true: false;
	}
    
    /**
     * request USB status to receive sensor state
     * @return returns sensor status as one of sensor state constants
     * @throws NXTException
     */
    public byte getSensorStatus() throws NXTException{

    	byte[] inBuff = new byte[8];
    	Arrays.fill(inBuff, (byte)0);
    	// 0xC1 is a device-to-host, vendor-type request aimed at the interface. It goes over the
    	// control endpoint, so it does not use the bulk pipes.
    	int xferStatus = mConnection.controlTransfer(0xC1, 0x02, 0x00, 0x00, inBuff, inBuff.length, REQUEST_TIMEOUT);
    	if(xferStatus < 0)
    		throw new NXTException("Failed sending GET_STATUS command");
    	else
    		return inBuff[0]; //0th byte is HOST_STATUS
    }

    /**
     * request to begin full fingerprint image capturing & read in all response fields with image data
     * @param readoutType   :the method in which the sensor outputs rows or columns of data
     *                  :ROWS = read from top to bottom - RECOMMENDED
     *                  :COLUMNS = read from right to left
     * @return NXTResponseFingerPrint object with image raw data split into fields
     * @throws NXTException
     * @throws NXTResponseException
     */
    public NXTResponseFingerPrint startCapture(NXTSensorConstants.SensorReadoutType readoutType) throws NXTException, NXTResponseException {
        if(!mConnected)
            throw new NXTException("Sensor is not connected");

        int status = (int)getSensorStatus();
        // The capture is only started from IDLE (0); any other state aborts before anything is
        // sent.
        if(status != 0)
            throw new NXTException("Sensor is not idle; Status code=" + status);

    	int xferStatus;
        // 8-byte header plus a 24-byte payload: 1 mode byte, 16 name bytes, 3 reserved, 4
        // template-size bytes (1 + 16 + 3 + 4 = 24).
        final byte assembledMsgSize = 8 + 24; //24byte payload
		ByteBuffer outByteBuff = ByteBuffer.allocate(assembledMsgSize);
		outByteBuff.order(ByteOrder.LITTLE_ENDIAN);

        // assemble msg header
        outByteBuff.put((byte) 0x80);
        outByteBuff.put((byte) 0x12);
        outByteBuff.put((byte) 0x06);
        outByteBuff.put((byte) 0x00);
        outByteBuff.putInt(assembledMsgSize);

        // assemble msg payload
        outByteBuff.put((byte) 0x04); 						//byte capture mode
        byte[] assembledName = new byte[16]; Arrays.fill(assembledName, (byte)0);
        // The wire value is the enum ordinal, so reordering SensorReadoutType constants changes
        // what the sensor receives.
        assembledName[0] = (byte)readoutType.ordinal();
        outByteBuff.put(assembledName); 										//byte name[16]
        outByteBuff.put(new byte[3]);										  	//byte reserved[3]
        outByteBuff.putInt(0); 			//int template size

        byte[] outMsg = outByteBuff.array();
        xferStatus = mConnection.bulkTransfer(mBulkOutEndpoint, outMsg, outMsg.length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("FP_CAPTURE: Failed sending START_CAPTURE command");

        byte[] inBuff = new byte[32];
        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("FP_CAPTURE: No response to START_CAPTURE command");
		if(inBuff[1] != 0x20)
			throw new NXTResponseException("FP_CAPTURE: SENSOR_STATUS response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));

        NXTResponseGeneralAck statusMsg = new NXTResponseGeneralAck(inBuff);
        if(statusMsg.errors != 0)
            throw new NXTException("FP_CAPTURE: SENSOR_STATUS error:\n" + getErrorDescription(statusMsg.errors));

        // After a successful START_CAPTURE ack the sensor must report CAPTURE READY (3) before any
        // image data is read.
        if(statusMsg.sensorStatus != 3)
            throw new NXTException("FP_CAPTURE: CAPTURE_READY status expected, got:" + statusMsg.sensorStatus);

        NXTResponseSensorData responseData;
        byte[] sensorDataBuff = new byte[4096];
        // Capacity for the assembled image. If the chunks together exceed 46080 bytes, put throws
        // BufferOverflowException. If they fall short, array() still returns all 46080 bytes, the
        // rest left zero.
        ByteBuffer fpDataByteBuff = ByteBuffer.allocate(46080);
        do {

            status = (int)getSensorStatus();
            // Each chunk is read only while the sensor reports FP DATA READY (6); any other status
            // aborts the capture.
            if(status != 6)
                throw new NXTException("FP_CAPTURE: Not ready to receive data, status=" + status);

            Arrays.fill(sensorDataBuff, (byte) 0);
            // Chunk reads get twice the usual timeout, 2000 ms.
            xferStatus = mConnection.bulkTransfer(mBulkInEndpoint, sensorDataBuff, sensorDataBuff.length, 2 * REQUEST_TIMEOUT);
            if (xferStatus < 0) throw new NXTResponseException("FP_CAPTURE: Received no FP data");

            if (sensorDataBuff[1] != 0x21)
                throw new NXTResponseException("FP_CAPTURE: SENSOR_DATA response expected, instead got " + Integer.toHexString(sensorDataBuff[1] & 0xFF));

            responseData = new NXTResponseSensorData(sensorDataBuff);

            // store image data
            fpDataByteBuff.put(responseData.data);

        }
        while(responseData.moreData != 0);

    	return new NXTResponseFingerPrint(fpDataByteBuff.array(), responseData.getScanDir());
	}

    /**
     * request to begin full fingerprint image capturing & read in all response fields with image data
     * @param timeout   :if 0    : no finger polling - capture is started right away
     *                  :if < 0  : blocking startCapture() call until finger is present;
     *                  :if > 0  : initiates finger present polling every FINGER_PRESENT_POLL_RATE ms; on timeout sensor will be reset and NXTException thrown; if finger placed - captures data (as above)
     * @param readoutType   :the method in which the sensor outputs rows or columns of data
     *                  :ROWS = read from top to bottom - RECOMMENDED
     *                  :COLUMNS = read from right to left
     * @return NXTResponseFingerPrint object with image raw data split into fields
     * @throws NXTException
     * @throws NXTResponseException
     */
    public NXTResponseFingerPrint startCapture(int timeout, NXTSensorConstants.SensorReadoutType readoutType)
            throws NXTException, NXTResponseException {

        if(!mConnected)
            throw new NXTException("Sensor is not connected");

        // This rejects a busy sensor before polling starts. The inner startCapture checks for IDLE
        // again after the finger wait.
        int status = (int)getSensorStatus();
        if(status != 0)
            throw new NXTException("Sensor is not idle; Status code=" + status);

        NXTResponseFingerPrint fpData;
        if(timeout == 0)
            fpData = startCapture(readoutType);
        else {
            // A positive timeout below 1000 ms is raised to 1000; negative and zero keep their
            // meaning.
            if (timeout < FINGER_AWAIT_DEFAULT_TIMEOUT && timeout > 0)
                timeout = FINGER_AWAIT_DEFAULT_TIMEOUT;

            int timeAwaiting = 0;
            boolean fingerPresent = false;
            if (timeout < 0){
                // With a negative timeout this loop has no upper bound; it ends only when a finger
                // is detected or a transfer throws.
                while (!isFingerPresent())
                    try {
                        TimeUnit.MILLISECONDS.sleep(FINGER_PRESENT_POLL_RATE);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
            }
            else if(timeout > 0){ //finger await timeout exception is to be thrown
                // Only sleep time is counted; time spent in the touch-info transfers is not.
                // Example: timeout 1000 with a 500 ms poll gives two sleeps and three finger
                // checks before giving up.
                while ( !(fingerPresent = isFingerPresent()) && timeAwaiting < timeout) {
                    try {
                        TimeUnit.MILLISECONDS.sleep(FINGER_PRESENT_POLL_RATE);
                        timeAwaiting+=FINGER_PRESENT_POLL_RATE;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            if (timeout > 0 && !fingerPresent) {
                // The sensor is reset before the timeout is reported.
                softResetSensor();
                throw new NXTException("Finger await timeout");
            } else
                fpData = this.startCapture(readoutType);
        }
        return fpData;
    }

    /**
     * tell sensor to control LED in a special way to either signal success or failure
     * @param customBlinkPattern if true - custom blink pattern will be displayed (defined by Firmware) if false - default blinking (also defined by Firmware)
     * @return response of type 'STATUS' containing only status and errors
     * @throws NXTException
     * @throws NXTResponseException
     */
    public NXTResponseGeneralAck showLEDState(boolean customBlinkPattern) throws NXTException, NXTResponseException{
		// 8-byte header plus 4-byte payload; the length field carries 12.
		final byte PAYLOAD_SIZE = 4;
		final byte ASSEMBLED_MSG_SIZE = 8+PAYLOAD_SIZE;
		int xferStatus;
		ByteBuffer bbuff = ByteBuffer.allocate(ASSEMBLED_MSG_SIZE);
		bbuff.order(ByteOrder.LITTLE_ENDIAN);
		
		// assemble msg header
		bbuff.put((byte) 0x80);
		bbuff.put((byte) 0x0D);
		bbuff.put((byte) 0x07);
		bbuff.put((byte) 0x00);
		bbuff.putInt(ASSEMBLED_MSG_SIZE);
 
        // Payload byte 0 selects the custom or default blink. Byte 1 is fixed at 0x06 and the last
        // two are zero.
        bbuff.put(customBlinkPattern? (byte)0x01: (byte)0x00);
        bbuff.put((byte) 0x06);
        bbuff.put((byte) 0x00);
        bbuff.put((byte) 0x00);

    	xferStatus =  mConnection.bulkTransfer(mBulkOutEndpoint, bbuff.array(), bbuff.array().length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("Failed sending SHOW_LED_STATE command");
    
    	byte[] inBuff = new byte[32];
    	Arrays.fill(inBuff, (byte)0);

        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to SHOW_LED_STATE command");
		if(inBuff[1] != 0x20)
			throw new NXTResponseException("SENSOR_STATUS response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseGeneralAck(inBuff);
    }

    /**
     * request information on sensor firmware
     * @return response object with CRC info on firmware run on sensor
     * @throws NXTException
     * @throws NXTResponseException
     */
    public NXTResponseCRCInfo getAppCRC() throws NXTException, NXTResponseException{
		
		int xferStatus;
        final byte assembledMsgSize = 8;
		ByteBuffer bbuff = ByteBuffer.allocate(assembledMsgSize);
		bbuff.order(ByteOrder.LITTLE_ENDIAN);

		// assemble msg header
		bbuff.put((byte) 0x80);
		bbuff.put((byte) 0x35);
		bbuff.put((byte) 0x08);
		bbuff.put((byte) 0x00);
		bbuff.putInt(assembledMsgSize);

    	xferStatus =  mConnection.bulkTransfer(mBulkOutEndpoint, bbuff.array(), bbuff.array().length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("Failed sending GET_APP_CRC command");
    
        final int responseSize = 20;  
    	byte[] inBuff = new byte[responseSize];
    	Arrays.fill(inBuff, (byte)0);

        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to GET_APP_CRC command");
		if(inBuff[1] != 0x36)
			throw new NXTResponseException("CRC_INFO response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseCRCInfo(inBuff);
    }
  
    /**
     * send challange to sensor for client authentication;
     * @param challenge 8byte challenge to be used when authenticating user & host in future
     * @return response of type 'STATUS' containing only status and errors
     * @throws NXTException
     * @throws NXTResponseException
     */
    public NXTResponseGeneralAck sendChallenge(byte[] challenge) throws NXTException, NXTResponseException {

        // check parameter
        if(challenge == null || challenge.length != 8)
            throw new NXTException("SEND_CHALLENGE: incorrect challenge parameter size");
		
		int xferStatus;
        final byte payloadSize = 8;
		final byte assembledMsgSize = 8 + payloadSize;
		ByteBuffer bbuff = ByteBuffer.allocate(assembledMsgSize);
		bbuff.order(ByteOrder.LITTLE_ENDIAN);
		
		// assemble msg header
		bbuff.put((byte) 0x80);
		bbuff.put((byte) 0x16);
		bbuff.put((byte) 0x09);
		bbuff.put((byte) 0x00);
		bbuff.putInt(assembledMsgSize);
 
        bbuff.put(challenge);

    	xferStatus =  mConnection.bulkTransfer(mBulkOutEndpoint, bbuff.array(), bbuff.array().length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("Failed sending SEND_CHALLENGE command");
    
        final int responseSize = 16;  
    	byte[] inBuff = new byte[responseSize];
    	Arrays.fill(inBuff, (byte)0);

        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to SEND_CHALLENGE command");
		if(inBuff[1] != 0x20)
			throw new NXTResponseException("SENSOR_STATUS response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseGeneralAck(inBuff);
    }

    /**
     * puts sensor in a special 'plain image' mode, in which it will response to start_capture with 
     * raw data of 'illumination' and 'unillumination' captures one after the other.
     * @return response of type 'STATUS' containing only status and errors
     * @throws NXTException
     * @throws NXTResponseException
     */
    public NXTResponseGeneralAck setPlainImage() throws NXTException, NXTResponseException{
		final byte PAYLOAD_SIZE = 4;
		final byte ASSEMBLED_MSG_SIZE = 8+PAYLOAD_SIZE;
		int xferStatus;
		ByteBuffer bbuff = ByteBuffer.allocate(ASSEMBLED_MSG_SIZE);
		bbuff.order(ByteOrder.LITTLE_ENDIAN);
		
		// assemble msg header
		bbuff.put((byte) 0x80);
		bbuff.put((byte) 0x27);
		bbuff.put((byte) 0x0A);
		bbuff.put((byte) 0x00);
		bbuff.putInt(ASSEMBLED_MSG_SIZE);
 
        // Payload byte 0 is set to 0x01 and the remaining three are zero.
        bbuff.put((byte) 0x01);
        bbuff.put((byte) 0x00);
        bbuff.put((byte) 0x00);
        bbuff.put((byte) 0x00);

    	xferStatus =  mConnection.bulkTransfer(mBulkOutEndpoint, bbuff.array(), bbuff.array().length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("Failed sending SET_PLAIN_IMAGE command");

        final int responseSize = 16;  
    	byte[] inBuff = new byte[responseSize];
    	Arrays.fill(inBuff, (byte)0);

        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to SET_PLAIN_IMAGE command");
		if(inBuff[1] != 0x20)
			throw new NXTResponseException("SENSOR_STATUS response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseGeneralAck(inBuff);
    }
    
    /**
     * set stretch mode for either contact or non-contact capture 
     * @param mode :constant with either contact scan, non-contact scan or auto stretch
     * @return response of type 'STATUS' containing only status and errors
     * @throws NXTException
     * @throws NXTResponseException
     */
    public NXTResponseGeneralAck setStretchMode(NXTSensorConstants.SensorStretchMode mode) throws NXTException, NXTResponseException{
		final byte PAYLOAD_SIZE = 4;
		final byte ASSEMBLED_MSG_SIZE = 8+PAYLOAD_SIZE;
		int xferStatus;
		ByteBuffer bbuff = ByteBuffer.allocate(ASSEMBLED_MSG_SIZE);
		bbuff.order(ByteOrder.LITTLE_ENDIAN);
		
		// assemble msg header
		bbuff.put((byte) 0x80);
		bbuff.put((byte) 0x04);
		bbuff.put((byte) 0x0B);
		bbuff.put((byte) 0x00);
		bbuff.putInt(ASSEMBLED_MSG_SIZE);
 
        // The wire value is the enum ordinal, so the order of SensorStretchMode constants must not
        // change.
        bbuff.put((byte)mode.ordinal());
        bbuff.put((byte) 0x00);
        bbuff.put((byte) 0x00);
        bbuff.put((byte) 0x00);

    	xferStatus =  mConnection.bulkTransfer(mBulkOutEndpoint, bbuff.array(), bbuff.array().length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("Failed sending SET_STRETCH_MODE command");

        final int responseSize = 16;  
    	byte[] inBuff = new byte[responseSize];
    	Arrays.fill(inBuff, (byte)0);

        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to SET_STRETCH_MODE command");
		if(inBuff[1] != 0x20)
			throw new NXTResponseException("SENSOR_STATUS response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseGeneralAck(inBuff);
    }
    
    /**
     * get from sensor current stretch mode
     * @return response object with currently set stretch mode
     * @throws NXTException
     * @throws NXTResponseException
     */
    public NXTResponseStretchMode getStretchMode() throws NXTException, NXTResponseException{
		
		int xferStatus;
        final byte assembledMsgSize = 8;
		ByteBuffer bbuff = ByteBuffer.allocate(assembledMsgSize);
		bbuff.order(ByteOrder.LITTLE_ENDIAN);

		// assemble msg header
		bbuff.put((byte) 0x80);
		bbuff.put((byte) 0x08);
		bbuff.put((byte) 0x0C);
		bbuff.put((byte) 0x00);
		bbuff.putInt(assembledMsgSize);

    	xferStatus =  mConnection.bulkTransfer(mBulkOutEndpoint, bbuff.array(), bbuff.array().length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("Failed sending GET_STRETCH_MODE command");
    
        final int responseSize = 16;  
    	byte[] inBuff = new byte[responseSize];
    	Arrays.fill(inBuff, (byte)0);

        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to GET_STRETCH_MODE command");
		// 0x2A is STRETCH_MODE; a status ack here is treated as an error.
		if(inBuff[1] != 0x2A)
			throw new NXTResponseException("STRETCH_MODE response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseStretchMode(inBuff);
    }
    
    
    /**
     * request sensor to ask module to start with mutual authentication
     * @param userMode :can be either operator or service mode
     * @param authCode :8byte data to be received from reader
     * @return response of type 'STATUS' containing only status and errors
     * @throws NXTException
     * @throws NXTResponseException
     */
    private NXTResponseGeneralAck authenticateUser(NXTSensorConstants.UserMode userMode, byte[] authCode) throws NXTException, NXTResponseException{

        // check parameter
        if(authCode == null || authCode.length != 8)
            throw new NXTException("AUTH_USER: incorrect authCode parameter size");
		
		int xferStatus;
        final byte payloadSize = 8+4;
		final byte assembledMsgSize = 8 + payloadSize;
		ByteBuffer bbuff = ByteBuffer.allocate(assembledMsgSize);
		bbuff.order(ByteOrder.LITTLE_ENDIAN);
		
		// assemble msg header; the length field carries the whole message size
		bbuff.put((byte) 0x80);
		bbuff.put((byte) 0x19);
		bbuff.put((byte) 0x0D);
		bbuff.put((byte) 0x00);
		bbuff.putInt(assembledMsgSize);
 
        // The UserMode ordinal is sent as-is, so its constant order must not change.
        bbuff.put((byte)userMode.ordinal());
        bbuff.put((byte) 0x00);
        bbuff.put((byte) 0x00);
        bbuff.put((byte) 0x00);
        bbuff.put(authCode);

    	xferStatus =  mConnection.bulkTransfer(mBulkOutEndpoint, bbuff.array(), bbuff.array().length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("Failed sending AUTH_USER command");
    
        final int responseSize = 16;  
    	byte[] inBuff = new byte[responseSize];
    	Arrays.fill(inBuff, (byte)0);

        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to AUTH_USER command");
		if(inBuff[1] != 0x20)
			throw new NXTResponseException("SENSOR_STATUS response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseGeneralAck(inBuff);
    }
    
    
    /**
     * ask sensor for authentication (mutual)
     * @param challenge :8 bytes to be agreed upon;
     * @return response of type 'SENSOR_AUTH' containing authentication response and status of the module
     * @throws NXTException
     * @throws NXTResponseException
     */
    private NXTResponseAuth authenticateSensor(byte[] challenge) throws NXTException, NXTResponseException{

        // check parameter
        if(challenge == null || challenge.length != 8)
            throw new NXTException("AUTH_SENSOR: incorrect challenge parameter size");
		
		int xferStatus;
        final byte payloadSize = 8;
		final byte assembledMsgSize = 8 + payloadSize;
		ByteBuffer bbuff = ByteBuffer.allocate(assembledMsgSize);
		bbuff.order(ByteOrder.LITTLE_ENDIAN);
		
		// assemble msg header
		bbuff.put((byte) 0x80);
		bbuff.put((byte) 0x17);
		bbuff.put((byte) 0x0E);
		bbuff.put((byte) 0x00);
		bbuff.putInt(assembledMsgSize);
 
        bbuff.put(challenge);
        
    	xferStatus =  mConnection.bulkTransfer(mBulkOutEndpoint, bbuff.array(), bbuff.array().length, REQUEST_TIMEOUT);
        if(xferStatus < 0)throw new NXTException("Failed sending AUTH_SENSOR command");
    
        final int responseSize = 20;  
    	byte[] inBuff = new byte[responseSize];
    	Arrays.fill(inBuff, (byte)0);

        xferStatus =  mConnection.bulkTransfer(mBulkInEndpoint, inBuff, inBuff.length, REQUEST_TIMEOUT);
		if(xferStatus < 0)throw new NXTResponseException("No response to AUTH_SENSOR command");
		// Only a SENSOR_AUTH response (0x26) is accepted.
		if(inBuff[1] != 0x26)
			throw new NXTResponseException("SENSOR_AUTH response expected, instead got " + Integer.toHexString(inBuff[1] & 0xFF));
		else return new NXTResponseAuth(inBuff);
    }

    /**
     * get details of USB identifiers of connected device // USED FOR DEBUGGING
     * @return USB identifiers of each interface
     */
    public String getDeviceUSBInfo(){
    	StringBuilder str = new StringBuilder();
    	// Returns an empty string when no sensor has been found.
    	if(mSensor != null){
	    	int ints = mSensor.getInterfaceCount();
	    	str.append("NEXT Biometrics sensor\nInterface count: "+ ints);
	    	for(int i = 0;i < ints;i++){
	    		UsbInterface intf = mSensor.getInterface(i);
	    		int ends = intf.getEndpointCount();
	    		str.append("\n\n\tINTERFACE #"+i);
	    		for(int j = 0; j < ends;j++){
	    			UsbEndpoint end = intf.getEndpoint(j);
	    			str.append("\n\t\tENDPOINT #"+j);
	    			switch(end.getType()){
	    				case UsbConstants.USB_ENDPOINT_XFER_BULK: str.append("\n\t\t\tTYPE = BULK"); break;
	    				case UsbConstants.USB_ENDPOINT_XFER_CONTROL: str.append("\n\t\t\tTYPE = CONTROL"); break;
	    				case UsbConstants.USB_ENDPOINT_XFER_INT: str.append("\n\t\t\tTYPE = INTERRUPT"); break;
	    				default: str.append("\n\t\t\tTYPE = UNKNOWN"); break;
	    			}
	    			switch(end.getDirection()){
	    				case UsbConstants.USB_DIR_IN: str.append("\n\t\t\tDIR = INBOUND"); break;
	    				case UsbConstants.USB_DIR_OUT: str.append("\n\t\t\tDIR = OUTBOUND"); break;
	    				default: str.append("\n\t\t\tDIR = UNKNOWN"); break;
	    			}
	    		}
	    	}
    	}
    	return str.toString();
    }

	// establishes connection towards FP SENSOR
	private boolean connectToSensor(){
		// Only interface 0 is used. Its bulk endpoints are sorted by direction, and if several
		// share a direction the last one listed is kept.
		mInterface = mSensor.getInterface(0);
		if(mInterface != null){
			// find & save IN & OUT endpoints
			int epCount = mInterface.getEndpointCount();
			for(int i = 0; i < epCount;i++){
				UsbEndpoint end = mInterface.getEndpoint(i);
				if(end.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK){
					if(end.getDirection() == UsbConstants.USB_DIR_IN)
						mBulkInEndpoint = end;
					else
						mBulkOutEndpoint = end;
				}
			}


            mConnection = mUsbManager.openDevice(mSensor);
			if(mConnection != null){
                // The true flag lets Android detach any kernel driver bound to the interface so
                // the claim can succeed. Only a successful claim counts as connected.
                boolean claimed = mConnection.claimInterface(mInterface, true);
                if(!claimed){
                    Toast.makeText(mContext, "Failed to establish FP Sensor connection", Toast.LENGTH_SHORT).show();
                    mConnection.close();
                    mConnection = null;
                }

                return claimed;
            }
            else return false;
        }
        else  return false;
	}   
    
    // looks through USB devices in search of FP Sensor
    private UsbDevice findFPSensorDevice(){
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
		for (UsbDevice u : deviceList.values()){
			// The first device with a matching vendor and product id wins. HashMap iteration order
			// is unspecified, so if two such sensors are attached, which one is picked is not
			// fixed.
			if((u.getProductId() == 4112 || u.getProductId() == 8224)
					&& u.getVendorId() == 10637)
				return u;
		}
        return null;
	}


    /**
     * terminate USB connection to sensor
     */
	public void terminateConnection(){
        unregReceiver();
		// Resources are released only when a connection was marked as established. The receiver is
		// unregistered first in every case.
		if(mSensor != null && mConnection != null && mConnected){
			mConnection.releaseInterface(mInterface);
			mConnection.close();
			mConnected = false;
			mSensor = null;
			mConnection = null;
			mBulkInEndpoint = mBulkOutEndpoint = null;
			Log.i(TAG, "FP Sensor connection terminated, interface released");
		}
	}
}
