package nl.ixvodex.archive.server.status;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The status the archive web service reports (JSON of "archive/status"): its version, whether its
 * data server is available, the number of records in the catalogue and the disk space used and
 * free. Properties this class does not name are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ArchiveStatus
{
	private String version = null;
	private boolean dataServerAvailable = false;
	private long recordsInCatalog = -1L;
	private long sizeOnDiskInBytes = 0L;
	private long freeSpaceOnDiskInBytes = 0L;

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public boolean isDataServerAvailable()
	{
		return dataServerAvailable;
	}

	public void setDataServerAvailable(boolean dataServerAvailable)
	{
		this.dataServerAvailable = dataServerAvailable;
	}

	/**
	 * -1 when the catalogue did not report it.
	 */
	public long getRecordsInCatalog()
	{
		return recordsInCatalog;
	}

	public void setRecordsInCatalog(long recordsInCatalog)
	{
		this.recordsInCatalog = recordsInCatalog;
	}

	public long getSizeOnDiskInBytes()
	{
		return sizeOnDiskInBytes;
	}

	public void setSizeOnDiskInBytes(long sizeOnDiskInBytes)
	{
		this.sizeOnDiskInBytes = sizeOnDiskInBytes;
	}

	public long getFreeSpaceOnDiskInBytes()
	{
		return freeSpaceOnDiskInBytes;
	}

	public void setFreeSpaceOnDiskInBytes(long freeSpaceOnDiskInBytes)
	{
		this.freeSpaceOnDiskInBytes = freeSpaceOnDiskInBytes;
	}
}
