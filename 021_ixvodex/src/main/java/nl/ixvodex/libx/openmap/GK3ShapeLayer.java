package nl.ixvodex.libx.openmap;

import java.util.Properties;

import nl.ixvodex.util.geodatum.GeoDatumType;

public class GK3ShapeLayer extends GeoDatumShapeLayer
{
	/**
	 * Forces the Gauss-Krueger meridian 3 datum into the caller's props before the superclass
	 * reads them, overriding any configured value.
	 */
	public void setProperties(String prefix,Properties props)
	{
		props.setProperty(prefix + ".geoDatum", GeoDatumType.GAUSS_KRUEGER_MERIDIAN3.getName());
		super.setProperties(prefix, props);
	}
}
