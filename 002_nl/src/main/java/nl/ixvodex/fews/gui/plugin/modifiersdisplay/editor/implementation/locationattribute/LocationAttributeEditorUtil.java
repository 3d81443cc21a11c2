/*
 * Static helpers for an editor of location attribute modifiers, covering three jobs: merging
 * editor results, exporting modified attribute values, and building the Swing tables the editor
 * shows. The export writes one ZIP per modifier, with a CSV or DBF entry for each group that has
 * locations, followed by a description.txt entry. The tables come in two layouts:
 * attribute-oriented, with one row per location and one column per attribute, and
 * location-oriented, with one row per attribute and a modified/original column pair per location.
 * Selecting a cell fills a description field and a comment field; the comment's @name@ tags are
 * replaced with attribute values. Throughout, a value keyed by (location, attribute definition) in
 * the modified-attributes map takes precedence over the location's stored attribute value.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute;

import java.awt.FontMetrics;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import nl.ixvodex.fews.gui.plugin.modifiersdisplay.displaymodifier.DisplayLocationAttributeModifier;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.framework.api.consumer.AttributeTimeSeries;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.LocationAttributeModifierModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute.AttributeOrientedCellRenderer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute.AttributeOrientedEditorCellEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.attribute.AttributeOrientedTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location.LocationOrientedCellEditor;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location.LocationOrientedCellRenderer;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.locationattribute.tabellayout.location.LocationOrientedTableModel;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.LocationAttributeEditorResults;
import nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result.SingleLocationAttributeEditorResult;
import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.AttributeDefs;
import nl.ixvodex.fews.system.data.config.region.Attributes;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.fews.system.data.config.region.LocationAttributeModifierConfig;
import nl.ixvodex.fews.system.data.config.region.Locations;
import nl.ixvodex.fews.system.data.config.region.RegionConfig;
import nl.ixvodex.fews.system.data.config.region.SingleModifiableLocationAttributeConfig;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.CompoundKey;
import nl.ixvodex.util.FileUtils;
import nl.ixvodex.util.TimeZoneUtils;
import nl.ixvodex.util.io.DBaseColumn;
import nl.ixvodex.util.io.DBaseFileWriter;
import nl.ixvodex.util.io.DBaseUtils;
import nl.ixvodex.util.io.DBaseVersion;
import nl.ixvodex.util.io.LineWriter;
import nl.ixvodex.util.io.UncloseableOutputStream;
import nl.ixvodex.util.swing.ColumnGroup;
import nl.ixvodex.util.swing.GroupableTableHeader;
import nl.ixvodex.util.swing.JTablePlus;
import nl.ixvodex.util.swing.JTableUtils;

import org.apache.log4j.Logger;

/**
 * Holds only static methods; the private constructor keeps it from being instantiated.
 */
public final class LocationAttributeEditorUtil {
	private LocationAttributeEditorUtil() {
	}

	/**
	 * Logs comment tags that name unknown attributes, and attributes missing for a location while
	 * table models are built.
	 */
	private static final Logger log = Logger.getLogger(LocationAttributeEditorUtil.class.getName());

	/**
	 * Copies every text, number and boolean modifier of each single result in addFrom into to,
	 * keeping each one's location and attribute definition. A null addFrom adds nothing. Every
	 * entry must be a SingleLocationAttributeEditorResult, or the cast fails.
	 */
	public static void addResults(LocationAttributeEditorResults to, LocationAttributeEditorResults addFrom) {
		if (addFrom == null) {
			return;
		}
		for (int i = 0; i < addFrom.numberOfModifiers(); i++) {
			SingleLocationAttributeEditorResult singleResult = (SingleLocationAttributeEditorResult)
					addFrom.getEditorResult(i);
			for (int k = 0; k < singleResult.textModifiersCount(); k++) {
				Location location = singleResult.getLocation();
				AttributeDef ad = singleResult.getAttributeDefTextModifier(k);
				to.addTextAttributeModifier(singleResult.getModifiedText(k), ad, location);
			}
			for (int k = 0; k < singleResult.numberModifiersCount(); k++) {
				Location location = singleResult.getLocation();
				AttributeDef ad = singleResult.getAttributeDefNumberModifier(k);
				to.addValueAttributeModifier(singleResult.getModifiedNumber(k), ad, location);
			}
			for (int k = 0; k < singleResult.booleanModifiersCount(); k++) {
				Location location = singleResult.getLocation();
				AttributeDef ad = singleResult.getAttributeDefBooleanModifier(k);
				to.addBooleanAttributeModifier(singleResult.getModifiedBoolean(k), ad, location);
			}
		}
	}

	/**
	 * Writes the modifier to a ZIP inside the directory file, one entry per group, then a
	 * description.txt entry. The format argument is used only for the creation date in
	 * description.txt. The optional file-name postfix uses the config's own pattern applied to the
	 * current system time, not workingTime.
	 */
	public static void writeModifierToDbfOrCsvFile(boolean dbf, SimpleDateFormat format, File file,
	                                               DisplayLocationAttributeModifier modifier, boolean writeAllAttributes, long workingTime)
			throws IOException {
		LocationAttributeModifierConfig modifierConfig = modifier.getLocationAttributeModifierConfig();
		String[] groups = modifierConfig.getGroupNames();
		// The ZIP name is the configured export name without its extension, plus "_" and the
		// formatted current time when a postfix pattern is configured, with the extension then set
		// to zip.
		String name = FileUtils.getNameWithoutExt(modifierConfig.getExportFileName());
		String postfix = "";
		if (modifierConfig.getPostFixFormat() != null) {
			SimpleDateFormat format1 = new SimpleDateFormat(modifierConfig.getPostFixFormat());
			long dSystemTimeMillis = System.currentTimeMillis();
			postfix = "_" + format1.format(new Date(dSystemTimeMillis));
		}
		File zipFile = new File(file.getCanonicalPath(), name + postfix);
		zipFile = FileUtils.getFileWithOtherExtension(zipFile, "zip");
		ZipOutputStream zipOutputStream = new ZipOutputStream(FileUtils.newBufferedOutputStream(zipFile));
		// The outer finally closes the ZIP stream even if writing a group fails, so the file
		// handle is released.
		try {
			for (String group : groups) {
				writeLocationAndAttributes(dbf, writeAllAttributes, zipOutputStream, modifier, modifierConfig, group, workingTime);
			}
			// Closing this buffered stream flushes its bytes into the current entry before
			// closeEntry runs in the finally. The ZIP stream itself is closed only by the outer
			// finally.
			try (BufferedOutputStream outputStream = new BufferedOutputStream(new UncloseableOutputStream
					(zipOutputStream))) {
				// The entry is opened after the buffer is created but before anything is written,
				// so all four lines land in description.txt.
				zipOutputStream.putNextEntry(new ZipEntry("description.txt"));
				outputStream.write(("Modifier=" + modifier.getModifierEditorType().getName()).getBytes());
				outputStream.write(("\nName=" + modifier.getName()).getBytes());
				outputStream.write(("\nUser=" + modifier.getDescriptor().getUserId()).getBytes());
				outputStream.write(("\nDate=" + format.format(new Date(modifier.getDescriptor().getCreationTime())))
						.getBytes());
			} finally {
				zipOutputStream.closeEntry();
			}
		} finally {
			zipOutputStream.close();
		}
	}

	/**
	 * Opens one entry named after the group's export file, with its extension replaced by dbf or
	 * csv. Writes the group's locations against a list of attribute definitions, which is either
	 * the union of all definitions present at workingTime or only those configured for the group.
	 */
	private static void writeLocationAndAttributes(boolean dbf, boolean writeAllAttributes,
	                                               ZipOutputStream zipOutputStream,
	                                               DisplayLocationAttributeModifier modifier,
	                                               LocationAttributeModifierConfig modifierConfig, String group,
	                                               long workingTime)
			throws IOException {
		Locations locationsForGroup = modifier.getModifiableLocations().getLocationsForGroup(group);
		// A group without locations gets no entry at all, so the ZIP can contain only
		// description.txt.
		if (locationsForGroup == null || locationsForGroup.isEmpty()) {
			return;
		}
		String fileName = modifierConfig.getGroupExportFileName(group);
		String ext = dbf ? "dbf" : "csv";
		String name = FileUtils.getFileWithOtherExtension(new File(fileName), ext).getName();
		ZipEntry dbfEntry = new ZipEntry(name);
		zipOutputStream.putNextEntry(dbfEntry);
		AttributeDef[] defs;
		if (writeAllAttributes) {
			// A HashSet removes definitions shared by several locations, so the column order then
			// follows the set, not the configuration.
			Set<AttributeDef> attributeDefs = new HashSet<>();
			for (int j = 0; j < locationsForGroup.size(); j++) {
				Location l = locationsForGroup.get(j);
				Attributes attributes = l.getAttributes(workingTime);
				AttributeDefs defs1 = attributes.getDefs();
				for (int k = 0; k < defs1.size(); k++) {
					attributeDefs.add(defs1.get(k));
				}
			}
			defs = attributeDefs.toArray(new AttributeDef[attributeDefs.size()]);
		} else {
			defs = modifierConfig.getAttributeDefs(group);
		}
		Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes = modifier.getModifiedAttributes();
		if (dbf) {
			// The DBF writer closes the entry itself. The CSV path leaves it open, and
			// ZipOutputStream closes it at the next putNextEntry or at close.
			writeDbfFile(zipOutputStream, defs, locationsForGroup, modifiedAttributes);
		} else {
			writeCsvFile(zipOutputStream, defs, locationsForGroup, modifiedAttributes);
		}
	}

	/**
	 * Writes a header row, "Location id" followed by each definition id, then one comma-separated
	 * row per location. For example, defs A,B and locations L1,L2 give "Location id,A,B", then
	 * L1's values, then L2's values.
	 */
	private static void writeCsvFile(ZipOutputStream zipOutputStream, AttributeDef[] defs, Locations locationsForGroup,
	                                 Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes)
			throws IOException {
		try (BufferedOutputStream outputStream = new BufferedOutputStream(new UncloseableOutputStream
				(zipOutputStream))) {
			try (LineWriter writer = new LineWriter(new OutputStreamWriter(outputStream))) {
				String[] firstLine = new String[defs.length + 1];
				firstLine[0] = "Location id";
				for (int i = 0; i < defs.length; i++) {
					firstLine[1 + i] = defs[i].getId();
				}
				writer.writeLine(firstLine, ',');
				for (int i = 0; i < locationsForGroup.size(); i++) {
					String[] line = new String[defs.length + 1];
					Location location = locationsForGroup.get(i);
					line[0] = location.getId();
					for (int item = 0; item < defs.length; item++) {
						String value = getValue(location, defs[item], modifiedAttributes);
						line[1 + item] = value;
					}
					writer.writeLine(line, ',');
				}
			}
		}
	}

	/**
	 * Returns the cell text for one location and attribute. A value from the modified map wins;
	 * otherwise the stored value is read from the location's attributes queried with
	 * Long.MAX_VALUE as time. A missing boolean or a NaN number becomes an empty string, and a
	 * type other than boolean, number or text throws.
	 */
	private static String getValue(Location location, AttributeDef attributeDef,
	                               Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes) {
		CompoundKey<Location, AttributeDef> key = new CompoundKey<>(location, attributeDef);
		if (!modifiedAttributes.containsKey(key)) {
			// This path reads getAttributes directly, unlike setValue, which goes through
			// getUnmodified.
			Attributes attributes = location.getAttributes(Long.MAX_VALUE);
			if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
				Boolean aBoolean = attributes.getBoolean(TaskRunDescriptor.NONE, attributeDef);
				if (aBoolean == null) {
					return "";
				} else {
					return aBoolean.toString();
				}
			} else if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
				double number = attributes.getNumber(TaskRunDescriptor.NONE, attributeDef);
				if (Double.isNaN(number)) {
					return "";
				} else {
					return String.valueOf(number);
				}
			} else if (attributeDef.getType() == AttributeDef.Type.TEXT) {
				return attributes.getText(TaskRunDescriptor.NONE, attributeDef);
			} else {
				throw new RuntimeException("Unknown attribute type!");
			}
		} else {
			if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
				return modifiedAttributes.get(key).toString();
			} else if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
				// Modified numbers must be stored as Double for this cast; for example, 2.5
				// becomes "2.5".
				return String.valueOf(((Double) modifiedAttributes.get(key)).doubleValue());
			} else if (attributeDef.getType() == AttributeDef.Type.TEXT) {
				return (String) modifiedAttributes.get(key);
			} else {
				throw new RuntimeException("Unknown attribute type!");
			}
		}
	}

	/**
	 * Builds a DBF in the current entry. The row count is set and the columns are added before the
	 * header is written, because the header is written before any row. Each location becomes one
	 * row whose cells follow the order of defs.
	 */
	private static void writeDbfFile(ZipOutputStream zipOutputStream, AttributeDef[] defs,
	                                 Locations locationsForGroup,
	                                 Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes)
			throws IOException {
		// The buffered stream is not closed here; closing the DBF writer through
		// try-with-resources is what ends the write, and the finally then closes the ZIP entry.
		BufferedOutputStream outputStream = new BufferedOutputStream(new UncloseableOutputStream(zipOutputStream));
		DBaseColumn[] columns = new DBaseColumn[defs.length];
		try (DBaseFileWriter writer = new DBaseFileWriter(outputStream, "abc", DBaseUtils.DEFAULT_CHARSET, TimeZoneUtils.GMT)) {
			writer.setVersion(DBaseVersion.VII);
			writer.setRows(locationsForGroup.size());
			// The columns are filled in the same index order as defs, so columns[k] pairs with
			// defs[k] in writeColumn below.
			createColumns(defs, writer, columns);
			writer.writeHeader();
			for (int i = 0; i < locationsForGroup.size(); i++) {
				Location location = locationsForGroup.get(i);
				for (int k = 0; k < defs.length; k++) {
					AttributeDef def = defs[k];
					CompoundKey<Location, AttributeDef> key = new CompoundKey<>(location, def);
					writeColumn(writer, columns[k], modifiedAttributes, location, def, key);
				}
				writer.writeRow();
			}
			// The end-of-file mark follows the last row, before the writer is closed.
			writer.writeEndOfFileMark();
		} finally {
			zipOutputStream.closeEntry();
		}
	}

	/**
	 * Sets one DBF cell from the modified map when the key is present, otherwise from the
	 * location's stored value. The value's Java type must match the attribute type (Boolean,
	 * Double or String), or the cast fails. Types other than these three leave the cell unset.
	 */
	private static void writeColumn(DBaseFileWriter writer, DBaseColumn column,
	                                Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes,
	                                Location location,
	                                AttributeDef attributeDef,
	                                CompoundKey<Location, AttributeDef> key) throws IOException {
		if (modifiedAttributes.containsKey(key)) {
			Object modifiedAttribute = modifiedAttributes.get(key);
			if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
				writer.setBoolean(column, (Boolean) modifiedAttribute);
			} else if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
				writer.setDouble(column, (Double) modifiedAttribute);
			} else if (attributeDef.getType() == AttributeDef.Type.TEXT) {
				writer.setString(column, (String) modifiedAttribute);
			}
		} else { //Write original value
			Attributes attributes = location.getAttributes(Long.MAX_VALUE);
			if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
				writer.setBoolean(column, attributes.getBoolean(TaskRunDescriptor.NONE, attributeDef));
			} else if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
				writer.setDouble(column, attributes.getNumber(TaskRunDescriptor.NONE, attributeDef));
			} else if (attributeDef.getType() == AttributeDef.Type.TEXT) {
				writer.setString(column, attributes.getText(TaskRunDescriptor.NONE, attributeDef));
			}
		}
	}

	/**
	 * Adds one DBF column per definition, named by its id: logical for boolean, numeric for number
	 * and character for text. A definition of any other type leaves its slot in columns null.
	 */
	private static void createColumns(AttributeDef[] defs, DBaseFileWriter writer, DBaseColumn[] columns) {
		for (int i = 0; i < defs.length; i++) {
			AttributeDef attributeDef = defs[i];
			if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
				columns[i] = writer.addLogicalColumn(attributeDef.getId());
			} else if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
				columns[i] = writer.addNumericColumn(attributeDef.getId(), 18, 6);
			} else if (attributeDef.getType() == AttributeDef.Type.TEXT) {
				//TODO make columns of equal length
				columns[i] = writer.addCharacterColumn(attributeDef.getId(), 10);
			}
		}
	}

	/**
	 * Sets preferred widths on the view columns from the model's widths. When original columns are
	 * hidden, model column i maps to view column (i+1)/2, and only non-original columns and column
	 * 0 are sized. For example, model 3 (location 1, modified) maps to view 2, and model 2 (an
	 * original) is skipped. When originals are shown, the mapping is one to one.
	 */
	private static void setColumnWidth(TableColumnModel columnModel, LocationOrientedTableModel model,
	                                   boolean excludeColumns) {
		//Set width of columns
		for (int i = 0; i < model.getColumnCount(); i++) {
			int colNr = excludeColumns ? i : (i + 1) / 2;
			if (!model.isOriginalColumn(i) || excludeColumns || i <= 0) {
				TableColumn column = columnModel.getColumn(colNr);
				column.setPreferredWidth(model.getColumnWidth(i));
			}
		}
	}

	private static void setAttributeOrientedModelColumnWidth(TableColumnModel columnModel,
	                                                         LocationAttributeModifierModel model) {
		//Set width of columns
		for (int i = 0; i < model.getColumnCount(); i++) {
			TableColumn column = columnModel.getColumn(i);
			column.setPreferredWidth(model.getColumnWidth(i));
		}
	}

	/**
	 * Groups each location's modified and original view columns, 1+2i and 2+2i, under its short
	 * name. This requires both columns to be in the view, so it is called only when original
	 * values are shown.
	 */
	private static void groupHeaders(JTable jTable, Locations locations) {
		GroupableTableHeader header = new GroupableTableHeader(jTable.getColumnModel());
		for (int i = 0; i < locations.size(); i++) {
			Location location = locations.get(i);
			ColumnGroup group = new ColumnGroup(location.getShortName());
            group.add(jTable.getColumnModel().getColumn(1 + i * 2));
            group.add(jTable.getColumnModel().getColumn(2 + i * 2));
            header.addColumnGroup(group);
			jTable.setTableHeader(header);
		}
	}

	/**
	 * Keeps the visible configs in their original order, packed at the front of an array as long
	 * as the input. The slots after k stay null and are passed to removeNull.
	 */
	public static SingleModifiableLocationAttributeConfig[] removeInvisibleAttributes(
			SingleModifiableLocationAttributeConfig[] configs) {
		SingleModifiableLocationAttributeConfig[] clone = new SingleModifiableLocationAttributeConfig[configs.length];
		int k = 0;
		for (SingleModifiableLocationAttributeConfig attributeConfig : configs) {
			if (attributeConfig.isVisible()) {
				clone[k++] = attributeConfig;
			}
		}
		clone = SingleModifiableLocationAttributeConfig.clasz.removeNull(clone);
		return clone;
	}

	/**
	 * Collects every value of a multi-valued attribute as text, in index order, using the
	 * attributes at the current system time. A count of zero yields an empty list.
	 */
	public static ArrayList<String> getOptionsFromOptionsControllingAttribute(Location location,
	                                                                          AttributeDef attributeDef) {
		Attributes attributes = location.getAttributes(System.currentTimeMillis());
		int valueCount = attributes.getValueCount(attributeDef);
		ArrayList<String> strings = new ArrayList<>();
		for (int i = 0; i < valueCount; i++) {
			strings.add(attributes.getText(TaskRunDescriptor.NONE, attributeDef, i));
		}
		return strings;
	}

	/**
	 * Builds the table with one row per location and one column per attribute, after a
	 * location-name column at index 0. Both selection models are listened to, so the info fields
	 * update whether the selection moves across rows or across columns.
	 */
	public static JTablePlus createAttributeOrientedTable(AttributeOrientedTableModel model,
	                                                      LocationAttributeModifierConfig modifierConfig,
	                                                      SingleModifiableLocationAttributeConfig[] configs,
	                                                      String group, final Locations locations,
	                                                      final RegionConfig regionConfig,
	                                                      final JTextField descriptionField,
	                                                      final JTextField commentField) {
		final JTablePlus jTable = new JTablePlus();
		JTableUtils.initRowHeight(jTable);
		jTable.setModel(model);
		setAttributeOrientedModelColumnWidth(jTable.getColumnModel(), model);
		jTable.setDefaultRenderer(Object.class, new AttributeOrientedCellRenderer(
				jTable.getTableHeader().getBackground(), configs));
		jTable.setDefaultEditor(Object.class, new AttributeOrientedEditorCellEditor(locations, configs));
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTable.getTableHeader().setReorderingAllowed(false);
		jTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jTable.getSelectionModel().addListSelectionListener(e -> {
			int row = jTable.getSelectedRow();
			int column = jTable.getSelectedColumn();
			if (row == -1 || column == -1) {
				return;
			}
			// The arguments are swapped on purpose: the table row is the location index, and
			// column-1 is the config index. Selecting the name column gives -1, which
			// updateInfoField treats as no attribute and returns.
			updateInfoField(locations, regionConfig, configs, descriptionField, commentField, row, column - 1, false);
		});
		jTable.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
			int row = jTable.getSelectedRow();
			int column = jTable.getSelectedColumn();
			if (row == -1 || column == -1) {
				return;
			}
			updateInfoField(locations, regionConfig, configs, descriptionField, commentField, row, column - 1, false);
		});

		return jTable;
	}

	/**
	 * Always shows the attribute's description when an attribute is selected. The comment is shown
	 * only for a real location and a non-empty configured comment, after tag substitution.
	 * Otherwise the comment field keeps whatever text it had.
	 */
	private static void updateInfoFields(Location location, RegionConfig regionConfig,
	                                     SingleModifiableLocationAttributeConfig selectedAttribute,
	                                     JTextField descriptionField, JTextField commentField) {
		if (selectedAttribute == null) {
			return;
		}
		AttributeDef attributeDef = selectedAttribute.getAttributeDef();
		descriptionField.setText(attributeDef.getDescription());

		if (location == Location.NONE) {
			return;
		}
		String comment = selectedAttribute.getComment();
		if (comment != null && !comment.isEmpty()) {

			comment = replaceAttributes(comment, location, regionConfig);
			commentField.setText(comment);
		}
	}

	/**
	 * Builds the table with one row per attribute. The model holds the attribute name at column 0,
	 * then for location i the modified value at 2i+1 and the original at 2i+2. The flag named
	 * excludeColumns is true when original values are to be shown; in that case the headers are
	 * grouped per location.
	 */
	public static JTablePlus createLocationOrientedTable(LocationOrientedTableModel model, LocationAttributeModifierConfig modifierConfig, SingleModifiableLocationAttributeConfig[] configs, final String group, final Locations locations, final RegionConfig regionConfig, final JTextField descriptionField, final JTextField commentField) {
		final JTablePlus jTable = new JTablePlus();
		JTableUtils.initRowHeight(jTable);
		final boolean excludeColumns = modifierConfig.isShowOriginalValues(group);
		jTable.setModel(model);
		final TableColumnModel columnModel = jTable.getColumnModel();
		jTable.setColumnModel(columnModel);
		//Make sure to hide the unmodified columns unless otherwise configured
		if (!excludeColumns) {
			//Start at the end, the backward for loop makes sure we are taking into account the hidden columns
			for (int i = jTable.getColumnCount(); i > 0; i--) {
				// True for even indices, which are the original-value columns from 2 upward. The
				// loop stops before 0, so the name column stays. Going backward keeps the indices
				// of the columns still to be visited unchanged.
				boolean isOriginalColumn = (i + 2) % 2 == 0;
				if (isOriginalColumn) {
					jTable.removeColumn(jTable.getColumnModel().getColumn(i));
				}
			}
		}
		if (excludeColumns) {
			groupHeaders(jTable, locations);
		}
		setColumnWidth(columnModel, model, excludeColumns);
		jTable.setDefaultRenderer(Object.class,
				new LocationOrientedCellRenderer(jTable.getTableHeader().getBackground(), configs, excludeColumns));
		jTable.setDefaultEditor(Object.class, new LocationOrientedCellEditor(locations, configs));
		jTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		jTable.getTableHeader().setReorderingAllowed(false);
		jTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jTable.getSelectionModel().addListSelectionListener(e -> {
			int row = jTable.getSelectedRow();
			int column = jTable.getSelectedColumn();
			if (row == -1 || column == -1) {
				return;
			}
			// Here the table row is the config index and column-1 is the location slot.
			// updateInfoField halves the slot when original columns are shown.
			updateInfoField(locations, regionConfig, configs, descriptionField, commentField, column - 1, row,
					excludeColumns);
		});
		jTable.getColumnModel().getSelectionModel().addListSelectionListener(e -> {
			int row = jTable.getSelectedRow();
			int column = jTable.getSelectedColumn();
			if (row == -1 || column == -1) {
				return;
			}
			updateInfoField(locations, regionConfig, configs, descriptionField, commentField, column - 1, row,
					excludeColumns);
		});

		return jTable;
	}

	/**
	 * Resolves the selection to a location and a config, then refreshes the fields. When original
	 * columns are shown, both columns of a pair map to one location; for example, view column 4
	 * gives slot 3, and 3/2 is location 1. A slot of -1, from the name column, maps to
	 * Location.NONE, so only the description is shown.
	 */
	private static void updateInfoField(Locations locations, RegionConfig regionConfig,
	                                    SingleModifiableLocationAttributeConfig[] configs,
	                                    final JTextField descriptionField, final JTextField commentField, int column,
	                                    int row, boolean excludeColumns) {
		if (row == -1) {
			return;
		}
		if (excludeColumns && column >= 0) {
			column = column / 2;
		}
		Location location;
		if (column >= 0) {
			location = locations.get(column);
		} else {
			location = Location.NONE;
		}
		updateInfoFields(location, regionConfig, configs[row], descriptionField, commentField);
	}

	/**
	 * Returns the text to insert for one comment tag; s is used only in the debug message. Text
	 * values come from the attributes, while numbers and booleans come from the unmodified
	 * attributes. Numbers are narrowed to float, so 3.5 becomes "3.5" and NaN becomes "NaN". An
	 * unknown attribute name logs an error and yields an empty string, which removes the tag.
	 */
	private static String getAttributeValue(String s, Location location, String attributeName,
	                                        RegionConfig regionConfig) {
		AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeName);
		if (attributeDef == null) {
			log.error("Cannot inject location attributes into comments because attribute:" + attributeName + " is " +
					"not a known attribute");
			return "";
		}
		Attributes attributes = location.getAttributes(Long.MAX_VALUE);
		String value;
		if (attributeDef.getType() == AttributeDef.Type.TEXT) {
			value = attributes.getText(TaskRunDescriptor.NONE, attributeDef);
			if (log.isDebugEnabled()) {
				log.debug("Replacing tag " + s + " with value " + value);
			}
		} else { //Has to be a number or a boolean, both are taken from the unmodified attributes
			Attributes unmodifiedAttributes = attributes.getUnmodified();
			if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
				float valueToInsert = (float) unmodifiedAttributes.getNumber(TaskRunDescriptor.NONE, attributeDef);
				value = String.valueOf(valueToInsert);
				if (log.isDebugEnabled()) {
					log.debug("Replacing tag " + s + " with value " + valueToInsert);
				}
			} else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
				value = String.valueOf(unmodifiedAttributes.getBoolean(TaskRunDescriptor.NONE, attributeDef));
			} else {
				log.error("Attribute " + attributeName + " for location " + location + " is defined as a number attribute" +
						" and can therefore only be injected into " +
						"a Integer,Boolean or a Double field");
				value = "";
			}
		}
		return value;
	}

	private static String replaceAttributes(String s, Location location, RegionConfig regionConfig) {
		int firstIndexOfAt = s.indexOf('@');
		if (firstIndexOfAt == -1) {
			return s;
		}
		int secondIndexOfAt = s.indexOf('@', firstIndexOfAt + 1);
		if (secondIndexOfAt == -1) {
			return s;
		}
		String attributeName = s.substring(firstIndexOfAt + 1, secondIndexOfAt);
		AttributeDef attributeDef = regionConfig.getAttributeDefs().get(attributeName);
		// A multi-valued attribute's tag is kept literally, and only the text after its closing
		// '@' is processed further.
		if (attributeDef != null && attributeDef.isMultipleValues()) {
			log.error("Attribute is " + attributeName + " a multi value attribute, this value will not be replaced " +
					"in the info field");
			return s.substring(0, secondIndexOfAt + 1)
					+ replaceAttributes(s.substring(secondIndexOfAt + 1), location, regionConfig);
		}
		String attributeValue = getAttributeValue(s, location, attributeName, regionConfig);
		StringBuilder stringBuilder = new StringBuilder(10);
		stringBuilder.append(s.substring(0, firstIndexOfAt));
		stringBuilder.append(attributeValue);
		// The search starts in the original string, just after the closing '@', to decide whether
		// any tag remains before rebuilding.
		int newIndexOfAt = s.indexOf('@', secondIndexOfAt + 1);
		stringBuilder.append(s.substring(secondIndexOfAt + 1, s.length()));
		if (newIndexOfAt != -1) {
			return replaceAttributes(stringBuilder.toString(), location, regionConfig);
		}
		return stringBuilder.toString();
	}

	/**
	 * Builds one row per location, made of the name followed by one cell per config. Cells take
	 * the modified value when present, otherwise the stored value. unmodifiedColumns always holds
	 * the stored value, and its column 0 stays null. An attribute that is not available for a
	 * location leaves both cells null. The parent's font metrics are passed to the model.
	 */
	public static AttributeOrientedTableModel createAttributeOrientedModel(AttributeTimeSeries attributeTimeSeries,
	                                                                       JPanel parent,
	                                                                       Locations locations,
	                                                                       SingleModifiableLocationAttributeConfig[] configs,
	                                                                       Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes) {
		Object[][] columns = new Object[locations.size()][];
		Object[][] unmodifiedColumns = new Object[locations.size()][];
		for (int i = 0; i < locations.size(); i++) {
			columns[i] = new Object[configs.length + 1];
			unmodifiedColumns[i] = new Object[configs.length + 1];
			final Location location = locations.get(i);
			columns[i][0] = location.getName();
		}
		for (int i = 0; i < locations.size(); i++) {
			Location location = locations.get(i);
			for (int item = 0; item < configs.length; item++) {
				SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = configs[item];
				AttributeDef attributeDef = singleModifiableLocationAttributeConfig.getAttributeDef();
				if (!location.getAttributes(Long.MAX_VALUE).isAvailable(attributeDef)) {
					log.debug("Attribute " + attributeDef + " is not defined for location:" + location);
					columns[i][item + 1] = null;
				} else {
					CompoundKey<Location, AttributeDef> key = new CompoundKey<>(location,
							attributeDef);
					if (modifiedAttributes.containsKey(key)) {
						Object obj = modifiedAttributes.get(key);
						columns[i][item + 1] = obj;
					} else {
						setValue(columns, i, location, item + 1, attributeDef);
					}
					setValue(unmodifiedColumns, i, location, item + 1, attributeDef);
				}
			}
		}
		FontMetrics fontMetrics = parent.getFontMetrics(parent.getFont());
		return new AttributeOrientedTableModel(columns,
				unmodifiedColumns, locations, configs, fontMetrics,
				attributeTimeSeries);
	}

	/**
	 * Builds one row per config, each 2*locations+1 long. For example, two locations give five
	 * cells: name, L0 modified, L0 original, L1 modified, L1 original. Attributes not available at
	 * a location leave both of its cells null. The original cells are always filled, whether or
	 * not they are later shown.
	 */
	public static LocationOrientedTableModel createModel(AttributeTimeSeries attributeTimeSeries, JPanel parent,
	                                                     Locations locations,
	                                                     SingleModifiableLocationAttributeConfig[] configs,
	                                                     Map<CompoundKey<Location, AttributeDef>, Object> modifiedAttributes,
	                                                     boolean originalColumnsVisible) {
		Object[][] columns = new Object[configs.length][];
		for (int i = 0; i < configs.length; i++) {
			columns[i] = new Object[(locations.size() * 2 + 1)];
			columns[i][0] = configs[i].getAttributeDef().getName();
		}
		for (int i = 0; i < locations.size(); i++) {
			Location location = locations.get(i);
			for (int item = 0; item < configs.length; item++) {
				SingleModifiableLocationAttributeConfig singleModifiableLocationAttributeConfig = configs[item];
				AttributeDef attributeDef = singleModifiableLocationAttributeConfig.getAttributeDef();
				if (!location.getAttributes(Long.MAX_VALUE).isAvailable(attributeDef)) {
					log.debug("Attribute " + attributeDef + " is not defined for location:" + location);
				} else {
					CompoundKey<Location, AttributeDef> key = new CompoundKey<Location, AttributeDef>(location, attributeDef);
					if (modifiedAttributes.containsKey(key)) {
						Object obj = modifiedAttributes.get(key);
						columns[item][i * 2 + 1] = obj;
					} else {
						setValue(columns, item, location, i * 2 + 1, attributeDef);
					}
					setValue(columns, item, location, i * 2 + 2, attributeDef);
				}
			}
		}
		FontMetrics fontMetrics = parent.getFontMetrics(parent.getFont());
		return new LocationOrientedTableModel(attributeTimeSeries,
				columns, locations, configs, originalColumnsVisible, fontMetrics);
	}

	/**
	 * Stores the unmodified value of one attribute into columns[i][i2]. Numbers are narrowed to
	 * float and boxed as Float, text is stored as read, and a boolean may be null. Any other type
	 * leaves the cell untouched.
	 */
	private static void setValue(Object[][] columns, int i, Location location, int i2, AttributeDef attributeDef) {
		Attributes attributes = location.getAttributes(Long.MAX_VALUE);
		if (attributeDef.getType() == AttributeDef.Type.NUMBER) {
			float fvalue = (float) attributes.getUnmodified().getNumber(TaskRunDescriptor.NONE, attributeDef);
			columns[i][i2] = fvalue;
		} else if (attributeDef.getType() == AttributeDef.Type.TEXT) {
			String s = attributes.getUnmodified().getText(TaskRunDescriptor.NONE, attributeDef);
			columns[i][i2] = s;
		} else if (attributeDef.getType() == AttributeDef.Type.BOOLEAN) {
			Boolean b = attributes.getUnmodified().getBoolean(TaskRunDescriptor.NONE, attributeDef);
			columns[i][i2] = b;
		}
	}
}
