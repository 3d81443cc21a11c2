/*
 * Maps positional command-line arguments to the names given in argsNames, in the same order, and
 * offers typed, validated getters by name. Each getter first checks that the name is known and
 * that a value was given, then converts or checks it (integer, date, file, directory) and throws
 * IllegalArgumentException with the argument index and name on failure. The optional forms with a
 * default go through isSpecified first, so an absent trailing argument yields the default instead
 * of an error.
 */
package nl.ixvodex.fews.webservice;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

@Deprecated
class MainMethodArgs {

	/**
	 * Order matters: the position of a name here is the args index that getArgId reports.
	 */
	private final String[] argsNames;
	/**
	 * Value null means the name is known but no argument was given.
	 */
	private final Map<String, String> args;

	public MainMethodArgs(final String[] args, final String[] argsNames) {
		this.argsNames = Clasz.strings.copyOfArray(argsNames);
		this.args = new HashMap<String, String>(args.length);
		// Too many arguments are rejected. Fewer are allowed, and the missing ones are filled with
		// null below.
		if (args.length > argsNames.length)
			throw new IllegalArgumentException("A maximum of " + argsNames.length + " arguments is allowed");

		for (int i = 0; i < args.length; i++) {
			final String arg = args[i];
			// A null entry is not stored at all, so its name is then treated as unknown; for
			// example, args {null} with names {"A"} makes isSpecified("A") throw.
			if (arg != null)
				this.args.put(argsNames[i], arg);
		}
		// Names past the given arguments get a null value, so they are known but not specified.
		for (int i = args.length; i < argsNames.length; i++)
			this.args.put(argsNames[i], null);
	}

	public boolean isSpecified(final String argName) {
		if (!this.args.containsKey(argName))
			throw new IllegalArgumentException("Program error, " + argName + " is a unknown argument");
		return this.args.get(argName) != null;
	}

	public String getString(final String argName) {
		if (!this.args.containsKey(argName))
			throw new IllegalArgumentException("Program error, " + argName + " is a unknown argument");
		final String result = this.args.get(argName);
		// Known but absent: the required getters throw, while the default forms never reach this
		// point.
		if (result == null)
			throw new IllegalArgumentException("Required " + getArgId(argName) + " not specified");
		return result;
	}

	public Date getDateTime(final String argName, final SimpleDateFormat dateFormat) {
		final String str = getString(argName);
		try {
			return dateFormat.parse(str);
		} catch (ParseException e) {
			throw new IllegalArgumentException(getArgId(argName) + " should be date time with format " + dateFormat.toPattern());
		}
	}

	public String getString(final String argName, final String defaultValue) {
		if (!isSpecified(argName))
			return defaultValue;
		return getString(argName);
	}

	public File getFile(final String argName, final String extension) {
		final File result = new File(getString(argName));
		// Only an existing directory is rejected; a path that does not exist passes.
		if (result.isDirectory())
			throw new IllegalArgumentException("File argument specified for " + getArgId(argName) +
				" is directory instead of a file " +  result);
		if (extension != null) {
			// Compares the extension without regard to case, so "a.XML" matches "xml"; a null
			// extension skips the check.
			if (!extension.equalsIgnoreCase(FileUtils.getFileExt(result)))
				throw new IllegalArgumentException("Argument " + argName + " should be a file with extension " + 
						extension + " and not " + result);
		}
		return result;
	}

	public File getDir(final String argName) {
		final File result = new File(getString(argName));
		// Only an existing plain file is rejected, so a path that does not exist passes here.
		if (result.isFile())
			throw new IllegalArgumentException("File specified for " + getArgId(argName) +
				" is a file instead of a directory " +  result);
		return result;
	}

	public File getExistingDir(final String argName, final File def) {
		return isSpecified(argName) ? getExistingDir(argName) : def;
	}

	public File getExistingDir(final String argName) {
		final File dir = getDir(argName);
		if (!dir.exists())
			throw new IllegalArgumentException("File specified for " + getArgId(argName) +
				" not found " +  dir);
		return dir;
	}

	public File getNewFile(final String argName, final String extension) throws IOException {
		final File file = getFile(argName, extension);
		// Deletes any old file, then creates and deletes a new one to prove the path can be
		// written, and returns the path with no file at it.
		FileUtils.deleteIfExists(file);
		if (!file.createNewFile())
			throw new IOException("Can not create file " + file);
		file.delete();
		return file;
	}

	public File getExistingFile(final String argName, final String extension) {
		final File file = getFile(argName, extension);
		if (!file.exists())
			throw new IllegalArgumentException(getArgId(argName) + " should be an existing file " + file);
		return file;
	}

	public int getInt(final String argName) {
		try { return Integer.parseInt(getString(argName)); }
		catch (NumberFormatException e) {
			// Calls getString a second time only to put the bad text in the message.
			throw new IllegalArgumentException(getArgId(argName) + " should be 32 bit integer and not " + getString(argName));
		}
	}

	public int getNonNegativeInt(final String argName) {
		final int i = getInt(argName);
		// Zero is allowed and only negatives throw.
		if (i < 0)
			throw new IllegalArgumentException(getArgId(argName) + " should be non negative integer and not " + getString(argName));
		return i;
	}

	public int getNonNegativeInt(final String argName, final int defaultValue) {
		if (!isSpecified(argName)) return defaultValue;
		return getNonNegativeInt(argName);
	}

	public int getInt(final String argName, final int defaultValue) {
		if (!isSpecified(argName)) return defaultValue;
		return getInt(argName);
	}

	private String getArgId(final String argName) {
		// For example, names {"WebServiceXML"} give "args[0] (WebServiceXML)".
		return "args[" + ObjectArrayUtils.indexOf(this.argsNames, argName) + "] (" + argName + ")";
	}

	public String toString(final int index) {
		final String argName = this.argsNames[index];
		// Prints "[missing]" for an absent trailing argument, using the default form of getString.
		return getArgId(argName) + " = " + getString(argName, "[missing]");
	}

	@Override
	public String toString() {
		final List<String> list = new ArrayList<String>(this.args.size());
		// Iterates over all names, not only the given arguments, so absent ones are listed too.
		for (int i = 0, n = size(); i < n; i++) list.add(toString(i));
		return TextUtils.join(list.toArray(), '\n');
	}

	public int size() {
		return this.argsNames.length;
	}
}
