/*
 * Enumerates the four standard flood event columns. Each constant carries a message key, an
 * integer id, a width, an editable flag, a value class and an icon, and every icon here is null.
 * When each constant is created, its key is resolved into a display name, and toString returns
 * that name. A static block fills TYPES by intId, and getLength reports its size.
 */
package nl.ixvodex.fews.gui.plugin.verificationanalysis.floodevent;

import java.util.Date;

import javax.swing.ImageIcon;

import nl.ixvodex.fews.gui.plugin.verificationanalysis.VerificationAnalysisDisplay;
import nl.ixvodex.fews.util.language.Messages;

public enum FloodPeriodEventTableColumnType implements FloodPeriodEventTableColumn {

	NAME("ColumnName.FloodEventName", 0, 100, false,Object.class, null),
	DESCRIPTION("ColumnName.FloodEventDescription", 0, 100, false, Object.class, null),
	/**
	 * START and END declare Date.class, so the model's getColumnClass reports Date for them, and
	 * their cells receive the renderer's date formatting.
	 */
	START("ColumnName.FloodEventStart", 1,80,true, Date.class, null),
	END("ColumnName.FloodEventEnd",2,80,true, Date.class, null);

	private static final FloodPeriodEventTableColumnType[] TYPES;

	static {
		FloodPeriodEventTableColumnType[] enumConstants = FloodPeriodEventTableColumnType.class.getEnumConstants();
		TYPES = new FloodPeriodEventTableColumnType[enumConstants.length];

		// Each constant is stored at the slot given by its intId, so every intId must be below the
		// constant count, here 4, or class initialization fails with
		// ArrayIndexOutOfBoundsException.
		for(FloodPeriodEventTableColumnType type : enumConstants)
			TYPES[type.intId] = type;
	}

	public static int getLength() {
		return TYPES.length;
	}

	private final String name;
	private final int intId;
	private final int width;
	private final boolean editable;
	private final Class clazz;
	private final ImageIcon icon;

	FloodPeriodEventTableColumnType(String key, int intId, int width, boolean editable, Class clazz, ImageIcon icon) {
		// The display text is looked up once, while the constant is being created, and is kept in
		// name for the rest of the run.
		this.name = Messages.initLanguage(VerificationAnalysisDisplay.class.getPackage().getName(), "messages").getString(key);
		this.intId = intId;
		this.width = width;
		this.editable = editable;
		this.clazz = clazz;
		this.icon = icon;
		
	}

	public int getIntId()     {  return intId; }

	public int getWidth()  {  return width; }

	public boolean isEditable()  {   return editable; }

	public Class getClazz()  {  return clazz; }

	public ImageIcon getIcon() {   return icon; }

	public String toString() { return name; }
	

}
