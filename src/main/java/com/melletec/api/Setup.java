package com.melletec.api;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <br>
 * <div style="background-color:#9999CC;
 * border:1px  solid  #D1D1D9;padding:5px">
 * <b><i>Setup( ) class.</i></b>
 * <p>
 * This class provides methods to Activate Prowess library, Detect the Device Connected status and Get the Device to Enabled mode.
 *<p>
Usage : It is recommended to call iIsDeviceConnected function immediately after connecting to the Android Device.
 *</div>
 */
@SuppressWarnings("unused")
public class Setup {
	
	/**
	 * Indicates the Version.
	 */
	private static final String VERSION_STRING = "0.04 ";
	
	/**
	 * Version of the Prowess Library, Used to check the Version supported by the Library.
	 */
	static final String SDK = "Lily GEN Prowess SDK " + VERSION_STRING;

	/**
	 * Log TAG that appears in ADB Log.
	 */
	static final String TAG = SDK + "Setup";

	/**
	 * Returned when the Library is not activated.
	 */
	public static final int ILLEGAL_LIBRARY = -50;
	
	/**
	 * Returned when the Library is activated as a Demo Version only.
	 */
	public static final int DEMO_VERSION = -51;
	
	/**
	 * Message shown when the License could not be used.
	 */
	private static final String DEMO_MESSAGE = "The Prowess SDK library being used by this Application is a demo version only.\nRights reserved by Northwind Devices Co.";
	
	/**
	 * Only Positive Results
	 */
	public static final int SUCCESS = 10;
	
	/**
	 * General Failure
	 */
	public static final int FAILURE = -1;

	/**
	 * Invalid Parameters
	 */
	public static final int PARAM_ERROR = -3;
	
	/**
	 * This is the Name of the Product that is sold. Displays in Alert Box 
	 *
	 */
	private static final String PRODUCT_NAME = "Prowess SDK";
	
	/**
	 * If the License is a Demo License, then this message will be displayed.
	 */
	private static final String PARTIAL_ACTIVATION_MESSAGE = "This License is a Demo Version of Prowess SDK\nPartially Activated";
	
	/**
	 * If the License is a Full License, then this Message will be displayed
	 */
	private static final String FULL_VERSION_MESSAGE = "This is a Full Version of Prowess SDK";
	
	/**
	 * If the License is an Illegal License, then this message will be displayed
	 */
	private static final String ILLEGAL_VERSION_MESSAGE = "This is an Illegal Version of Prowess SDK and is Inactivated";
	
	/**
	 * This variable decides whether to display Logs in the ADB.
	 */
	static volatile boolean help = false;
	
	/**
	 * Boolean showing wheter GPS is Enabled in the Library.
	 * @see #isGpsEnabled()
	 */
	private boolean gpsEnabled = false;
	
	/**
	 * Boolean showing wheter Contact Less Card is Enabled in the Library.
	 * @see #isContactlessCardEnabled()
	 */
	private boolean contactlessCardEnabled = false;
	
	/**
	 * Boolean showing wheter Barcode is Enabled in the Library.
	 * @see #isBarcodeEnabled()
	 */
	private boolean barcodeEnabled = false;

	/**
	 * Boolean showing wheter Printer and magnetic Card is Enabled in the Library.
	 * @see #isPrinterMagEnabled()
	 */
	private boolean printerMagEnabled = false;

	/**
	 * Boolean showing wheter Serial Port is Enabled in the Library.
	 * @see #isSerialPortEnabled()
	 */
	private boolean serialPortEnabled = false;

	/**
	 * Boolean indicating wheter the Library is Activated as Full version.<p>
	 * For Demo/inactivated versions, this bit will be false.
	 * @see #isFullLicense()
	 * 
	 */
	private boolean fullLicense = false;

	/**
	 * Set by blActivateLibrary once the License has been processed.
	 * @see #isActivated()
	 */
	private boolean activated = false;
	
	/**
	 * This field indicates whether the License Key and the Decryption is properly done in this Library
	 */
	private volatile boolean licenseLoaded = false;

	/**
	 * Boolean indicating whether the Company have enabled FPS peripheral in the Library.<p> 
	 * This bit will be true, if the Library is licensed to support FPS
	 * @see #isFpsEnabled()
	 */
	private boolean fpsEnabled = false;
	
	/**
	 * Boolean suggesting that the current mode of Device is in Printer/Magnetic Mode.
	 * @see #isPrinterActive()
	 */
	boolean printerActive = false;
	
	/**
	 * Boolean suggesting that the current mode of Device is in Serial Port Mode.
	 * @see #isSerialPortActive()
	 */
	boolean serialPortActive = false;
	
	/**
	 * Boolean suggesting that the current mode of Device is in smart card Mode.
	 * @see #isSmartCardActive()
	 */
	boolean smartCardActive = false;
	
	/**
	 * Boolean suggesting that the current mode of Device is in GPS Mode.
	 * @see #isGpsActive()
	 */
	boolean gpsActive = false;
	
	/**
	 * Boolean suggesting that the current mode of Device is in Cardless Mode.
	 * @see #isCardlessActive()
	 */
	boolean cardlessActive = false;
	
	/**
	 * Boolean suggesting that the current mode of Device is in Barcode Mode.
	 * @see #isBarcodeActive()
	 */
	boolean barcodeActive = false;
	
	/**
	 * Boolean suggesting that the current mode of Device is in Bluetooth Mode.
	 * @see #isBluetoothActive()
	 */
	boolean bluetoothActive = false;
	
	/**
	 * Boolean suggesting that the this library is licensed for Primary Smart Card
	 */
	private boolean primarySmartCardEnabled = false;
	
	/**
	 * Boolean suggesting that the this library is licensed for Secondary Smart Card
	 */
	private boolean secondarySmartCardEnabled = false;
	
	private boolean sdkFlagOne = false;

	private boolean sdkFlagTwo = false;

	/**
	 * Boolean suggesting that the current mode of Device is in Primary Smart Card Mode.
	 * @see #isPrimarySmartCardActive()
	 */
	boolean primarySmartCardActive = false;
	
	/**
	 * Boolean suggesting that the current mode of Device is in Secondary Smart Card Mode.
	 * @see #isSecondarySmartCardActive()
	 */
	boolean secondarySmartCardActive = false;
	
	/**
	 * The timeout time for junk data flush after Reset Command 
	 */
	private long junkTimeoutMs = 300;

	/**
	 * As soon as the junk flush operation is successful this field is set to true.
	 */
	volatile boolean junkFlushDone = false;
	
	public Setup() throws Exception
	{
		
		resetting = false;
		licenseLoaded = false;
		
		if(licenseLoaded) {
			throw new Exception();
		}
	}

	/**
	 * Maitains the current mode of the devices.
	 *
	 */
	enum DeviceMode
	{
		/**
		 * All Peripherals are in Inactive mode
		 */
		INVALID_MODE,
		
		/**
		 * The Device is in printer/Magnetic Mode
		 */
		PRINTER_MAG_MODE,
		
		/**
		 * The Device is in FPS Mode
		 */
		FPS_MODE, 
		
		/**
		 * The Device is in Primary Smart Card Mode
		 */
		PRIMARY_SMARTCARD_MODE,
		
		/**
		 * The Device is in Secondary Smart Card Mode
		 */
		SECONDARY_SMARTCARD_MODE,
		
		/**
		 * The Device is in Serial Port 1 Mode
		 */
		SERIAL_PORT_1_MODE,
		
		/**
		 * The Device is in Serial Port 2 Mode
		 */
		SERIAL_PORT_2_MODE
	}
	
	DeviceMode deviceMode = DeviceMode.INVALID_MODE;

	/**
	 * Set once the device has been reset; initializeDevice skips the reset afterwards.
	 */
	private volatile boolean resetting = false;

	/**
	 * This method will reset the device.
	 * 
	 * The device is first kept in printer/magnetic card mode and then, 
	 * Reset command is issued and after few moments the device will start responding on Printer Stream.
	 * 
	 * @param outSt the Output Stream.
	 * @param inSt the Input Stream.
	 * 
	 * <br>
	 * <b><i>Results</i></b>  
	 * <ul>
	 * <li><b>SUCCESS:</b> Device is successfully Reset. And the Library is activated for full license.
	 * <li><b>FAILURE:</b> Device Reset is unsuccessful, but the Library is activated for full license.
	 * <li><b>PARAM_ERROR:</b> One of the streams is null.
	 * <li><b>DEMO_VERSION:</b> The Library is Activated but in Demo Version. Not Full, Not Illegal.
	 * <li><b>ILLEGAL_LIBRARY:</b> The Library used by Application is an Illegal Library.
	 * </ul>
	 * @see #iReInitializeStreams(OutputStream, InputStream)
	 */
	public int iResetDevice( OutputStream outSt, InputStream inSt )
	{
		if(help)Log.d(TAG, "iResetDevice");	
		
		if(!isActivated())
			return ILLEGAL_LIBRARY;
		else if(!isFullLicense())
			return DEMO_VERSION;
		else
			return resetDevice(outSt,inSt);
	}
	
	/**
	 * This method will re-initialize the streams.
	 * 
	 * Parameters that are supplied with this method is stored to be used across peripherals.
	 * The device is put back into Printer mode.
	 * 
	 * @param outSt the Output Stream.
	 * @param inSt the Input Stream.
	 * 
	 * <br>
	 * <b><i>Results</i></b>  
	 * <ul>
	 * <li><b>SUCCESS:</b> Streams are re-initialized. And the Library is activated for full license.
	 * <li><b>FAILURE:</b> Re-initialization is unsuccessful, but the Library is activated for full license.
	 * <li><b>PARAM_ERROR:</b> One of the streams is null.
	 * <li><b>DEMO_VERSION:</b> The Library is Activated but in Demo Version. Not Full, Not Illegal.
	 * <li><b>ILLEGAL_LIBRARY:</b> The Library used by Application is an Illegal Library.
	 * </ul>
	 * 
	 * @see #iResetDevice(OutputStream, InputStream)
	 */
	public int iReInitializeStreams( OutputStream outSt, InputStream inSt ) {
		if(help)Log.d(TAG, "iReInitializeStreams");	
		
		if(!isActivated())
			return ILLEGAL_LIBRARY;
		else if(!isFullLicense())
			return DEMO_VERSION;
		else
			return reinitializeStreams(outSt,inSt);
	}

	/**
	 * When set, verifyDevice returns SUCCESS without querying the device.
	 */
	private volatile boolean commandBusy = false;
	
	/**
	 * The timeout time for any command   
	 */
	private long commandTimeoutMs = 3000;

	/**
	 * Cleared when a command is sent to the device. The timeout task sets it to true
	 * when the device hasn't responded within the specified time.
	 */
	static volatile boolean responseReceived = false;

	/**
	 * This timer is initialized in all command executions, in order to set the timeout commands.
	 */
	private static Timer commandTimer;

	/**
	 * If  this timeout task executes, then it means that the Device hasn't sent any response accross the specified time frame
	 */
	private TimerTask commandTimeoutTask;

	/**
	 * This timer ends the junk data flush after the specified time.
	 * @see #startJunkFlush()
	 */
	private Timer junkTimer;

	/**
	 * This Task wakes up and informs the Library that the Junk data flush is over.
	 */
	private TimerTask junkTimeoutTask;

	/**
	 * Used to flush any junk data that has been present in the Byffer.
	 */
	JunkFlushThread junkFlushThread;

	/**
	 * This stream holds the Junk data that will be read during the junk flush operation
	 */
	InputStream junkInputStream;
	
	/**
	 * This method resets the device and, keeps the device back in Printer/Magnetic Mode
	 * 
	 * @param outSt Output Stream
	 * @param inSt Input Stream
	 * 
	 * @return SUCCESS, FAILURE or PARAM_ERROR
	 */
	private int resetDevice( OutputStream outSt, InputStream inSt ) {

		int iResult = FAILURE;

		if( outSt == null || inSt == null) {
			iResult = PARAM_ERROR;
		}
		else {
			try {
				byte[] buffer = null;

				setInputStream(inSt);
				setOutputStream(outSt);

				setAllPeripheralsEnabled(true);

				flushJunkData(inSt);

				buffer = sendCommand(printerModeCommand, outSt, inSt, false); //Keep device in Printer Mode
				if(buffer != null) {
					if(help)Log.d(TAG, "Sending Printer Mode: " + HexString.bufferToHex(buffer));
				}
				SystemClock.sleep(500);

				buffer = sendCommand(resetCommand, outSt, inSt, true);
				if(buffer != null) {
					if(help)Log.d(TAG, "Reset Deivce : " + HexString.bufferToHex(buffer));
				}
				else {
					return FAILURE;
				}

				SystemClock.sleep(1500);

				setResetting(true);

				if(help)Log.d(TAG, "Device MODE is Reset");

				deviceMode = DeviceMode.PRINTER_MAG_MODE;

				iResult = SUCCESS;
			}
			catch(Exception e) {
				e.printStackTrace();
				iResult = FAILURE;
			}
		}

		return iResult;

	}
/**
 * This method will re-initialize the streams and keeps the device in Printer/Magnetic Mode.
 * 
 * @param outSt
 * @param inSt
 * 
 * @return SUCCESS, FAILURE or PARAM_ERROR
 */
private int reinitializeStreams(OutputStream outSt, InputStream inSt) {
	int iResult = FAILURE;

	if( outSt == null || inSt == null) {
		iResult = PARAM_ERROR;
	}
	else {
		try {
			byte[] buffer = null;

			setInputStream(inSt);
			setOutputStream(outSt);

			setAllPeripheralsEnabled(true);

			flushJunkData(inSt);

			buffer = sendCommand(printerModeCommand, outSt, inSt, false);
			if(buffer != null) {
				if(help)Log.d(TAG, "Sending Printer Mode: " + HexString.bufferToHex(buffer));
			}
			SystemClock.sleep(1000);

			deviceMode = DeviceMode.PRINTER_MAG_MODE;

			iResult = SUCCESS;
		}
		catch(Exception e) {
			e.printStackTrace();
			iResult = FAILURE;
		}
	}

	return iResult;

}	

	/**
	 * This method is used for checking whether the Device is connected.
	 * 
	 * This method checks for device connected status, without even sending 'Reset Command'.
	 * 
	 * @param outSt the Output Stream.
	 * @param inSt the Input Stream.
	 * 
	 * <br>
	 * <b><i>Results</i></b>  
	 * <ul>
	 * <li><b>SUCCESS:</b> Device is connected. And the Library is activated for full license.
	 * <li><b>FAILURE:</b> Device didn't respond, but the Library is activated for full license.
	 * <li><b>PARAM_ERROR:</b> One of the streams is null.
	 * <li><b>DEMO_VERSION:</b> The Library is Activated but in Demo Version. Not Full, Not Illegal.
	 * <li><b>ILLEGAL_LIBRARY:</b> The Library used by Application is an Illegal Library.
	 * </ul>
	 */
	public int iIsDeviceConnected( OutputStream outSt, InputStream inSt ) {
		if(help)Log.d(TAG, "iReInitializeStreams");
		
		if(!isActivated())
			return ILLEGAL_LIBRARY;
		else if(!isFullLicense())
			return DEMO_VERSION;
		else
			return checkDevice(outSt,inSt);
	}	


	/**
	 * This method initializes the Input/Output Stream, sends the FPS mode command and,
	 * when the device responds, switches the device back to Printer/Magnetic mode.
	 * 
	 * @param outSt Output Stream
	 * @param inSt Input Stream
	 * @return iResult SUCCESS, FAILURE or PARAM_ERROR
	 */
	private int checkDevice(OutputStream outSt, InputStream inSt) {

		int iResult = FAILURE;

		if( outSt == null || inSt == null) {
			iResult = PARAM_ERROR;
		}
		else {
			try {
				byte[] buffer = null;

				setInputStream(inSt);
				setOutputStream(outSt);

				setAllPeripheralsEnabled(true);

				flushJunkData(inSt);

				if(help)Log.d(TAG, "Sending Fps Mode: " + HexString.bufferToHex(fpsCommand));
				buffer = sendCommand(fpsCommand, outSt, inSt, true);
				SystemClock.sleep(1000);
				if(buffer != null) {
					if(help)Log.d(TAG, "Response SCR Mode: " + HexString.bufferToHex(buffer));

					buffer = sendCommand(printerModeCommand, outSt, inSt, true); 
					if(buffer != null) {
						if(help)Log.d(TAG, "Response Prn Mode: " + HexString.bufferToHex(buffer));
					}

					deviceMode = DeviceMode.PRINTER_MAG_MODE;

					iResult = SUCCESS;
				}
				else {
					if(help)Log.e(TAG, "Response SCR Mode Not Received " );
				}

			}
			catch(Exception e) {
				e.printStackTrace();
			}

		}
		return iResult;
	}
	
	boolean isActivated() {
		return activated;
	}

	boolean isFullLicense() {
		return fullLicense;
	}

	boolean isFpsEnabled() {
		return fpsEnabled;
	}

	boolean isPrimarySmartCardEnabled() {
		return primarySmartCardEnabled;
	}

	boolean isSecondarySmartCardEnabled() {
		return secondarySmartCardEnabled;
	}

	boolean isGpsEnabled() {
		return gpsEnabled;
	}

	boolean isContactlessCardEnabled() {
		return contactlessCardEnabled;
	}

	boolean isBarcodeEnabled() {
		return barcodeEnabled;
	}

	boolean isPrinterMagEnabled() {
		return printerMagEnabled;
	}

	boolean isSerialPortEnabled() {
		return serialPortEnabled;
	}

	boolean isSdkFlagOne() {
		return sdkFlagOne;
	}

	boolean isSdkFlagTwo() {
		return sdkFlagTwo;
	}

	boolean isPrimarySmartCardActive() {
		return primarySmartCardActive;
	}

	boolean isSecondarySmartCardActive() {
		return secondarySmartCardActive;
	}


/**
 * Supported peripheral Codes.
 * The device is in Printer/Magnetic Mode
 */
final static int PRINTER_MAG_CODE = 1;
/**
 * The device is in FPS Mode
 */
final static int FPS_CODE = 2;
/**
 * The device is in Primary SmartCard Mode
 */
final static int PRIMARY_SMARTCARD_CODE = 3;
/**
 * The device is in Secondary SmartCard Mode
 */
final static int SECONDARY_SMARTCARD_CODE = 4;
/**
 * The device is in Serial Port 1 Mode
 */
final static int SERIAL_PORT_1_CODE = 5;
/**
 * The device is in Serial Port 2 Mode
 */
final static int SERIAL_PORT_2_CODE = 6;	
/**
 * Device is in other modes or in mode change cycle
 */
final static int INVALID_MODE_CODE = -25;

/**
 * The mode of the device is gotten here.
 * 
 * This method is intended to check the current mode of devices.
 * 
 * @return PRINTER_MAG_CODE, FPS_CODE, PRIMARY_SMARTCARD_CODE, SECONDARY_SMARTCARD_CODE,
 * SERIAL_PORT_1_CODE, SERIAL_PORT_2_CODE or INVALID_MODE_CODE
 * when the device is in unreliable or changing state.
 */

	int getModeCode() {

		int iMode = -1;
		switch(deviceMode){
		case INVALID_MODE:
			iMode = INVALID_MODE_CODE;
			break;
		case PRINTER_MAG_MODE:
			iMode = PRINTER_MAG_CODE;
			break;
		case FPS_MODE:
			iMode = FPS_CODE;
			break;
		case PRIMARY_SMARTCARD_MODE:	
			iMode = PRIMARY_SMARTCARD_CODE;
			break;
		case SECONDARY_SMARTCARD_MODE:	
			iMode = SECONDARY_SMARTCARD_CODE;
			break;
		case SERIAL_PORT_1_MODE:
			iMode = SERIAL_PORT_1_CODE;
			break;
		case SERIAL_PORT_2_MODE:	
			iMode = SERIAL_PORT_2_CODE;
			break;
		default:
			break;

		}

		return iMode;

	}

	boolean isResetting() {
		return resetting;
	}

	boolean isCommandBusy() {
		return commandBusy;
	}

	/**
	 * Maintains the current License Mode and for verification.
	 *
	 */
	enum LicenseMode
	{
		DEMO_MODE,
		FULL_VERSION,
		DEVICE_LIST,
		VALIDITY
	}

	LicenseMode licenseMode = LicenseMode.DEMO_MODE;

	/**
	 * This is the data input stream of the Connected Device.
	 * This stream is used for receiving the Data Received from the Connected Device.
	 */
	InputStream inputStream = null;

	/**
	 * This is the data output stream of the Connected Device.
	 * This stream is used for sending the commands to the Connected Device.
	 */
	OutputStream outputStream = null;

	/**
	 * Length of the initialization vector read from the start of the license stream.
	 */
	private static final int IV_LENGTH = 16;


	/**
	 * Device ready flag.
	 * @see #isDeviceReady()
	 */
	boolean deviceReady = false;

	/**
	 * This flag is set if the device is verified and it is as expected
	 * @see #isDeviceVerified()
	 */
	boolean deviceVerified = false;

	/**
	 * When this flag is set to true, all the peripheral active flags are set to true as well.
	 * @see #isAllPeripheralsEnabled()
	 */
	boolean allPeripheralsEnabled = false;

	/**
	 * The input stream last passed to verifyDevice.
	 */
	private InputStream modeInputStream = null;

	/**
	 * All communication with the device is done here.
	 * <br><br>
	 * This subroutine has smart mechanism to send and wait for responses.<p>
	 * The caller passes expectedResponse to get an indication whether the device is sending data.
	 * The command is considered successful if it is sent to the device and if the device sends some data in response.
	 * The command is unsuccessful in all other cases.<p>
	 * @param command is the data to be sent as command packet to the connected device.
	 * @param printerWrite is the data stream to which the command has to be sent.
	 * @param printerRead is the data stream from which the response data has to be gotten.
	 * @param expectedResponse is true when the device has to send some data after executing the command else set to false, if only successful communication with the device is expected.
	 * @return the response bytes, or null when no response is expected or received.
	 */
	private synchronized byte[] sendCommand (byte[] command, OutputStream printerWrite, InputStream printerRead, boolean expectedResponse) {

		int counter = 0;
		int commandTimeout = 1500;
		byte[] readBuffer = new byte[25];
		byte[] returnBuffer = null;

		try {

			if(help)Log.d(TAG, "Command is "+HexString.bufferToHex(command));

			responseReceived = false;
			
			printerWrite.flush();

			SystemClock.sleep(50);

			if(!expectedResponse){
				commandTimeout = 1500;
			}else{
				commandTimeout = 3000;
			}
			scheduleCommandTimeout(commandTimeout);

			printerWrite.write(command);

			synchronized(printerRead ) {

				do {
					if(responseReceived) {
						cancelCommandTimer();
						if(help)Log.d(TAG, "No Response ");
						return returnBuffer;
					}
				} while( expectedResponse && printerRead.available() <= 0 );
				cancelCommandTimer();
				SystemClock.sleep(500);
				if(expectedResponse){
					counter = printerRead.read(readBuffer);

				}
			}
			if(counter > 0 && expectedResponse){
				SystemClock.sleep(1000);
				if(help)Log.d(TAG,"Response is : "+counter+" : "+HexString.bufferToHex(readBuffer, 0, counter));

			}
			else{
				if(help)Log.d(TAG,"Response is not Expected");
			}

		} catch (Exception e) {
			if(help) {
				Log.e(TAG, "sendrecv Exception Generated : " + e);
				e.printStackTrace();
			}
			return returnBuffer;
		}

		if( expectedResponse ) {
			String responseString = HexString.bufferToHex(readBuffer, 0, counter);
			returnBuffer = HexString.hexToBuffer(responseString);
		}

		return returnBuffer;
	}

	/**
	 * Returns the LicenseMode in which the Library is currently in.
	 * 
	 * @return licenseMode.
	 * @see #isFullLicense()
	 */
	LicenseMode getLicenseMode() {
		return licenseMode;
	}

	/**
	 * The License key by which the data from the Secure data will be decrypted.
	 * licenseKey should be 128 Bits or 16 Characters length only.
	 */
	private static String licenseKey = "LICENSE-KEY-HERE";

	private static String unusedPlaceholder = "";
	
	/**
	 * This is the funtion that decrypts the license file.
	 * Decrypts the license stream using the given key and returns its lines.
	 * 
	 * @throws Exception
	 */
	private static String[] decryptLicense( InputStream aLicenseStream, String licenseKey ) throws Exception { 

		String[] jarSetup;

		//    	Read the first 16 Bytes from the Incoming Stream.	
		byte[] randomAES = new byte[IV_LENGTH]; 

		aLicenseStream.read(randomAES);

		if(help)Log.d(TAG, ">>> Decrypting");

		Cipher c = Cipher.getInstance("AES/CFB8/NoPadding");
		SecretKeySpec k = new SecretKeySpec(licenseKey.getBytes(), "AES");
		c.init(Cipher.DECRYPT_MODE, k, new IvParameterSpec(randomAES));
		CipherInputStream cin =(CipherInputStream) new CipherInputStream(aLicenseStream, c);

		int size2 = -1;
		byte[] buffer2 = new byte[1024];
		StringBuffer decryptedData = new StringBuffer();

		while((size2=cin.read(buffer2)) >= 0) {
			decryptedData = decryptedData.append(new String(buffer2,0,size2));
		}

		String decString = decryptedData.toString();

		if(help)Log.d(TAG, "Decoded Data : \n"+decString);

		jarSetup = decString.split("\n");

		if(help)Log.d(TAG, "Decoded Data Lines: " + jarSetup.length);		

		for( int i = 0 ; i < jarSetup.length; i++) {
			if( i < 8 ) {
				int index2 = jarSetup[i].indexOf(":");
				jarSetup[i] = jarSetup[i].substring(index2+1).trim();  
			}
			if(help)Log.d(TAG, "Data i : " + (i+1) + " : " +  jarSetup[i].trim());
		}

		if(help)Log.d(TAG, ">>> Decrypting Over " + jarSetup.length);
		return jarSetup;
	}
	
	private void showImageDialog( Context context, String title, String message ) {
		final byte[] imagebyteCode = HexString.hexToBuffer("89504E470D0A1A0A0000000D49484452000000240000002408020000006E620FCF0000000373424954050605330B8D80000005AB494441544889BD973F681B591EC7BF1B5EE027D0C133B818C116799062674971635244E2B658C16EA1C0C2DADCC1D95C11442A7395778B8B538521D5944EB5F116BBC8CDE22D16ECE638A550D0140A3307393C01072B85610409E88105F3033F78578C2CC992ECD8DCB13FC48FE1CD9BF779BF3FEFF77BFAC45A8BDF4BC435E7738FE33E77BB838800000BC51209592A2E91299170FE2F301D1EEFA63AECEA08458681EB54178A1555F4489408F28A2B7D640A9B5EFCA1D17ED78061069474DDC59AE7AC20074C8AF938EF938B63C6CDE367C987861EA4241600AA3875CF592392DD77DDB0151E1C1EB046F236AEDCAD6426BBFF55B5FC4515E252AA9D27FDD3A3E7712DE8B89B4D15846E235ECEB2236B6D1446E57B55220240822040428E9E1D476DFE63333BC9E6AE69AD9D63596F1037DED40166EE030525ABAB77B6B4E695E595E68B260962C3671A6C30F50CA0F9A25DFE93F771CBD22C0A422F08BD205441C7DD3BDCB0D6469D88882030B609133681CE46C67A776777D6B273B0ECF428E8787EA8365B4E10BABBC9FA98846124CE518920208B92882647F2E7C64F8DCB608DD7AB41E8FA2D2708DDE771CDDA2C3BE97B773D08CCEE3DD792E4B4C534D651184DAE3FCE9BB8B79D0EE27ED65F282CB0E1FBB71F03E43FF5E357F1F9380DB55C949FBB9F6759561085E6CB8958F258AFFC75E5E8F0689C9C2317365E2F072D3708DDA0A5760FEBD6DAAC9F911865DD384EE5BBE5A813596BEDE9D9D727D67FE293A0FC37697DF0349876639436FCD00D42D76F29BFA50EDEEF596BD7FFBE2EA504818AE348AC3F5CBF28B3DBCDF69874B63FF7B63B7C7D7A96FA3BFF59EB7392FB015858BFFB2F003060C344C40C02D8300CE238A69BC4A74C05E28CE90F677E031368FBC7EDED9FB78723673E8FC2C8BBE7C14000D0A69B991E1B0648B3AE7EBA3674F1C87B04000402A3F64D6D141B08CCC6728A4482F6F7F7BD7B1E1BBE0100AC35A74492A1A52029D505D50630D0039DEB7C5D292409728A0E3313E690D870FB653BF7AD0090E83604E9414F16A5662651BA1046A37A419AF5581B3D3763739DBE4F010C2D23011826926C20852CCC56F409B968C54B74F226018304DD00D0374C20364C00B3A64B3BC57549B9CEBB810050A2520C96F93BA2BE4925DC3C42300090675A3EB2F1FD46411400D04D1A56003009E28C87BBB9497CCA003293154401378727010202000907823473EE7D3DE8A188F865BCF4C5D2E4EEA494DDC3AEFFD4BFCCF02939DFDB6E00507209204904C352C8741001908E9CF286D67AFB87ED8FAEAF7BFAFED7F7593330DD456F0000A45B5CCA3DAB99D341CCA6A76EA9D2ADD214EFBB47DFF5DEF52E87D5BEADB5C37649959257C9D4AB1C06B5589579361269EEE6C6F98FFCD9687B65EF221E6BAE942BDD37DDBCD62C9597767ED839376354D9B63A553F549B4DC70FD556A76CADCD4E32754B61545531AEB0AB7F5E6DB7DAA36FA338AA3FA8635E0F5AFD7675541BC7B0A3FE9EDF5241A8365B8E1FAA83F7BBD6DABDDFF626EA3D4D74E7AB6AFF893FBF79EE26F5CDA61384CA6F395B9D72FFF4C85A5B7FB09E9FBC6B31725D7F509F5CFFFCB5204B9FBFAE052D15846ED071770FEBD666D6DAFADFEA93BD43922441435D9444E44807188E8F6656BFACDAF317AD990BCF49B41597375B2A88DD20548D64B59F1D596BEB0FEB73F64E44828632D9C98836BEDF986D7873EE8DE9C9C1F3B8B6F5DADD8A5DBFA51AC97266D33C7EEE6D779237DB9701D4BEAA0DFBF88CCCBF11B3E9ED1F3FEEEA66DE3524A9CAA7EBEEE23280E63F9B3BBFECB45FB493B7C9E4A9F0FEE855BFACAEFD65CDBB37EFC608E0F2EB7777B0DF3C7E06EE6B66004A566B9F3D268CFFAA24FF4E78C0EE1D97245D04B8226C880C8F9F1D7C68F60609098281EBD4DCC59A9215E04A806BC186C8AE6EC7BD5F538EF26E4920252BA5A2AB162B302469810DE7A7F0924D5C1176C6343DCD693A48D8F4D34142020C2A912210154B0BA2E4142F0CD8B561FFA3FC17F26EDC58405B2F180000000049454E44AE426082");
		final Bitmap bmp = BitmapFactory.decodeByteArray(imagebyteCode, 0, imagebyteCode.length);
		final BitmapDrawable bmd = new BitmapDrawable(context.getResources(), bmp);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		 
		builder.setTitle(title);

		
	    builder.setIcon(bmd)
	    	   .setMessage(message)
	           .setCancelable(false)
	           .setPositiveButton("OK", new OkButtonListener(this));
	    AlertDialog alert = builder.create();
	    alert.show();
	}

	private void showLicenseDialog( Context context, String title, String message ) {
		
		InputStream supportStream = null;
		Bitmap bmpImage1 = null;
		
		URL supportUrl = Setup.class.getResource("support");
		
		try {
			supportStream = supportUrl.openStream();
			bmpImage1 = BitmapFactory.decodeStream(supportStream);
			supportStream.close();
			
		} catch (IOException e) {
			if(help)Log.i(TAG, "Image 1 Error");
			e.printStackTrace();
		}
		
		final Dialog dialog = new Dialog(context);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
		mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		mainLayout.setPadding(5, 5, 5, 5);
		mainLayout.setBackgroundColor(Color.BLACK);
		
		ScrollView mainScrollLayout = new ScrollView(context);
		mainScrollLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		
		LinearLayout LicenseLayout = new LinearLayout(context);
		LicenseLayout.setOrientation(LinearLayout.HORIZONTAL);
		LicenseLayout.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) );
		LicenseLayout.setGravity(Gravity.LEFT);
		
		ImageView licenseGrid = new ImageView(context);
		licenseGrid.setLayoutParams( new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) );
		licenseGrid.setImageBitmap(bmpImage1);
		licenseGrid.setScaleType(ScaleType.FIT_XY);
		LicenseLayout.addView(licenseGrid);
		mainLayout.addView(LicenseLayout);
		
		LinearLayout nameLayout = new LinearLayout(context);
		nameLayout.setOrientation(LinearLayout.HORIZONTAL);
		nameLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		nameLayout.setGravity(Gravity.RIGHT);
		nameLayout.setPadding(5, 5, 5, 5);
		
		TextView nameTextView = new TextView(context);
		nameTextView.setTextColor(Color.WHITE);
		nameTextView.setText(title);
		nameTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		
		nameLayout.addView(nameTextView);
		mainLayout.addView(nameLayout);
		
		LinearLayout msgLayout = new LinearLayout(context);
		msgLayout.setOrientation(LinearLayout.HORIZONTAL);
		msgLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		msgLayout.setGravity(Gravity.LEFT);
		msgLayout.setPadding(5, 5, 5, 5);
		
		TextView messageTextView = new TextView(context);
		messageTextView.setTextColor(Color.WHITE);
		messageTextView.setText(message);
		messageTextView.setTextAppearance(context, android.R.style.TextAppearance_Medium);
		
		msgLayout.addView(messageTextView);
		mainLayout.addView(msgLayout);
		
		
		mainScrollLayout.addView(mainLayout);

		dialog.setContentView(mainScrollLayout, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		dialog.show();
		Thread dialogWaitThread = new DialogDismissThread(this,dialog);
		dialogWaitThread.start();
		
		
	}

	/**
	 * This snippet checks whether the Library is activated properly. After activating, the function
	 * returns.
	 * 
	 * The license is read from the given raw resource. It has to be called from an onCreate method.
	 * 
	 *@param context This context is from the parent Activity class
	 *@param iRawFileId This is the exact raw file that contains the proper activation String
	 */
	public boolean blActivateLibrary( Context context, int iRawFileId ) {
		
		InputStream licenseInputStream = context.getResources().openRawResource(iRawFileId);
		return blActivateLibrary(context, licenseInputStream);
	}
	
	Context appContext;

	int reserved;

	private String customStr = "";

	/**
	 * Activates the Library with the license read from the given stream.
	 * A license file at Prowess/ExtLicense in the external storage takes precedence over the stream.
	 * It has to be called from an onCreate method.
	 */
	public boolean blActivateLibrary(Context context, 
			InputStream inStRawFileId) {

		
		appContext = context;
		
		boolean proper = true;
		if(licenseLoaded == false) {
			
			try {
				
				
				StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
				
				if(stackTrace[3].getMethodName().contains("onCreate") || stackTrace[4].getMethodName().contains("onCreate")) {
					
					
						if(help)Log.d(TAG, "onCreate Method Verified");

						InputStream licenseInputStream = new BufferedInputStream(inStRawFileId);
						
						File externalStorage = Environment.getExternalStorageDirectory();
						
						try
						{
							if(help)Log.e(TAG, "Location : "+externalStorage+"/Prowess/ExtLicense");
							File fil = new File(externalStorage+"/Prowess/ExtLicense");
							FileInputStream externalLicenseInputStream = new FileInputStream(fil);
							licenseInputStream = new BufferedInputStream(externalLicenseInputStream);
							if(help)Log.e(TAG, "<<<<<<<<<<External License Detected>>>>>>>>>>>");
														
						}catch(FileNotFoundException fNoFnd)
						{
							if(help)Log.e(TAG, "<<<<<<<<<<External License Not Present>>>>>>>>>>>");
						}
						
						
						
						if(help)Log.d(TAG, "Enq/Deq Just Started....!");
						
						
					
						String[] setup = decryptLicense( licenseInputStream, licenseKey );
						deviceNames = setup;

						if(help) {
							Log.d(TAG, "Setup 0 Library: " + setup[0]);
							Log.d(TAG, "Setup 1 Cutomer Name: " + setup[1]);
							Log.d(TAG, "Setup 2 Customer Address: " + setup[2]);
							Log.d(TAG, "Setup 3 Customer City: " + setup[3]);
							Log.d(TAG, "Setup 4 Status Alert Box: " + setup[4]);
							Log.d(TAG, "Setup 5 Demo/Full Versoin: " + setup[5]);
							Log.d(TAG, "Setup 6 Peripherals: " + setup[6]);
							Log.d(TAG, "Setup 7 Version: " + setup[7] + "\n");
							
						}

						boolean showAlert = true;
						boolean demoVersion = true;
						boolean fullVersion = false;

						if( setup[0].equals("Prowess_LILLY_Licence") ) {
							if(help)System.out.println("Proper Library");
						}
						else {
							if(help)Log.d(TAG, "Setup Improper License String");
							setActivated(true);
							setFullLicense(false);
							
							setLicenseMode( LicenseMode.DEMO_MODE );
							setCommandBusy(true);
							showImageDialog(context, PRODUCT_NAME, DEMO_MESSAGE );
							return false;
						}

						if(setup[4].equals("Dont_Disp_AlertBox"))
							showAlert = false;
						else
							showAlert = true;

						if(setup[5].equals("Demo_Version")) {
							setLicenseMode(LicenseMode.DEMO_MODE);
							setCommandBusy(true);
						}
						else {
							demoVersion = false;
						}

						if(setup[5].equals("Full_Version")) {
							setLicenseMode(LicenseMode.FULL_VERSION);
							fullVersion = true;
							setCommandBusy(true);
						}
						else if(setup[5].equals("Device_List") || setup[5].equals("Validity")) {
							if(setup[5].equals("Device_List")) {
								setLicenseMode(LicenseMode.DEVICE_LIST);
								setCommandBusy(false);
								final String displayText = "Prowess SDK is Licensed to " + setup[1] + " " + setup[3];
								String Text7 = ( !displayText.contains("Evolute") ? displayText + " Issued by Northwind Devices Co. Springfield" : displayText );
								String Text8 = "" + "\nLicensed to connect with below devices\n\n";                            		
								for(int i = 9 ; i < setup.length ; i++ ) {
									Text8 = Text8.concat(setup[i].trim() + "\n");
								}
								Log.i(TAG, Text7);
								Log.i(TAG, Text8);
							}
							fullVersion = true;
						}

						if(this.parsePeripherals(SDK_MAGIC) == false) {
							setActivated(true);
							setFullLicense(false);
							return false;
						}

						String prepare_message = "";

						if(showAlert) {
							String displayText = "";
							String Text7 = setup[1];
							String Text8 = setup[3];
							if(help) {
								Log.d(TAG, "Setup Show Aleart Box");
								Log.d(TAG, "Setup Name: " + Text7);
								Log.d(TAG, "Setup City: " + Text8);
							}

							prepare_message += "Northwind Devices Co. \n";

							if(demoVersion) {
								prepare_message += PARTIAL_ACTIVATION_MESSAGE;
							}
							else if(!fullVersion) {
								prepare_message = ILLEGAL_VERSION_MESSAGE;
							}

							if(help)Log.d(TAG, ">>>>>>>>>>>>>>> Msg Preparation ????");
							if( fullVersion ) {
								if(help) Log.d(TAG, ">>>>>>>>>>>>>>> In Full mode");
								if(setup[5].equals("Device_List")) {
									setLicenseMode(LicenseMode.DEVICE_LIST);
									if(help)Log.d(TAG, ">>>>>>>>>>>>>>> Type Device_List ");
									displayText = "Northwind Devices Co. \n";
									String deviceList = "" + "\nLicensed to connect with below devices\n\n";                                
									for(int i = 9 ; i < setup.length ; i++ ) {
										deviceList = deviceList.concat(setup[i].trim() + "\n");
									}
								}
							}

							if(getLicenseMode() == LicenseMode.DEVICE_LIST) {
								showLicenseDialog(context, "Version: " + VERSION_STRING, displayText );
							}
							else {
								showLicenseDialog(context, "Version: " + VERSION_STRING, prepare_message );
								Log.i(TAG, prepare_message);
							}
						}

						if((!fullVersion) & demoVersion) {
							if(help)Log.d(TAG, "Setup Running in Demo Mode " + prepare_message);
							setLicenseMode(LicenseMode.DEMO_MODE);
							setCommandBusy(true);
							setActivated(true);
							setFullLicense(false);	
							if(help)Log.d(TAG, "Setup Hi.demo......... " + activated);
						}
						else if(!fullVersion) {
							setActivated(true);
							setLicenseMode( LicenseMode.DEMO_MODE );
							setCommandBusy(true);
							setFullLicense(false);
							if(help)Log.d(TAG, "Setup Improper Library1");
							return false;
						}
						else {
							if(help)Log.d(TAG, "Setup Running in Full Mode " + prepare_message);
							setFullLicense(true);
							setActivated(true);
							if(help)Log.d(TAG, "Setup Hi.full......... " + fullLicense);
						}

						licenseLoaded = true;

					

				} // End of Reflexion of onCreate
				else {
					Log.e(TAG, "Not in onCreate Method, Library is not Activated");
					proper = false;
				}

			} // First Try Ends
			catch (Exception e) {
				setActivated(true);
				setFullLicense(false);
				setLicenseMode(LicenseMode.DEMO_MODE);
				parsePeripherals(SDK_MAGIC);
				
				
				setCommandBusy(true);
				showImageDialog(context, PRODUCT_NAME, DEMO_MESSAGE );
				
				if(help) {
					Log.d(TAG, "Setup Activation Exception");
					e.printStackTrace();
				}
				return false;
			}
		} // First Licence Read Ends
		return proper;

	}
	
	void setActivated(boolean activated) {
		this.activated = activated;
	}

	void setFullLicense(boolean fullLicense) {
		this.fullLicense = fullLicense;
	}

	/**
	 * During Licensing process, the Magic field that holds the supported
	 * set of peripherals is passed as "8FC7". Only the second byte of it is evaluated.
	 * 
	 * A bit position set to 1 suggests the peripheral is supported, else 
	 * the peripheral is not supported.
	 * 
	 * Bit 0 - FPS 
	 * Bit 1 - FIRST Smart Card
	 * Bit 2 - Second SmartCard
	 * Bit 3 - GPS
	 * Bit 4 - Contact less Card
	 * Bit 5 - Barcode
	 * Bit 6 - Printer and Magnetic Reader
	 * Bit 7 - Serial Port
	 */
	private static final String SDK_MAGIC = "8FC7";		
	
	private boolean parsePeripherals( String supportedPeripherals ) {
		boolean pass = true;
		try {			

			if(help)Log.d(TAG, "Setup Input: " + supportedPeripherals );
			
			String dev = "Enabled Periphrals : \n";

			byte[] bBuffer = HexString.hexToBuffer(supportedPeripherals);
			
			//This is the Least Significant Byte
			byte botByte = bBuffer[1];
			
			//Bit Zero, LSB is FPS
			if((0x1 & botByte) != 0) {
				dev += "FPS \n";
				this.fpsEnabled = true;
			}
			
			//Bit One, LSB is Smart Card One
			if((0x1 << 1 & botByte) != 0) {
				dev += "Primary SmartCard \n";
				this.primarySmartCardEnabled = true;
			}
			
			//Bit Two, LSB is Smart Card Two
			if((0x1 << 2 & botByte) != 0) {
				dev += "Secondary SmartCard \n";
				this.secondarySmartCardEnabled = true;
			}
			
			//Bit Three , GPS
			if((0x1 << 3 & botByte) != 0) {
				dev += "GPS \n";
				this.gpsEnabled = true;
			}
			
			//Bit Four, Contact Less Smart Card
			if((0x1 << 4 & botByte) != 0) {
				dev += "ContactLess Card \n";
				this.contactlessCardEnabled = true;
			}
			
			//Bit Five, Barcode
			if((0x1 << 5 & botByte) != 0) {
				dev += "BarCode Scanner \n";
				this.barcodeEnabled = true;
			}
			
			//Bit Six, Printer and Magnetic Card Reader availability
			if((0x1 << 6 & botByte) != 0) {
				dev += "Printer and Magnetic Card \n";
				this.printerMagEnabled = true;
			}
			
			//Bit Seven, Serial Port
			if((0x1 << 7 & botByte) != 0) {
				dev += "Peripheral Serial Port \n";
				this.serialPortEnabled = true;
			}

			if(help)Log.d(TAG, "Setup Dev: " + dev);
			

		} catch (Exception e) {
			serialPortEnabled = false;
			secondarySmartCardEnabled = false;
			primarySmartCardEnabled = false;
			printerMagEnabled = false;
			gpsEnabled = false;
			fpsEnabled = false;
			contactlessCardEnabled = false;
			barcodeEnabled = false;
			pass = false;
		}

		return pass;
	}


	/**
	 * This will start the JunkFlushThread which will intentionally flush any junk data that comes.
	 * <br><br>
	 * Once this is done, it will also fire a JunkTimeoutTask which is used to interrupt the JunkFlushThread
	 */
	private void startJunkFlush() {

		try {
			junkFlushThread = new JunkFlushThread();
			junkFlushThread.start();

			junkTimer = new Timer();
			junkTimeoutTask = createJunkTimeoutTask();
			junkTimer.schedule(junkTimeoutTask, junkTimeoutMs);
		}
		catch(Exception e) {
			
		}
	}

	private TimerTask createJunkTimeoutTask() {
		return (new JunkTimeoutTask(this));
	}
	
	/**
	 * This Thread watches if there is any Junk Data in the Buffer, and forces that data to leave the buffer.
	 */
	class JunkFlushThread extends Thread {

		public void run(){
			try {
				while(true){
					int bytesToBeRead = 0;
					synchronized ( junkInputStream ) {
						bytesToBeRead = junkInputStream.available();
					}
					
					SystemClock.sleep(25);
					if(bytesToBeRead == 0 &&  junkFlushDone == false) {

					}
					else {
						if(junkFlushDone )
							break;
						if (bytesToBeRead > 0 && junkFlushDone == false) {
							byte[] buffer = new byte[bytesToBeRead];
							int len = 0;
							synchronized ( junkInputStream ) {
								len = junkInputStream.read(buffer);
							}
							if(help) Log.i(TAG, "Something Junk is Available.......: " + bytesToBeRead+", and read: "+len);
						}
						SystemClock.sleep(15);
					}
				}
			} catch (Exception e) {
				if(help) {
					Log.e(TAG, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				}
				junkFlushDone = true;
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * This will process till the Junk flush recieved its current bytes.
	 */
	private void flushJunkData(InputStream junkStream) {
						
		try {
			this.junkInputStream = junkStream;
			
			if(help) {
				Log.i(TAG, "FlushJunkData");
			}
			
			junkFlushDone = false;
			startJunkFlush();
			boolean quit = false;
			while(!quit) {

				SystemClock.sleep(25);
				if(!junkFlushDone)
					quit = false;
				else
					quit = true;
			}

			stopJunkFlush();
			stopJunkFlush();

			SystemClock.sleep(10);
			
			if(help) {
				Log.i(TAG, "Junk Over ......!");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * If the junk data reading is successful then this function is there to stop that Task from Timing out, and also, cancel the Timers.
	 */
	private void stopJunkFlush() {
		try {
			junkFlushThread.interrupt();
			junkFlushThread = null;

			junkTimer.cancel();
			junkTimeoutTask = null;
			junkTimer = null;		
			junkFlushThread =  null;

			junkFlushDone = true;
		}
		catch (Exception e) {
			
		}
	}


	/**
	 * If any command is sent to the Device, then this method is used to track the protocol for the amount of time.
	 * On Time out in Protocol, the Task will notify the Protocol that the command is unsuccessfull.
	 */
	private void scheduleCommandTimeout(long commandTimeoutMs) {
		try {
			commandTimer = new Timer();
			commandTimeoutTask = createCommandTimeoutTask();
			if(help) {
				Log.d(TAG, "<<<<<<<<<<<<<<<< Timer Started >>>>>>>>>>>>>>>");
			}
			commandTimer.schedule(commandTimeoutTask, commandTimeoutMs);
		}
		catch(Exception e) {
			
		}
	}
	
	private TimerTask createCommandTimeoutTask() {
		return (new CommandTimeoutTask(this));
	}
	
	/**
	 * This method will stop the Timer, after receiving the successful response for the command and its associated protocol
	 */
	final void cancelCommandTimer() {	
		try {
			commandTimer.cancel();
			commandTimeoutTask = null;
			commandTimer = null;

			if(help) {
				Log.d(TAG, "<<<<<<<<<<<<<<<< Timer Canceled >>>>>>>>>>>>>>>");
			}
		}
		catch (Exception e) {
			
		}
	}
	
	/**
	 * This field is the command that needs to be sent to device to change the device to Printer/Magnetic mode.
	 * <p></p>
	 */
	private static final byte[] printerModeCommand = { (byte)0x8A,(byte)0xC9,(byte)0x92,(byte)0x04,(byte)0x5F};

	/**
	 * This field is used for resetting the devices.
	 * <p></p>
	 */
	private static final byte[] resetCommand = { (byte)0x8A,(byte)0xC8,(byte)0x04};
	/**
	 * This field is used for changing device to Primary Smart Card Mode.
	 * <p></p>
	 */
	private static final byte[] primarySmartCardCommand = { (byte)0x8A,(byte)0xC9,(byte)0x93,(byte)0x04,(byte)0x5E};
	/**
	 * This field is used for changing device to Fingerprint Scanner Mode
	 */
	private static final byte[] fpsCommand = { (byte)0x8A,(byte)0xC9,(byte)0x91,(byte)0x04,(byte)0x5C};

	/**
	 * Returned by changeMode when the requested peripheral is not enabled in the License.
	 */
	static final int MODE_CHANGE_ERROR = -52;

	/**
	 * This snippet is used to change the Device mode into desired mode. The output stream and input stream are passed to this function for communication.
	 * Also, the execution status is returned.
	 *  @param iDevice the device mode code to which the mode has to be changed to.
	 *  @return SUCCESS, FAILURE or MODE_CHANGE_ERROR
	 */
	int changeMode( int iDevice, OutputStream outputStream, InputStream inputStream ) {

		synchronized(this) {

			int iResult = MODE_CHANGE_ERROR;

			if(help)Log.d(TAG, "iModeChange From " + deviceMode.name());

			if(help)Log.d(TAG, "iModeChange to " + DeviceMode.values()[iDevice]);

			flushJunkData(inputStream);

			byte[] temp = new byte[8192];		
			
			byte[] fpsCommand 		= { (byte)0x8A,(byte)0xC9,(byte)0x91,(byte)0x04,(byte)0x5C};
			byte[] primarySmartCardCommand		= { (byte)0x8A,(byte)0xC9,(byte)0x93,(byte)0x04,(byte)0x5E};
			byte[] secondarySmartCardCommand	= { (byte)0x8A,(byte)0xC9,(byte)0x94,(byte)0x04,(byte)0x59};
			byte[] printerCommand	= { (byte)0x8A,(byte)0xC9,(byte)0x92,(byte)0x04,(byte)0x5F};
			byte[] serialPort2Command = { (byte)0x8A,(byte)0xC9,(byte)0x90,(byte)0x04,(byte)0x5D};
			byte[] serialPort1Command = { (byte)0x8A,(byte)0xC9,(byte)0x96,(byte)0x04,(byte)0x5B};

			try {

				byte[] command = printerCommand;
				switch( iDevice ) {

				case PRINTER_MAG_CODE :
					if(!isPrinterMagEnabled())
						return iResult;
					if(deviceMode == DeviceMode.PRINTER_MAG_MODE)
						return SUCCESS;
					command = printerCommand;
					break;

				case FPS_CODE :
					if(deviceMode == DeviceMode.FPS_MODE) {
						return SUCCESS;
					}
					else {
						if(isFpsEnabled())
							command = fpsCommand;
						else
							return iResult;
					}
					break;

				case PRIMARY_SMARTCARD_CODE :
					if(deviceMode == DeviceMode.PRIMARY_SMARTCARD_MODE) {
						return SUCCESS;
					}
					else {
						if(isPrimarySmartCardEnabled())
							command = primarySmartCardCommand;
						else
							return iResult;	
					}
					break;
				case SECONDARY_SMARTCARD_CODE :
					if(deviceMode == DeviceMode.SECONDARY_SMARTCARD_MODE) {
						return SUCCESS;
					}
					else {
						if(isSecondarySmartCardEnabled())
							command = secondarySmartCardCommand;
						else
							return iResult;	
					}
					break;	

				case SERIAL_PORT_2_CODE :
					if(deviceMode == DeviceMode.SERIAL_PORT_2_MODE) {
						return SUCCESS;
					}
					else {
						if(this.isSerialPortEnabled())
							command = serialPort2Command;
						else							
							return iResult;
					}
					break;

				case SERIAL_PORT_1_CODE :
					if(deviceMode == DeviceMode.SERIAL_PORT_1_MODE) {
						return SUCCESS;
					}
					else {
						if(isSerialPortEnabled())
							command = serialPort1Command;
						else
							return iResult;
					}
					break;

				default :
					return FAILURE;
				}

				responseReceived = false;
				outputStream.flush();
				SystemClock.sleep(20);
				if(help)Log.d(TAG, "Mode change  command: " + HexString.bufferToHex(command));				
				outputStream.write(command);

				int length = 0;
				synchronized (inputStream) {
					
					if(iDevice == FPS_CODE)
						SystemClock.sleep(2500);						
					else
						SystemClock.sleep(200);
			
					scheduleCommandTimeout(3000);
					do {
						if(responseReceived) {
							cancelCommandTimer();
							if(help)Log.d(TAG, "Mode Change No Response ");
							if(iDevice == PRINTER_MAG_CODE) {
								deviceMode = DeviceMode.PRINTER_MAG_MODE;
								if(help)Log.d(TAG, "check current mode command: " + iDevice +" "+deviceMode);
								return SUCCESS;
							}
							return FAILURE;
						}
					} while(inputStream.available() <= 0);
					cancelCommandTimer();

					length = inputStream.read(temp);
					if(help) {
						if( length > 0 )
							Log.d(TAG, "Mode change resp: " + HexString.bufferToHex(temp, 0, length));
					}					
				}
				
				boolean hasSuccess = false;
				
				if( iDevice == SERIAL_PORT_1_CODE || iDevice == SERIAL_PORT_2_CODE) {
					if( temp[0] == (byte)0x80 )
						hasSuccess = true;
				}
				else {
					if( temp[length - 1] == (byte)0x80 )
						hasSuccess = true;
				}
				
				if( hasSuccess) {

					switch( iDevice ) {

					case PRINTER_MAG_CODE :
						deviceMode = DeviceMode.PRINTER_MAG_MODE;
						if(help)Log.d(TAG, "check current mode command: " + iDevice +" "+deviceMode);
						break;

					case FPS_CODE :
						deviceMode = DeviceMode.FPS_MODE;
						if(help)Log.d(TAG, "check current mode command: " + iDevice +" "+deviceMode);
						break;

					case PRIMARY_SMARTCARD_CODE :
						deviceMode = DeviceMode.PRIMARY_SMARTCARD_MODE;
						primarySmartCardActive = true;
						secondarySmartCardActive = false;
						if(help)Log.d(TAG, "check current mode command: " + iDevice +" "+deviceMode);
						break;
					case SECONDARY_SMARTCARD_CODE :
						deviceMode = DeviceMode.SECONDARY_SMARTCARD_MODE;
						primarySmartCardActive = false;
						secondarySmartCardActive = true;
						if(help)Log.d(TAG, "check current mode command: " + iDevice +" "+deviceMode);
						break;

					case SERIAL_PORT_2_CODE :
						deviceMode = DeviceMode.SERIAL_PORT_2_MODE;
						if(help)Log.d(TAG, "check current mode command: " + iDevice +" "+deviceMode);
						break;

					case SERIAL_PORT_1_CODE :
						deviceMode = DeviceMode.SERIAL_PORT_1_MODE;
						if(help)Log.d(TAG, "check current mode command: " + iDevice +" "+deviceMode);						
						break;

					default :
						break;
					}
					

					iResult = SUCCESS;
				}
				else {
					iResult = FAILURE;
				}

			} catch (IOException e) {
				e.printStackTrace();
				if(help)Log.d(TAG, "Mode change Exception is Generated.....!");
				iResult = FAILURE;
			}
		
			return iResult;
		}
	}

	/**
	 * This method verifies whether the connected device is one of the devices listed in the License. 
	 * The device is put into Printer/Magnetic mode and queried for its identifier, which is then
	 * looked up in the License lines.
	 * 
	 * @param inputStream InputStream for communication
	 * @param outputStream OutputStream for communication
	 * @return result of the operation {@link #FAILURE FAILURE}, {@link #SUCCESS SUCCESS}, {@link #MODE_CHANGE_ERROR MODE_CHANGE_ERROR}
	 * @see #changeMode( int iDevice, OutputStream outputStream, InputStream inputStream )
	 */
	int verifyDevice( String touchPanel, OutputStream outputStream, InputStream inputStream ) {
		synchronized(this) {
		
			if(this.isCommandBusy()) {
				return 10;
			}
			
			int iResult = FAILURE;

			if( inputStream == null || outputStream == null ) {
				iResult = FAILURE;
			}
			else {
				
				modeInputStream = inputStream;
				
				int length = 0 ;			

				byte[] buffer = new byte[30];

				if( getModeCode() == PRINTER_MAG_CODE || changeMode( PRINTER_MAG_CODE, outputStream, inputStream ) == SUCCESS ) {
					try {
						outputStream.flush();
						SystemClock.sleep(100);

						byte[] command = {(byte)0x8A,(byte)0xCD,(byte)0x99,(byte)0x04};

						outputStream.write(command);
						SystemClock.sleep(1000);

						synchronized (inputStream) {
							length = inputStream.read(buffer);
						}

						if(help) Log.d(TAG,"Response 1 is "+HexString.bufferToHex(buffer, 0, length));

						byte[] newBuffer = new byte[30];
						System.arraycopy(buffer, 3, newBuffer, 0, 20);
						if(help) Log.d(TAG,"Response 2 is "+HexString.bufferToHex(newBuffer));
						String returnValue = new String(newBuffer);
						if(help) Log.d(TAG, "Response 3 is " + returnValue.trim());
						returnValue = returnValue.trim();
													
						returnValue = returnValue.substring(returnValue.indexOf(":") + 1);
						
						String deviceId = returnValue;
						
						if(help)Log.d(TAG, ">>>> The device is : " + deviceId);
						
						boolean verified = false;
						String[] names = deviceNames;
						for( int i = 0 ; i < names.length; i++ ) {				
							if(deviceId.equals(names[i].trim())) {
								verified = true;
								setCommandBusy(true);
								if(help)Log.d(TAG, "The impress device " + names[i] +" is verified");
								break;
							}			
						}
						
						if( verified ) {
							if(help)Log.d(TAG, "The impress device " + deviceId +" is verified");
							setCommandBusy(true);
							iResult = SUCCESS;
						}
						else {							
							if(help)Log.d(TAG, "The impress device " + deviceId +" is NOT verified");
							iResult = FAILURE;
							
						}

					} catch (IOException e) {
						if(help)Log.d(TAG, "Exception Generated...!");
						e.printStackTrace();
						iResult = FAILURE;
					}

				}
				else {
					iResult = MODE_CHANGE_ERROR;
				}
			}

			return iResult;
		}		
	}		

	void setLicenseMode(LicenseMode licenseMode) {
		this.licenseMode = licenseMode;
	}

	void setOutputStream(OutputStream outputStream) {
		this.outputStream = outputStream;
	}

	InputStream getInputStream() {
		return inputStream;
	}

	OutputStream getOutputStream() {
		return outputStream;
	}

	boolean isDeviceReady() {
		return deviceReady;
	}

	boolean isDeviceVerified() {
		return deviceVerified;
	}

	boolean isAllPeripheralsEnabled() {
		return allPeripheralsEnabled;
	}

	boolean isPrinterActive() {
		return printerActive;
	}

	boolean isSerialPortActive() {
		return serialPortActive;
	}

	boolean isSmartCardActive() {
		return smartCardActive;
	}

	boolean isBluetoothActive() {
		return bluetoothActive;
	}

	boolean isGpsActive() {
		return gpsActive;
	}

	boolean isCardlessActive() {
		return cardlessActive;
	}

	boolean isBarcodeActive() {
		return barcodeActive;
	}



	/**
	 * Lines of the decrypted License. 
	 * verifyDevice looks the connected device up in these lines.
	 */
	String[] deviceNames = new String[0];


	void setSecondarySmartCardActive(
			boolean secondarySmartCardActive) {
		this.secondarySmartCardActive = secondarySmartCardActive;
	}



	void setSmartCardActive(boolean smartCardActive) {
		this.smartCardActive = smartCardActive;
	}

	void setGpsActive(boolean gpsActive) {
		this.gpsActive = gpsActive;
	}

	void setCardlessActive(boolean cardlessActive) {
		this.cardlessActive = cardlessActive;
	}

	void setBarcodeActive(boolean barcodeActive) {
		this.barcodeActive = barcodeActive;
	}

	void setSerialPortActive(boolean serialPortActive) {
		this.serialPortActive = serialPortActive;
	}


	void setBluetoothActive(boolean bluetoothActive) {
		this.bluetoothActive = bluetoothActive;
	}


	void setCommandBusy(boolean commandBusy) {
		this.commandBusy = commandBusy;
	}



	void setResetting(boolean resetting) {
		this.resetting = resetting;
	}

	void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	void setPrimarySmartCardActive(boolean primarySmartCardActive) {
		this.primarySmartCardActive = primarySmartCardActive;
	}
	
	/**
	 * This method resets the device and keeps it in Printer/Magnetic mode, unless it has already been reset.
	 * 
	 * @param outSt Output Stream
	 * @param inSt Input Stream
	 */
	void initializeDevice(OutputStream outSt, InputStream inSt) {

		if(this.isResetting() == false) {
			if(help)Log.d(TAG, "Resetting");
			byte[] buffer = sendCommand(printerModeCommand, outSt, inSt, false);
			if(buffer != null) {
				if(help)Log.d(TAG, "Printer Mode: " + HexString.bufferToHex(buffer));
			}

			SystemClock.sleep(500);

			buffer = sendCommand(resetCommand, outSt, inSt, true);
			if(buffer != null) {
				if(help)Log.d(TAG, "Reset Deivce : " + HexString.bufferToHex(buffer));
			}

			SystemClock.sleep(1500);


			this.setResetting(true);
			if(help)Log.d(TAG, "Device is Reset");

			deviceMode = DeviceMode.PRINTER_MAG_MODE;
		}

	}

	void setDeviceReady(boolean deviceReady) {
		this.deviceReady = deviceReady;
	}

	void setAllPeripheralsEnabled(boolean allPeripheralsEnabled) {
		this.allPeripheralsEnabled = allPeripheralsEnabled;
		if(allPeripheralsEnabled) {
			printerActive = true;
			serialPortActive = true;
			smartCardActive = true;
			gpsActive = true;
			cardlessActive = true;
			barcodeActive = true;
			bluetoothActive = true;
		}
	}

	void setPrinterActive(boolean iMPActive) {
		this.printerActive = iMPActive;
	}

	void setDeviceVerified(boolean deviceVerified) {
		this.deviceVerified = deviceVerified;
	}

	void setSdkFlagOne(boolean sdkFlagOne) {
		this.sdkFlagOne = sdkFlagOne;
	}

	void setSdkFlagTwo(boolean sdkFlagTwo) {
		this.sdkFlagTwo = sdkFlagTwo;
	}

	/**
	 * This method will tell whether the Library is full and supported
	 * @see #iResetDevice(OutputStream, InputStream)
	 * @see #iReInitializeStreams(OutputStream, InputStream)
	 */
	public boolean isLibActivated() {
		return this.isFullLicense();
	}
	
	class JunkTimeoutTask extends TimerTask {
		
		/**
		 * Since the JunkFlush is pertained to the Current Peripherals, the link needs to be kept to easere the Junk flush Thread.
		 */
		Setup setup;
		
		JunkTimeoutTask(Setup setup) {
			this.setup = setup;
		}
		
		/**
		 * <b>This method will be called when there is no data in the serial port for specified period of time</b>
		 * <br><br>
		 * After finding that there is no data, this method will call the stopJunkFlush() method
		 */
		public void run() {
			
			try {
				
				if (junkFlushDone  == false) {
					if(help)Log.d(TAG, "JUNK Flushed Done\n");
					
					junkFlushDone = true;

					if(help)Log.d(TAG, "Runnable Generated\n");
					stopJunkFlush();
				}
				else {
					if(help)Log.d(TAG, "!!!!!!!!!!JUNK ALREADY HANDLED\n");
				}
				
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This TimerTask is used on the timeout of responses received from the devices.
	 * This class extends the <b>TimerTask</b>, and implements the run() method.
	 * <br><br>
	 * This Task will be instantiated everytime when the setup method {@link #scheduleCommandTimeout(long)} is called
	 * 
	 */
	class CommandTimeoutTask extends TimerTask {

		/**
		 * The Setup instance whose command is being timed.
		 */
		Setup setup;
		
		CommandTimeoutTask(Setup setup) {
			this.setup = setup;
		}
		
		/**
		 * The implemented run() method will be fired on Timeout of the mentioned time in {@link #scheduleCommandTimeout(long)}.
		 * <br><br>
		 * When activited, the response received flag will be set to true so that the command processor can exit.
		 */
		public void run() {			
			try {
				if(help)Log.d(TAG, "Command Timeout occured");
				responseReceived = true;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}



class DialogDismissThread extends Thread{
	Setup s;
	Dialog d;
	DialogDismissThread(Setup s,Dialog d){
		this.s = s;
		this.d = d;
	}
	public void run(){
		try {
			sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		d.dismiss();
	}
}

class OkButtonListener implements android.content.DialogInterface.OnClickListener
{
	Setup s;
	OkButtonListener(Setup s){
		this.s = s;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();				
	}	
}
