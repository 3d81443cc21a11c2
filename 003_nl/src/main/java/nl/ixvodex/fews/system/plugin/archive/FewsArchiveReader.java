/*
 * Reads back entries written by FewsArchiveWriter, where each entry named after an ArchiveDataType
 * holds an int count followed by that many serialized objects. read hands each object to a
 * callback together with a byte count. The zip file stays open until close is called.
 */
package nl.ixvodex.fews.system.plugin.archive;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import nl.ixvodex.fews.master.data.synchdata.SynchData;
import nl.ixvodex.util.io.UnsyncBufferedInputStream;

public class FewsArchiveReader {

	private final ZipFile zipFile;

	public FewsArchiveReader(final File archiveFile) throws IOException {
		if (archiveFile == null) {
			throw new NullPointerException("Argument 'archiveFile' missing");
		}

		zipFile = new ZipFile(archiveFile);
	}

	public void read(final ArchiveDataType archiveDataType, final ArchiveReaderCallBack callBack) throws IOException {

		final ZipEntry entry = zipFile.getEntry(archiveDataType.toString());
		// A missing entry is not an error; the callback is simply never called.
		if (entry == null) return;

		final int[] bytesRead = {0};
		// Uses a 5 MiB buffer. bytesRead adds the len argument of each read(byte[],int,int) call
		// on this stream.
		UnsyncBufferedInputStream bufferedInputStream = new UnsyncBufferedInputStream(zipFile.getInputStream(entry), 1024 * 1024 * 5) { //intercept the inputstream to count the bytes being read
			public int read(byte[] b, int off, int len) throws IOException {
				bytesRead[0] += len;
				return super.read(b, off, len);
			}
		};

		final ObjectInputStream inputStream = new ObjectInputStream(bufferedInputStream);
		try {
			final int nrRecs = inputStream.readInt();
			try {
				for (int i = 0; i < nrRecs; i++) {
					// Reset before each object so the reported size covers only reads made while
					// deserializing that object.
					bytesRead[0] = 0;
					final Object data = inputStream.readObject();
					// Only SynchData and String objects are accepted; anything else aborts the
					// read.
					if (!(data instanceof SynchData) && !(data instanceof String)) {
						throw new IOException("Unknown data type for entry: " + entry.getName());
					}
					callBack.found(data, bytesRead[0]);
				}
			} catch (ClassNotFoundException e) {
				throw new IOException(e.getMessage(), e);
			}
		} finally {
			inputStream.close();
		}
	}

	public void close() throws IOException {
		zipFile.close();
	}

	public interface ArchiveReaderCallBack {
		void found(Object data, int bytesRead)
				throws IOException;
	}
}
