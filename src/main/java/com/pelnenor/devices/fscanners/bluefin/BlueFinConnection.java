/*
 * Talks to a Bluetooth RFCOMM scanner through framed, AES-encrypted commands and replies. The
 * constructor opens the socket, reads identity data with command 0x03, then sends a session key
 * with 0x05. Every later command goes through execute: writeData encrypts and frames the request,
 * and readCommand checks and decrypts the reply. On an I/O error, execute reopens the socket and
 * retries. One Cipher and one key are shared by both directions, so each frame re-initializes the
 * cipher in the mode it needs.
 */
package com.pelnenor.devices.fscanners.bluefin;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.SecretKeySpec;

class BlueFinConnection {

	private static final String TAG = BlueFinConnection.class.getSimpleName();

	private static final int NEW_FINGERPRINT = 0x02; 

	static final int IMAGE_WIDTH = 256;
	static final int IMAGE_HEIGHT = 360;
	static final int IMAGE_RESOLUTION = 508;

	// 256-bit AES key (placeholder value)
	private static final byte[] DEFAULT_AES_KEY = new byte[32];

	/**
	 * The standard Serial Port Profile UUID, used for the first connection attempt in both
	 * isAvailable and open.
	 */
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

	private BluetoothDevice mDevice;
	private BluetoothSocket mSocket;
	private DataInputStream mIn;
	private DataOutputStream mOut;

	/**
	 * Encrypts the frames sent during construction, including the 0x05 frame that sends this same
	 * key to the device.
	 */
	private byte mKey[] = DEFAULT_AES_KEY;
	private String mDeviceName;
	private int mSerialNumber;
	private int mVersionHigh;
	private int mVersionLow;

	private Cipher mCipher;
	private SecretKeySpec mSecretKey;

	/**
	 * Static, so isAvailable and open never run at once across any instances.
	 */
	private static Object lockObject = new Object();

	public static boolean isBlueFin(BluetoothDevice device) {
		if (device == null) {
			throw new NullPointerException("device");
		}

		return device.getName() != null && device.getName().contains("BlueFin");
	}

	/**
	 * Probes by connecting a throwaway socket and closing it at once; any failure on both
	 * connection paths gives false rather than an exception.
	 */
	public static boolean isAvailable(BluetoothDevice device) {
		synchronized (lockObject) {
			boolean available = false;
			BluetoothSocket socket = null;

			try {
				try {
					socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
					socket.connect();
				} catch (Exception e) {
					try { if (socket != null) socket.close(); } catch (Exception ce) {}
					// Fallback: reaches createRfcommSocket by reflection and connects on RFCOMM
					// channel 1.
					Method m = device.getClass().getMethod("createRfcommSocket",  new Class[] { int.class });
					socket = (BluetoothSocket) m.invoke(device, 1);
					socket.connect();
				}
				available = true;
			} catch (Exception e) {
			} finally {
				if (socket != null) {
					try {
						socket.close();
					} catch (Exception e) {
					}
				}
			}
			return available;
		}
	}

	/**
	 * Order matters: updateInfo and setSessionKey need an open socket, and both run under the key
	 * already held in mSecretKey.
	 */
	BlueFinConnection(BluetoothDevice device) throws Exception {
		try {
			mDevice = device;
			mCipher = Cipher.getInstance("AES/ECB/NoPadding");
			mSecretKey = new SecretKeySpec(mKey, "AES");
		} catch (Exception e) {
			Log.e(TAG, "Initialization failed", e);
			throw new IOException("Failed to create communication with BlueFin device.", e);
		}
		open();
		updateInfo();
		setSessionKey(mKey);
	}

	private void open() throws Exception {
		synchronized (lockObject) {
			// Drops any previous socket so a reopen from execute starts fresh.
			close();

			try {
				try {
					mSocket = mDevice.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
					mSocket.connect();
				} catch (Exception e) {
					close();
					Method m = mDevice.getClass().getMethod("createRfcommSocket",  new Class[] { int.class });
					mSocket = (BluetoothSocket) m.invoke(mDevice, 1);
					mSocket.connect();
				}

				mIn = new DataInputStream(mSocket.getInputStream());
				mOut = new DataOutputStream(mSocket.getOutputStream());
			} catch (Exception e) {
				close();
				throw e;
			}
		}
	}

	/**
	 * Sends a 6-byte header and then the ciphertext. The header holds the clear length (2 bytes),
	 * the ciphertext byte sum (2 bytes) and the sum of those four header bytes (2 bytes), each
	 * big-endian.
	 */
	private void writeData(byte[] data) throws IOException {
		if (data == null || data.length == 0) {
			return;
		}

		int i, chk = 0, hchk = 0;
		byte hdrData[] = new byte[6];
		int len = data.length;
		// For example, a 33-byte command gives 0x00, 0x21 here, while the body sent is 48 bytes.
		hdrData[0] = (byte) (len / 0x100);
		hdrData[1] = (byte) (len % 0x100);
		byte pdat[] = performEncrypt(data);

		for (i = 0; i < pdat.length; i++) {
			chk += pdat[i] & 0xFF;
		}

		hdrData[2] = (byte) (chk / 0x100);
		hdrData[3] = (byte) (chk % 0x100);

		for (i = 0; i < 4; i++) {
			hchk += hdrData[i] & 0xFF;
		}

		hdrData[4] = (byte) (hchk / 0x100);
		hdrData[5] = (byte) (hchk % 0x100);

		mOut.write(hdrData);
		mOut.write(pdat);
		mOut.flush();
	}

	/**
	 * Expects an 8-byte header: a 4-byte big-endian clear length, a 2-byte payload checksum, and a
	 * 2-byte checksum equal to the sum of the first six bytes masked to 16 bits.
	 */
	private byte[] readCommand() throws IOException {
		int tmp;
		// Read header
		byte[] header = readRaw(8);

		if (header == null) {
			return null;
		}

		// Header checksum calculation
		tmp = 0;
		for (int i = 0; i < 6; i++) {
			tmp += (int)header[i] & 0xFF;
		}
		tmp &= 0xFFFF;

		// Decoded datastream parameters
		int len = ((int) header[0] & 0xFF) * 256 * 256 * 256 + ((int) header[1] & 0xFF) * 256 * 256 + ((int) header[2] & 0xFF) * 256 + ((int) header[3] & 0xFF);
		int fchk = ((((int) header[4] & 0xFF) * 256) + ((int) header[5] & 0xFF)) & 0xFFFF;
		int hchk = ((((int) header[6] & 0xFF) * 256) + ((int) header[7] & 0xFF)) & 0xFFFF;

		if (tmp != hchk) {
			Log.e(TAG, " hchk " + Integer.toHexString(hchk));
			Log.e(TAG, " tmp " + Integer.toHexString(tmp));
			Log.e(TAG, " len " + header.length);
			Log.e(TAG, "Header chk fail");
			throw new IOException("Header checksum invalid for read data.");
		}

		byte[] decrypted = null;
		// The payload is read in whole 16-byte AES blocks, so a length of 20 reads 32 bytes.
		int totalLen = ((len + 15) / 16) * 16;
		int blockLen = totalLen;
		decrypted = new byte[totalLen];

		int off = 0;
		int wOff = 0;
		int faila = 0;
		tmp = 0;

		// Capture responses are checksummed without the block padding
		int bodyLen = blockLen;
		if (blockLen == 34576) {
			bodyLen = len;
		}

		try {
			mCipher.init(Cipher.DECRYPT_MODE, mSecretKey);
		} catch (InvalidKeyException e) {
			Log.e(TAG, "Failed to initialize decryption", e);
			return null;
		}
		while (totalLen > 0) {
			// Waits up to 20 polls of 10 ms with no data before giving up. A break leaves totalLen
			// above zero, which raises the error further down.
			if (mIn.available() <= 0) {
				faila++;
				if (faila < 20) {
					try { Thread.sleep(10); } catch (InterruptedException ie) {}
					continue;
				}

				break;
			}

			int read = mIn.read(decrypted, wOff, totalLen);
			if (read == -1) {
				break;
			}

			// The payload checksum is summed over the ciphertext, so it must run before update
			// overwrites these bytes in place.
			for (int i = 0; i < read; i++) {
				if ((wOff + i) < bodyLen) {
					tmp += decrypted[wOff + i] & 0xFF;
				}
			}
			tmp &= 0xFFFF;
			faila = 0;

			try {
				// Decrypts in the same array. The output offset off never passes the input offset
				// wOff, so unread ciphertext is not overwritten.
				off += mCipher.update(decrypted, wOff, read, decrypted, off);
			} catch (ShortBufferException e) {
				Log.e(TAG, "Failed to update cypher: buffer too short", e);
				return null;
			}

			wOff += read;
			totalLen -= read;
		}
		try {
			mCipher.doFinal(decrypted, off);
		} catch (Exception e1) {
			Log.e(TAG, "Failed to finalize decryption", e1);
			return null;
		}

		if (totalLen > 0) {
			throw new IOException("Failed to read payload after reading header.");
		}

		if (tmp != fchk) {
			Log.e(TAG, " fchk " + Integer.toHexString(fchk));
			Log.e(TAG, " tmp " + Integer.toHexString(tmp));
			Log.e(TAG, " reslen " + len);
			Log.e(TAG, " len " + blockLen);
			System.out.println("Body chk fail");
			throw new IOException("Payload checksum invalid for read data.");
		}

		return decrypted;
	}

	/**
	 * Polls up to 50 times, 5 ms apart, and returns null if no byte arrives. On end of stream it
	 * returns the array with the unread bytes left as zero.
	 */
	private byte[] readRaw(int length) throws IOException {
		byte[] received = new byte[length];
		int offset = 0;
		int remaining = length;

		int fail = 0;
		while (remaining > 0) {
			if(mIn.available() > 0) {
				int read = mIn.read(received, offset, remaining);
				if (read == -1) {
					break;
				}
				offset += read;
				remaining -= read;
				fail = 0;
			} else {
				fail++;
				if(fail < 50) {
					try { Thread.sleep(5); } catch (InterruptedException ie) {}
					continue;
				}

				received = null;
				break;
			}
		}

		return received;
	}

	/**
	 * A reply counts only if its first byte is the command byte plus 0x80; for 0x03 that is 0x83.
	 * There are up to three attempts. Replies with the wrong code are read again and use up the
	 * same counter.
	 */
	private byte[] execute(byte[] command) throws Exception {
		byte res[] = null;

		// Discards unread bytes left from earlier traffic so they are not taken as this command's
		// reply.
		int oldAvail = mIn.available();
		if (oldAvail > 0) {
			mIn.skipBytes(oldAvail);
		}

		IOException savedException = null;
		for (int i = 0; i < 3; i++) {
			try{
				writeData(command);
				while (true) {
					res = readCommand();
					if (res == null) {
						break;
					}

					if ((res[0] & 0xFF) != ((command[0] & 0xFF)+0x80)) {
						Log.d(TAG, "Command mismatch: " + (res[0] & 0xFF));
						if (++i > 3) {
							res = null;
							break;
						}
					} else {
						break;
					}
				}

				if (res != null) {
					break;
				}

				Log.d(TAG, "Command failed, retrying. Failed command: " + command[0]);
			} catch (IOException e) {
				// After an I/O error the socket is reopened and the command is sent again. If
				// every attempt fails, the last error is rethrown.
				savedException = e;
				close();
				open();
			}
		}
		if (res == null) {
			if (savedException != null) {
				throw savedException;
			} else {
				throw new IOException("Too many retries.");
			}
		}

		return res;
	}

	private byte[] performEncrypt(byte[] clearText) {
		// Zero-pads to a whole block because the cipher uses NoPadding; 33 bytes become 48.
		byte[] tmp = new byte[((clearText.length + 15) / 16) * 16];
		byte[] rv = null;
		try {
			mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
			rv = new byte[mCipher.getOutputSize(tmp.length)];

			for (int i = 0; i < clearText.length; i++) {
				tmp[i] = clearText[i];
			}

			int oLen = mCipher.update(tmp, 0, tmp.length, rv, 0);
			mCipher.doFinal(rv, oLen);
		} catch (Exception ce) {
			Log.e(TAG, "Encryption error", ce);
		}
		return rv;
	}

	/**
	 * Builds 0x05 followed by up to 32 key bytes. The new key is used for frames only after the
	 * device replies with 1 at byte 12.
	 */
	private void setSessionKey(byte[] key) throws Exception {
		byte cmd[] = new byte[33];
		cmd[0] = 0x05;
		for (int i = 0; i < key.length; i++) {
			cmd[i + 1] = key[i];
		}

		byte[] res = execute(cmd);

		if (res[12] == 1) {
			mSecretKey = new SecretKeySpec(key, "AES");
			return;
		}

		throw new IOException("Failed to set AES key");
	}

	private void updateInfo() throws Exception {
		byte cmd[] = new byte[] { 0x03 };
		byte[] res = execute(cmd);
		char[] deviceName = new char[7];
		for (int i = 0; i < deviceName.length; i++) {
			deviceName[i] = (char) res[i + 1];
		}
		mDeviceName = new String(deviceName);
		// Reads bytes 8 to 11 as eight decimal digits, one per nibble, high nibble first. For
		// example, 0x12 0x34 0x56 0x78 gives 12345678.
		mSerialNumber = ((res[8] & 0xF0) >> 4) * 10000000 + (res[8] & 0xF) * 1000000 + ((res[9] & 0xF0) >> 4) * 100000 + (res[9] & 0xF) * 10000 + ((res[10] & 0xF0) >> 4) * 1000 + (res[10] & 0xF) * 100 + ((res[11] & 0xF0) >> 4) * 10 + (res[11] & 0xF);
		// The version bytes are signed, so values above 0x7F become negative.
		mVersionHigh = res[12];
		mVersionLow = res[13];
	}

	public boolean isOpened() {
		return mSocket != null && mSocket.isConnected();
	}

	/**
	 * Setting mSocket to null makes isOpened return false and makes repeated calls do nothing.
	 */
	public void close() {
		if (mSocket != null) {
			try {
				mSocket.close();
			} catch (IOException e) {
				Log.e(TAG, "Failed to close socket", e);
			}
			mSocket = null;
		}
	}

	public boolean isFingerprintPresent() throws Exception {
		byte[] cmd = new byte[] { 0x09 };

		byte[] res = execute(cmd);
		// Byte 13 of the 0x09 reply is compared with NEW_FINGERPRINT.
		return res[13] == NEW_FINGERPRINT;
	}

	/**
	 * data must hold at least IMAGE_WIDTH * IMAGE_HEIGHT bytes (92160). The reply is decoded
	 * starting at byte 12.
	 */
	public void capture(byte[] data) throws Exception {
		byte[] cmd = new byte[] { 0x10, 0x00, 0x00, 0x21, 0x00, 0x00 };
		byte[] res = execute(cmd);
		Log.d(TAG, "res.length = " + res.length);
		int resOffset = 12;
		int dataOffset = IMAGE_WIDTH * IMAGE_HEIGHT;
		int[] table = { -0x40, -0x16, -0x08, -0x03, 0x03, 0x08, 0x16, 0x40 };
		int val = 0x80;
		// Each 3 bytes are read little-endian into 24 bits, which give eight 3-bit codes, lowest
		// first. Each code picks a table step that is added to a running value starting at 0x80.
		// For example, code 4 adds 0x03, giving 0x83.
		for (int i = 0; i < IMAGE_WIDTH * IMAGE_HEIGHT / 8; i++) {
			int bits = res[resOffset++] & 0xFF;
			bits += (res[resOffset++] & 0xFF) << 8;
			bits += (res[resOffset++] & 0xFF) << 16;
			for (int x = 0; x < 8; x++) {
				val += table[bits & 7];
				// Pixels are written from the end of data backward, so the first decoded value
				// lands at index 92159. Only the low 8 bits of val are stored.
				data[--dataOffset] = (byte) (val & 0xFF);
				bits >>= 3;
			}
		}
	}

	public String getDeviceName() {
		return mDeviceName;
	}

	public int getSerialNumber() {
		return mSerialNumber;
	}

	public int getVersionHigh() {
		return mVersionHigh;
	}

	public int getVersionLow() {
		return mVersionLow;
	}
}
