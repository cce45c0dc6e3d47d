/*
 * Exposes a Java ByteBuffer as a native stream object. create registers ten static callbacks, each
 * bound to the same buffer as its parameter, and the native side calls back through them for
 * length, position, seek, read and write. Every callback recovers the buffer from that pointer and
 * works on its position and limit. Any thrown exception becomes a native error code through
 * NResult.setLastError instead of crossing the native boundary. Because the stream moves the
 * buffer's own position and limit, other code using the same buffer shares that state.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteBufferStream extends NStream {

	/**
	 * An in-memory buffer has nothing to flush, so this just reports success.
	 */
	private static final NCustomStream.NCustomStreamFlushProc flushProc = new NCustomStream.NCustomStreamFlushProc() {

		@Override
		public int invoke(Pointer pParam) {
			return 0;
		}
	};

	private static final NCustomStream.NCustomStreamGetLengthProc getLengthProc = new NCustomStream.NCustomStreamGetLengthProc() {

		@Override
		public int invoke(Pointer pValue, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				// The stream length is the buffer's limit, not its capacity, so bytes past the
				// limit are invisible to the stream.
				pValue.setLong(0, buffer.limit());
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamSetLengthProc setLengthProc = new NCustomStream.NCustomStreamSetLengthProc() {

		@Override
		public int invoke(long tValue, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				// Buffer indexes are ints, so a larger length is refused; Buffer.limit rejects a
				// negative one with IllegalArgumentException, which also ends up as an error code.
				if (tValue > Integer.MAX_VALUE) {
					throw new ArithmeticException();
				}
				((Buffer) buffer).limit((int) tValue);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamGetPositionProc getPositionProc = new NCustomStream.NCustomStreamGetPositionProc() {

		@Override
		public int invoke(Pointer pValue, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				pValue.setLong(0, buffer.position());
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamSetPositionProc setPositionProc = new NCustomStream.NCustomStreamSetPositionProc() {

		@Override
		public int invoke(long tValue, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				if (tValue > Integer.MAX_VALUE) {
					throw new ArithmeticException();
				}
				((Buffer) buffer).position((int) tValue);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamSeekProc seekProc = new NCustomStream.NCustomStreamSeekProc() {

		@Override
		public int invoke(long tvalue, int origin, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				seek(buffer, tvalue, NSeekOrigin.get(origin));
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamReadByteProc readByteProc = new NCustomStream.NCustomStreamReadByteProc() {

		@Override
		public int invoke(Pointer pValue, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				// Reports -1 once no bytes remain and otherwise the byte as 0..255, so a data byte
				// can never look like the end marker.
				int value = -1;
				if(buffer.remaining() > 0) {
					value = buffer.get() & 0xFF;
				}
				pValue.setInt(0, value);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamReadProc readProc = new NCustomStream.NCustomStreamReadProc() {

		@Override
		public int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pSizeRead, Pointer pParam) {
			try {
                int i =0;
				// A zero-sized request reports 0 bytes read without touching the buffer.
				if (bufferSize.longValue() != 0) {
                    ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
                    // Wraps the native destination memory without copying, so put writes straight
                    // into it and its position ends up as the number of bytes copied.
                    ByteBuffer byteBuffer = Native.getDirectByteBuffer(Pointer.nativeValue(pBuffer), bufferSize.longValue()).order(ByteOrder.nativeOrder());

                    // If everything remaining fits, put(buffer) copies it all and advances the
                    // source itself. Otherwise a duplicate capped at capacity bytes is copied and
                    // the source position is advanced by hand. For example, with 10 bytes
                    // remaining and a 4-byte request, 4 bytes are copied and the position moves on
                    // by 4.
                    if (byteBuffer.capacity() >= buffer.remaining()) {
                        byteBuffer.put(buffer);
                    } else {
                        byteBuffer.put((ByteBuffer) ((Buffer) buffer.duplicate()).limit(buffer.position() + byteBuffer.capacity()));
                        ((Buffer) buffer).position(buffer.position() + byteBuffer.capacity());
                    }

                    i = byteBuffer.position();
				}
				// The count goes out as a native size value, so its width follows the platform's
				// pointer size.
				if (NativeSize.SIZE == 8) {
                    pSizeRead.setLong(0, i);
				} else {
                    pSizeRead.setInt(0, i);
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamWriteByteProc writeByteProc = new NCustomStream.NCustomStreamWriteByteProc() {

		@Override
		public int invoke(byte value, Pointer pParam) {
			try {
				ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
				// ByteBuffer.put throws BufferOverflowException once the position reaches the
				// limit, and that becomes an error code; the buffer never grows.
				buffer.put(value);
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	private static final NCustomStream.NCustomStreamWriteProc writeProc = new NCustomStream.NCustomStreamWriteProc() {

		@Override
		public int invoke(Pointer pBuffer, NativeSize bufferSize, Pointer pParam) {
			try {
				if (bufferSize.longValue() != 0) {
					ByteBuffer buffer = (ByteBuffer) NTypes.getObjectFromPointer(pParam);
					ByteBuffer byteBuffer = Native.getDirectByteBuffer(Pointer.nativeValue(pBuffer), bufferSize.longValue()).order(ByteOrder.nativeOrder());
					// Copies all bufferSize bytes or none, because put throws
					// BufferOverflowException before writing when fewer bytes remain.
					buffer.put(byteBuffer);
				}
				return 0;
			} catch (Throwable th) {
				return NResult.setLastError(th);
			}
		}
	};

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		int result = NCustomStream.NCustomStreamTypeOf(rhValue);
		NResult.check(result);
		HNObject hValue = rhValue.getValue();
		try {
			NType value = fromHandle(hValue, true, true, NType.class);
			// The handle is now owned by the returned object
			hValue = null;
			return value;
		} finally {
			// Still holds the handle only if fromHandle threw, so the reference from
			// NCustomStreamTypeOf is released.
			unref(hValue);
		}
	}

	/**
	 * Turns an offset and origin into an absolute position and moves the buffer there. BEGIN uses
	 * the offset as is, CURRENT adds it to the position, and END subtracts it from the limit; with
	 * limit 100, an END offset of 10 lands at 90. A result above Integer.MAX_VALUE throws
	 * ArithmeticException, and Buffer.position rejects a negative or past-limit value.
	 */
	private static void seek(ByteBuffer buffer, long tValue, NSeekOrigin origin) throws IOException {
		if (origin == null) {
			throw new NullPointerException("origin");
		}
		long position;
		switch (origin) {
		case BEGIN:
			position = tValue;
			break;
		case CURRENT:
			position = buffer.position();
			if ((tValue <= 0 && (Long.MAX_VALUE + tValue) < position)
					|| ((tValue > 0) && ((Long.MIN_VALUE + tValue) > position))) {
				throw new ArithmeticException();
			}
			position += tValue;
			break;
		case END:
			position = buffer.limit();
			if ((tValue <= 0 && (Long.MAX_VALUE + tValue) < position)
					|| ((tValue > 0) && ((Long.MIN_VALUE + tValue) > position))) {
				throw new ArithmeticException();
			}
			position -= tValue;
			break;
		default:
			throw new UnsupportedOperationException();
		}
		if (position > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		((Buffer) buffer).position((int) position);
	}

	/**
	 * Both arguments must be non-null. Each callback is wrapped in a handle that carries the
	 * buffer as its parameter. READ, WRITE and READ_WRITE access set the readable and writable
	 * flags for NCustomStreamCreateN, and the new stream handle is returned to the caller.
	 */
	private static HNObject create(ByteBuffer buffer, NFileAccess access) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		if (access == null) {
			throw new NullPointerException("access");
		}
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
			hFlush = NTypes.createCallback(flushProc, buffer);
			hGetLength = NTypes.createCallback(getLengthProc, buffer);
			hSetLength = NTypes.createCallback(setLengthProc, buffer);
			hGetPosition = NTypes.createCallback(getPositionProc, buffer);
			hSetPosition = NTypes.createCallback(setPositionProc, buffer);
			hSeek = NTypes.createCallback(seekProc, buffer);
			hReadByte = NTypes.createCallback(readByteProc, buffer);
			hRead = NTypes.createCallback(readProc, buffer);
			hWriteByte = NTypes.createCallback(writeByteProc, buffer);
			hWrite = NTypes.createCallback(writeProc, buffer);
			HNObjectByReference rhStream = new HNObjectByReference();
			int result = NCustomStream.NCustomStreamCreateN(
					access == NFileAccess.READ || access == NFileAccess.READ_WRITE,
					access == NFileAccess.WRITE || access == NFileAccess.READ_WRITE,
					true,
					hFlush,
					hGetLength,
					hSetLength,
					hGetPosition,
					hSetPosition,
					hSeek,
					hReadByte,
					hRead,
					hWriteByte,
					hWrite,
					rhStream
					);
			NResult.check(result);
			return rhStream.getValue();
		} finally {
			// Runs on success and failure alike, so a throw from any createCallback or from
			// NResult.check still reaches these release calls.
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

	private ByteBufferStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * Uses read-only access by default.
	 */
	ByteBufferStream(ByteBuffer buffer) {
		this(create(buffer, NFileAccess.READ), true);
	}

	ByteBufferStream(ByteBuffer buffer, NFileAccess access) {
		this(create(buffer, access), true);
	}

}
