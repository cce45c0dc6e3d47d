/*
 * Adapts Java NIO channels into a native stream object. create bundles the readable, writable and
 * file channels into a Data record, wraps each of the ten static callback implementations with
 * that record as its parameter, and hands them to the native constructor. When native code calls
 * back, each proc recovers the Data from its pointer parameter, runs the operation on the matching
 * channel, and turns any Throwable into the returned code through NResult.setLastError. Flush,
 * length, position and seek work on the FileChannel, while byte and block I/O use the readable and
 * writable channels.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NCallback;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

final class NCustomStream extends NStream {

	static {
		// Native methods must be bound before the type map entry below can call
		// NCustomStreamTypeOf.
		Native.register(NCustomStream.class, NCore.NATIVE_LIBRARY);

		// Registers how to query the native type and how to wrap an existing native handle;
		// handles wrapped that way are passed with claimHandle false.
		NTypeMap.add(new NCore.NativeTypeOf() {

			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NCustomStreamTypeOf(rhValue);
			}
		}, NCustomStream.class, new NObject.FromHandle() {

			@Override
			public NCustomStream fromHandle(HNObject handle) {
				return new NCustomStream(handle, false);
			}
		});
	}

	/**
	 * If fromHandle throws, the finally block releases the handle. On success hValue is cleared so
	 * that the same handle is not released while the returned object still holds it.
	 */
	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NCustomStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// The handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			unref(hValue);
		}
	}

	/**
	 * Callback signatures matching the native stream's function pointers; each returns a result
	 * code, where 0 means success, and receives the Data record as pParam.
	 */
	interface NCustomStreamFlushProc extends NCallback {

		int invoke(Pointer pParam);
	}

	interface NCustomStreamGetLengthProc extends NCallback {

		int invoke(Pointer pValue, Pointer pParam);
	}

	interface NCustomStreamSetLengthProc extends NCallback {

		int invoke(long value, Pointer pParam);
	}

	interface NCustomStreamGetPositionProc extends NCallback {

		int invoke(Pointer pValue, Pointer pParam);
	}

	interface NCustomStreamSetPositionProc extends NCallback {

		int invoke(long value, Pointer pParam);
	}

	interface NCustomStreamSeekProc extends NCallback {

		int invoke(long offset, int origin, Pointer pParam);
	}

	interface NCustomStreamReadByteProc extends NCallback {

		int invoke(Pointer pValue, Pointer pParam);
	}

	interface NCustomStreamReadProc extends NCallback {

		int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pSizeRead, Pointer pParam);
	}

	interface NCustomStreamWriteByteProc extends NCallback {

		int invoke(byte value, Pointer pParam);
	}

	interface NCustomStreamWriteProc extends NCallback {

		int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pParam);
	}

	/**
	 * Flushes file content without metadata; with no FileChannel present, force does nothing and
	 * the call succeeds.
	 */
	private static final NCustomStreamFlushProc flushProc = new NCustomStreamFlushProc() {

		@Override
		public int invoke(Pointer pParam) {
			int result = 0;
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				force(data.fch, false);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	private static final NCustomStreamGetLengthProc getLengthProc = new NCustomStreamGetLengthProc() {

		@Override
		public int invoke(Pointer pValue, Pointer pParam) {
			int result = 0;
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				// The length is written as a 64-bit value into native memory at pValue.
				pValue.setLong(0, data.fch.size());
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	private static final NCustomStreamSetLengthProc setLengthProc = new NCustomStreamSetLengthProc() {

		@Override
		public int invoke(long value, Pointer pParam) {
			int result = 0;
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				size(data.fch, value);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	private static final NCustomStreamGetPositionProc getPositionProc = new NCustomStreamGetPositionProc() {

		@Override
		public int invoke(Pointer pValue, Pointer pParam) {
			int result = 0;
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				pValue.setLong(0, data.fch.position());
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	private static final NCustomStreamSetPositionProc setPositionProc = new NCustomStreamSetPositionProc() {

		@Override
		public int invoke(long value, Pointer pParam) {
			int result = 0;
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				data.fch.position(value);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	private static final NCustomStreamSeekProc seekProc = new NCustomStreamSeekProc() {

		@Override
		public int invoke(long offset, int origin, Pointer pParam) {
			int result = 0;
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				// The native origin code is converted with NSeekOrigin.get; a code with no match
				// reaches seek as null and is reported as an error through the catch.
				seek(data.fch, offset, NSeekOrigin.get(origin));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	private static final NCustomStreamReadByteProc readByteProc = new NCustomStreamReadByteProc() {

		@Override
		public int invoke(Pointer pValue, Pointer pParam) {
			int result = 0;
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				// readByte returns 0..255, or -1 at end of stream, so the native side receives -1
				// as the end marker.
				pValue.setInt(0, readByte(data.rbch, data.byteBuf));
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	private static final NCustomStreamReadProc readProc = new NCustomStreamReadProc() {

		@Override
		public int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pSizeRead, Pointer pParam) {
			int result = 0;
			try {
				int bytesRead = 0;
				// A zero-sized request skips the channel entirely and reports 0 bytes read.
				if (bufferSize.longValue() != 0) {
					Data data = (Data) NTypes.getObjectFromPointer(pParam);
					// Wraps the native buffer in place, so the channel reads directly into native
					// memory without a Java-side copy.
					ByteBuffer buf = Native.getDirectByteBuffer(Pointer.nativeValue(pBuffer), bufferSize.longValue()).order(ByteOrder.nativeOrder());
					bytesRead = data.rbch.read(buf);
					// End of stream (-1) is reported to native code as 0 bytes read rather than as
					// an error.
					if (bytesRead < 0) {
						bytesRead = 0;
					}
				}
				// The count field is as wide as a native size: 8 bytes on 64-bit platforms, 4
				// bytes otherwise.
				if (NativeSize.SIZE == 8) {
					pSizeRead.setLong(0, bytesRead);
				} else {
					pSizeRead.setInt(0, bytesRead);
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	private static final NCustomStreamWriteByteProc writeByteProc = new NCustomStreamWriteByteProc() {

		@Override
		public int invoke(byte value, Pointer pParam) {
			int result = 0;
			try {
				Data data = (Data) NTypes.getObjectFromPointer(pParam);
				writeByte(data.wbch, data.byteBuf, value);
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};
	private static final NCustomStreamWriteProc writeProc = new NCustomStreamWriteProc() {

		@Override
		public int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pParam) {
			int result = 0;
			try {
				if (bufferSize.longValue() != 0) {
					Data data = (Data) NTypes.getObjectFromPointer(pParam);
					ByteBuffer buf = Native.getDirectByteBuffer(Pointer.nativeValue(pBuffer), bufferSize.longValue()).order(ByteOrder.nativeOrder());
					// A single write call must consume the whole buffer; a partial write, for
					// example 100 of 4096 bytes, becomes an IOException.
					int bytesWritten = data.wbch.write(buf);
					if (bytesWritten != bufferSize.longValue()) {
						throw new IOException("Can not write required amount of bytes to a WritableFileChannel");
					}
				}
			} catch (Throwable th) {
				result = NResult.setLastError(th);
			}
			return result;
		}
	};

	private static void force(FileChannel fch, boolean metaData) throws IOException {
		if (fch != null) {
			fch.force(metaData);
		}
	}

	/**
	 * Only shrinking or keeping the size is allowed: for a 100-byte channel, value 40 truncates to
	 * 40, value 100 leaves it as is, and value 150 throws.
	 */
	private static void size(FileChannel fch, long value) throws IOException {
		long size = fch.size();
		if (value > size) {
			throw new UnsupportedOperationException("Extending the size of the stream wrapping a FileChannel is not supported");
		}
		fch.truncate(value);
	}

	/**
	 * Computes an absolute position from the origin and then moves the FileChannel there; BEGIN
	 * uses offset directly, CURRENT adds it to the current position, and END starts from the
	 * channel size.
	 */
	private static void seek(FileChannel fch, long offset, NSeekOrigin origin) throws IOException {
		long pos;
		if (origin == null) {
			throw new NullPointerException("origin");
		}
		switch (origin) {
		case BEGIN:
			pos = offset;
			break;
		case CURRENT:
			pos = fch.position();
			if ((offset > 0 && Long.MIN_VALUE + offset <= pos) || (offset <= 0 && Long.MAX_VALUE + offset >= pos)) {
				pos += offset;
			} else {
				throw new ArithmeticException();
			}
			break;
		case END:
			pos = fch.size();
			if ((offset > 0 && Long.MIN_VALUE + offset <= pos) || (offset <= 0 && Long.MAX_VALUE + offset >= pos)) {
				pos -= offset;
			} else {
				throw new ArithmeticException();
			}
			break;
		default:
			throw new UnsupportedOperationException();
		}
		fch.position(pos);
	}

	/**
	 * Reuses the one-byte buffer from Data: limit 1 and rewind make room for exactly one byte, and
	 * reads repeat while the channel returns 0 bytes.
	 */
	private static int readByte(ReadableByteChannel rbch, ByteBuffer buffer) throws IOException {
		int val = -1;
		int bytesRead;
		((Buffer) buffer).limit(1);
		((Buffer) buffer).rewind();
		do {
			bytesRead = rbch.read(buffer);
		} while (bytesRead == 0);
		if (bytesRead != -1) {
			((Buffer) buffer).flip();
			// Masking turns the signed byte into an unsigned value, so a stored -16 is returned as
			// 240.
			val = buffer.get() & 0xff;
		}
		return val;
	}

	/**
	 * Rewind, put, then flip leaves exactly the one new byte between position 0 and limit 1, so
	 * the write must report 1.
	 */
	private static void writeByte(WritableByteChannel wbch, ByteBuffer buffer, byte value) throws IOException {
		((Buffer) buffer).rewind();
		buffer.put(value);
		((Buffer) buffer).flip();
		if (wbch.write(buffer) != 1) {
			throw new IOException("Can not write a byte to a channel");
		}
	}

	/**
	 * Per-stream state shared by all ten callbacks; any channel may be null, and the single byte
	 * buffer is used by both readByte and writeByte.
	 */
	private static final class Data {

		public ReadableByteChannel rbch;
		public WritableByteChannel wbch;
		public FileChannel fch;
		private ByteBuffer byteBuf;

		public Data(ReadableByteChannel rbch, WritableByteChannel wbch, FileChannel fileChannel) {
			super();
			this.rbch = rbch;
			this.wbch = wbch;
			this.fch = fileChannel;
			this.byteBuf = ByteBuffer.allocate(1);
		}
	}

	/**
	 * Each callback handle is created with the same Data record. The finally block frees every
	 * local callback handle both when creation succeeds and when it throws part way, and handles
	 * not yet created are still null.
	 */
	private static HNObject create(ReadableByteChannel rbch, WritableByteChannel wbch, FileChannel fch) {
		Data data = new Data(rbch, wbch, fch);
		HNCallback hFlush = null;
		HNCallback hGetLength = null;
		HNCallback hSetLength = null;
		HNCallback hGetPosition = null;
		HNCallback hSetPosition = null;
		HNCallback hSeek = null;
		HNCallback hReadByte = null;
		HNCallback hRead = null;
		HNCallback hWriteByte = null;
		HNCallback hWrite = null;
		try {
			hFlush = NTypes.createCallback(flushProc, data);
			hGetLength = NTypes.createCallback(getLengthProc, data);
			hSetLength = NTypes.createCallback(setLengthProc, data);
			hGetPosition = NTypes.createCallback(getPositionProc, data);
			hSetPosition = NTypes.createCallback(setPositionProc, data);
			hSeek = NTypes.createCallback(seekProc, data);
			hReadByte = NTypes.createCallback(readByteProc, data);
			hRead = NTypes.createCallback(readProc, data);
			hWriteByte = NTypes.createCallback(writeByteProc, data);
			hWrite = NTypes.createCallback(writeProc, data);
			HNObjectByReference rhStream = new HNObjectByReference();
			// Tells the native side which channels are non-null, along with the ten callbacks; the
			// new stream handle comes back through rhStream.
			NResult.check(NCustomStreamCreateN(rbch != null, wbch != null, fch != null, hFlush, hGetLength, hSetLength, hGetPosition, hSetPosition, hSeek, hReadByte, hRead,
					hWriteByte, hWrite, rhStream));
			return rhStream.getValue();
		} finally {
			NTypes.free(hFlush);
			NTypes.free(hGetLength);
			NTypes.free(hSetLength);
			NTypes.free(hGetPosition);
			NTypes.free(hSetPosition);
			NTypes.free(hSeek);
			NTypes.free(hReadByte);
			NTypes.free(hRead);
			NTypes.free(hWriteByte);
			NTypes.free(hWrite);
		}
	}

	private NCustomStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * The handle from create is passed with claimHandle true, since this object takes it over.
	 */
	NCustomStream(ReadableByteChannel rbch, WritableByteChannel wbch, FileChannel fileChannel) {
		this(create(rbch, wbch, fileChannel), true);
	}

	static native int NCustomStreamCreateN(boolean hasReader, boolean hasWriter, boolean hasFileChannel, HNCallback hFlush, HNCallback hGetLength, HNCallback hSetLength,
			HNCallback hGetPosition, HNCallback hSetPosition, HNCallback hSeek, HNCallback hReadByte, HNCallback hRead, HNCallback hWriteByte, HNCallback hWrite,
			HNObjectByReference rhStream);

	static native int NCustomStreamTypeOf(HNObjectByReference rhValue);
}
