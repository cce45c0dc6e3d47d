/*
 * Wraps a handle to a native stream object as a Java NIO ByteChannel, and forwards reads, writes,
 * seeking, length and flush to native functions bound in the static block. The static factories
 * turn Java streams, channels and RandomAccessFile objects into an NStream. An existing NStream
 * shares its native object. A FileChannel is split into read and write sides according to
 * NFileAccess, and any other channel is wrapped by NCustomStream. Instance methods check open
 * state and capability first, then pass each native result code through the NResult checks.
 */
package com.pelnenor.io;

import com.pelnenor.jna.HNObject;
import com.pelnenor.jna.NativeSize;
import com.pelnenor.jna.ptr.BooleanByReference;
import com.pelnenor.jna.ptr.HNObjectByReference;
import com.pelnenor.jna.ptr.NativeSizeByReference;
import com.pelnenor.lang.NCore;
import com.pelnenor.lang.NObject;
import com.pelnenor.lang.NResult;
import com.pelnenor.lang.NType;
import com.pelnenor.lang.NTypeMap;
import com.sun.jna.Native;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.LongByReference;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.Channels;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.NonReadableChannelException;
import java.nio.channels.NonWritableChannelException;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

public class NStream extends NObject implements ByteChannel {

	static {
		// Binds the native methods declared at the end of the class to NCore.NATIVE_LIBRARY, so
		// this must run before any of them is called.
		Native.register(NStream.class, NCore.NATIVE_LIBRARY);

		// Registers NStream with NTypeMap by pairing the native type query with a factory that
		// wraps a handle without claiming it; the further classes go into the same registration.
		NTypeMap.add(new NCore.NativeTypeOf() {
			@Override
			public int typeOf(HNObjectByReference rhValue) {
				return NStreamTypeOf(rhValue);
			}
		}, NStream.class, new NObject.FromHandle() {

			@Override
			public NObject fromHandle(HNObject handle) {
				return new NStream(handle, false);
			}

		}, NFileStream.class, NMemoryStream.class, NBufferedStream.class, NCustomStream.class,	NIOTypes.class);
	}

	/**
	 * Returns a second NStream on the same native object. The handle gets an extra reference
	 * first, and if fromHandle throws, the finally block drops that reference so the count ends
	 * where it started.
	 */
	private static NStream fromStream(NStream s) {
		NStream stream;
		HNObject handle = s.getHandle();
		ref(handle);
		try {
			stream = fromHandle(handle, NStream.class);
			// Ownership has passed to the new stream; the finally block then releases nothing
			handle = null;
		} finally {
			unref(handle);
		}
		return stream;
	}

	/**
	 * Every input that is not an NStream ends here. A null reader or writer marks that direction
	 * as absent, and the FileChannel, when there is one, is passed as the third argument.
	 */
	private static NStream fromChannels(ReadableByteChannel rbch,
			WritableByteChannel wbch, FileChannel fch) {
		return new NCustomStream(rbch, wbch, fch);
	}

	/**
	 * The output handle from the native query belongs to this method until it is wrapped, and it
	 * is released if wrapping throws.
	 */
	public static NType nativeTypeOf() {
		NType value;
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NStreamTypeOf(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			value = fromHandle(hValue, true, true, NType.class);
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	/**
	 * A FileInputStream goes through its FileChannel with READ access; any other InputStream is
	 * wrapped by Channels.newChannel and becomes a read-only custom stream.
	 */
	public static NStream fromInputStream(InputStream in) {
		if (in == null)
			throw new NullPointerException("in");
		return (in instanceof FileInputStream) ?
				fromInputStream((FileInputStream)in) : fromChannel(Channels.newChannel(in));
	}

	public static NStream fromOutputStream(OutputStream out) {
		if (out == null)
			throw new NullPointerException("out");
		return (out instanceof FileOutputStream) ?
				fromOutputStream((FileOutputStream)out) : fromChannel(Channels.newChannel(out));
	}

	public static NStream fromInputStream(FileInputStream in) {
		if (in == null)
			throw new NullPointerException("in");
		return fromChannel(in.getChannel(), NFileAccess.READ);
	}

	public static NStream fromOutputStream(FileOutputStream out) {
		if (out == null)
			throw new NullPointerException("out");
		return fromChannel(out.getChannel(), NFileAccess.WRITE);
	}

	/**
	 * Uses READ_WRITE access when none is given.
	 */
	public static NStream fromRandomAccessFile(RandomAccessFile raf) {
		return fromRandomAccessFile(raf, NFileAccess.READ_WRITE);
	}

	public static NStream fromRandomAccessFile(RandomAccessFile raf, NFileAccess fa) {
		if (raf == null)
			throw new NullPointerException("raf");
		return fromChannel(raf.getChannel(), fa);
	}

	/**
	 * The NStream test comes first, so an NStream argument shares its native object instead of
	 * being wrapped as a custom channel.
	 */
	public static NStream fromChannel(ReadableByteChannel ch) {
		if (ch == null)
			throw new NullPointerException("ch");
		return (ch instanceof NStream) ?
				fromStream((NStream)ch) : ((ch instanceof FileChannel) ?
						fromChannel((FileChannel)ch, NFileAccess.READ) : fromChannels(ch, null, null));
	}

	public static NStream fromChannel(WritableByteChannel ch) {
		if (ch == null)
			throw new NullPointerException("ch");
		return (ch instanceof NStream) ?
				fromStream((NStream)ch) : ((ch instanceof FileChannel) ?
						fromChannel((FileChannel)ch, NFileAccess.WRITE) : fromChannels(null, ch, null));
	}

	/**
	 * A plain ByteChannel is passed as both the reader and the writer.
	 */
	public static NStream fromChannel(ByteChannel ch) {
		if (ch == null)
			throw new NullPointerException("ch");
		return (ch instanceof NStream) ?
				fromStream((NStream)ch) : ((ch instanceof FileChannel) ?
						fromChannel((FileChannel)ch, NFileAccess.READ_WRITE) : fromChannels(ch, ch, null));
	}

	public static NStream fromChannel(FileChannel ch) {
		return fromChannel(ch, NFileAccess.READ_WRITE);
	}

	/**
	 * Example: READ gives (ch, null, ch), WRITE gives (null, ch, ch), and READ_WRITE gives (ch,
	 * ch, ch).
	 */
	public static NStream fromChannel(FileChannel ch, NFileAccess fa) {
		if (ch == null)
			throw new NullPointerException("ch");
		if (fa == null)
			throw new NullPointerException("fa");
		return fromChannels((fa == NFileAccess.READ || fa == NFileAccess.READ_WRITE) ? ch : null,
				(fa == NFileAccess.WRITE || fa == NFileAccess.READ_WRITE) ? ch : null, ch);
	}

	/**
	 * Wraps the handle that NStreamSynchronized returns for the given stream; the argument's
	 * handle is only passed in, and the new handle is released if wrapping fails.
	 */
	public static NStream getSynchronized(NStream stream) {
		if (stream == null)
			throw new NullPointerException("stream");
		NStream value;
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NStreamSynchronized(stream.getHandle(), rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			value = fromHandle(hValue, NStream.class);
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	/**
	 * Follows the same handle pattern as nativeTypeOf, including the two true flags passed to
	 * fromHandle.
	 */
	public static NStream getNull() {
		NStream value;
		HNObjectByReference rhValue = new HNObjectByReference();
		NResult.check(NStreamGetNull(rhValue));
		HNObject hValue = rhValue.getValue();
		try {
			value = fromHandle(hValue, true, true, NStream.class);
			hValue = null;
		} finally {
			unref(hValue);
		}
		return value;
	}

	protected NStream(HNObject handle, boolean claimHandle) {
		super(handle, claimHandle);
	}

	/**
	 * isOpen is true only until the object is disposed, so this check fails on every call made
	 * after disposal.
	 */
	protected final void checkIsOpen() throws ClosedChannelException {
		if (!isOpen()) {
			throw new ClosedChannelException();
		}
	}

	/**
	 * The open check runs first, so a disposed stream reports ClosedChannelException instead of
	 * querying capabilities through its handle.
	 */
	protected final void checkCanRead() throws ClosedChannelException {
		checkIsOpen();
		if (!canRead()) {
			throw new NonReadableChannelException();
		}
	}

	protected final void checkCanWrite() throws ClosedChannelException {
		checkIsOpen();
		if (!canWrite()) {
			throw new NonWritableChannelException();
		}
	}

	/**
	 * Serves callers outside the channel API: it uses NObject's check() and throws an unchecked
	 * exception when reading is not supported.
	 */
	protected final void checkCanReadUnchecked() {
		this.check();
		if (!canRead())
			throw new UnsupportedOperationException("The stream does not support read");
	}

	protected final void checkCanWriteUnchecked() {
		this.check();
		if (!canWrite())
			throw new UnsupportedOperationException("The stream does not support write");
	}

	/**
	 * The Channels adapter calls back into read on this object, so the stream has to stay open for
	 * as long as the adapter is used.
	 */
	public final InputStream asInputStream() {
		checkCanReadUnchecked();
		return Channels.newInputStream(this);
	}

	public final OutputStream asOutputStream() {
		checkCanWriteUnchecked();
		return Channels.newOutputStream(this);
	}

	/**
	 * This stream is the source and the argument is the target.
	 */
	public final void copyTo(NStream stream) throws IOException {
		if (stream == null)
			throw new NullPointerException("stream");
		int error = NResult.checkIO(
				NResult.checkUnchecked(
						NStreamCopyTo(this.getHandle(), stream.getHandle())));
		NResult.checkAll(error);
	}

	/**
	 * The order is reversed from copyTo: the argument is the source and this stream is the target.
	 * A bufferSize of zero is accepted and passed to the native call unchanged.
	 */
	public final void copyFrom(NStream stream, int bufferSize) throws IOException {
		if (stream == null)
			throw new NullPointerException("stream");
		if (bufferSize < 0)
			throw new IllegalArgumentException("bufferSize is less than zero");
		int error = NResult.checkIO(
				NResult.checkUnchecked(
						NStreamCopyToWithBufferSize(stream.getHandle(), this.getHandle(), new NativeSize(bufferSize))));
		NResult.checkAll(error);
	}

	public final boolean canRead() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NStreamCanRead(getHandle(), rValue));
		return rValue.getValue();
	}

	public final boolean canWrite() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NStreamCanWrite(getHandle(), rValue));
		return rValue.getValue();
	}

	public final boolean canSeek() {
		BooleanByReference rValue = new BooleanByReference();
		NResult.check(NStreamCanSeek(getHandle(), rValue));
		return rValue.getValue();
	}

	/**
	 * metaData is not passed on, so both values lead to the same native flush.
	 */
	public final void force(boolean metaData) throws IOException {
		checkIsOpen();
		int error = NResult.checkIO(
				NResult.checkUnchecked(
						NStreamFlush(this.getHandle())));
		NResult.checkAll(error);
	}

	public final long size() throws IOException {
		checkIsOpen();
		LongByReference rValue = new LongByReference();
		int error = NResult.checkIO(
				NResult.checkUnchecked(
						NStreamGetLength(this.getHandle(), rValue)));
		NResult.checkAll(error);
		return rValue.getValue();
	}

	/**
	 * The native length is set only when the requested size is not greater than the current one.
	 * For example, with a length of 100, truncate(40) sets it to 40, while truncate(150) leaves it
	 * at 100. size() also performs the open check.
	 */
	public final NStream truncate(long size) throws IOException {
		if (this.size() >= size) {
			int error = NResult.checkIO(
					NResult.checkUnchecked(
							NStreamSetLength(this.getHandle(), size)));
			NResult.checkAll(error);
		}
		return this;
	}

	public final long position() throws IOException {
		checkIsOpen();
		LongByReference rValue = new LongByReference();
		int error = NResult.checkIO(
				NResult.checkUnchecked(
						NStreamGetPosition(this.getHandle(), rValue)));
		NResult.checkAll(error);
		return rValue.getValue();
	}

	/**
	 * Returns this, so calls can be chained.
	 */
	public final NStream position(long newPosition) throws IOException {
		checkIsOpen();
		int error = NResult.checkIO(
				NResult.checkUnchecked(
						NStreamSetPosition(this.getHandle(), newPosition)));
		NResult.checkAll(error);
		return this;
	}

	@Override
	public final boolean isOpen() {
		return !isDisposed();
	}

	@Override
	public final int read(ByteBuffer dst) throws IOException {
		if (dst == null)
			throw new NullPointerException("dst");
		// The native call reads at most dst.remaining() bytes into dst and reports the count
		// through rSize.
		checkCanRead();
		NativeSizeByReference rSize = new NativeSizeByReference();
		try {
			int error = NResult.checkIO(
					NResult.checkUnchecked(
							NStreamRead(this.getHandle(), dst, new NativeSize(dst.remaining()), rSize)));
			NResult.checkAll(error);
			int value = rSize.getValue().intValue();
			if (value < 0)
				throw new ArithmeticException();
			// A count of zero is returned as -1, the channel end-of-stream value, so a read into a
			// buffer with no remaining space also returns -1.
			return value == 0 ? -1 : value;
		} finally {
			((Buffer) dst).position(dst.position() + rSize.getValue().intValue());
		}
	}

	/**
	 * The NBuffer is passed by handle, and the native side decides how many bytes go into it; no
	 * Java-side position is updated here.
	 */
	public final int read(NBuffer dst) throws IOException {
		if (dst == null)
			throw new NullPointerException("dst");
		checkCanRead();
		NativeSizeByReference rSize = new NativeSizeByReference();
		int error = NResult.checkIO(
				NResult.checkUnchecked(
						NStreamReadN(this.getHandle(), dst.getHandle(), rSize)));
		NResult.checkAll(error);
		int value = rSize.getValue().intValue();
		if (value < 0)
			throw new ArithmeticException();
		return value == 0 ? -1 : value;
	}

	@Override
	public final int write(ByteBuffer src) throws IOException {
		if (src == null)
			throw new NullPointerException("src");
		// The whole remaining region is written in a single native call. On success the position
		// moves to the limit, so position 4 with limit 20 writes 16 bytes and ends at 20.
		checkCanWrite();
		int size = src.remaining();
		int error = NResult.checkIO(
				NResult.checkUnchecked(
						NStreamWrite(this.getHandle(), src, new NativeSize(size))));
		NResult.checkAll(error);
		((Buffer) src).position(src.position() + size);
		return size;
	}

	public final int write(NBuffer src) throws IOException {
		if (src == null)
			throw new NullPointerException("src");
		checkCanWrite();
		int error = NResult.checkIO(
				NResult.checkUnchecked(
						NStreamWriteN(this.getHandle(), src.getHandle())));
		NResult.checkAll(error);
		// The result comes from src.size() rather than from a native count, and a negative value
		// after the int cast raises ArithmeticException.
		int value = (int)src.size();
		if (value < 0)
			throw new ArithmeticException();
		return value;
	}

	/**
	 * Each native function returns a result code that callers check with NResult, and each output
	 * value comes back through its by-reference argument.
	 */
	private static native int NStreamCanRead(HNObject handle, BooleanByReference value);
	private static native int NStreamCanSeek(HNObject handle, BooleanByReference value);
	private static native int NStreamCanWrite(HNObject handle, BooleanByReference value);
	private static native int NStreamCopyTo(HNObject handle, HNObject targetHandle);
	private static native int NStreamCopyToWithBufferSize(HNObject sourceHandle, HNObject targetHandle, NativeSize bufferSize);
	private static native int NStreamFlush(HNObject handle);
	private static native int NStreamGetLength(HNObject handle, LongByReference value);
	private static native int NStreamGetNull(HNObjectByReference rhValue);
	private static native int NStreamGetPosition(HNObject handle, LongByReference value);
	private static native int NStreamRead(HNObject handle, Buffer buffer, NativeSize size, NativeSizeByReference sizeRead);
	private static native int NStreamReadByte(HNObject handle, IntByReference value);
	private static native int NStreamReadN(HNObject handle, HNObject buffer, NativeSizeByReference sizeRead);
	private static native int NStreamSeek(HNObject handle, long offset, int origin);
	private static native int NStreamSetLength(HNObject handle, long size);
	private static native int NStreamSetPosition(HNObject handle, long position);
	private static native int NStreamSynchronized(HNObject stream, HNObjectByReference rhValue);
	private static native int NStreamTypeOf(HNObjectByReference rhValue);
	private static native int NStreamWrite(HNObject handle, Buffer buffer, NativeSize size);
	private static native int NStreamWriteByte(HNObject handle, byte value);
	private static native int NStreamWriteN(HNObject handle, HNObject buffer);
}
