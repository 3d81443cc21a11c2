/*
 * Shape layer whose geodatum is always pinned to Gauss-Krueger meridian 3.
 */
package nl.ixvodex.libx.openmap;

import java.util.Properties;

import nl.ixvodex.util.geodatum.GeoDatum;

public class GK3ShapeLayer extends GeoDatumShapeLayer
{
	public void setProperties(String prefix,Properties props)
	{
		// This overwrites any geoDatum value already in the caller's Properties before the
		// superclass reads them.
		props.setProperty(prefix + ".geoDatum", GeoDatum.GAUSS_KRUEGER_MERIDIAN3.getName());
		super.setProperties(prefix, props);
	}
}
