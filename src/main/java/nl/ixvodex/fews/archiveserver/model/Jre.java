package nl.ixvodex.fews.archiveserver.model;

import java.io.Serializable;

/**
 * A JRE stored in a zip archive. ZipArchive.addJre sets the owning archive.
 */
public class Jre implements Serializable {
	private static final long serialVersionUID = 1L;

	private transient ZipArchive _zipArchive;

	public ZipArchive getZipArchive() {
		return _zipArchive;
	}

	public void setZipArchive(ZipArchive zipArchive) {
		_zipArchive = zipArchive;
	}
}
