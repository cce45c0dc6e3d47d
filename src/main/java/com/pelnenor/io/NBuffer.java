package com.pelnenor.io;

import com.pelnenor.jna.HNCallback;
import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NMemoryType;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.pelnenor.lang.NTypes;
import com.sun.jna.Native;
import com.sun.jna.Pointer;
import com.sun.jna.ptr.PointerByReference;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Map;

public final class NBuffer extends NObject {

	static {
		Native.register(NBuffer.class, NCore.NATIVE_LIBRARY);
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NBufferTypeOf(rhValue);
			}
		}, NBuffer.class, new NObject.FromHandle() {
			@Override
			public NObject fromHandle(HNObject handle) {
				return new NBuffer(handle, false);
			}
		});
	}

	private static final ByteBuffer emptyBuffer = ByteBuffer.allocate(0);
	private static final Map<ByteBuffer, NBuffer> bufferMap;

	static {
		// This runs after the first static block on purpose, because getEmpty() calls a native
		// function that only works once Native.register has bound the library. The synchronized
		// view lets asByteBuffer and fromByteBuffer share the map across threads. emptyBuffer is
		// pre-registered with the native empty buffer, so fromByteBuffer(emptyBuffer) takes the
		// shared-handle path.
		bufferMap = Collections.synchronizedMap(new WeakIdentityHashMap<ByteBuffer, NBuffer>());
		bufferMap.put(emptyBuffer, getEmpty());
	}

	private static HNObject create(long size) {
		// Negative sizes are rejected in Java so a negative long never becomes a NativeSize.
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}
		HNObjectByReference rhBuffer = new HNObjectByReference();
		NResult.check(NBufferCreate(new NativeSize(size), rhBuffer));
		return rhBuffer.getValue();
	}

	private static HNObject create(Pointer ptr, long size, boolean ownsPtr) {
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}
		HNObjectByReference rhBuffer = new HNObjectByReference();
		NResult.check(NBufferCreateFromPtr(ptr, new NativeSize(size), ownsPtr, rhBuffer));
		return rhBuffer.getValue();
	}

	private static HNObject create(Pointer ptr, long size, NMemoryType ptrType) {
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}
		HNObjectByReference rhBuffer = new HNObjectByReference();
		NResult.check(NBufferCreateFromPtrEx(ptr, new NativeSize(size), ptrType.getValue(), rhBuffer));
		return rhBuffer.getValue();
	}

	private static HNObject create(ByteBuffer buffer) {
		if (buffer == null) {
			throw new NullPointerException("buffer");
		}
		if (!buffer.isDirect()) {
			// A heap buffer is wrapped through its backing array. A read-only heap buffer makes
			// array() throw ReadOnlyBufferException.
			return create(buffer.array(), buffer.arrayOffset() + buffer.position(), buffer.remaining());
		}
		// The callback binds the ByteBuffer as the argument of the pointer-free procedure given to
		// the native buffer. The local callback handle is freed whether or not creation succeeds.
		HNCallback hCallback = NTypes.createCallback(NTypes.getPointerFreeProc(), buffer);
		try {
			HNObjectByReference rhBuffer = new HNObjectByReference();
			NResult.check(NBufferCreateFromPtrWithFree(Native.getDirectBufferPointer(buffer),
					new NativeSize(buffer.remaining()), hCallback, rhBuffer));
			return rhBuffer.getValue();
		} finally {
			NTypes.free(hCallback);
		}
	}

	private static HNObject create(final byte[] array, final int arrayOffset, final int length) {
		// This validates the range and obtains the native address of the array's elements. A null
		// array with length 0 yields null data, and the native buffer is then created from a null
		// pointer of size 0.
		Data data = Data.create(array, arrayOffset, length);
		HNCallback hCallback = NTypes.createCallback(NTypes.getPointerFreeProc(), data);
		try {
			HNObjectByReference rhBuffer = new HNObjectByReference();
			// The pointer starts arrayOffset bytes past the element address, so offset 4 and
			// length 8 expose array bytes 4 through 11.
			NResult.check(NBufferCreateFromPtrWithFree(
					null == data ? null : new Pointer(data.elems + arrayOffset), new NativeSize(length),
					hCallback, rhBuffer));
			return rhBuffer.getValue();
		} finally {
			NTypes.free(hCallback);
		}
	}

	private static HNObject create(NBuffer srcBuffer, long offset, long size) {
		if (srcBuffer == null) {
			throw new NullPointerException("srcBuffer");
		}
		if (offset < 0) {
			throw new IllegalArgumentException("offset is less than zero");
		}
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}
		HNObjectByReference rhBuffer = new HNObjectByReference();
		NResult.check(NBufferCreateFromBuffer(srcBuffer.getHandle(), new NativeSize(offset), new NativeSize(size), rhBuffer));
		return rhBuffer.getValue();
	}

	public static NType nativeTypeOf() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBufferTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			try {
				// On success the local is nulled so the inner finally does not unref the handle
				// now held by the result. On failure the handle is released.
				final NType __result = fromHandle(hValue, true, true, NType.class);
				hValue = null;
				return __result;
			} finally {
				if (null != hValue) unref(hValue);
			}
		} finally {
			hValue = null;
		}
	}

	/**
	 * Constructs new instance of <code>NBuffer</code> class from the <code>ByteBuffer</code>.
	 * 
	 * @param buffer
	 *            The <code>ByteBuffer</code> to get data from
	 * @return New instance of <code>NBuffer</code> class or <code>null</code> if
	 *         <code>buffer</code> is <code>null</code>
	 * 
	 * @see NBuffer#NBuffer(ByteBuffer)
	 */
	public static NBuffer fromByteBuffer(ByteBuffer buffer) {
		if (buffer == null) {
			return null;
		}
		// Only ByteBuffers produced by asByteBuffer are found here. Any other ByteBuffer gets a
		// fresh NBuffer built over its bytes.
		NBuffer nbuffer = bufferMap.get(buffer);
		if (nbuffer == null) {
			return new NBuffer(buffer);
		} else if (buffer.position() == 0 && buffer.remaining() == buffer.capacity()) {
			HNObject handle = nbuffer.getHandle();
			// The extra reference is taken for the new wrapper. Nulling handle after fromHandle
			// succeeds stops the inner finally from dropping it, while a failure there releases it
			// again.
			ref(handle);
			try {
				try {
					final NBuffer __result = fromHandle(handle, NBuffer.class);
					handle = null;
					return __result;
				} finally {
					if (null != handle) unref(handle);
				}
			} finally {
				handle = null;
			}
		} else {
			return new NBuffer(nbuffer, buffer.position(), buffer.remaining());
		}
	}

	public static NBuffer fromArray(byte[] array) {
		if (null == array) {
			return null;
		}
		return new NBuffer(array);
	}

	public static NBuffer getEmpty() {
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NBufferGetEmpty(rhValue));
		// This follows the same handle pattern as nativeTypeOf. The handle is unref'd only if
		// building the wrapper fails.
		HNObject hValue = rhValue.getValue();
		try {
			try {
				final NBuffer __result = fromHandle(hValue, true, true, NBuffer.class);
				hValue = null;
				return __result;
			} finally {
				if (null != hValue) unref(hValue);
			}
		} finally {
			hValue = null;
		}
	}

	/**
	 * All arguments are checked here, before any native call. The receiver's own handle is not
	 * used.
	 */
	public void copy(NBuffer srcBuffer, long srcOffset, NBuffer dstBuffer, long dstOffset, long size) {
		if (srcBuffer == null) {
			throw new NullPointerException("srcBuffer");
		}
		if (srcOffset < 0) {
			throw new IllegalArgumentException("srcOffset is less than zero");
		}
		if (dstBuffer == null) {
			throw new NullPointerException("dstBuffer");
		}
		if (dstOffset < 0) {
			throw new IllegalArgumentException("dstOffset is less than zero");
		}
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}
		NResult.check(NBufferCopy(srcBuffer.getHandle(), new NativeSize(srcOffset), dstBuffer.getHandle(), new NativeSize(dstOffset), new NativeSize(size)));
	}

	private NBuffer(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	public NBuffer(long size) {
		super(create(size), true);
	}

	/**
	 * Constructs new instance of <code>NBuffer</code> class from the <code>Pointer</code>
	 * specified by <param>ptr</param> and with specified <param>size</param>.
	 * <p>
	 * <i>This method is for advanced internal use only. For regular use the other
	 * <code>NBuffer</code> constructors should be used.</i>
	 * </p>
	 * <p>
	 * The ownership of the memory pointed to by <param>ptr</param> is passed over to the
	 * <code>NBuffer</code> instance.
	 * </p>
	 * 
	 * @param ptr
	 *            The <code>Pointer</code> to wrap in NBuffer instance
	 * @param size
	 *            The size of the memory pointed by <param>ptr</param>
	 * 
	 * @see com.pelnenor.io.NBuffer#NBuffer(Pointer, long, boolean)
	 */
	public NBuffer(Pointer ptr, long size) {
		// ownsPtr is true, so the native buffer takes over the memory at ptr.
		super(create(ptr, size, true), true);
	}

	/**
	 * Constructs new instance of <code>NBuffer</code> class from the <code>Pointer</code>
	 * <param>ptr</param> and with the specified <param>size</param>.
	 * <p>
	 * <i>This method is for advanced internal use only. For regular use the other
	 * <code>NBuffer</code> constructors should be used.</i>
	 * </p>
	 * <p>
	 * Passing <code>true</code> as <param>ownsPtr</param> means that the ownership of the memory
	 * pointed to by <param>ptr</param> will be passed over to the NBuffer instance. Passing
	 * <code>false</code> means that the caller remains responsible for managing this memory.
	 * </p>
	 * 
	 * @param ptr
	 *            The <code>Pointer</code> to wrap in <code>NBuffer</code> instance
	 * @param size
	 *            The size of the memory pointed by <param>ptr</param>
	 * @param ownsPtr
	 *            A value indicating whether <param>ptr</param> must be owned by the <code>NBuffer</code>
	 *            instance
	 * 
	 * @see com.pelnenor.io.NBuffer#NBuffer(Pointer, long)
	 */
	public NBuffer(Pointer ptr, long size, boolean ownsPtr) {
		super(create(ptr, size, ownsPtr), true);
	}

	/**
	 * Constructs new instance of <code>NBuffer</code> class from the <code>Pointer</code>
	 * <param>ptr</param> and with the specified <param>size</param>.
	 * <p>
	 * <i>This method is for advanced internal use only. For regular use the other
	 * <code>NBuffer</code> constructors should be used.</i>
	 * </p>
	 * 
	 * @param ptr
	 *            The <code>Pointer</code> to wrap in <code>NBuffer</code> instance
	 * @param size
	 *            The size of the memory pointed by <param>ptr</param>
	 * @param ptrType
	 *            memory type of the provided <code>Pointer</code>
	 * 
	 * @see com.pelnenor.io.NBuffer#NBuffer(Pointer, long)
	 * @see NMemoryType
	 */
	public NBuffer(Pointer ptr, long size, NMemoryType ptrType) {
		super(create(ptr, size, ptrType), true);
	}

	/**
	 * Constructs a new instance of <code>NBuffer</code> class from an <code>byte[]</code>.
	 * 
	 * @param array
	 *            The byte array to be copied to Neurotechnology object
	 * 
	 * @see NBuffer#NBuffer(byte[], int, int)
	 */
	public NBuffer(byte[] array) {
		// A null array is passed through with length 0, and Data.create then accepts it.
		super(create(array, 0, array == null ? 0 : array.length), true);
	}

	/**
	 * Constructs new instance of <code>NBuffer</code> class from a <code>byte[]</code>. Size of the
	 * buffer is set to <param>length</param> and data is taken from the <param>array</param>,
	 * starting from the <code>arrayOffset</code>.
	 * 
	 * @param array
	 *            The byte array to be copied to Neurotechnology object
	 * @param arrayOffset
	 *            The offset of the first byte to be copied
	 * @param length
	 *            The number of the bytes to be copied
	 */
	public NBuffer(byte[] array, int arrayOffset, int length) {
		super(create(array, arrayOffset, length), true);
	}

	/**
	 * Constructs new instance of <code>NBuffer</code> class from the <code>ByteBuffer</code>. In
	 * contrast to {@link NBuffer#fromByteBuffer(ByteBuffer)}, this method always creates new instance of
	 * <code>NBuffer</code> class without checking if it's already created previously.
	 * <p>
	 * Following rules are applied depending on the actual type of the buffer passed as argument:
	 * </p>
	 * <ul>
	 * <li>If {@link ByteBuffer#isDirect()} is <code>true</code>, the <code>NBuffer</code> wraps the
	 * memory of the direct <code>ByteBuffer</code>.</li>
	 * <li>Otherwise {@link #NBuffer(byte[], int, int)} is used with the result of
	 * {@link ByteBuffer#array()}, {@link ByteBuffer#arrayOffset()} plus {@link ByteBuffer#position()},
	 * and {@link ByteBuffer#remaining()}.</li>
	 * </ul>
	 * 
	 * @param buffer
	 *            The <code>ByteBuffer</code> to get data from
	 * 
	 * @see com.pelnenor.io.NBuffer#fromByteBuffer(ByteBuffer)
	 * @see com.pelnenor.io.NBuffer#NBuffer(byte[])
	 * @see com.pelnenor.io.NBuffer#NBuffer(byte[], int, int)
	 */
	public NBuffer(ByteBuffer buffer) {
		super(create(buffer), true);
	}

	/**
	 * Constructs a new instance of <code>NBuffer</code> class from a subset of an <code>NBuffer</code>
	 * instance.
	 * 
	 * @param srcBuffer
	 *            The <code>NBuffer</code> instance to copy data from
	 * @param offset
	 *            The offset of the first byte to be copied
	 * @param size
	 *            The number of bytes to be copied
	 * 
	 * @see NBuffer#copy(NBuffer, long, NBuffer, long, long)
	 */
	public NBuffer(NBuffer srcBuffer, long offset, long size) {
		super(create(srcBuffer, offset, size), true);
	}

	/**
	 * This copies the whole of this buffer into dstBuffer starting at dstOffset.
	 */
	public void copyTo(NBuffer dstBuffer, long dstOffset) {
		if (dstBuffer == null) {
			throw new NullPointerException("dstBuffer");
		}
		if (dstOffset < 0) {
			throw new IllegalArgumentException("dstOffset is less than zero");
		}
		NResult.check(NBufferCopyTo(getHandle(), dstBuffer.getHandle(), new NativeSize(dstOffset)));
	}

	/**
	 * A null pDstBuffer is not checked here and reaches the native call as is.
	 */
	public void copyTo(Pointer pDstBuffer, long dstBufferSize) {
		if (dstBufferSize < 0) {
			throw new IllegalArgumentException("dstBufferSize is less than zero");
		}
		NResult.check(NBufferCopyToPtr(getHandle(), pDstBuffer, new NativeSize(dstBufferSize)));
	}

	public void copyTo(ByteBuffer dstBuffer) {
		if (dstBuffer == null) {
			throw new NullPointerException("dstBuffer");
		}
		// The remaining bytes of dstBuffer are passed as the destination capacity. Its position
		// advances by this buffer's full size, and only after the native copy has succeeded.
		NResult.check(NBufferCopyToPtr(getHandle(), dstBuffer, new NativeSize(dstBuffer.remaining())));
		((Buffer) dstBuffer).position(dstBuffer.position() + (int) size());
	}

	public void copyTo(long offset, Pointer pDstBuffer, long dstBufferSize, long size) {
		if (offset < 0) {
			throw new IllegalArgumentException("offset is less than zero");
		}
		if (dstBufferSize < 0) {
			throw new IllegalArgumentException("dstBufferSize is less than zero");
		}
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}
		NResult.check(NBufferCopyToPtrRange(getHandle(), new NativeSize(offset), pDstBuffer, new NativeSize(dstBufferSize), new NativeSize(size)));
	}

	public void copyTo(long offset, ByteBuffer dstBuffer, long size) {
		if (offset < 0) {
			throw new IllegalArgumentException("offset is less than zero");
		}
		if (dstBuffer == null) {
			throw new NullPointerException("dstBuffer");
		}
		if (size < 0) {
			throw new IllegalArgumentException("size is less than zero");
		}
		NResult.check(NBufferCopyToPtrRange(getHandle(), new NativeSize(offset), dstBuffer, new NativeSize(dstBuffer.remaining()), new NativeSize(size)));
		((Buffer) dstBuffer).position(dstBuffer.position() + (int) size);
	}

	public void copyFrom(Pointer pSrcBuffer, long srcBufferSize, long offset) {
		if (srcBufferSize < 0) {
			throw new IllegalArgumentException("srcBufferSize is less than zero");
		}
		if (offset < 0) {
			throw new IllegalArgumentException("offset is less than zero");
		}
		NResult.check(NBufferCopyFromPtr(getHandle(), pSrcBuffer, new NativeSize(srcBufferSize), new NativeSize(offset)));
	}

	public void copyFrom(ByteBuffer srcBuffer, long offset) {
		if (srcBuffer == null) {
			throw new NullPointerException("srcBuffer");
		}
		if (offset < 0) {
			throw new IllegalArgumentException("offset is less than zero");
		}
		NResult.check(NBufferCopyFromPtr(getHandle(), srcBuffer, new NativeSize(srcBuffer.remaining()), new NativeSize(offset)));
		((Buffer) srcBuffer).position(srcBuffer.limit());
	}

	public Pointer ptr() {
		PointerByReference rValue = new PointerByReference();
		NResult.check(NBufferGetPtr(getHandle(), rValue));
		return rValue.getValue();
	}

	public long size() {
		NativeSizeByReference rValue = new NativeSizeByReference();
		NResult.check(NBufferGetSize(getHandle(), rValue));
		return rValue.getValue().longValue();
	}

	/**
	 * Gets a <code>ByteBuffer</code> that wraps the data that is stored in the Buffer.
	 * 
	 * @return A <code>ByteBuffer</code> that wraps the data that is stored in the Buffer or an empty byte
	 *         buffer if the buffer is empty
	 */
	public ByteBuffer asByteBuffer() {
		Pointer ptr = ptr();
		long size = size();
		ByteBuffer buffer;
		// An empty native buffer may report a null or zero pointer. Wrapping that address is
		// avoided by returning the shared zero-length buffer. A zero size with a non-zero pointer
		// still takes the other branch.
		if ((ptr == null || Pointer.nativeValue(ptr) == 0) && size == 0) {
			buffer = emptyBuffer;
		} else {
			// Byte order is set to native because a new ByteBuffer defaults to big-endian. The
			// view reads this NBuffer's native memory directly. Registering it lets fromByteBuffer
			// map it back to this instance.
			buffer = Native.getDirectByteBuffer(Pointer.nativeValue(ptr), size).order(ByteOrder.nativeOrder());
			bufferMap.put(buffer, this);
		}
		return buffer;
	}

	/**
	 * Copies data that is stored in the buffer into the bytes array.
	 * 
	 * @return An array that contains data copied from the buffer
	 * @throws ArithmeticException
	 *             if the buffer is larger than the maximum array size
	 */
	public byte[] toByteArray() {
		long size = size();
		// Java arrays are indexed by int, so a size above Integer.MAX_VALUE cannot be returned as
		// a byte array.
		if (size > Integer.MAX_VALUE) {
			throw new ArithmeticException();
		}
		byte[] array = new byte[(int) size];
		// The wrapper starts at position 0 with remaining equal to the array length, so the whole
		// buffer is copied in.
		copyTo(ByteBuffer.wrap(array));
		return array;
	}

	private static final class Data {

		private byte[] array;
		public final long elems;

		public static Data create(final byte[] array,
								final int arrayOffset,
								final int length) {
			if (arrayOffset < 0) {
				throw new IllegalArgumentException("arrayOffset is less than zero");
			}
			if (length < 0) {
				throw new IllegalArgumentException("length is less than zero");
			}
			// This rejects arrayOffset + length overflowing int before the sum is formed. For
			// example, length 10 with arrayOffset Integer.MAX_VALUE - 5 throws here.
			if (Integer.MAX_VALUE - length < arrayOffset) {
				throw new ArithmeticException();
			}
			// A null array counts as length 0, so with null only offset 0 and length 0 pass.
			if (arrayOffset + length > (array == null ? 0 : array.length)) {
				throw new IllegalArgumentException("arrayOffset plus length is greater than array length");
			}
			return null == array ? null : new Data(array);
		}

		private Data(byte[] array) {
			this.array = array;
			this.elems = NBufferJNI.getByteArrayElements(array);
		}

		@Override
		protected void finalize() throws Throwable {
			// The elements are released at most once, because array is cleared after release.
			if (elems != 0 && array != null) {
				NBufferJNI.releaseByteArrayElements(array, elems);
				array = null;
			}
			super.finalize();
		}
	}

	// ==========================================================
	// Native methods
	// ==========================================================

	private static native int NBufferCopy(HNObject srcBuffer, NativeSize srcOffset, HNObject dstBuffer, NativeSize dstOffset, NativeSize size);

	private static native int NBufferCopyToPtr(HNObject buffer, Pointer dstBuffer, NativeSize dstBufferSize);

	private static native int NBufferCopyToPtr(HNObject buffer, ByteBuffer dstBuffer, NativeSize dstBufferSize);

	private static native int NBufferCopyToPtrRange(HNObject buffer, NativeSize offset, Pointer dstBuffer, NativeSize dstBufferSize, NativeSize size);

	private static native int NBufferCopyToPtrRange(HNObject buffer, NativeSize offset, ByteBuffer dstBuffer, NativeSize dstBufferSize, NativeSize size);

	private static native int NBufferCopyFromPtr(HNObject buffer, Pointer srcBuffer, NativeSize srcBufferSize, NativeSize offset);

	private static native int NBufferCopyFromPtr(HNObject buffer, ByteBuffer srcBuffer, NativeSize srcBufferSize, NativeSize offset);

	private static native int NBufferCopyTo(HNObject srcBuffer, HNObject dstBuffer, NativeSize dstOffset);

	private static native int NBufferCreate(NativeSize size, HNObjectByReference rhBuffer);

	private static native int NBufferCreateFromPtr(Pointer ptr, NativeSize size, boolean ownsPtr, HNObjectByReference rhBuffer);

	private static native int NBufferCreateFromPtrEx(Pointer ptr, NativeSize size, int ptrType, HNObjectByReference rhBuffer);

	private static native int NBufferCreateFromPtrWithFree(Pointer ptr, NativeSize size, HNCallback hCallback, HNObjectByReference rhBuffer);

	private static native int NBufferCreateFromBuffer(HNObject srcBuffer, NativeSize offset, NativeSize size, HNObjectByReference rhBuffer);

	private static native int NBufferGetEmpty(HNObjectByReference rhValue);

	private static native int NBufferGetPtr(HNObject buffer, PointerByReference rValue);

	private static native int NBufferGetSize(HNObject buffer, NativeSizeByReference rValue);

	private static native int NBufferTypeOf(HNObjectByReference rhValue);
}
