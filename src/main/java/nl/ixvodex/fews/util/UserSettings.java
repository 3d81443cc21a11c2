/*
 * Keeps one process-wide set of user settings in static state, backed by an IniFile. Either init
 * or initEmpty must run once before any other call; every accessor throws IllegalStateException
 * until then. clearSettings drops the state so that init can run again. Values are trimmed when
 * loaded and when stored as strings. save writes the file, or deletes it when no lines remain.
 */
package nl.ixvodex.fews.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;

import nl.ixvodex.util.io.IniFile;

public class UserSettings {

	private static IniFile iniFile = null;
	/**
	 * Set only at the end of a successful init or initEmpty, so it is the single guard every
	 * accessor checks.
	 */
	private static boolean initialized = false;
	
	private UserSettings() {
		
	}
	
	/** Settings that start empty and are kept in memory only, for a process without a user (the forecasting shell). */
	public static void initEmpty() {
		if (isInitialized()) {
			throw new IllegalStateException("User settings already initialised.");
		}
		// The file has no content and no real path, so settings made here live only in memory.
		iniFile = new IniFile("empty", new byte[0]);
		initialized = true;
	}

	/** Forgets the settings (a process that initialised them stops); init may be called again. */
	public static void clearSettings() {
		iniFile = null;
		initialized = false;
	}

	/**
	 * Throws if already initialised, so a second init needs clearSettings first.
	 */
	public static void init(File userSettingsFile) throws IOException {
		if (isInitialized()) {
			throw new IllegalStateException("User settings already initialised.");
		}
		if (userSettingsFile == null) {
			throw new IllegalArgumentException("UserSettings: userSettingsFile is null.");
		}
		
		//check if settings file exists and read from it or create new one.
		if (userSettingsFile.exists()) {
			if (!userSettingsFile.isFile()) {
				throw new IOException(userSettingsFile + " is not a file.");
			}
			if (!userSettingsFile.canRead()) {
				throw new IOException("Cannot read file "+userSettingsFile+'.');
			}

			// Every loaded value is trimmed in place, which keeps values read from disk consistent
			// with those stored through setString.
			iniFile = new IniFile(userSettingsFile);  
			
			// get all subjects
            for(String subject : iniFile.getSubjects()){
            	for(String variable : iniFile.getVariables(subject)){
            		//strip lead and tail spaces/whitespaces
            		iniFile.setValue(subject, variable, iniFile.getValue(subject, variable).trim());
                }
            }   		
		}
		else {
			// A missing file starts empty but keeps its path, so a later save writes the file
			// there.
			BufferedReader br = new BufferedReader(new StringReader(""));
			iniFile = new IniFile(br, userSettingsFile.getPath());
		}
		// This is reached only after loading succeeded, so an IOException leaves the state
		// uninitialised and init can be retried.
		initialized = true;
	}

	
	/**
	 * Used by the typed getters, the setters and variableExists. The other accessors check only
	 * that init has run, not their arguments.
	 */
	private static void checkArguments(String subject, String variable) {
		if (!isInitialized()) {
			throw new IllegalStateException("User settings not successfully initialised yet.");
		}
		if (subject == null || subject.length() <= 0) {
			throw new IllegalArgumentException ("subject is null or empty.");
		}
		if (variable == null || variable.length() <= 0) {
			throw new IllegalArgumentException ("variable is null or empty.");
		}
	}
	
	public static String getString(String subject, String variable) {
		checkArguments(subject, variable);
		return iniFile.getString(subject, variable);
	}

	public static String getString(String subject, String variable, String defaultValue) {
		checkArguments(subject, variable);
		return iniFile.getString(subject, variable, defaultValue);
	}

	public static int getInt(String subject, String variable) {
		checkArguments(subject, variable);
		return iniFile.getInt(subject, variable);
	}
	
	// (used by ThumbnailsDialog): defaultValue when the variable does not exist or holds no int
	public static int getInt(String subject, String variable, int defaultValue) {
		checkArguments(subject, variable);
		// The raw text is trimmed before parsing: " 12 " gives 12, while "abc" or an absent
		// variable gives defaultValue.
		String value = iniFile.getString(subject, variable, null);
		if (value == null) return defaultValue;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static double getDouble(String subject, String variable) {
		checkArguments(subject, variable);
		return iniFile.getDouble(subject, variable);		
	}

	// (used by chart's SpatialThumbnailsPanel): defaultValue when the variable is absent or no number
	public static double getDouble(String subject, String variable, double defaultValue) {
		checkArguments(subject, variable);
		String value = iniFile.getString(subject, variable, null);
		if (value == null) return defaultValue;
		try {
			return Double.parseDouble(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}
	
	/**
	 * Checks only initialisation; subject and variable are passed on unchecked.
	 */
	public static boolean variableExistsAndNotEmpty(String subject, String variableName) {
		if (!initialized)
			throw new IllegalStateException("User settings not successfully initialised yet.");
		return iniFile.variableExistsAndNotEmpty(subject, variableName);
	}

	public static boolean getBoolean(String subject, String variable, boolean defaultValue) {
		checkArguments(subject, variable);
		return iniFile.getBoolean(subject, variable, defaultValue);		
	}
	
	public static void setString(String subject, String variable, String value) {
		checkArguments(subject, variable);
		if (value == null) {
			throw new IllegalArgumentException ("value is null.");
		}
		// A null value is rejected rather than stored. Surrounding spaces are lost: "  a " is
		// stored as "a".
		iniFile.setValue(subject, variable, value.trim());
	}

	public static void setInt(String subject, String variable, int value) {
		checkArguments(subject, variable);
		iniFile.setValue(subject, variable, String.valueOf(value));		
	}
	
	public static void setDouble(String subject, String variable, double value) {
		checkArguments(subject, variable);
		// Stored with String.valueOf, so 1e10 is written as "1.0E10", which the getDouble with a
		// default reads back through Double.parseDouble.
		iniFile.setValue(subject, variable, String.valueOf(value));		
	}
	
	public static void setBoolean(String subject, String variable, boolean value) {
		checkArguments(subject, variable);
		iniFile.setValue(subject, variable, String.valueOf(value));		
	}
	
	public static void save() {
		if (!isInitialized()) {
			throw new IllegalStateException("User settings not successfully initialised yet.");
		}		
		
		// When no lines remain, an existing regular file is deleted instead of being saved empty.
		if (!iniFile.getLines().isEmpty()) {
			iniFile.saveFile();
		}
		else { //remove empty settings file
			File userSettingsFile = iniFile.getFile();
			if (userSettingsFile.exists()) {
				if (userSettingsFile.isFile()) {
					userSettingsFile.delete();
				}
			}
		}
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static boolean subjectExists(String subject) {

		if (!isInitialized()) {
			throw new IllegalStateException("User settings not successfully initialised yet.");
		}
		
		return iniFile.subjectExists(subject); 
	}

	
	public static String[] getVariables(String subject) {
		if (!isInitialized()) {
			throw new IllegalStateException("User settings not successfully initialised yet.");
		}
		
		return iniFile.getVariables(subject); 
	}
	
	public static void deleteSubject(String subject) {
		if (!isInitialized()) {
			throw new IllegalStateException("User settings not successfully initialised yet.");
		}
		iniFile.deleteSubject(subject);		
	}	
	
	public static void deleteValue(String subject, String variable) {
		if (!isInitialized()) {
			throw new IllegalStateException("User settings not successfully initialised yet.");
		}
		iniFile.deleteValue(subject, variable);		
	}	

	public static String getFileName() {
		if (!isInitialized()) {
			throw new IllegalStateException("User settings not successfully initialised yet.");
		}
		
		return iniFile.getName();
	}
	

	// (used by grid display): whether the variable of the subject has been stored
	public static boolean variableExists(String subject, String variable) {
		checkArguments(subject, variable);
		// True whenever getString with a null default returns non-null, whatever the text is.
		// variableExistsAndNotEmpty also looks at emptiness.
		return iniFile.getString(subject, variable, null) != null;
	}

	// (used by the dashboard) copies the settings of one subject to another
	public static void copySubject(String sourceSubject, String targetSubject) {
		if (!isInitialized()) {
			throw new IllegalStateException("User settings not successfully initialised yet.");
		}
		iniFile.copySubject(sourceSubject, targetSubject);
	}

	/**
	 * Callers get the live IniFile, so changes made through it skip the trimming and argument
	 * checks done here.
	 */
	public static IniFile getIniFile() {
		if (!isInitialized()) {
			throw new IllegalStateException("User settings not successfully initialised yet.");
		}
		return iniFile;
	}
}
