package nl.ixvodex.fews.pi;

import java.io.File;

import nl.ixvodex.fews.castor.pi.StateReadWriteDirectoryComplexType;

/*
 * This class represents a location for reading (restoring) or writing (saving)
 * a state.
 *
 * This class has fields for:
 * - the location where the state is to be read
 * - the optional location where the state is to be saved
 * - the type of state (file, directory)
 */

public class StateLocation
{

	private File readLocation;
	private File writeLocation;
	private String type;

	public static final String	DIRECTORY_TYPE_ID		= "directory";
	public static final String	FILE_TYPE_ID			= "file";

	/**
	 * readLocation and type are required. type must equal "file" or "directory" ignoring case, and
	 * is stored as given, so "FILE" stays "FILE". writeLocation may be null.
	 */
	public StateLocation(final File readLocation, final File writeLocation, final String type)
	{
		if (readLocation == null)
			throw new IllegalArgumentException("Read location cannot be null.");
		if (type == null || type.length() == 0)
			throw new IllegalArgumentException("Type of location cannot be null.");
		if (!type.equalsIgnoreCase(StateLocation.FILE_TYPE_ID) &&
				!type.equalsIgnoreCase(StateLocation.DIRECTORY_TYPE_ID))
			throw new IllegalArgumentException("Type can only be " + StateLocation.DIRECTORY_TYPE_ID + " or " + StateLocation.FILE_TYPE_ID + ".");

		this.readLocation = readLocation;
		this.writeLocation = writeLocation;
		this.type = type;
	}

	/**
	 * The type is not validated here. writeLocation is never null on this path because a File is
	 * always built from the configured value.
	 */
	public StateLocation(StateReadWriteDirectoryComplexType castor)
	{
		if (castor == null)
			throw new IllegalArgumentException("The CASTOR configuration object for state location cannot be null.");

		type = castor.getType().toString(); // type of castor is enumeration
		readLocation = new File(castor.getReadLocation());
		writeLocation = new File(castor.getWriteLocation());
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("StateLocation:\n");
		sb.append(type + "\n");
		sb.append(readLocation.getAbsolutePath() + "\n");
		// The write location line is left out when no write location is set.
		if (writeLocation != null)
			sb.append(writeLocation.getAbsolutePath() + "\n");
		return sb.toString();
	}

	public File getReadLocation()
	{
		return readLocation;
	}

	public File getWriteLocation()
	{
		return writeLocation;
	} // may be null

	public String getType()
	{
		return type;
	}
}
