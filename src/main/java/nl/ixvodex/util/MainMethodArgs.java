/*
 * Maps positional command-line arguments onto a fixed list of names and offers checked, typed
 * getters. Names past the last supplied argument are stored with a null value. Asking for a name
 * with no key is a programming error, while a null value means the argument was not given.
 * Optional getters with a default return that default only for missing arguments, and every error
 * message identifies the argument by position and name through getArgId.
 */
package nl.ixvodex.util;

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
 * TODO review
 * Class to handle the command arguments of the main method. There are four public functions
 * to get the required option:
 * getExistingFile to get a file must exist
 * getNewFile to get a file must not exist
 * getFile to get a file do not have to exist
 * getExistingDir to get a directory must exist
 */
@Deprecated
public class MainMethodArgs {
    private final String[] argsNames;
    private final Map<String, String> args;

    public MainMethodArgs(String[] args, String[] argsNames) {
        this.argsNames = Clasz.strings.copyOfArray(argsNames);
        this.args = new HashMap<>(args.length);
        // Checked after the names are copied. Extra arguments throw, but fewer are allowed.
        if (args.length > argsNames.length)
            throw new IllegalArgumentException("A maximum of " + argsNames.length + " arguments is allowed");
        for (int i = 0; i < args.length; i++) {
            String arg = args[i];
            if (arg != null) this.args.put(argsNames[i], arg);
        }
        // Example: names {inputDir, outputDir, diagnosticDir} and args {"a", "b"} give inputDir=a,
        // outputDir=b and diagnosticDir=null.
        for (int i = args.length; i < argsNames.length; i++) this.args.put(argsNames[i], null);
    }

    public boolean isSpecified(String argName) {
        // A name with no key means the calling code asked for an undeclared argument, which is
        // different from a declared argument the user left out.
        if (!args.containsKey(argName))
            throw new IllegalArgumentException("Program error, " + argName + " is a unknown argument");
        return args.get(argName) != null;
    }

    public String getString(String argName) {
        if (!args.containsKey(argName))
            throw new IllegalArgumentException("Program error, " + argName + " is a unknown argument");
        String result = args.get(argName);
        // A missing required argument is reported like "args[2] (diagnosticDir)", using getArgId.
        if (result == null) throw new IllegalArgumentException("Required " + getArgId(argName) + " not specified");
        return result;
    }

    public Date getDateTime(String argName, SimpleDateFormat format) {
        String s = getString(argName);
        try {
            // Parsing follows the leniency settings of the given format, and only a ParseException
            // is turned into an IllegalArgumentException.
            return format.parse(s);
        } catch (ParseException e) {
            throw new IllegalArgumentException(getArgId(argName) + " should be date time with format " +
                    format.toPattern());
        }
    }

    public String getString(String argName, String defaultValue) {
        if (!isSpecified(argName)) return defaultValue;
        return getString(argName);
    }

    public File getFile(String argName, String extension) {
        File result = new File(getString(argName));
        // Only an existing directory is rejected, so a path that does not exist yet is accepted.
        if (result.isDirectory())
            throw new IllegalArgumentException("File argument specified for " + getArgId(argName) +
                    " is directory instead of a file " + result);
        // The extension is compared case-insensitively with FileUtils.getFileExt, and a null
        // extension skips the check.
        if (extension != null && !extension.equalsIgnoreCase(FileUtils.getFileExt(result)))
            throw new IllegalArgumentException("Argument " + argName + " should be a file with extension " + extension +
                    " and not " + result);
        return result;
    }

    public File getDir(String argName) {
        File result = new File(getString(argName));
        // Only an existing regular file is rejected, so a path that does not exist passes.
        if (result.isFile())
            throw new IllegalArgumentException("File specified for " + getArgId(argName) +
                    " is a file instead of a directory " + result);
        return result;
    }

    public File getExistingDir(String argName, File argDefault) {
        if (!isSpecified(argName)) return argDefault;
        return getExistingDir(argName);
    }

    public File getExistingDir(String argName) {
        File result = getDir(argName);
        if (!result.exists())
            throw new IllegalArgumentException("File specified for " + getArgId(argName) + " not found " + result);
        return result;
    }

    public File getNewFile(String argName, String extension) throws IOException {
        File result = getFile(argName, extension);
        // Deletes any existing file, then creates and deletes a new one to prove the path can be
        // written. The returned path therefore does not exist on return.
        FileUtils.deleteIfExists(result);
        if (!result.createNewFile()) throw new IOException("Can not create file " + result);
        result.delete();
        return result;
    }

    public File getExistingFile(String argName, String extension) {
        File result = getFile(argName, extension);
        if (!result.exists()) {
            throw new IllegalArgumentException(getArgId(argName) + " should be an existing file " + result);
        }
        return result;
    }

    public int getInt(String argName) {
        try {
            return Integer.parseInt(getString(argName));
        } catch (NumberFormatException e) {
            // Out-of-range values such as "3000000000" also end up here, since Integer.parseInt
            // throws NumberFormatException for them.
            throw new IllegalArgumentException(getArgId(argName) +
                    " should be 32 bit integer and not " + getString(argName));
        }
    }

    public int getNonNegativeInt(String argName) {
        int result = getInt(argName);
        // Zero is accepted.
        if (result < 0)
            throw new IllegalArgumentException(getArgId(argName) +
                    " should be non negative integer and not " + getString(argName));
        return result;
    }

    public int getNonNegativeInt(String argName, int argDefault) {
        if (!isSpecified(argName)) return argDefault;
        return getNonNegativeInt(argName);
    }

    public int getInt(String argName, int argDefault) {
        if (!isSpecified(argName)) return argDefault;
        return getInt(argName);
    }

    private String getArgId(String argName) {
        // For names {inputDir, outputDir}, "outputDir" gives "args[1] (outputDir)".
        return "args[" + ObjectArrayUtils.indexOf(argsNames, argName) + "] (" + argName + ")";
    }

    public String toString(int index) {
        String argName = argsNames[index];
        // A missing argument is shown as "[missing]" instead of throwing.
        return getArgId(argName) + " = " + getString(argName, "[missing]");
    }

    @Override
    public String toString() {
        // One line per declared name, in declaration order, joined with newlines.
        ArrayList<String> result = new ArrayList<>(args.size());
        for (int i = 0, n = size(); i < n; i++) result.add(toString(i));
        return TextUtils.join(result, '\n');
    }

    public int size() {
        // Counts declared names, not supplied arguments, so index loops over size() cover missing
        // arguments as well.
        return argsNames.length;
    }
}
