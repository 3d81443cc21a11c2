/*
 * Builds a zip archive of Java-serialized records plus text and XML entries. Each write method
 * opens a named ZipEntry, writes through a wrapping stream and closes the entry. The underlying
 * ZipOutputStream ignores close requests until close is called, so wrappers can be closed freely.
 * Records go in either in one call through writeSynchData, or incrementally through
 * createZipEntry, addDataToZipEntry and closeZipEntry. Both ways write an int count followed by
 * the objects, as FewsArchiveReader expects. Entries are written one after another, and close must
 * come last to finish the zip.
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
import java.util.Date;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nl.ixvodex.fews.archiveserver.gen.ZipArchive;
import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.ExceptionUtils;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * FEWS Archive Writer
 */
public class FewsArchiveWriter {

	/** Logger to use */
	private static final Logger log = Logger.getLogger(FewsArchiveWriter.class);

	private ZipOutputStream zipOutputStream;
	/**
	 * Starts true so that closing a wrapper stream around zipOutputStream does not end the whole
	 * archive; only close clears it.
	 */
	private boolean closeZipOutputStreamDisabled = true;
	private ObjectOutputStream objectOutputStream;
	/**
	 * Counts bytes handed to zipOutputStream since the last createZipEntry or object-stream reset.
	 */
	private int bytesWritten = 0;

	public FewsArchiveWriter(final File archiveFile) throws ForecastArchiverException {
		if (archiveFile == null) throw new NullPointerException("Argument 'archiveFile' missing");
		try {
			zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(archiveFile))) {
				public void close() throws IOException { //flags the stream as 'don't close'
					if (closeZipOutputStreamDisabled) {
						return;
					}
					super.close();
				}

				// Counts the uncompressed bytes handed to the zip stream. With the 1 MiB buffer
				// from createZipEntry, these arrive in buffer-sized chunks rather than once per
				// writeObject.
				public synchronized void write(final byte[] b,
											   final int off,
											   final int len)
					throws IOException {
					bytesWritten += len;
					super.write(b, off, len);
				}
			};
			// BEST_SPEED trades archive size for faster compression.
			zipOutputStream.setLevel(Deflater.BEST_SPEED);
		} catch (FileNotFoundException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	public void writeArchiveInfo(final TaskRunDescriptor[] subjectDescriptors)
			throws ForecastArchiverException {

		// Null descriptors write no metadata entry.
		if (subjectDescriptors == null) return;

		final StringBuffer buffer = new StringBuffer("Archive contains the following taskRuns: \n");
		for (int i = 0; i < subjectDescriptors.length; i++) {
			final TaskRunDescriptor subjectDescriptor = subjectDescriptors[i];
			final String taskRunId = subjectDescriptor.getId();
			final Date date = new Date(subjectDescriptor.getTime0());
			final String workFlowId = subjectDescriptor.getTaskDescriptor().getWorkflowId();
			// Writes one line per task run. The long from getTime0 is passed to Date, which reads
			// it as milliseconds since the epoch.
			buffer.append("id: ").append(taskRunId).append(", workflow: ").append(workFlowId).append(", " + "time 0: ").append(date).append('\n');
		}
		try {
			final ZipEntry zipEntry = new ZipEntry(ArchiveDataType.ARCHIVEMETHADATA.toString());
			zipOutputStream.putNextEntry(zipEntry);
			try {
				// Uses the platform default charset. Closing the writer flushes it but leaves the
				// zip stream open because of the close flag.
				final OutputStreamWriter metadata = new OutputStreamWriter(zipOutputStream);
				try {
					metadata.write(buffer.toString());
				} finally {
					metadata.close();
				}
			} finally {
				zipOutputStream.closeEntry();
			}
		} catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	/**
	 * @param nr	  number of SynchData objects to follow
	 */
	public void createZipEntry(final ArchiveDataType type, final int nr) throws ForecastArchiverException {
		try {
			final ZipEntry zipEntry = new ZipEntry(type.toString());
			zipOutputStream.putNextEntry(zipEntry);
			// Kept in a field so addDataToZipEntry and closeZipEntry can use it. Each new
			// ObjectOutputStream writes its own stream header at the start of the entry.
			objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(zipOutputStream, 1024 * 1024));
			objectOutputStream.writeInt(nr);
			// Counting restarts for the new entry.
			bytesWritten = 0;
		} catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	public void addDataToZipEntry(final SynchData synchData) throws ForecastArchiverException {
		if (objectOutputStream == null) {
			throw new ForecastArchiverException("Must create a ZIP entry before adding data!");
		}
		try {
			objectOutputStream.writeObject(synchData);
			// Once more than 1048576 bytes have reached the zip stream, reset() clears the
			// back-reference table. Objects written after that are serialized in full, and earlier
			// ones no longer stay reachable from the stream.
			if (bytesWritten > 1024 * 1024) { // reset to keep the stream's object table from growing
				objectOutputStream.reset();
				bytesWritten = 0;
			}
		} catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	public void closeZipEntry() throws ForecastArchiverException {
		try {
			if (objectOutputStream != null) {
				// Closing flushes the buffered objects into the entry; zipOutputStream itself
				// stays open because of the flag.
				objectOutputStream.close();
				objectOutputStream = null;
			}
			zipOutputStream.closeEntry();
		} catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	public void writeSynchData(final Object[] synchDatas, final ArchiveDataType type)
			throws ForecastArchiverException {

		// synchDatas must be non-null; its length is both logged and written as the entry's count.
		if (log.isDebugEnabled()) log.debug("Writing " + synchDatas.length + " objects of " + type);
		try {
			final ZipEntry zipEntry = new ZipEntry(type.toString());
			zipOutputStream.putNextEntry(zipEntry);
			try {
				// A local stream, separate from the field used by createZipEntry.
				final ObjectOutputStream objectOutputStream = new ObjectOutputStream(new BufferedOutputStream(zipOutputStream));
				try {
					objectOutputStream.writeInt(synchDatas.length);
					for (final Object aSynchDatas : synchDatas) {
						objectOutputStream.writeObject(aSynchDatas);
					}
				} finally {
					objectOutputStream.close();
				}
			} finally {
				zipOutputStream.closeEntry();
			}
		} catch (FileNotFoundException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		} catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		} catch (OutOfMemoryError e) {
			if (log.isDebugEnabled()) log.debug("Out of memory, running gc");
			System.gc();
			final Runtime runtime = Runtime.getRuntime();
			final float usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024;
			throw new ForecastArchiverException("OutOfMemoryError: " + Math.round(usedMem) + " MB", e);
		}
	}

	/**
	 * Writes raw bytes under a caller-chosen entry name, with no count header.
	 */
	public void writeZipEntry(final byte[] writeBuffer, final String entryName)
			throws ForecastArchiverException {

		try {
			final ZipEntry zipEntry = new ZipEntry(entryName);
			zipOutputStream.putNextEntry(zipEntry);
			try {
				final OutputStream outputStream = new BufferedOutputStream(zipOutputStream);
				try {
					outputStream.write(writeBuffer);
				} finally {
					outputStream.close();
				}
			} finally {
				zipOutputStream.closeEntry();
			}
		} catch (FileNotFoundException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		} catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		} catch (OutOfMemoryError e) {
			if (log.isDebugEnabled()) log.debug("Out of memory, running gc");
			System.gc();
			final Runtime runtime = Runtime.getRuntime();
			final float usedMem = (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024;
			throw new ForecastArchiverException("OutOfMemoryError: " + Math.round(usedMem) + " MB", e);
		}
	}

	public void close() throws ForecastArchiverException {
		try {
			// Clearing the flag first lets the overridden close reach ZipOutputStream.close, which
			// finishes the zip and closes the file.
			closeZipOutputStreamDisabled = false; //'unflag'
			zipOutputStream.close();
		} catch (IOException e) {
			throw new ForecastArchiverException(e.getMessage(), e);
		}
	}

	/**
	 * 
	 * Writes the given ArchiveManifest to the zip file.
	 * 
	 */
	public void writeArchiveManifest(final ZipArchive zipArchiveManifest)
	throws ForecastArchiverException {

		// The entry name comes from ArchiveDataFactory rather than from ArchiveDataType.
		final ZipEntry archiveManifest = new ZipEntry(ArchiveDataFactory.getArchiveManifestFilename());

		try {
			zipOutputStream.putNextEntry(archiveManifest);

			final BufferedWriter aWriter = new BufferedWriter(new OutputStreamWriter(zipOutputStream));

			// Castor marshals the manifest as XML through the writer. Validation and marshal
			// errors are wrapped the same way as IO errors.
			zipArchiveManifest.marshal(aWriter);

			zipOutputStream.closeEntry();
		}
		catch (IOException e) {
			throw new ForecastArchiverException("While writing ArchiveManifest: " + ExceptionUtils.getMessage(e), e);
		}
		catch (ValidationException e) {
			throw new ForecastArchiverException("While writing ArchiveManifest: " + ExceptionUtils.getMessage(e), e);
		}
		catch (MarshalException e) {
			throw new ForecastArchiverException("While writing ArchiveManifest: " + ExceptionUtils.getMessage(e), e);
		}
	}
}
