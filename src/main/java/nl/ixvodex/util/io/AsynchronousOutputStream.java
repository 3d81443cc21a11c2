/*
 * Double-buffered output stream. When the active buffer fills, it is swapped for the spare, and a
 * shared pool writes the full one to the underlying stream while the caller keeps filling the
 * other. Each stream has at most one background write in flight, because flushBuffer first waits
 * for the last one. flush waits too, then writes the rest on the caller's thread and flushes the
 * underlying stream. Buffer copies and background writes lock this instance.
 */
package nl.ixvodex.util.io;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.ThreadUtils;

public class AsynchronousOutputStream extends BufferedOutputStream
{
	/** (used by DefaultExtendedDataSource): the group of the flush threads; declared before the executor that uses it. */
	public static final ThreadGroup THREAD_GROUP = new ThreadGroup("_AsynchronousOutputStream");
	/**
	 * With an unbounded queue, tasks wait in the queue once the two core threads are busy instead
	 * of starting more threads.
	 */
	private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(2, 10, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), ThreadUtils.createThreadFactory(THREAD_GROUP, Thread.NORM_PRIORITY - 1, "_flush_thread-"));

	private final byte[] buffer1;
	private final byte[] buffer2;
	private final boolean interruptible;

	private Semaphore semaphore = null;
	private Future<Void> future = null;

	public AsynchronousOutputStream(final OutputStream out)
	{
		this(out, 8192, true);
	}

	public AsynchronousOutputStream(final OutputStream out, final int size, final boolean interruptible)
	{
		super(out, size);

		if (size <= 0) {
			throw new IllegalArgumentException("Buffer size <= 0");
		}

		// buffer1 is the superclass's own array, and buf is switched between the two arrays.
		buffer1 = buf;
		buffer2 = new byte[size];
		this.interruptible = interruptible;
	}

	private void flushBuffer() throws IOException
	{
		waitForFuture();

		// After the wait there is nothing to hand over when the buffer is empty.
		if (count == 0)
		{
			return;
		}

		// The task captures these locals. The fields move to the spare array, which the earlier
		// write no longer uses because waitForFuture has already returned.
		final byte[] buf = this.buf;
		final int count = this.count;
		this.buf = buf == buffer1 ? buffer2 : buffer1;
		this.count = 0;
		// The caller's time factor is carried into the pool thread that does the write.
		final int timeFactor = ThreadUtils.getCurrentThreadTimeFactor();
		final Semaphore semaphore = new Semaphore(1);
		this.semaphore = semaphore;

		future = THREAD_POOL_EXECUTOR.submit(() ->
		{
			// The task writes only if it gets the permit. A wait that ends early, for example on
			// cancel, still takes the permit in waitForFuture's finally block. A task that has not
			// started then skips its write, and the waiter blocks until a running write ends.
			final boolean successful = semaphore.tryAcquire();
			if (!successful)
			{
				return null;
			}

			try
			{
				synchronized (AsynchronousOutputStream.this)
				{
					ThreadUtils.setTimeFactorForCurrentThread(timeFactor);
					out.write(buf, 0, count);
				}
			}
			finally
			{
				semaphore.release();
			}

			return null;
		});
	}

	private void waitForFuture() throws IOException
	{
		if (future == null) {
			return;
		}
		try {
			if (interruptible) {
				ThreadUtils.waitForOrCancelOnInterrupt(future);
			}
			else  {
				ThreadUtils.waitFor(future);
			}
		}
		catch (final Exception e) {
			// Only the message of the failure is kept in the IOException.
			throw new IOException(ExceptionUtils.getMessage(e));
		}
		finally {
			future = null;
			semaphore.acquireUninterruptibly();
			semaphore = null;
		}
	}

	@Override
	public void write(final int b) throws IOException
	{
		if (count == buf.length)
		{
			flushBuffer();
		}

		synchronized (AsynchronousOutputStream.this)
		{
			buf[count++] = (byte) b;
		}
	}

	@Override
	public void write(final byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}

	@Override
	public void write(final byte[] bytes, int off, int len) throws IOException {
		while (len > 0) {
			if (count == buf.length)
			{
				flushBuffer();
			}

			// With an 8192-byte buffer holding 8000 bytes and len 500, 192 bytes fill it. The next
			// pass swaps buffers, and the remaining 308 bytes go into the other buffer.
			final int m = Math.min(len, buf.length - count);
			synchronized (AsynchronousOutputStream.this)
			{
				ByteArrayUtils.arraycopy(bytes, off, buf, count, m);
			}
			count += m;

			len -= m;
			off += m;
		}
	}

	@Override
	public void flush() throws IOException
	{
		waitForFuture();
		// Because the background write has finished, these bytes reach the underlying stream after
		// it, so the order holds.
		out.write(buf, 0, count);
		count = 0;
		out.flush();
	}

	/**
	 * Writes the int as four big-endian bytes, like DataOutput.writeInt.
	 */
	public void writeInt(final int v) throws IOException
	{
		// For v = 0x01020304 the bytes written are 1, 2, 3, 4.
		write((v >>> 24) & 0xFF);
		write((v >>> 16) & 0xFF);
		write((v >>> 8) & 0xFF);
		write(v & 0xFF);
	}

	/**
	 * Writes the string in modified UTF-8 with a two-byte length, like DataOutput.writeUTF.
	 */
	public void writeUTF(final String s) throws IOException
	{
		// The DataOutputStream writes through this stream, so the bytes pass through its buffers;
		// strings that encode to more than 65535 bytes throw UTFDataFormatException.
		new java.io.DataOutputStream(this).writeUTF(s);
	}

	/**
	 * Writes the long as eight big-endian bytes, like DataOutput.writeLong.
	 */
	public void writeLong(final long v) throws IOException
	{
		// The high 32 bits go first, then the low 32, giving eight big-endian bytes.
		writeInt((int) (v >>> 32));
		writeInt((int) v);
	}
}
