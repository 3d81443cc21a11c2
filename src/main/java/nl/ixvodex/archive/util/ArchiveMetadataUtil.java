package nl.ixvodex.archive.util;

import java.io.File;
import java.io.IOException;

import nl.ixvodex.util.TextUtils;

/**
 * Checks on the files of an archive data set.
 */
public final class ArchiveMetadataUtil
{
	private ArchiveMetadataUtil()
	{
	}

	/**
	 * True when the xsi:schemaLocation of the file names the schema, e.g. "pi_ratingcurves.xsd"; the
	 * schema name is read from its first 1000 bytes, as ArchiveUtil.getSchemaName reads it.
	 */
	public static boolean verifySchema(File file, String schemaName) throws IOException
	{
		return TextUtils.equals(schemaName, ArchiveUtil.getSchemaName(file));
	}
}
