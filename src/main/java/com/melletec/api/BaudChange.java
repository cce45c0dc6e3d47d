/*
 * Runs baud-rate change and reset sequences on a connected device by writing fixed command byte
 * arrays to an OutputStream and reading replies from an InputStream, with Setup supplying license
 * checks, mode changes and the shared streams. Each public operation first checks Setup's
 * activation and license flags. The peripheral operations then verify device state and drain stale
 * input through flushJunkData before sending commands through sendAndReceive. Replies are awaited
 * by busy-polling available() while a Timer runs, and the static ackReceived flag can end a wait
 * with no data. Progress text accumulates in btLog and peripheralLog, and stepCount carries the
 * last step number from the peripheral sequence into the Bluetooth sequence's logging.
 */
package com.melletec.api;

import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;
import java.util.TimerTask;

public class BaudChange {

	/**
	 * Return codes of the public methods; BC_SUCCESS is the only positive one, and every failure
	 * code here is negative.
	 */
	public static final int BC_PARAM_ERROR				= -2;
	public static final int BC_FAILURE					= -1;
	public static final int BC_SUCCESS					=  10;
	public static final int BC_DO_PERIPHERAL_CHANGE		= -11;
	public static final int BC_ILLEGAL_LIBRARY 			= -50;
	public static final int BC_DEMO_VERSION 			= -51;
	public static final int BC_INACTIVE_PERIPHERAL		= -52;
	public static final int BC_INVALID_DEVICE_ID		= -53;

	private String peripheralLog = "";
	private String btLog = "";

	/**
	 * Copied from Setup.help once, when the class initializes, so later changes to Setup.help do
	 * not affect logging here.
	 */
	static volatile boolean help = Setup.help;

	final static String TAG = "Acme Prowess SDK 0.04 BaudChange";
	InputStream inStream = null;
	OutputStream outStream = null;
	Setup gSetup = null;

	/**
	 * Rejects any null argument with a plain Exception before storing anything, and marks
	 * Bluetooth inactive in the shared Setup.
	 */
	public BaudChange(Setup setup, OutputStream outSt, InputStream inSt) throws Exception{

		if ((setup == null) || (outSt == null) || (inSt == null)) {
			throw new Exception("Null Parameters");
		}
		inStream = inSt;
		outStream = outSt;
		gSetup = setup;
		gSetup.setBluetoothActive(false);
	}

	/**
	 * Returns byte 4 of the reply as an unsigned value from 0 to 255, or -1 when a stream is null,
	 * an IOException occurs, or ackReceived ends the wait before any data arrives.
	 */
	private int sendIdentityCommand(OutputStream outStream, InputStream inStream) {

		int response = -1;
		if (help) Log.d(TAG, "Inside identity command");
		
		// Drains stale input first so leftover bytes are not read as this command's reply.
		flushJunkData();

		byte[] rspBuf = new byte[10];
		byte[] cmd = { (byte)0x8A, (byte)0xCD, (byte)0x95, 0x04 };

		if (inStream == null || outStream == null) {
			return -1;
		}

		// Cleared before the timer starts so an earlier acknowledgement cannot end this wait at
		// once.
		ackReceived = false;
		try {

			outStream.flush();
			if (help) Log.d(TAG, "Identity command " + HexString.bufferToHex(cmd));				
			startResponseTimer();
			SystemClock.sleep(50);
			outStream.write(cmd);
			SystemClock.sleep(500);
			synchronized (inStream) {
				// wait for data until the response timer fires
				while (true) {
					if (ackReceived) {
						cancelResponseTimer();
						return response;
					}
					if (inStream.available() > 0) {
						break;
					}
				}
				cancelResponseTimer();
				// One read into a 10-byte buffer; any bytes the read does not fill stay zero, so a
				// short reply yields 0 at index 4 rather than an error.
				inStream.read(rspBuf);
			}
			if (help) Log.d("response of", "identity command" + HexString.bufferToHex(rspBuf));
		} catch(IOException ex){

			if (help) Log.d(TAG, "Exception Generated...!");
			return response;
		}
		// For example, if the fifth reply byte is 0x06, the result is 6: bits 1 and 2 are set and
		// bit 0 is clear.
		response = rspBuf[4] & 0xFF;
		if (help) Log.d(TAG, "Response of identity command : " + Integer.toHexString(response));
		return response;
	}
	/**
	 * Replaces both streams with the ones Setup holds and marks Bluetooth inactive again, so the
	 * next check of isBluetoothActive skips this re-fetch.
	 */
	private void reinitStreams(){

		inStream = gSetup.getInputStream();
		outStream = gSetup.getOutputStream();

		gSetup.setBluetoothActive(false);
		if (help) Log.d(TAG, "IO streams Baud-Change re initialized");
	}
	/**
	 * Writes cmd and, when toKeepInQueue is true, waits for data, sleeps, then does one read of at
	 * most 25 bytes and returns exactly the bytes read. Returns null on IOException, when
	 * ackReceived ends the wait, or when no reply is expected.
	 */
	private synchronized byte[] sendAndReceive(byte[] cmd, OutputStream outStream, InputStream inStream, boolean toKeepInQueue, int reset) {

		byte[] response = null;
		int bytesRead = 0;
		byte[] rsp = new byte[25];
		try{

			if (help) Log.d(TAG, "Command is "+ HexString.bufferToHex(cmd) );
			ackReceived = false;

			outStream.flush();
			SystemClock.sleep(50);
			startResponseTimer();
			outStream.write(cmd);

			synchronized (inStream) {
				// With toKeepInQueue false this loop is skipped: the timer is cancelled at once
				// and nothing is read.
				while (toKeepInQueue) {
					if (ackReceived) {
						cancelResponseTimer();
						return response;
					}
					if (inStream.available() > 0) {
						break;
					}
				}//while ends
				cancelResponseTimer();
				// Passing BC_SUCCESS as reset selects a 1500 ms pause before reading; any other
				// value gives 500 ms.
				if (reset == BaudChange.BC_SUCCESS) {

					SystemClock.sleep(1500);
					if (help) Log.d(TAG, "LONG SLEEP");
				} else {
					SystemClock.sleep(500);
					if (help) Log.d(TAG, "SHORT SLEEP");
				}
				if (toKeepInQueue) {
					bytesRead = inStream.read(rsp);
				}
			}//synchronized ends
			if (toKeepInQueue) {
				if (help) Log.d(TAG, "Response is : " + bytesRead + " : " +  HexString.bufferToHex(rsp, 0, bytesRead));
				else if (help) Log.d(TAG, "Response is not Expected");
			}
		} catch(IOException ex){

			if (help) Log.d(TAG, "sendrecv IOException generated");
			cancelResponseTimer();
			return null;
		}
		if (toKeepInQueue) {
			// Round-trips through hex to trim the 25-byte buffer; for example, bytesRead 2 gives a
			// 2-byte array.
			response = HexString.hexToBuffer(HexString.bufferToHex(rsp, 0, bytesRead));			
		}
		return response;
	}

	/**
	 * Returns BC_INACTIVE_PERIPHERAL or BC_ILLEGAL_LIBRARY from the flag checks, otherwise
	 * initializes the device and decides by license mode. An unknown mode yields
	 * BC_ILLEGAL_LIBRARY.
	 */
	private synchronized int verifyDeviceState(){

		int response = -1;

	    if (gSetup.isPrinterMagEnabled() == false) {
			response = BC_INACTIVE_PERIPHERAL;
	    } else if (gSetup.isActivated() == false) {
			response = BC_ILLEGAL_LIBRARY;
	    } else {
			gSetup.initializeDevice(outStream, inStream);

			if ((gSetup.getLicenseMode() == Setup.LicenseMode.DEVICE_LIST)) {
				// While Setup reports a command in progress, device-list verification is skipped
				// and success is returned.
				if (gSetup.isCommandBusy() == false) {
					response = gSetup.verifyDevice(null, outStream, inStream);
					if (response == BC_SUCCESS)
						response = BC_SUCCESS;
					else
						response = BC_INVALID_DEVICE_ID;
				} else
					response = BC_SUCCESS;
			} else if ((gSetup.getLicenseMode() == Setup.LicenseMode.FULL_VERSION)){

				response = BC_SUCCESS;
			} else if ((gSetup.getLicenseMode() == Setup.LicenseMode.DEMO_MODE)) {
				response = BC_SUCCESS;
			} else {
				response = BC_ILLEGAL_LIBRARY;
			}
	    }
		return response;
	}

	/**
	 * Fixed protocol frames written exactly as declared; nothing in this class builds or checks
	 * their contents.
	 */
	private final static byte[] smartcardModeCommand = 
		{(byte) 0x8A, (byte) 0xC9, (byte) 0x93, 0x04, 0x5E };

	private static final byte[] secondaryModeCommand =
		{ (byte) 0x8A, (byte) 0xC9, (byte) 0x94, 0x04, 0x59 };
	
	private final static byte btBaudCommand[] = {
			(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA,
			(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0xAA
	};
	
	private final static byte[] btSecondAckCommand = {  0x01, 0x05 };
	
	private final static byte[] btThirdAckCommand = {  0x00, (byte)0x80 };

	private final static byte[] resetCommand = 
		{ (byte) 0x8A, (byte) 0xC8, 0x04 };

	private final static byte[] statusQueryCommand = 
		{ (byte) 0x8A, (byte) 0xC1, 0x04 };

    private final static byte[] printerModeCommand = 
		{ (byte) 0x8A, (byte) 0xC9, (byte) 0x92, 0x04, 0x5F };

    private final static byte[] printerBaudCommand = 
		{ (byte) 0x8A, (byte) 0xC7, 0x04 };
    
    private final static byte[] smartcardBaudCommand = 
		{ 0x42, 0x00, 0x02, 0x0A, 0x00, 0x4A };

    private final static byte[] smartcardBaudRetry = 
		{ 0x42, 0x40, 0x02, 0x0A, 0x00, 0x0A };

    private final static byte[] probeCommand = { 1, 1 };

    private final static byte[] fpsModeCommand = 
    	{ (byte) 0x8A, (byte) 0xC9, (byte)0x91, 0x04, 0x5C };

    private final static byte[] fpsBaudCommand = {
    		0x02, 0x61, 0x00, (byte) 0xEE, 0x0D, 0x00,
    		0x06, 0x0A, 0x00, 0x00, (byte)0xC2, 0x01,
    		0x00, 0x08, 0x01, 0x00, 0x02, 0x00, 0x00,
    		(byte)0xFD, 0x3B, 0x1B, 0x03
    };

    private final static byte[] fpsAckCommand = { 2, 98, 0 };

	private TimerTask responseTask = null;
	/**
	 * Static, so all instances share one response timer; startResponseTimer overwrites the
	 * reference with a new Timer each time.
	 */
	private static Timer responseTimer = null;

    JunkFlushThread junkThread = null;
    private Timer junkTimer = null;
    private TimerTask junkTask = null;    
    /**
     * Delay in milliseconds before the junk timeout task is scheduled to run.
     */
    private long junkTimeout = 600;
    /**
     * Volatile because it is written and read by the caller thread, JunkFlushThread, and the timer
     * thread.
     */
    volatile boolean junkFlushed = false;

	/**
	 * Polls inStream every 50 ms, reads and discards whatever is available, and stops only when
	 * junkFlushed becomes true or an exception is thrown.
	 */
	class JunkFlushThread extends Thread{
		
		private JunkFlushThread() {
		}

		@Override
		public void run(){
			
			int available = 0;
			int read = 0;
			try {
				if (help) Log.e(TAG, "Checking the JUNK availability.......!");
				while (true) {
					available = 0;
					// poll until data arrives or the junk timer expires
					do {
						if (help) Log.i(TAG, "Check availability : " + available);
						// Locks the same inStream monitor that the reply waits use, so this poll
						// and a command's reply read do not overlap.
						synchronized (inStream) {
							available = inStream.available();
						}
						if (help) Log.i(TAG, "Current JUNK availabile : " + available);
						SystemClock.sleep(50);
					} while (available == 0 && !junkFlushed);
					SystemClock.sleep(25);
					if (help) Log.i(TAG, "toWaitForJunkAvailability: " + junkFlushed);
					if (junkFlushed) {
						if (help) Log.i(TAG, "Just another try to kill the thread..!");
						break;
					}
					// Reads exactly the available byte count into a fresh array and drops it.
					if (available > 0 && !junkFlushed) {
						byte[] rsp = new byte[available];
						read = inStream.read(rsp);
			    		if (help) Log.i(TAG, "Something Junk is Available.......: " + available + ", and read: " + read);
					}
					SystemClock.sleep(50);
				}//while ends
			} catch (Exception ex) {
				if (help) Log.e(TAG, "SUCCESSFULLY FLUSHED JUNK DATA AND INTRODUCED ARTIFICIAL INTRUPT EXCEPTION");
				junkFlushed = true;
				ex.printStackTrace();
			}
			super.run();
		}
	};

    private TimerTask createJunkTimeoutTask() {
    	
    	return new JunkTimeoutTask(this);
    }
    /**
     * Starts the draining thread and schedules the timeout task; any exception during setup is
     * swallowed.
     */
    private void startJunkTimer() {
    	
    	try {
    		if (help) Log.i(TAG, "Start Junk Timer.........");
            junkThread = new JunkFlushThread();
           	junkThread.start();
            
            junkTimer = new Timer();
            junkTask = createJunkTimeoutTask();
            junkTimer.schedule(junkTask, junkTimeout);    		
    	} catch (Exception ex) { }
    }
    /**
     * Interrupts the draining thread, cancels the timer, and sets junkFlushed so the thread's loop
     * exits at its next check. Exceptions, such as when the fields are already null, are ignored.
     */
    private void cancelJunkTimer() {
    	
    	try {
    		if (help) Log.i(TAG, "Cancel Junk Timer.........");
    		junkThread.interrupt();
    		junkThread = null;
    		
    		junkTimer.cancel();
    		junkTask = null;
    		junkTimer = null;
        	junkThread = null;
        	junkFlushed = true;
    	} catch (Exception ex) { }
    }
    /**
     * Blocks the caller, checking every 50 ms, until another thread sets junkFlushed, then tears
     * down the drain and pauses 500 ms before the next command is sent.
     */
    private void flushJunkData() {
    	
    	try {
    		if (help) Log.i(TAG, "FlushJunkData");
			junkFlushed = false;
    		startJunkTimer();
	    	do {
	    		if (help) Log.e(TAG, "Waiting for Junk......!");
				SystemClock.sleep(50);
			}while (!junkFlushed);
			cancelJunkTimer();
			cancelJunkTimer();
	    	if (help) Log.i(TAG, "Just a sleep......!");
			SystemClock.sleep(500);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Static, so the count written by the peripheral sequence is shared by every instance and
     * seeds the step numbers in iSwitchBT1152.
     */
    static int stepCount = 0;
    /**
     * Static and volatile, so any thread can end the current reply wait by setting it; the wait
     * loops return their current response as soon as they see it true.
     */
    static volatile boolean ackReceived = false;
    
    private TimerTask createResponseTask(){
        return new ResponseTimeoutTask(this);
    }
    
    /**
     * Reply timeout in milliseconds passed to the response timer.
     */
    private long responseTimeout = 5000;

    /**
     * Creates a fresh Timer on each call; failures are swallowed, so a wait can still run with no
     * timer scheduled.
     */
    private void startResponseTimer(){

    	try {
        	responseTimer = new Timer();
           	responseTask = createResponseTask();
			if (help) Log.d(TAG, "<<<<<<<<<<<<<<<< Timer Started >>>>>>>>>>>>>>>");
           	responseTimer.schedule(responseTask,responseTimeout);
        } catch (Exception ex) {
        }
    }
    /**
     * Exceptions, including a null timer when it was already cancelled, are ignored, so repeated
     * calls are harmless.
     */
    final void cancelResponseTimer(){

    	try {
        	responseTimer.cancel();
        	responseTask = null;
        	responseTimer = null;
			if (help) Log.d(TAG, "<<<<<<<<<<<<<<<< Timer Canceled >>>>>>>>>>>>>>>");
        } catch (Exception ex) {
        }
    }

	public String getLogSwitchBT() { 
		return btLog; 
	}
	
	public String getLogSwitchPeriphral() { 
		return peripheralLog; 
	}
	
	/**
	 * After the license and null checks, stores the given streams here and in Setup and enables
	 * all peripherals. It sends no command, and BC_SUCCESS is the only result once the checks
	 * pass.
	 */
	public int iResetBT9600(OutputStream outSt, InputStream inSt) {

		if (help) Log.d(TAG, "Doing RESET BAUD Change Bluetooth to 9600..........!");
		int returnCode = BaudChange.BC_FAILURE; 

		if ((gSetup.isActivated()) == false) {
			return BC_ILLEGAL_LIBRARY;
		} 
		if ((gSetup.isFullLicense()) == false) {
			return BC_DEMO_VERSION;			
		} 
		if ((outSt == null) || (inSt == null)) {
			return BC_PARAM_ERROR;
		}
		outStream = outSt;
		inStream = inSt;

		gSetup.setInputStream(inSt);
		gSetup.setOutputStream(outSt);
		gSetup.setAllPeripheralsEnabled(true);

		try {

			int step = BaudChange.stepCount;
			returnCode = BaudChange.BC_SUCCESS; 
		} catch (NullPointerException e) {
		}		
		return returnCode;
	}

	/**
	 * Switches the device to mode 1 when needed, sends the reset command with the long pause, and
	 * succeeds only if the reply is the single byte 0x80.
	 */
	public int iResetPeripheral9600() {

		if (help) Log.d(TAG, "Doing RESET BAUD Change Peripheral to 9600..........!");
		int returnCode = BaudChange.BC_FAILURE; 

		if ((gSetup.isActivated()) == false) {
			return BC_ILLEGAL_LIBRARY;
		} 
		if ((gSetup.isFullLicense()) == false) {
			return BC_DEMO_VERSION;			
		} 

		// Uses Setup's streams instead of this instance's when the Bluetooth path has been marked
		// active.
		if ((gSetup.isAllPeripheralsEnabled()) && (gSetup.isBluetoothActive())) {
			reinitStreams();
		}
		if ((returnCode = verifyDeviceState()) != BC_SUCCESS) return returnCode; 

		flushJunkData();

		try {

			returnCode = BaudChange.BC_FAILURE; 
			// Mode code 1 is the same mode the peripheral sequence switches back to in its final
			// printer step.
			if (gSetup.getModeCode() != 1) {
				returnCode = gSetup.changeMode(1, outStream, inStream);				
			} else {
				returnCode = BaudChange.BC_SUCCESS; 
			}

			if (returnCode == BaudChange.BC_SUCCESS) {

				String response = HexString.bufferToHex(sendAndReceive(resetCommand, outStream, inStream, true, BaudChange.BC_SUCCESS));
				if (help) Log.d(TAG, "BAUD Change 9600 OVER..........! " + response);
				// Requires exactly one reply byte; a longer reply that begins with 0x80 still
				// fails this exact string match.
				if (response.equals("80")) {

					gSetup.setDeviceReady(true);
					returnCode = BaudChange.BC_SUCCESS;
				} else {
					returnCode = BaudChange.BC_FAILURE;
				}
			} else {
				returnCode = BaudChange.BC_FAILURE;
			}
		} catch (NullPointerException e) {
			returnCode = BaudChange.BC_FAILURE;
		}
		return returnCode;
	}

	/**
	 * Stores the given streams, then sends three commands in order. Only the first reply decides
	 * the result: null means BC_FAILURE, and any other reply means BC_SUCCESS. The second and
	 * third replies are only logged.
	 */
	public int iSwitchBT1152(OutputStream outSt, InputStream inSt) {

		if (help) Log.d(TAG, "Doing BAUD Change..........!");
		int returnCode = BaudChange.BC_FAILURE; 

		if ((gSetup.isActivated()) == false) {
			return BC_ILLEGAL_LIBRARY;
		} 
		if ((gSetup.isFullLicense()) == false) {
			return BC_DEMO_VERSION;			
		} 
		if ((outSt == null) || (inSt == null)) {
			return BC_PARAM_ERROR;
		}
		outStream = outSt;
		inStream = inSt;

		gSetup.setInputStream(inSt);
		gSetup.setOutputStream(outSt);
		gSetup.setAllPeripheralsEnabled(true);

		// local copy of the step counter, only used for logging
		int step = BaudChange.stepCount;
		try {

			if (help) Log.e(TAG, ": " + (++step) + " : Bluetooth BAUD Change");
			btLog = "Bluetooth BAUD Change\n";

			btLog += "Sending BT Baud Change 8-aa cmd\n";
			byte[] resp = sendAndReceive(btBaudCommand, outSt, inSt, true, BaudChange.BC_SUCCESS);
			// A null reply means an IOException, an ackReceived wait end, or no data; the later
			// commands are then never sent.
			if (resp == null) {

				btLog += "BT Baud Change 8-aa cmd Failed\n";
				if (help) Log.e(TAG, "1st BT baud change failed");
				returnCode = BaudChange.BC_FAILURE; 
			} else {
				// The second and third commands go out only when the first reply is exactly the
				// two bytes AA AA.
				if (HexString.bufferToHex(resp).equals("AAAA")) {
					
					btLog += "BT Baud Change 8-aa cmd SUCCESS\n";
					if (help) Log.e(TAG, "<<<<<<<<<<<<<<<< 1 First Ack Received >>>>>>>>>>>>>>>>>>>>");
					if (help) Log.e(TAG, ": " + (++step) + " : Bluetooth BAUD Change");

					btLog += "Sending BT Baud Change 2nd 0105 cmd\n";
					byte[] secondAck =  sendAndReceive(btSecondAckCommand, outSt, inSt, true, BaudChange.BC_SUCCESS);
					resp = secondAck;
					if (HexString.bufferToHex(resp).equals("0100")) {

						btLog += "BT Baud Change 2nd 0105 cmd Ack RECEIVED 0x01 0x00\n";
						if (help) Log.e(TAG, "<<<<<<<<<<<<<<<< 2 Second Ack Received >>>>>>>>>>>>>>>>>>>>");
					}

					if (help) Log.e(TAG, ": " + (step + 1) + " : Bluetooth BAUD Change");
					
					btLog += "Sending BT Baud Change 3rd 0080 cmd\n";
					byte[] thirdAck =  sendAndReceive(btThirdAckCommand, outSt, inSt, true, BaudChange.BC_SUCCESS);
					resp = thirdAck;
					if (HexString.bufferToHex(resp).equals("0000")) {

						btLog += "BT Baud Change 3rd 0080 cmd Ack RECEIVED 0x00 0x00\n";
						if (help) Log.e(TAG, "<<<<<<<<<<<<<<<< 3 Third Ack Received >>>>>>>>>>>>>>>>>>>>");
					}
				}

				if (help) Log.d(TAG, "Bluetooth BAUD Change process is OVER ");
				btLog += "BT Baud Change OVER\n";

				// Reached for any non-null first reply, even if it was not AAAA or the later
				// acknowledgements did not match.
				returnCode = BaudChange.BC_SUCCESS; 
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
			returnCode = BaudChange.BC_FAILURE;
		}		
		return returnCode;
	}

	/**
	 * Runs the peripheral sequence: printer mode, identity, reset, then the smartcard and
	 * fingerprint baud changes chosen by identity bits, and finally printer mode with the printer
	 * baud change. After the identity and reset checks pass, BC_SUCCESS is returned even if later
	 * steps fail.
	 */
	public int iSwitchPeripheral1152() {

		int step = 0;
		if (help) Log.d(TAG, "Doing BAUD Change to 115200..........!");
		peripheralLog = "BAUD Change to 115200\n";
		int returnCode = BaudChange.BC_FAILURE; 

		if ((gSetup.isActivated()) == false) {
			return BC_ILLEGAL_LIBRARY;
		} 
		if ((gSetup.isFullLicense()) == false) {
			return BC_DEMO_VERSION;			
		} 

		if ((gSetup.isAllPeripheralsEnabled()) && (gSetup.isBluetoothActive())) {
			reinitStreams();
		}
		if ((returnCode = verifyDeviceState()) != BC_SUCCESS) return returnCode; 
		
		flushJunkData();

		try {
				
			if (help) Log.e(TAG, ": " + (++step) + " : Printer Mode Command ");
			peripheralLog += "Sending Printer Mode Command\n";
			// The reply to this mode command is not examined.
			sendAndReceive(printerModeCommand, outStream, inStream, true, 0);
	
			peripheralLog += "Sending Identity Command\n";
			int available = sendIdentityCommand(outStream, inStream);
			// For example, an identity value of 6 formats as two spaces, 6, and a space.
			String data = String.format(" %2X ", available);
			// Only -1 from sendIdentityCommand is negative; any reply, even all zeros, passes this
			// check.
			if ((available) < 0) {

				peripheralLog += "Identity Command Failed\n";
				if (help) Log.e(TAG, "Periphrals Identification failed " + available);
				return BaudChange.BC_FAILURE;				
			} else {
				peripheralLog += "Identity Command Resp " + data + "\n";
			}

			SystemClock.sleep(500);

			if (help) Log.e(TAG, ": " + (++step) + " : Send Reset Command ");
			peripheralLog += "Sending Reset Command\n";
			byte[] resp = sendAndReceive(resetCommand, outStream, inStream, true, BaudChange.BC_SUCCESS);
			// A null reply throws NullPointerException at resp.length, and the catch at the end
			// turns that into BC_FAILURE.
			if (resp.length == 0 || (resp[0] & 0xFF) != 0x80) {

				peripheralLog += "Reset Command Failed\n";
				if (help) Log.e(TAG, "Reset of Periphrals Failed");
				return BaudChange.BC_FAILURE;
			} else {
				peripheralLog += "Reset Command Success\n";
			}

			if (help) Log.e(TAG, "Reset of Periphrals Done.......");		  

			// Marks the device ready after a successful reset, before any mode or baud changes.
			gSetup.setDeviceReady(true);
			gSetup.deviceMode = Setup.DeviceMode.PRINTER_MAG_MODE;
			
			if (help) Log.e(TAG, ": " + (++step) + " : Primary Smartcard Mode Change");

			// identity response bits: 2 = secondary smartcard, 1 = primary smartcard, 0 = FPS
			if (((available >> 2) & 1) == 1) {
				if (help) Log.d(TAG, "Secondary Smartcard Reader is Present");
			}
			if (((available >> 1) & 1) == 1) {
				if (help) Log.d(TAG, "Primary Smartcard Reader is Present");
			}
			boolean isFPSEnabled = (available & 1) == 1; 
			if (isFPSEnabled) {
				if (help) Log.d(TAG, "FPS is Present");
			}

			// The primary reader step runs only when identity bit 1 is set, and it sends the retry
			// frame once if the first reply is neither F6 nor E6.
			if (((available >> 1) & 1) == 1) {

				peripheralLog += "Sending PSC Mode Command\n";
				if (help) Log.d(TAG, "Primary Smartcard Reader is Present");				
				if (gSetup.getModeCode() != 3) {
					peripheralLog += "PSC Mode Success\n";					
					returnCode = gSetup.changeMode(3, outStream, inStream);				
				} else {
					returnCode = BaudChange.BC_SUCCESS; 
				}
				if (returnCode == BaudChange.BC_SUCCESS) {

					peripheralLog += "PSC Mode Success\n";
					if (help) Log.e(TAG, ": " + (++step) + " : Smartcard BAUD Change");
					peripheralLog += "Sending PSC Baud Change\n";
					String data1;
					resp = sendAndReceive(smartcardBaudCommand, outStream, inStream, true, 0);
					if (resp != null) {
						data1 = HexString.bufferToHex(resp);
						if (help) Log.i(TAG, "<><>><><><><><<>>: Smartcard BAUD Change Resp: " + data1);
						// A reply counts as success only as the single byte F6 or E6; a match
						// marks the device verified in Setup.
						if ((data1.equals("F6")) || (data1.equals("E6"))) {
							gSetup.setDeviceVerified(true);
							if (help) Log.e(TAG, "SC Baud change successful verification Ack");
							peripheralLog += "PSC Baud Change Success\n";
						} else {
							peripheralLog += "PSC Baud Change Try Again\n";
							resp = sendAndReceive(smartcardBaudRetry, outStream, inStream, true, 0);
							if (resp != null) {
								data1 = HexString.bufferToHex(resp);
								if ((data1.equals("E6")) || (data1.equals("F6"))) {
									peripheralLog += "PSC Baud Change Success\n";
									gSetup.setDeviceVerified(true);
									if (help) Log.e(TAG, "SC Baud change successful verification Ack");
								}
							}
						}
					}
				}
			}
			if (help) Log.e(TAG, ": " + (++step) + " : FPS Mode Change");
			if (isFPSEnabled) {
				if (help) Log.d(TAG, "FPS is Present");
				// At most two attempts, with i going 1 then 0: the loop stops on success or after
				// the second pass, sleeping 1000 ms in between. If the mode is already 2,
				// returnCode keeps the value from the previous step.
				for (int i=1; i >= 0 ; i--) {
					if (gSetup.getModeCode() != 2) {
						peripheralLog += "<" + i + ">Sending FPS Mode Command\n";

						returnCode = gSetup.changeMode(2, outStream, inStream);
					}
					if (returnCode == BaudChange.BC_SUCCESS || i <= 0) {
						break;
					}
					SystemClock.sleep(1000);
				}
				
				if (returnCode == BaudChange.BC_SUCCESS) {
						
					peripheralLog += "FPS Mode Success\n";
					if (help) Log.e(TAG, ": " + (++step) + " : FPS BAUD Change");
					peripheralLog += "Sending FPS Baud Change\n";
					// Any non-null reply is logged as success; the full expected frame is only
					// compared for the debug log.
					byte[] resp2 = sendAndReceive(fpsBaudCommand, outStream, inStream, true, BaudChange.BC_SUCCESS);
					if (resp2 != null) {
						peripheralLog += "FPS Baud Change Success\n";
						if (HexString.bufferToHex(resp2).equals("02E20002E100EE010000801B121B03")) {
							if (help) Log.e(TAG, "FPS Baud change successful verification Ack");
						}
					}
					if (help) Log.e(TAG, ": " + (++step) + " : FPS Ack");
					peripheralLog += "Sending FPS Ack\n";
					// Sent without waiting for or reading a reply, so the result is always null
					// and is ignored.
					sendAndReceive( fpsAckCommand, outStream, inStream, false, BaudChange.BC_SUCCESS);
				}
			}
			
			if (help) Log.e(TAG, ": " + (++step) + " : Secondary Smartcard Mode Change");
			if (((available >> 2) & 1) == 1) {
				peripheralLog += "Sending SSC Mode Command\n";
				if (help) Log.d(TAG, "Secondary Smartcard Reader is Present");				
				// When the mode is already 4, the result of the last earlier step decides whether
				// the secondary baud change runs.
				if (gSetup.getModeCode() != 4) {

					returnCode = gSetup.changeMode(4, outStream, inStream);
				}
				if (returnCode == BaudChange.BC_SUCCESS) {

					peripheralLog += "SSC Mode Success\n";
					if (help) Log.e(TAG, ": " + (++step) + " : Smartcard BAUD Change");
					peripheralLog += "Sending SSC Baud Change\n";
					String data1 = null;
					resp = sendAndReceive(smartcardBaudCommand, outStream, inStream, true, 0);
					if (resp != null) {
						data1 = HexString.bufferToHex(resp);
						if (help) Log.i(TAG, "<><>><><><><><<>>: Smartcard BAUD Change Resp: " + data1);
						if ((data1.equals("F6")) || (data1.equals("E6"))) {
							peripheralLog += "SSC Baud change success\n";
							gSetup.setDeviceVerified(true);
							if (help) Log.e(TAG, "SC Baud change successful verification Ack");
						} else {
							peripheralLog += "SSC Baud change again\n";
							resp = sendAndReceive(smartcardBaudRetry, outStream, inStream, true, 0);
							if (resp != null) {
								data1 = HexString.bufferToHex(resp);
								if ((data1.equals("E6")) || (data1.equals("F6"))) {
									peripheralLog += "SSC Baud change success\n";
									gSetup.setDeviceVerified(true);
									if (help) Log.e(TAG, "SC Baud change successful verification Ack");
								}
							}
						}
					}					
				}
			}

			if (help) Log.e(TAG, ": " + (++step) + " : Printer Mode Change");			
			peripheralLog += "Sending Printer Mode Command\n";
			// when already in printer mode, the result of the previous mode change decides
			if (gSetup.getModeCode() != 1) {
			
				returnCode = gSetup.changeMode(1, outStream, inStream);				
			}
			if (returnCode == BaudChange.BC_SUCCESS) {

				peripheralLog += "Printer Mode Success\n";
				if (help) Log.e(TAG, ": " + (++step) + " : Printer BAUD Change");
				peripheralLog += "Sending Printer Baud Change\n";
				// The printer baud change reply is not checked; the step is logged as complete
				// either way.
				sendAndReceive(printerBaudCommand, outStream, inStream, true, 0);
				peripheralLog += "Printer Baud Change Complete\n";
			}

			if (help) Log.d(TAG, "Bluetooth BAUD Change process of peripherals is over please disconnect and reconnect the BT connection");
			// Saves how many steps this run counted, for use by iSwitchBT1152's logging.
			BaudChange.stepCount = step;
			peripheralLog += "Baud Change PROCESS Complete\n";
			// Overrides any failure from the mode or baud steps; only the early returns and a
			// NullPointerException report failure.
			returnCode = BaudChange.BC_SUCCESS; 
		} catch (NullPointerException e) {
			
			e.printStackTrace();
			returnCode = BaudChange.BC_FAILURE;
		}
		return returnCode;
	}
}
