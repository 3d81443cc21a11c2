/*
 * Writes one zip archive, entry by entry: serialized records preceded by their count, a text list
 * of task runs, raw bytes, or a manifest. The anonymous zip stream ignores close() until the
 * writer's own close() clears a flag, so each entry's ObjectOutputStream, Writer or buffer can be
 * closed to flush it without ending the archive. Records go in either through writeSynchData in
 * one call or through createZipEntry, then addDataToZipEntry per record, then closeZipEntry, in
 * that order. The streaming path shares the objectOutputStream and bytesWritten fields, so only
 * one streamed entry can be open at a time.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.archiveserver.model.ZipArchive;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ExceptionUtils;


/**
 * The purpose of this class is to write data and activity information to a fews
 * archive file.
 */
public class FewsArchiveWriter
{
	private ZipOutputStream zipOutputStream;
	/**
	 * Starts true so that closing any per-entry wrapper, which cascades to the zip stream, leaves
	 * the archive open; only close() sets it to false.
	 */
	private boolean closeZipOutputStreamDisabled = true;
	private ObjectOutputStream objectOutputStream;
	/**
	 * Counts uncompressed bytes handed to the zip stream since the last reset; addDataToZipEntry
	 * compares it with 1 MiB to decide when to reset the object stream.
	 */
	private int bytesWritten = 0;

	public FewsArchiveWriter(File archiveFile) throws ForecastArchiverException
	{
		if (archiveFile == null)
			throw new NullPointerException("Argument 'archiveFile' missing");

		try
		{
			zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archiveFile)))
			{
				public void close() throws IOException
				{
					if (closeZipOutputStreamDisabled)
						return;
					super.close();
				}

				@Override
				public synchronized void write(byte[] b, int off, int len) throws IOException
				{
					bytesWritten += len;
					super.write(b, off, len);
				}
			};
			// Level 1 is the fastest deflate setting, giving larger entries in less time.
			zipOutputStream.setLevel(1);
		}
		catch(FileNotFoundException e)
		{
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	/**
	 * This method will write an archive info back to the archive.
	 * 
	 * @param subjectDescriptors
	 *            taskrun subjectDescriptors
	 * @throws ForecastArchiverException
	 *             if an exception occurs
	 */
	public void writeArchiveInfo(TaskRunDescriptor[] subjectDescriptors) throws ForecastArchiverException
	{
		if (subjectDescriptors == null)
			return;

		// Each descriptor adds one line of the form "id: <taskRunId>, workflow: <workFlowId>, time
		// 0: <Date.toString()>".
		StringBuffer buffer = new StringBuffer("Archive contains the following taskRuns: \n");
		for (int i = 0; i < subjectDescriptors.length; i++)
		{
			TaskRunDescriptor subjectDescriptor = subjectDescriptors[i];
			String taskRunId = subjectDescriptor.getSystemActivityDescriptor().getId();
			Date date = new Date(subjectDescriptor.getTime0());
			String workFlowId = subjectDescriptor.getTaskDescriptor().getWorkFlowId();
			buffer.append("id: ");
			buffer.append(taskRunId);
			buffer.append(", workflow: ");
			buffer.append(workFlowId);
			buffer.append(", time 0: ");
			buffer.append(date);
			buffer.append('\n');
		}
		
		try
		{
			ZipEntry zipEntry = new ZipEntry(ArchiveDataType.ARCHIVEMETHADATA.toString());
			zipOutputStream.putNextEntry(zipEntry);
			try
			{
				// Uses the platform default charset, unlike the manifest, which is written as
				// UTF-8; closing this writer flushes the text but does not close the archive.
				OutputStreamWriter metadata = new OutputStreamWriter(zipOutputStream);
				try
				{
					metadata.write(buffer.toString());
				}
				finally
				{
					metadata.close();
				}
			}
			finally
			{
				zipOutputStream.closeEntry();
			}
		}
		catch(IOException e)
		{
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	public void createZipEntry(ArchiveDataType type, int length) throws ForecastArchiverException
	{
		try
		{
			ZipEntry zipEntry = new ZipEntry(type.toString());
			zipOutputStream.putNextEntry(zipEntry);
			// A fresh ObjectOutputStream per entry writes its own stream header, which lets
			// FewsArchiveReader open one ObjectInputStream per entry; the length written next is
			// the record count the reader loops over, so exactly that many objects must follow.
			objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(zipOutputStream, 1024 * 1024));
			objectOutputStream.writeInt(length);
			// Zeroed after the header so the 1 MiB threshold measures record data only; because of
			// the 1 MiB buffer, the count rises only when that buffer flushes into the zip stream.
			bytesWritten = 0;
		}
		catch(IOException e)
		{
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	public void addDataToZipEntry(SynchData data) throws ForecastArchiverException
	{
		if (objectOutputStream == null)
			throw new ForecastArchiverException("Must create a ZIP entry before adding data!");

		try
		{
			objectOutputStream.writeObject(data);
			// Once more than 1048576 bytes have reached the zip stream, reset() clears the
			// back-reference table so earlier objects can be garbage collected; objects shared
			// with later records are then serialized again rather than referenced.
			if (bytesWritten > 1024 * 1024)
			{
				objectOutputStream.reset();
				bytesWritten = 0;
			}
		}
		catch(IOException e)
		{
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	public void closeZipEntry() throws ForecastArchiverException
	{
		try
		{
			// The null check allows closeZipEntry after writeSynchData or writeZipEntry, and
			// nulling the field makes a later addDataToZipEntry fail with the explicit message.
			if (objectOutputStream != null)
			{
				objectOutputStream.close();
				objectOutputStream = null;
			}

			zipOutputStream.closeEntry();
		}
		catch(IOException e)
		{
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	public void writeSynchData(Object[] data, ArchiveDataType type) throws ForecastArchiverException
	{
		try
		{
			ZipEntry zipEntry = new ZipEntry(type.toString());
			zipOutputStream.putNextEntry(zipEntry);
			try
			{
				ObjectOutputStream objectOutputStream = 
					new ObjectOutputStream(new BufferedOutputStream(zipOutputStream));
				try
				{
					//write number of records
					objectOutputStream.writeInt(data.length);
					
					// The count written just before lets the reader know how many readObject calls
					// to make.
					for (Object aData : data) objectOutputStream.writeObject(aData);
				}
				finally
				{
					objectOutputStream.close();
				}
			}
			finally
			{
				zipOutputStream.closeEntry();
			}
		}
		catch(FileNotFoundException e)
		{
			throw new ForecastArchiverException(e.getMessage(), e);
		}
		catch(IOException e)
		{
			throw new ForecastArchiverException(e.getMessage(), e);
		}		
		catch(OutOfMemoryError e)
		{
			// Used heap is reported in whole MiB after a collection, e.g. totalMemory 512 MiB and
			// freeMemory 112 MiB gives "OutOfMemoryError: 400 MB".
			System.gc();
			final Runtime runtime = Runtime.getRuntime();
			float usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024L;
			throw new ForecastArchiverException("OutOfMemoryError: " + Math.round(usedMem) + " MB", e);
		}
	}

	public void writeZipEntry(byte[] data, String entryName) throws ForecastArchiverException
	{
		try
		{
			ZipEntry zipEntry = new ZipEntry(entryName);
			zipOutputStream.putNextEntry(zipEntry);
			try
			{
				OutputStream outputStream = new BufferedOutputStream(zipOutputStream);
				try
				{
					outputStream.write(data);
				}
				finally
				{
					// Closing the buffer flushes the bytes into the current entry; the zip stream
					// itself stays open because of the suppressed close.
					outputStream.close();
				}
			}
			finally
			{
				zipOutputStream.closeEntry();
			}
		}
		catch(FileNotFoundException e)
		{
			throw new ForecastArchiverException(e.getMessage(), e);
		}
		catch(IOException e)
		{
			throw new ForecastArchiverException(e.getMessage(), e);
		}		
		catch(OutOfMemoryError e)
		{
			System.gc();
			final Runtime runtime = Runtime.getRuntime();
			float usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024L;
			throw new ForecastArchiverException("OutOfMemoryError: " + Math.round(usedMem) + " MB", e);
		}
	}

	public void close() throws ForecastArchiverException
	{
		try
		{
			// Only here does the real close run, which finishes the zip by writing its central
			// directory and closes the file, so every archive must end with this call.
			closeZipOutputStreamDisabled = false;
			zipOutputStream.close();
		}
		catch(IOException e)
		{
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	public void writeArchiveManifest(ZipArchive zipArchiveManifest) throws ForecastArchiverException
	{
		ZipEntry archiveManifest = new ZipEntry(ArchiveDataFactory.getArchiveManifestFilename());
		
		try
		{
			zipOutputStream.putNextEntry(archiveManifest);
			// The manifest text is encoded as UTF-8 under the file name given by
			// ArchiveDataFactory.
			BufferedWriter aWriter = 
				new BufferedWriter(new OutputStreamWriter(zipOutputStream, StandardCharsets.UTF_8));
			ArchiveManifest.write(zipArchiveManifest, aWriter);
			zipOutputStream.closeEntry();
		}
		catch(IOException e)
		{
			throw new ForecastArchiverException(
				"While writing ArchiveManifest: " + ExceptionUtils.getMessage(e), e);
		}
	}
}
