/*
 * Filters files against a pattern of name and extension, where '?' matches any one character and
 * '*' matches the rest. It serves both Swing file choosers and java.io listings. The constructor
 * splits the last path element of the pattern at its last dot. accept splits each file name the
 * same way and matches both parts; both sides are lowercased, so matching ignores case. A pattern
 * naming an existing directory accepts every entry except ".svn".
 */
package nl.ixvodex.fews.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class WildcardFileFilter extends FileFilter implements java.io.FileFilter{

	private char questionMark = '?';
	private char asterisk = '*';
	private String filter;
	private String ext;
	private String name;
	private boolean acceptAll = false;
	private boolean acceptAllExtensions = false;
	private boolean acceptAllNames;

	public WildcardFileFilter(String filter) {
		if(filter == null){
			throw new IllegalArgumentException("Argument 'filter' is missing");
		}
		File file = new File(filter);
		// Assigns and tests in one step. When the pattern is an existing directory, the other
		// fields stay unset, and accept returns early before using them.
		if( acceptAll = file.isDirectory()) 
			return;
		this.filter = file.getName();
		if (this.filter == null) 
			this.filter = "*.*";
		// "data*.x?l" gives name "data*" and extension "x?l". "readme" gives extension "*", so any
		// extension is accepted. ".txt" gives name "*".
		String[] splitItems = splitNameExtension(this.filter);
		this.name = splitItems[0];
		this.ext = splitItems[1];
		acceptAllExtensions = ext.equals("*");
		acceptAllNames = name.equals("*");
	}

	/**
	 * Determines whether a file is accepted or not.
	 * 
	 * @param f
	 *            the File to check
	 * @return true if to be accepted; false otherwise
	 */
	@Override
	public boolean accept(File f) {
	    // Never accept ".svn" files
		if (f.getName().equalsIgnoreCase(".svn"))
			return false;

		// When acceptAll is true all others filters are ignored
		if (acceptAll) 
			return true;

		// Never accept directories
		if (f.isDirectory())
			return false;

		// "Report.XML" becomes "report" and "xml". A name without a dot gets extension "*".
		String[] items = splitNameExtension(f.getName());
		String name = items[0];
		String extension = items[1];

		// If extension is not valid, don't accept
		if (!isExtensionValid(extension))
			return false;

		// If name is not valid, don't accept
		if (!isNameValid(name))
			return false;

		// Accept all other files!
		return true;
	}

	@Override
	public String getDescription() {
		return null;
	}

	private boolean isNameValid(String name) {
		if (acceptAllNames)
			return true;
		if (this.name.equals(name)) 
			return true;
		return matchCharacters(name, this.name);
	}

	private boolean isExtensionValid(String extension) {
		if (acceptAllExtensions) 
			return true;
		if (ext.equals(extension)) 
			return true;
		return matchCharacters(extension, ext);
	}

	 /**
	  * Walks both strings up to the shorter length. Equal characters and a '?' in the pattern
	  * continue, and a '*' accepts the rest. After the loop, they match if the lengths are equal,
	  * or if the candidate ended exactly where the pattern holds '*': "data" matches "data*",
	  * while "xm" fails against "x?l" because position 2 is 'l'.
	  */
	 private boolean matchCharacters(String aString, String
	 myString) {

		char[] chars = aString.toCharArray();
		char[] myChars = myString.toCharArray();
		int n = Math.min(chars.length, myChars.length);
		for (int i = 0; i < n; i++) {
			char aChar = chars[i];
			char myChar = myString.charAt(i);
			if (aChar == myChar)
				continue;
			if (myChar == questionMark)
				continue;
			if (myChar == asterisk)
				return true;
			return false;
		}
		return chars.length == myChars.length || (chars.length == n && myChars[n] == asterisk);
    }	
	
	private String[] splitNameExtension(String filter) {
		if (filter == null || filter.equals("")) {
			String name = "*";
			String s = "*";
		}
		String name, extension;
		// Splitting at the last dot means "a.b.txt" gives name "a.b" and extension "txt".
		int startext = filter.lastIndexOf('.');
		if (startext == -1) { // name only
			extension = "*";
			name = filter.toLowerCase();
		}
		else {
			extension = filter.substring(startext+1).toLowerCase();
			if (extension == "") {
				String s = "*";
			}
			name = filter.substring(0, startext).toLowerCase();
			if (name.equals("")) {
				name = "*";
			}
		}
		return new String[] {name, extension};
    }
}
