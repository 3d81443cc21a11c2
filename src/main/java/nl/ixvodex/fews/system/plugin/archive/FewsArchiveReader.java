package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

/** The purpose of this class is to read the contents of a fews archive file. */
public class FewsArchiveReader
{

	private final ZipFile zipFile;

	public FewsArchiveReader(File archiveFile) throws IOException
	{
		if (archiveFile == null)
			throw new NullPointerException("Argument 'archiveFile' missing");
			
		zipFile = new ZipFile(archiveFile);
	}

	/**
	 * This method reads the entry of the requested data type from an archive
	 * file (*.tpz) and passes each record to the call back. The records are
	 * either SynchData objects or Strings. Nothing is read when the archive
	 * has no such entry.
	 * 
	 * @param archiveDataType
	 *            type of data requested
	 * @param callBack
	 *            a call back where the data items are processed. The processing
	 *            of the objects should be finished before the call back
	 *            returns. Do not store the data objects.
	 * @throws IOException
	 */
	public void read(ArchiveDataType archiveDataType, ArchiveReaderCallBack callBack) throws IOException
	{
		ZipEntry entry = zipFile.getEntry(archiveDataType.toString());
		if (entry == null)
			return;
			
		final int[] bytesRead = { 0 };
		
		InputStream inputStream = new UnsyncBufferedInputStream(zipFile.getInputStream(entry), 5 * 1024 * 1024)
		{
			public synchronized int read(byte[] b, int off, int len) throws IOException
			{
				int n = super.read(b, off, len);
				if (n > 0)
					bytesRead[0] += n;
				return n;
			}
		};
		
		ObjectInputStream objectInputStream;
		try
		{
			objectInputStream = new ObjectInputStream(inputStream);
		}
		catch (IOException e)
		{
			inputStream.close();
			throw e;
		}
		try
		{
			int nrRecs = objectInputStream.readInt();
			try
			{
				for (int i = 0; i < nrRecs; i++)
				{
					bytesRead[0] = 0;
					Object data = objectInputStream.readObject();
					if (data instanceof SynchData || data instanceof String)
						callBack.found(data, bytesRead[0]);
					else
						throw new IOException("Unknown data type for entry: " + entry.getName());
				}
			}
			catch (ClassNotFoundException e)
			{
				throw new IOException(e.getMessage(), e);
			}
		}
		finally
		{
			objectInputStream.close();
		}
	}

	public void close() throws IOException
	{
		zipFile.close();
	}

	public interface ArchiveReaderCallBack
	{
		public void found(Object data, int endOffset)
			throws IOException;
	}
}
