/*
 * Delegates every call to an inner stream and turns interrupt-related IOExceptions into
 * Interruption; all other IOExceptions pass through as they are. A ClosedByInterruptException also
 * marks the wrapper closed, because the inner channel is already shut, and close then skips the
 * inner stream. An InterruptedIOException leaves the flag unset.
 */
package nl.ixvodex.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.channels.ClosedByInterruptException;

import nl.ixvodex.util.Interruption;

public class InputStreamWrapper extends InputStream
{
	protected final InputStream inputStream;
	/**
	 * Set only when a ClosedByInterruptException is caught; close never sets it, so repeated
	 * closes still reach the inner stream.
	 */
	boolean closed = false;

	public InputStreamWrapper(final InputStream inputStream)
	{
		this.inputStream = inputStream;
	}

	@Override
	public int read() throws IOException
	{
		try
		{
			return inputStream.read();
		}
		catch (final ClosedByInterruptException e) {
			closed = true;
			throw new Interruption();
		}
		catch (final InterruptedIOException e) {
			throw new Interruption();
		}
	}

	@Override
	public int read(final byte[] b) throws IOException
	{
		try
		{
			return inputStream.read(b);
		}
		catch (final ClosedByInterruptException e) {
			closed = true;
			throw new Interruption();
		}
		catch (final InterruptedIOException e) {
			throw new Interruption();
		}
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException
	{
		try
		{
			return inputStream.read(b, off, len);
		}
		catch (final ClosedByInterruptException e) {
			closed = true;
			throw new Interruption();
		}
		catch (final InterruptedIOException e) {
			throw new Interruption();
		}
	}

	@Override
	public long skip(final long n) throws IOException
	{
		try
		{
			return inputStream.skip(n);
		}
		catch (final ClosedByInterruptException e) {
			closed = true;
			throw new Interruption();
		}
		catch (final InterruptedIOException e) {
			throw new Interruption();
		}
	}

	@Override
	public int available() throws IOException
	{
		try
		{
			return inputStream.available();
		}
		catch (final ClosedByInterruptException e) {
			closed = true;
			throw new Interruption();
		}
		catch (final InterruptedIOException e) {
			throw new Interruption();
		}
	}

	@Override
	public void close() throws IOException
	{
		if (closed) {
			return;
		}

		try
		{
			inputStream.close();
		}
		catch (ClosedByInterruptException | InterruptedIOException e) {
			throw new Interruption();
		}
	}

	@Override
	public void mark(final int readLimit)
	{
		// Not wrapped, because mark throws no checked exception.
		inputStream.mark(readLimit);
	}

	@Override
	public void reset() throws IOException
	{
		try
		{
			inputStream.reset();
		}
		catch (final ClosedByInterruptException e) {
			closed = true;
			throw new Interruption();
		}
		catch (final InterruptedIOException e) {
			throw new Interruption();
		}
	}

	@Override
	public boolean markSupported()
	{
		return inputStream.markSupported();
	}
}
