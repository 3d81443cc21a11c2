/*
 * Extends java.util.Properties with strict lookups, typed getters and setters, file-path helpers
 * and a change flag. Plain getProperty throws on a missing key unless missingAllowed is set, while
 * the two-argument lookups and the typed getters decide missing-key behaviour themselves.
 * setProperty marks the object changed, and load and save clear that flag again. The last file
 * loaded is kept only to name it in error messages.
 */
package nl.ixvodex.libx.openmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TextUtils;

public class Propertiesx extends Properties
{
	/**
	 * Off by default, so a missing key makes getProperty(String) throw; only that method reads
	 * this flag.
	 */
	private boolean missingAllowed = false;
	/**
	 * Set by setProperty and every setter routed through it; trimValues and replaceTag edit
	 * entries directly and leave it untouched.
	 */
	private boolean changed = false;
	
	public boolean isChanged()
	{
		return changed;
	}
	
	/**
	 * Set by load(File) before reading and used only in exception text; save does not update it.
	 */
	private File file;
	
	public Propertiesx()
	{
	}
	
	/**
	 * Loads at once, so a missing or unreadable file makes construction throw.
	 */
	public Propertiesx(File aFile)
	{
		load(aFile);
	}
	
	public Propertiesx(String aPath)
	{
		load(new File(aPath));
	}

	public boolean isMissingAllowed()
	{
		return missingAllowed;
	}
	
	public void setMissingAllowed(boolean aMissingAllowed)
	{
		missingAllowed = aMissingAllowed;
	}
	
	public Propertiesx(Properties defaults)
	{
		this.defaults = defaults;
	}

	public String getProperty(String key)
	{
		if (key==null)
			throw new NullPointerException("key can't be null");
		
		if (key.equals(""))
			throw new IllegalArgumentException("key can't be empty");
		
		// super.getProperty also consults the defaults table, so a key present only in defaults
		// counts as found.
		String res = super.getProperty(key);

		if (!isMissingAllowed() && (res==null))
			throw new RuntimeException("key '"+key+"' not found\n"+file);
		
		return res;
	}
	
		
	public String getProperty(String key, String def)
	{
		if (key==null)
			throw new NullPointerException("key can't be null");
		
		if (key.equals(""))
			throw new IllegalArgumentException("key can't be empty");
		
		// Does not look at missingAllowed: a missing key simply yields def, which may itself be
		// null.
		String ret = super.getProperty(key);
		if(ret == null)
			ret = def;
		return ret;
	}

	
	public Object setProperty(String key, String value)
	{
		if (key==null)
			throw new NullPointerException("key can't be null");
		
		if (key.equals(""))
			throw new IllegalArgumentException("key can't be empty");
		
		changed = true;
		
		return super.setProperty(key, value);
	}
	
	public File getFileProperty(String key, File aRootDir)
	{
		// Uses the strict lookup, so with missingAllowed off a missing key throws before any path
		// is built.
		String path = getProperty(key);
		File res = new File(path);

		res = FileUtils.getAbsoluteFile(aRootDir, res);

		// Unlike the three-argument overload, this one insists the resolved file exists.
		if (!res.exists())
			throw new RuntimeException("None existing file specified in\n"+file+"\nFile not found\n"+res);

		return res;
	}

	public File getFileProperty(String aKey, String aDefault, File aRootDir)
	{
		File ret = null;

		// A key that is absent, or whose value is empty or blank, ends up as aDefault.
		String path = getProperty(aKey, aDefault);
		if(path == null)
			return null;

		if(path.trim().length() == 0)
			path = aDefault;

		if(path == null)
			return null;

		ret = new File(path);
		// Absolute paths are returned as given; relative ones are joined to aRootDir, e.g.
		// "maps/a.shp" with root "/data" gives "/data/maps/a.shp". Existence is not checked.
		if(ret.isAbsolute())
			return ret;

		ret = new File(aRootDir, path);

		return ret;
	}

	/**
	 * Set the file property relative to the specified rootdir
	 * @param key
	 * @param aPath
	 * @param aRootDir
	 */	
	public void setFileProperty(String key, String aPath, File aRootDir)
	{
			File file = new File(aPath);
			setFileProperty(key,file,aRootDir);
	}
	
	/**
	 * Set the file property relative to the specified rootdir
	 * @param key
	 * @param aFile
	 * @param aRootDir
	 */
	public void setFileProperty(String key, File aFile, File aRootDir)
	{
		if (key==null)
			throw new NullPointerException("key can't be null");
		
		if (key.equals(""))
			throw new IllegalArgumentException("key can't be empty");
		
		// Both paths are normalised to forward slashes so stored values look the same whichever
		// separator the caller used.
		String path = aFile.getPath();
		path = path.replace('\\', '/');
		
		String rootDirPath = aRootDir.getPath();
		rootDirPath = rootDirPath.replace('\\', '/');
		
		// Prefix test ignores case and needs a '/' right after the root, e.g. root "C:\Data" and
		// file "c:\data\maps\a.shp" store "maps/a.shp", while "C:/Database/x" or the root itself
		// are stored unchanged.
		if (path.toUpperCase().startsWith(rootDirPath.toUpperCase()) &&
			!path.equals(rootDirPath) &&
			path.length() > rootDirPath.length() &&
			path.charAt(rootDirPath.length()) == '/')
			path = path.substring(rootDirPath.length()+1);
		
		setProperty(key, path);
	}
		
	public String[] getStringArrayProperty(String aKey)
	{
		String value = getProperty(aKey);
		// Passes space and double-quote characters to TextUtils.split; a missing key has already
		// thrown here if missingAllowed is off.
		return TextUtils.split(value, ' ', '"');
	}

	public String[] getStringArrayProperty(String aKey, String[] aDefault)
	{
		String[] res = null;
		// Missing keys return aDefault whatever missingAllowed says.
		String value = getProperty(aKey, null);
		if(value==null)
			res = aDefault;
		else
			res = TextUtils.split(value, ' ', '"');
		return res;
	}

	public void load(File aFile)
	{
		if (!aFile.exists())
			throw new RuntimeException("Properties file not found \n" + aFile);
	
		file = aFile;
		
		// try-with-resources closes the stream even when parsing fails; any failure is rethrown as
		// a RuntimeException carrying only the exception's text.
		try (InputStream propsStream = new FileInputStream(aFile))
		{
			load(propsStream);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex.toString());
		}
		
		// Cleared after reading, so a freshly loaded object reports no unsaved changes.
		changed = false;
	}

	public void save(File aFile)
	{
		try (OutputStream propsStream = new FileOutputStream(aFile))
		{
		    store(propsStream, null);
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex.toString());
		}
		
		// Reached only if store succeeded, so a failed save keeps the changed flag set.
		changed = false;
	}
	
	public void load(String aPath)
	{
		load(new File(aPath));
	}
	
	public void save(String aPath)
	{
		save(new File(aPath));
	}

	public void setIntPropety(String aKey, int aValue)
	{
		setProperty(aKey, String.valueOf(aValue));
	}
	
	public int getIntProperty(String aKey, int aDefaultValue)
	{
		// Reads leniently so this method alone decides: missing returns the default, "12" gives
		// 12, "12.5" throws naming the key and file.
		String value = getProperty(aKey, null);
		if (value==null)
			return aDefaultValue;
		
		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw new RuntimeException("key '"+aKey+"' has not a numeric value\n"+file);
		}
	}
	
	public int getIntProperty(String aKey)
	{
		String value = getProperty(aKey, null);
		if (value==null)
			throw new RuntimeException("key '"+aKey+"' not found"+file);

		try
		{
			return Integer.parseInt(value);
		}
		catch (NumberFormatException e)
		{
			throw new RuntimeException("key '"+aKey+"' has not a numeric value\n"+file);
		}
	}
	
	public void setFloatPropety(String aKey, float aValue)
	{
		setProperty(aKey, String.valueOf(aValue));
	}

	public float getFloatProperty(String aKey, float aDefaultValue)
	{
		// Same pattern as the int getter, but parsing is done by TextUtils.parseFloat and only its
		// NumberFormatException is translated.
		String value = getProperty(aKey, null);
		if (value==null)
			return aDefaultValue;
		
		try
		{
			return TextUtils.parseFloat(value);
		}
		catch (NumberFormatException e)
		{
			throw new RuntimeException("key '"+aKey+"' has not a numeric value\n"+file);
		}
	}

	public float getFloatProperty(String aKey)
	{
		String value = getProperty(aKey, null);
		if (value==null)
			throw new RuntimeException("key '"+aKey+"' not found\n"+file);

		try
		{
			return TextUtils.parseFloat(value);
		}
		catch (NumberFormatException e)
		{
			throw new RuntimeException("key '"+aKey+"' has not a numeric value"+file);
		}
	}

	public void trimValues()
	{
		// Casts every value to String, so a non-String value stored via put would fail here.
		Iterator i = entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry item = (Map.Entry)i.next();
			
			String value = (String)item.getValue();
			String newValue = value.trim();
			// String.trim returns the same object when nothing is trimmed, so the identity test
			// writes back only values that actually changed.
			if (newValue!=value)
				item.setValue(newValue);
		}
	}
	
	public void replaceTag(String aTag, String aValue)
	{
		Iterator i = entrySet().iterator();
		while (i.hasNext())
		{
			Map.Entry item = (Map.Entry)i.next();
			
			String value = (String)item.getValue();
			// Only the first occurrence is replaced, e.g. tag "$R" in "$R/a;$R/b" becomes
			// "/root/a;$R/b" for value "/root".
			int pos = value.indexOf(aTag);
			if (pos>=0)
			{
				StringBuffer buffer = new StringBuffer(value);
				buffer.replace(pos, pos+aTag.length(), aValue);
				value = buffer.toString();
				item.setValue(value);
			}
		}
	}
}
