/*
 * Wraps one import source (a file object, a server URL or an already open database connection) and
 * hands it out as a byte stream, line reader, XML reader, local file or database connection. A
 * file that is not local is copied into a private temp directory the first time a local file is
 * needed. mdb and fdb files are opened through a data source on that local file. The open stream,
 * connection, data source and temp files are kept in fields so that close can release them, and
 * callers must call close when done.
 */
package nl.ixvodex.fews.system.plugin.dataImport;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.SQLException;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nl.ixvodex.libx.firebird.FirebirdExtendedDataSource;
import nl.ixvodex.libx.msaccess.MsAccessExtendedDataSource;
import nl.ixvodex.util.AutoCharsetStreamReader;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.XmlUtils;
import nl.ixvodex.util.io.LineReader;
import nl.ixvodex.util.sql.ExtendedDataSource;
import nl.ixvodex.util.sql.UncloseableConnection;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.provider.UriParser;
import org.apache.commons.vfs.provider.local.LocalFile;
import org.apache.log4j.Logger;

public class VirtualFile implements Closeable {
    private static final Logger log = Logger.getLogger(VirtualFile.class);

	private final String virtualFileName;
	private final FileObject fileObject;

	/**
	 * Either passed in by the caller or opened by getConnection; close closes it in both cases.
	 */
	private Connection connection;
	private ExtendedDataSource dataSource;
	private URL serverUrl;
	private File tempDir = null;
	private File tempFile = null;
	private BufferedInputStream inputStream = null;
	private LineReader reader = null;

	/**
	 * Sets only the name and the URL, so methods that read through the file object are not meant
	 * for this kind of source.
	 */
	public VirtualFile(URL serverUrl) {
		this.virtualFileName = serverUrl.toString();
		this.fileObject = null;
		this.connection = null;
		this.dataSource = null;
		this.serverUrl = serverUrl;
	}

	public VirtualFile(FileObject fileObject) throws IOException {
		if (fileObject instanceof LocalFile) { // Normalize file name
			// Strips the "file:" prefix, decodes the escapes and canonicalises the path, so a local
			// file gets a stable name that getLocalFile can open directly.
			this.virtualFileName = new File(UriParser.decode(fileObject.getName().getURI().substring("file:".length()))).getCanonicalPath();
		} else {
			this.virtualFileName = fileObject.getName().getURI();
		}
		this.fileObject = fileObject;
		this.connection = null;
		this.dataSource = null;
		this.serverUrl = null;
	}

	/**
	 * For a connection supplied from outside. getConnection returns it unwrapped, because no data
	 * source is created for it.
	 */
	public VirtualFile(Connection connection, String name) {
		this.virtualFileName = name;
		this.fileObject = null;
	    this.connection = connection;
	    this.dataSource = null;
		this.serverUrl = null;
	}

	public String getVirtualFileName() {
		return virtualFileName;
	}

	/**
	 * Local files are opened in place. Other files are copied once into the temp directory under
	 * their base name, and later calls return that same copy until close deletes it.
	 */
	public File getLocalFile() throws IOException {
		if (fileObject instanceof LocalFile) {
			return new File(virtualFileName);
		}
		if (tempFile != null) {
			return tempFile;
		}
		tempFile = new File(getTempDir(), fileObject.getName().getBaseName());
		IOUtils.copyAndCloseStreams(getInputStream(), new FileOutputStream(tempFile), new byte[1024]);
		return tempFile;
	}

	private File getTempDir() throws IOException {
		if (tempDir != null) {
			return tempDir;
		}
		// createTempFile yields a unique name; deleting that file and making a directory with the
		// same name gives a unique directory.
		tempDir = File.createTempFile("FewsImportTemp", null);
		boolean successful = tempDir.delete();
		if (!successful) {
			throw new IOException("Can not create temp dir");
		}
		successful = tempDir.mkdir();
		if (!successful) {
			throw new IOException("Can not create temp dir");
		}
		return tempDir;
	}

	/**
	 * Each call opens a new stream and closes the previous one. The reader is kept so that
	 * getLineNumber can report on it.
	 */
	public LineReader getLineReader(Charset defaultCharset) throws IOException {
		reader = new LineReader(new AutoCharsetStreamReader(getInputStream(), defaultCharset), virtualFileName);
		return reader;
	}

	public XMLStreamReader getXmlStreamReader() throws IOException, XMLStreamException {
		return XmlUtils.createStreamReader(getInputStream(), virtualFileName);
	}

	/**
	 * Returns -1 while no line reader has been created.
	 */
	public int getLineNumber() {
		if (reader == null) {
			return -1;
		}
		return reader.getLineNumber();
	}

	/**
	 * Only one stream is open at a time: asking for a new one closes the old one, so readers built
	 * on the earlier stream stop working.
	 */
	public BufferedInputStream getInputStream() throws IOException {
		if (inputStream != null) {
			inputStream.close();
		}
		inputStream = (BufferedInputStream) fileObject.getContent().getInputStream();
		return inputStream;
	}

	public Connection getConnection() throws IOException  {
		if (connection !=null) {
			// A connection opened here is wrapped so that callers cannot close it. It is closed by
			// this class's close instead, together with its data source.
			return dataSource == null ? connection : new UncloseableConnection(connection);
		}
		// A database file must be local, so a remote file is copied first.
		File file = getLocalFile();
		String ext = FileUtils.getFileExt(file);

		try {
			if ("mdb".equalsIgnoreCase(ext)) {
				dataSource = new MsAccessExtendedDataSource(file, DateUtils.GMT);
				connection = dataSource.getConnection();
			} else if ("fdb".equalsIgnoreCase(ext)) {
				dataSource = new FirebirdExtendedDataSource(file, DateUtils.GMT);
			    connection = dataSource.getConnection();
			} else {
			    throw new IOException("Only mdb and fdb database file are supported " + fileObject);
			}

			return new UncloseableConnection(connection);
	    } catch (Exception e) {
			throw new IOException("Can not make the connection to database:" + file, e);
	    }
	}

	public URL getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(URL serverUrl) {
		this.serverUrl = serverUrl;
	}

	@Override
	public void close() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
				log.error("Can not close input stream " + virtualFileName);
			}
			inputStream = null;
		}
		if (connection != null) {
			try {
				connection.close();
			} catch (SQLException e) {
				log.error("Can not close connection " + virtualFileName);
			}
			connection = null;
		}
		if (dataSource != null) {
			try {
				dataSource.close();
			} catch (SQLException e) {
				log.error("Can not close data source " + virtualFileName);
			}
			dataSource = null;
		}
		boolean deleteTempFileFailed = false;
		if (tempFile != null) {
			try {
				FileUtils.ensureDeleted(tempFile);
			} catch (IOException e) {
				log.error("Can not delete temp file " + tempFile + " for \n" + virtualFileName);
				deleteTempFileFailed = true;
				tempFile.deleteOnExit();
			}
			tempFile = null;
		}
		if (tempDir != null) {
			try {
				FileUtils.delete(tempDir);
			} catch (IOException e) {
				// handled below: the directory still exists
			}
			if (tempDir.exists()) {
				if (!deleteTempFileFailed) {
					log.error("Can not delete temp dir " + tempDir + " for \n" + virtualFileName);
				}
				tempDir.deleteOnExit();
			}
			tempDir = null;
		}
	}

	@Override
	public String toString() {
		return virtualFileName;
	}

}
