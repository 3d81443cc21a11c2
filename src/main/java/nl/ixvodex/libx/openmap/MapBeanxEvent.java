package nl.ixvodex.libx.openmap;

import java.util.EventObject;

/**
 * Event passed to a {@link MapBeanxListener} when a shape is clicked.
 */
public class MapBeanxEvent extends EventObject {

	private String shapeKey;

	/**
	 * True when Control was held during the click.
	 */
	private boolean controlDown;

	public MapBeanxEvent(Object source, String aShapeKey, boolean isControlDown) {
		super(source);
		shapeKey = aShapeKey;
		controlDown = isControlDown;
	}

	public String getShapeKey() {
		return shapeKey;
	}

	public boolean isControlDown() {
		return controlDown;
	}

}
