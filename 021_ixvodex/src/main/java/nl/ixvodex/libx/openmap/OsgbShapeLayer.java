package nl.ixvodex.libx.openmap;

import java.util.Properties;

public class OsgbShapeLayer extends GeoDatumShapeLayer {
	/**
	 * Sets the properties for the <code>Layer</code>.
	 *
	 * @param prefix a token to prepend to the
	 *               property names.
	 * @param props  a <code>Properties</code> object.
	 */
	public void setProperties(String prefix, Properties props) {
		// Sets the datum before the superclass reads the properties. Any geoDatum already in props
		// is overwritten.
		props.setProperty(prefix + ".geoDatum", "Ordnance Survey Great Britain 1936");
		super.setProperties(prefix, props);
	}
}
