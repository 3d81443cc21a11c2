/*
 * Unmarshals XML config files into objects of a requested class with Castor and caches each result
 * by file, so later calls for that file skip rereading; synchronization keeps concurrent callers
 * out of the shared map.
 */
package nl.ixvodex.fews.ngms.adapter.mec.modulehandling;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.util.FileUtils;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.InputSource;

/**
 * Class with synchronized caching of unmarshalled config files.
 */
public class ConfigFileUnmarshaller {
	public synchronized Object unmarshal(File theConfigFile, Class theCls) throws IOException, MarshalException, ValidationException {
		if (theConfigFile == null) {
			throw new NullPointerException("argument configFile");
		}
		if (theCls == null) {
			throw new NullPointerException("argument cls");
		}
		// Keyed by file only: a later call naming another class still gets the first cached
		// object.
		Object res = myCach.get(theConfigFile);
		if (res == null) {
			byte[] blob = FileUtils.readBytes(theConfigFile);			
			InputSource is = new InputSource(new ByteArrayInputStream(blob));
			// The system id lets relative references resolve against the file's path.
			is.setSystemId(theConfigFile.toString());			
			res = Unmarshaller.unmarshal(theCls, is);
			myCach.put(theConfigFile, res);
		}
		return res;
	}
	
	private final Map	myCach = new HashMap();
}
