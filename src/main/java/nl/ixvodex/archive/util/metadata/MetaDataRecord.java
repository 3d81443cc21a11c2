package nl.ixvodex.archive.util.metadata;

import java.util.ArrayList;

/**
 * A catalogue record of one archived data set. Records of one kind are sortable; each kind defines
 * its own order.
 */
public interface MetaDataRecord extends Comparable
{
	/**
	 * The paths of the data set's files relative to the archive root, the metadata file included.
	 */
	ArrayList<String> getRelativeUrls();

	/**
	 * The size of the data set's files in bytes.
	 */
	long getFileSize();
}
