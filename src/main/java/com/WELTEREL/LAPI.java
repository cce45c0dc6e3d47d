package com.WELTEREL;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;

public class LAPI {	
	static final String TAG="LAPI";
	static final File PWFILE=new File("/sys/class/power_supply/usb/device/CONTROL_GPIO114");
	private static HostUsb m_usbHost=null;
	private static int m_hUSB=0;
	/**
	 * Static, so the callback always uses the Activity from the most recently constructed LAPI,
	 * for every instance.
	 */
	private static Activity	m_content=null;
	private  byte[] record = new byte[1024];
	public static final int TRUE=1;
	public static final int FALSE=0;
	
	//loading the APIlibrary
	static {
	    // A load failure is only logged, so the class still loads and the first native call throws
	    // UnsatisfiedLinkError instead.
	    try {
	      System.loadLibrary("biofp_e_lapi");
	    } catch (UnsatisfiedLinkError e) {
	      Log.e(TAG,"biofp_e_lapi",e);
	    }
	}

	public static final int VID=0x483;
	public static final int BULK_PID=0x5720;
	public static final int SCSI_PID=0x5710;
	public static final int SCSI_MODE = 0x01;
	public static final int SPI_MODE = 0x02;
	public static final int BULK_MODE = 0x03;
	public static final int commMode=BULK_MODE;
	public static final int MSG_OPEN_DEVICE = 16;
	public static final int MSG_CLOSE_DEVICE = 17;
	public static final int MSG_BULK_TRANS_IN = 18;
	public static final int MSG_BULK_TRANS_OUT = 19;
	/**
	 * 256 * 360 = 92160 bytes, one byte per pixel of WIDTH by HEIGHT, the size every image buffer
	 * below must have.
	 */
	public	static final int IMAGE_SIZE = 256 * 360;
	public static final int FPINFO_STD_MAX_SIZE = 1024;
	public static final int FPINFO_SIZE = 1024;
	
	public static final int versionNo=0x02;
	public static final int VERSION1=1;
	public static final int VERSION2=2;
	public static final int WIDTH=256;
	public static final int HEIGHT=360;
	
	public static final int DEF_QUALITY_SCORE = 50;
	public static final int DEF_FINGER_SCORE =  45;
	public static final int DEF_MATCH_SCORE  =	45;
	
	/**
	 * Keeps the activity for CallBack, which needs it to open the USB device.
	 */
	public LAPI(Activity activity){
		m_content=activity;
	}
	// invoked from the native library; bulk transfers return arg1 on success, 0 on failure
	private static int CallBack(int msgID,int arg1, int arg2,Object arg3) {
		int nRtn=arg1;
		
		switch(msgID)
		{
			case MSG_OPEN_DEVICE:
				// The device is looked up by VID and BULK_PID even though the native side passes
				// only a mode.
				m_usbHost =  new HostUsb(m_content, VID, BULK_PID);
				if(m_usbHost!=null)
				{
					m_usbHost.WaitForInterfaces();
					m_hUSB = m_usbHost.OpenDeviceInterfaces();
					// A negative handle is turned into 0 because the native side treats 0 as
					// failure.
					if (m_hUSB < 0) {
						nRtn=0;
					} else {
						nRtn=m_hUSB;
					}
				}				
				break;
				
			case MSG_CLOSE_DEVICE:
				if(m_usbHost!=null)
				{
					m_usbHost.CloseDeviceInterface();
					// Returns 1 even when no device was ever opened.
					m_hUSB=-1;
				}
				nRtn=1;
				break;
				
			// These cases need MSG_OPEN_DEVICE to have run first, or m_usbHost is null and this
			// throws. arg3 must be a byte array.
			case MSG_BULK_TRANS_IN:
				if (!m_usbHost.USBBulkReceive((byte[]) arg3, arg1, arg2)){							 
					nRtn=0;
				}
				break;
				
			case MSG_BULK_TRANS_OUT:
				if (!m_usbHost.USBBulkSend((byte[]) arg3, arg1, arg2)) {
					nRtn=0;
				}
				break;
				
			default:
				nRtn=0;
				break;
					
		}
		return nRtn;
		
	}
	
	/**
	 * Reading one character from the GPIO file is the power-on action. Any I/O error is ignored,
	 * so opening goes ahead without power.
	 */
	protected void POWER_ON(){           //control  GPIO  turn ON the POWER
		try{
			FileReader inCmd=new FileReader(PWFILE);
			inCmd.read();
			inCmd.close();
		 }
		 catch(Exception e){	 }
		 
		 try {
			 // Waits 3 seconds so the sensor is ready before OpenDevice is called.
			 Thread.sleep(3000);
	       }catch (InterruptedException e) {	    	
	       }	
	 }
	
    protected void POWER_OFF(){      //control  GPIO  turn OFF the POWER
    	 try{ 
    		// Writing "1" to the same GPIO file is the power-off action. Errors are ignored.
    		FileWriter closefr=new FileWriter(PWFILE);
    		closefr.write("1");
    		closefr.close(); 
    	    } catch(Exception e){ }
    	 		
    	 try {
				Thread.sleep(30);  //sleep 30 ms
			} catch (InterruptedException e) {		 
			}	
    	    
    	 
     }
    
    /**
     * Power must be on before OpenDevice. Version 2 matches VERSION2. On a 0 handle, power is
     * turned off again.
     */
    public int OpenDeviceEx(){
    	POWER_ON();
    	int ret=OpenDevice(commMode, 2); 
    	if(ret==0){
    		POWER_OFF();
    	}
    	return ret;
    }
    
    public int CloseDeviceEx(int nVersion){
    	// Closes before cutting power, so the native close can still reach the device.
    	int ret= CloseDevice(nVersion);
    	POWER_OFF();
    	return ret;
    }
    
    //save the buffres to the file
    	public static boolean SaveAsFile(String filename, byte[] buffer, int nSize) {
    		boolean ret = true;
    		// Writes to the Android folder under external storage and replaces any existing file.
    		// nSize must not exceed buffer.length, or the write fails and false is returned.
    		File extStorageDirectory = Environment.getExternalStorageDirectory();
    		File Androiddir = new File(extStorageDirectory, "Android");
    		File file = new File(Androiddir, filename);
    		try {
    			FileOutputStream fos = new FileOutputStream(file);
    			try {
    				fos.write(buffer, 0, nSize);
    			} finally {
    				fos.close();
    			}
    		} catch (Exception e) {
    			ret = false;
    		}
    		return ret;
    	}
    

		//@param: nMode----> (BULK_MODE, SCSI_MODE, SPI_MODE).
		//@rerutn:return handle value. =0 means fail.
	private native int OpenDevice(int nMode,int nVersion);
		
	private native int CloseDevice(int nVersion);

	/**
	 * Image link interface.
	 * 
	 * @param lHandle --> Handle value (>0), 0(reopen, adjust image again).
	 * @return --> =1(success),=0(fail).
	 */
	public native int Calibration(int lHandle);

	/**
	 * Image link interface.
	 * 
	 * @param lHandle --> Handle value (>0), 0(reopen, adjust image again).
	 * @param arrImageBuffer --> image buffer. (256*360 bytes memory)
	 * @return int --> image quality score.(0-100)
	 */
	public native int GetImage(int lHandle, byte[] arrImageBuffer);
	
	/**
	 * Image link interface.
	 * 
	 * @param lHandle --> Handle value (>0), 0(reopen, adjust image again).
	 * @param arrImageBuffer --> image buffer. (256*360 bytes memory)
	 * @return int --> image quality score.(0-100)
	 */
	public native int GetImageQuality(int lHandle, byte[] arrImageBuffer);
	
	/**
	 * Image link interface.
	 * 
	 * @param lHandle --> Handle value (>0), 0(reopen, adjust image again).
	 * @param arrImageBuffer --> image buffer. (256*360 bytes memory)
	 * @return int --> image quality score.(0-100)
	 */
	public native int GetNFIQuality(int lHandle, byte[] arrImageBuffer);
	
	
	
	
	/**
	 * Image link interface.
	 * 
	 * @param lHandle --> Handle value (>0), 0(reopen, adjust image again).
	 * @param arrImageBuffer --> image buffer. (256*360 bytes memory)
	 * @param wsqImage --> record wsq image, less than 92160 bytes.
	 * @return long --> wsq image size.
	 */
	public native long CompressToWSQImage(int lHandle, byte[] arrImageBuffer, byte[] wsqImage);
	
	/**
	 * Image link interface.
	 * 
	 * @param lHandle --> Handle value (>0), 0(reopen, adjust image again).
	 * @param arrImageBuffer --> image buffer. (256*360 bytes memory)
	 * @param arrWSQImageBuffer --> wsq image data.
	 * @param dwWSQImageLen -->  wsq image size.
	 * @return long --> if > 0 success,else fail.
	 */
	public native long UnCompressFromWSQImage(int lHandle, byte[] arrWSQImageBuffer, long dwWSQImageLen, byte[] arrImageBuffer);
	

	/**
	 * create ANSI fingerprint template.
	 * 
	 * @param lHandle --> Handle value (>0), 
	 * @param arrImageBuffer --> image buffer. (256*360 bytes memory)
	 * @param arrTemplate --> fingerprint record. (404 bytes memory)
	 * @return int --> fingerprint minutiae number.
	 */
	public native int CreateANSITemplate(int lHandle, byte[] arrImageBuffer, byte[] arrTemplate);
	
	/**
	 * create ISO19794-2 standard fingerprint template. fast speed.
	 * 
	 * @param lHandle --> Handle value (>0),
	 * @param arrImageBuffer --> image buffer. (256*360 bytes memory)
	 * @param arrTemplate --> fingerprint record. (0-2^32-1 bytes memory)
	 * @return int --> fingerprint record size.
	 */
	public native int CreateISOTemplate(int lHandle, byte[] arrImageBuffer, byte[] arrTemplate);
	
	/**
	 * compare two ANSI fingerprint templates.
	 * 
	 * @param lHandle --> Handle value (>0),
	 * @param arrTemplate1 --> template 1. (404 bytes memory)
	 * @param arrTemplate2 --> template 2. (404 bytes memory)
	 * @return int --> score value. higher is more similar.
	 */
	public native int CompareTemplates(int lHandle, byte[] arrTemplate1, byte[] arrTemplate2);
	
	
	/**
	 * search fingerprint templates with dest template.
	 * 
	 * @param lHandle --> Handle value (>0),
	 * @param arrTemplate --> template , param is used. (404 bytes memory)
	 * @param dwSearchFrom --> search position.
	 * @param dwSearchTo --> search to position.
	 * @param arrSearchTemplates --> search from Memory.
	 * @return int --> > 0 is same template position(INDEX+1). others fail.
	 */
	public native int SearchingANSITemplates(int lHandle, byte[] arrTemplate, int dwSearchFrom, byte[] arrSearchTemplates, int dwSearchTo);
	
	
	/**
	 * search fingerprint templates with dest template.
	 * 
	 * @param lHandle --> Handle value (>0),
	 * @param arrTemplate --> template , param is used.
	 * @param dwSearchFrom --> search position.
	 * @param dwSearchTo --> search to position.
	 * @param arrSearchTemplates --> search from Memory.
	 * @return int --> > 0 is same template position(INDEX+1). others fail.
	 */
	public native int SearchingISOTemplates(int lHandle, byte[] arrTemplate, int dwSearchFrom, byte[] arrSearchTemplates, int dwSearchTo);
	
	
	/**
	 * current finger press information.
	 * 
	 * @param lHandle --> Handle value (>0),
	 * @param arrImageBuffer --> image buffer. (256*360 bytes memory)
	 * @return int --> 1 press, 0 none.
	 */
	public native int IsPressFinger(int lHandle, byte[] arrImageBuffer);
	
	/**
	 * FingerprintAPI version information.
	 * 
	 * @return version information.
	 */
	public native String GetVersion();
	
}
