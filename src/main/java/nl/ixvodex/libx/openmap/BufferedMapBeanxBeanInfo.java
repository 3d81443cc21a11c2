/*
 * Describes the BufferedMapBeanx class to JavaBeans tools by declaring that it has no editable
 * properties. It serves icons only for kinds whose filename field has been set.
 */
package nl.ixvodex.libx.openmap;

import java.awt.Image;
import java.beans.BeanInfo;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class BufferedMapBeanxBeanInfo extends SimpleBeanInfo {

	// beans properties
	private Class beanClass = BufferedMapBeanx.class;
	private String iconColor16x16Filename;
	private String iconColor32x32Filename;
	private String iconMono16x16Filename;
	private String iconMono32x32Filename;

	public BufferedMapBeanxBeanInfo() {
	}

	public PropertyDescriptor[] getPropertyDescriptors() {
		// An empty array means tools list no properties, whereas null would make them fall back to
		// reflection.
		PropertyDescriptor[] pds = new PropertyDescriptor[0];
		return pds;
	}

	/**
	 * Unknown kinds and kinds with a null filename both yield null; loadImage resolves the name as
	 * a resource relative to this class.
	 */
	public Image getIcon(int iconKind) {
		switch (iconKind) {
		case BeanInfo.ICON_COLOR_16x16:
			return iconColor16x16Filename != null ? loadImage(iconColor16x16Filename) : null;
		case BeanInfo.ICON_COLOR_32x32:
			return iconColor32x32Filename != null ? loadImage(iconColor32x32Filename) : null;
		case BeanInfo.ICON_MONO_16x16:
			return iconMono16x16Filename != null ? loadImage(iconMono16x16Filename) : null;
		case BeanInfo.ICON_MONO_32x32:
			return iconMono32x32Filename != null ? loadImage(iconMono32x32Filename) : null;
		}
		return null;
	}

}
