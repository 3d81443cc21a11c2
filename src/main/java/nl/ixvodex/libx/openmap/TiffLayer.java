/*
 * Maps the required .tiffFile property onto .file and sets a default .geoDatum if none is given.
 * It then lets the bitmap layer configure itself and hides the layer.
 */
package nl.ixvodex.libx.openmap;

import java.util.Properties;

@Deprecated
public class TiffLayer extends BitmapLayer {
  public void setProperties(String prefix, Properties props) {
    String propertyValue = props.getProperty(prefix + ".tiffFile");
    if (propertyValue == null)
      throw new RuntimeException("Can not find openmap property:.tiffFile");

    props.setProperty(prefix + ".file", propertyValue);
    if (props.getProperty(prefix + ".geoDatum", null) == null)
      props.setProperty(prefix + ".geoDatum", "Ordnance Survey Great Britain 1936");
    super.setProperties(prefix, props);
    super.setVisible(false);
  }
}
