/*
 * Static helpers for report plugins: copying a configured resource into a directory as bytes or
 * text, turning literal backslash-n and backslash-t sequences into control characters, reading a
 * location's geo-point height, and deciding from merged variable definitions whether a variable
 * stays in local datum. None of the methods touches shared state, so they can be called in any
 * order.
 */
package nl.ixvodex.fews.system.plugin.report;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import nl.ixvodex.fews.castor.VariableComplexType;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.config.files.ConfigFileSelection;
import nl.ixvodex.fews.system.data.timeseries.FewsTimeSeriesHeader;
import nl.ixvodex.fews.system.plugin.WorkflowPluginException;
import nl.ixvodex.util.FileUtils;

public class ReportUtils {
	
	private static FileOutputStream fileOutputStream; 
	
	private ReportUtils() {		
	}
	
	public static String copyResource(ConfigFileSelection<?> resources, String srcPath,
			File dstDir) throws WorkflowPluginException {
		// A null or blank path returns an empty name without a lookup instead of throwing.
		if ((srcPath == null) || (srcPath.trim().length() == 0))
			return "";
		ConfigFile resourceFile = resources.get(srcPath);
		if (resourceFile == null) {
			throw new WorkflowPluginException("File resource not found: " + srcPath);
		}
		// The destination uses the resource's own name rather than srcPath, and that name is what
		// gets returned.
		File dst = new File(dstDir, resourceFile.getName());
		try {
			if (resourceFile.isBinary()) {
				FileUtils.writeBytes(dst, resourceFile.getBlob());
			} else
				FileUtils.writeText(dst, resourceFile.getText());
		} catch (Exception e) {
			throw new WorkflowPluginException("Can not copy resource " + srcPath + " " +  e.getMessage(), e);
		}
		return resourceFile.getName();
	}

	public static String parseControls(String line) {
		String temp = line.replaceAll("\\\\n", "\n");	// assumme non escaped
		// Restores escaped input: two backslashes then n became backslash plus newline in the step
		// above, and this turns it back into a literal backslash-n.
		temp = temp.replaceAll("\\\\\n", "\\\\n");		// assumed escaped
		temp = temp.replaceAll("\\\\t", "\t");			// assumed non escaped
		temp = temp.replaceAll("\\\\\t", "\\\\t");		// assumed escaped
		return temp;
	}

	/**
	 * @param key
	 * @return Corresponding geopoint height; zero is default value
	 */
	public static float getGeoPointHeight(Object key) {
		float res = 0f;

		// Any key that is not a FEWS header gets the default height 0.
		if (!(key instanceof FewsTimeSeriesHeader))
			return res;	// not a FEWS time series header
		FewsTimeSeriesHeader descriptor = (FewsTimeSeriesHeader)key;
		boolean hasDatum = descriptor.getTimeSeriesSet().getParameter().getGroup().hasDatum();
		// Without a datum on the parameter group the height stays 0.
		if (hasDatum)
			res = (float) descriptor.getLocation().getGeoPoint().getHeight();
		
		return res;
	}
	
	public static boolean isInLocalDatum(String variableId, VariableComplexType[] globalVariables,
			VariableComplexType[] reportVariables) {
		// maak map
		Map<String, VariableComplexType> variablesMap = new HashMap<String, VariableComplexType>();

		if (globalVariables != null) {
			for (int i = 0; i < globalVariables.length; i++) {
				variablesMap.put(globalVariables[i].getVariableId(), globalVariables[i]);
			}
		}
		// Report variables go in after the global ones, so a report entry with the same id
		// replaces the global one.
		if (reportVariables != null) {
			for (int i = 0; i < reportVariables.length; i++) {
				variablesMap.put(reportVariables[i].getVariableId(), reportVariables[i]);
			}
		}

		// An unknown id or a variable with no convertDatum setting counts as local datum;
		// convertDatum true means not local.
		boolean localDatum = true;
		VariableComplexType variable = (VariableComplexType)variablesMap.get(variableId);
		if (variable != null && variable.hasConvertDatum()) {
			localDatum = !variable.getConvertDatum();
		}
		return localDatum;
	}
}
