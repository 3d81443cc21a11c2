package nl.ixvodex.libx.openmap;

import java.util.Properties;

import nl.ixvodex.util.geodatum.GeoDatum;

/** A ShapeLayer for ESRI shape files using the M34 / Gauß Krüger projection. */
public class M34ShapeLayer extends GeoDatumShapeLayer {

	public M34ShapeLayer() {
	}

	public void setProperties(String prefix, Properties props) {
		// Overrides any geoDatum already in props before the superclass reads it. This also
		// changes the caller's Properties object.
		props.setProperty(prefix + ".geoDatum", GeoDatum.GAUSS_KRUEGER_AUSTRIA_M34.getName());
		super.setProperties(prefix, props);
	}

}
