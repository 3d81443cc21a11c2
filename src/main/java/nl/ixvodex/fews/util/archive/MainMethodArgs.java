/*
 * Binds positional command-line values to a fixed list of argument names and returns them as
 * typed, validated values. The constructor pairs values with names by index and records each
 * unsupplied trailing name with a null value, so those names stay known. Each getter checks that
 * the name is known, then that a value is present, then converts it to a date, int, file or
 * directory. On failure it throws IllegalArgumentException with the argument's position and name.
 * Overloads that take a default return it when the argument is unspecified instead of throwing.
 */
package nl.ixvodex.fews.util.archive;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Class for parsing and handling arguments passed to a main java method.
 * Some exceptions are thrown when a requirement is not met and there is no reasonable default.
 */
@Deprecated
@SuppressWarnings({"WeakerAccess"})
class MainMethodArgs {

    // Names in argument order: position i names argsValues[i], and size, toString and getArgId all
    // rely on this order.
    private final String[] argsNames;
    // Maps each declared name to its value, or to null when no value was given. A name with no key
    // counts as unknown.
    private final Map<String, String> args;

    public MainMethodArgs(String[] argsValues, String[] argsNames) {
        this.argsNames = Clasz.strings.copyOfArray(argsNames);
        this.args = new HashMap<String, String>(argsValues.length);

        // iterate args values
        if (argsValues.length > argsNames.length)
            throw new IllegalArgumentException("A maximum of " + argsNames.length + " arguments is allowed");
        // Values are matched to names by position. For names {"src","dst"} and values {"a.xml"},
        // src maps to a.xml.
        for (int i = 0; i < argsValues.length; i++) {
            String argValue = argsValues[i];
            if (argValue != null)
                args.put(argsNames[i], argValue);
        }

        // Trailing names with no value get a null entry, so isSpecified reports them as
        // unspecified rather than unknown.
        for (int i = argsValues.length; i < argsNames.length; i++)
            args.put(argsNames[i], null);
    }

    // Separates an unknown name, which is a coding error, from a declared name that simply has no
    // value.
    public boolean isSpecified(String argName) {
        // guard
        if (!args.containsKey(argName))
            throw new IllegalArgumentException("Program error, " + argName + " is a unknown argument");
        return args.get(argName) != null;
    }

    // This is the required form: it throws when the argument is unspecified. Use the two-argument
    // overload for optional values.
    public String getString(String argName) {
        // guard
        if (!args.containsKey(argName))
            throw new IllegalArgumentException("Program error, " + argName + " is a unknown argument");
        String argValue = args.get(argName);
            if (argValue == null)
                throw new IllegalArgumentException("Required " + getArgId(argName) + " not specified");
            else
                return argValue;
    }

    public Date getDateTime(String argName, SimpleDateFormat dateTimeFormat) {
        String strValue = getString(argName);
        // The ParseException is wrapped so that every argument error reaches the caller as an
        // IllegalArgumentException.
        try {
            return dateTimeFormat.parse(strValue);
        }
        catch (ParseException e) {
            throw new IllegalArgumentException(getArgId(argName) + " should be date time with format " + dateTimeFormat.toPattern());
        }
    }

    public String getString(String argName, String defaultValue) {
        if (!isSpecified(argName))
            return defaultValue;
        else
            return getString(argName);
    }

    public File getFile(String argName, String requiredExtension) {
        File file = new File(getString(argName));
        if (file.isDirectory())
            throw new IllegalArgumentException("File argument specified for " + getArgId(argName) + " is directory instead of a file " + file);
        // The extension is compared ignoring case, so "XML" satisfies a required "xml". A null
        // requiredExtension skips the check.
        if (requiredExtension != null && !requiredExtension.equalsIgnoreCase(FileUtils.getFileExt(file)))
            throw new IllegalArgumentException("Argument " +argName + " should be a file with extension " + requiredExtension + " and not " + file);
        return file;
    }

    public File getDir(String argName) {
        File file = new File(getString(argName));
        // Only an existing regular file is rejected, so a path that does not exist yet is
        // accepted.
        if (file.isFile())
            throw new IllegalArgumentException("File specified for " + getArgId(argName) + " is a file instead of a directory " + file);
        return file;
    }

    public File getExistingDir(String argName, File defaultFile) {
        if (!isSpecified(argName))
            return defaultFile;
        else
            return getExistingDir(argName);
    }

    public File getExistingDir(String argName) {
        File dir = getDir(argName);
        if (!dir.exists())
            throw new IllegalArgumentException("File specified for " + getArgId(argName) + " not found " + dir);
        return dir;
    }

    public File getNewFile(String argName, String requiredExtension) throws IOException {
        File file = getFile(argName, requiredExtension);
        // Any file already at the path is removed first. Creating and then deleting an empty file
        // checks that the location is writable and leaves no file behind for the caller.
        FileUtils.deleteIfExists(file);
        if (!file.createNewFile())
            throw new IOException("Can not create file " + file);
        file.delete();
        return file;
    }

    public File getExistingFile(String argName, String requiredExtension) {
        File file = getFile(argName, requiredExtension);
        if (!file.exists())
            throw new IllegalArgumentException(getArgId(argName) + " should be an existing file " + file);
        return file;
    }

    public int getInt(String argName) {
        try {
            return Integer.parseInt(getString(argName));
        }
        catch (NumberFormatException e) {
            throw new IllegalArgumentException(getArgId(argName) + " should be 32 bit integer and not " + getString(argName));
        }
    }

    public int getNonNegativeInt(String argName) {
        // Parses first, so a non-numeric value fails with the integer message before the sign is
        // checked.
        int value = getInt(argName);
        if (value < 0)
            throw new IllegalArgumentException(getArgId(argName) + " should be non negative integer and not " + getString(argName));
        return value;
    }

    public int getNonNegativeInt(String argName, int defaultValue) {
        if (!isSpecified(argName))
            return defaultValue;
        return getNonNegativeInt(argName);
    }

    public int getInt(String argName, int defaultValue) {
        if (!isSpecified(argName))
            return defaultValue;
        return getInt(argName);
    }

    private String getArgId(String argName) {
        // Builds labels like "args[1] (dst)" from the name's position in argsNames. Every error
        // message uses this label.
        return "args[" + ObjectArrayUtils.indexOf(argsNames, argName) + "] (" + argName + ")";
    }

    public String toString(int index) {
        String argName = argsNames[index];
        // An unspecified argument prints as [missing] instead of throwing.
        return getArgId(argName) + " = " + getString(argName, "[missing]");
    }

    public String toString() {
        ArrayList<String> strings = new ArrayList<String>(args.size());
        // Walks the declared names rather than the map entries, so the output follows argument
        // order with one line per name.
        int n = size();
        for (int i = 0; i < n; i++)
            strings.add(toString(i));
        return TextUtils.join(strings.toArray(), '\n');
    }

    public int size() {
        return argsNames.length;
    }
}
