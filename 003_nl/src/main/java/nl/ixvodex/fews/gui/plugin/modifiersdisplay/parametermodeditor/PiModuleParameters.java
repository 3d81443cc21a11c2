/*
 * Wraps a castor parameter tree of groups, each holding parameters, and exposes every parameter
 * through one flat index that runs across the groups in order. initParameters builds the flat list
 * by concatenating each group's parameter array, and addParameter runs it again, so flat positions
 * always follow group order. getGroupId and getGroupOfParameter map a flat index back to its group
 * by summing group sizes. Values are held as text in each parameter's choice object:
 * getParameterValue parses them by whichever field is set, and setParameterValue writes back into
 * that same field. Removal updates both the flat list and the castor groups, and getXml serializes
 * the castor tree.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.fews.castor.pi.GlobalTableComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.pi.PiCastorUtils;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.Clasz;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PiModuleParameters implements ParametersModel {
	private static final Logger log = LogManager.getLogger();
	/**
	 * Backing tree. The flat list holds the same parameter objects, so changes made through
	 * getModelParameterComplexType land in this tree and in getXml output.
	 */
	private final ModelParametersComplexType castor;
	private final Location resolvedTemplateLocation;
	/**
	 * Flat view over all groups. With groups of 2 and 3 parameters, indices 0-1 are the first
	 * group and 2-4 the second. It is a copy of the group arrays, so it must be rebuilt after a
	 * group gains a parameter.
	 */
	private List<ModelParameterComplexType> parameters;

	public PiModuleParameters() {
		castor = new ModelParametersComplexType();
		resolvedTemplateLocation = Location.NONE;
		initParameters();
	}

	public PiModuleParameters(final Location resolvedTemplateLocation) {
		castor = new ModelParametersComplexType();
		this.resolvedTemplateLocation = resolvedTemplateLocation;
		initParameters();
	}

	public ModelParameterComplexType getModelParameterComplexType(final int index) {
		return parameters.get(index);
	}

	/**
	 * These checks test which value field of the choice is non-null, so a parameter with no value
	 * field set gives false from all five.
	 */
	public boolean isBoolean(final int index) {
		return parameters.get(index).getModelParameterComplexTypeChoice().getBoolValue() != null;
	}

	public boolean isInteger(final int index) {
		return parameters.get(index).getModelParameterComplexTypeChoice().getIntValue() != null;
	}

	public boolean isString(final int index) {
		return parameters.get(index).getModelParameterComplexTypeChoice().getStringValue() != null;
	}

	public boolean isDouble(final int index) {
		return parameters.get(index).getModelParameterComplexTypeChoice().getDblValue() != null;
	}

	public boolean isTable(final int index) {
		return parameters.get(index).getModelParameterComplexTypeChoice().getTable() != null;
	}

	/**
	 * A null argument is rejected before parsing. An IOException from
	 * PiCastorUtils.createCastorFromXmlText passes out of the constructor.
	 */
	public PiModuleParameters(final String xmlString) throws IOException {
		if (xmlString == null) throw new IllegalArgumentException("xmlString == null");
		castor = (ModelParametersComplexType) PiCastorUtils.createCastorFromXmlText(xmlString, ModelParametersComplexType.class);

		resolvedTemplateLocation = Location.NONE;
		initParameters();
	}

	public PiModuleParameters(final ModelParametersComplexType modelParametersComplexType) {
		if (modelParametersComplexType == null) throw new IllegalArgumentException("modelParametersComplexType == null");
		castor = modelParametersComplexType;

		resolvedTemplateLocation = Location.NONE;
		initParameters();
	}

	public PiModuleParameters(final ModelParametersComplexType modelParametersComplexType,
							  final Location resolvedTemplateLocation) {
		if (modelParametersComplexType == null) throw new IllegalArgumentException("modelParametersComplexType == null");
		castor = modelParametersComplexType;

		this.resolvedTemplateLocation = resolvedTemplateLocation;
		initParameters();
	}

	private void initParameters() {
		// A fresh list replaces the old one, so calling this again gives no duplicates.
		parameters = new ArrayList<ModelParameterComplexType>();
		ModelParameterGroupComplexType[] group = castor.getGroup();
		for (ModelParameterGroupComplexType type : group) {
			List list = Arrays.asList(type.getModelParameterGroupComplexTypeChoice().getParameter());
			parameters.addAll(list);
		}
	}

	public Location getResolvedTemplateLocation() {
		return resolvedTemplateLocation;
	}

	@Override
	public int parameterCount() {
		return parameters.size();
	}

	@Override
	public int groupCount() {
		return castor.getGroupCount();
	}

	@Override
	public String getLocationId(final int index) {
		return getGroupOfParameter(index).getLocationId();
	}

	@Override
	public void setLocationId(final int index, final String locationId) {
		getGroupOfParameter(index).setLocationId(locationId);
	}

	/**
	 * Returns the group holding the parameter at the flat index, walking group sizes as getGroupId
	 * does. An index past the last parameter gives IndexOutOfBoundsException.
	 */
	private ModelParameterGroupComplexType getGroupOfParameter(final int index) {
		int count = 0;
		for (ModelParameterGroupComplexType group : castor.getGroup()) {
			count += group.getModelParameterGroupComplexTypeChoice().getParameterCount();
			if (index < count) return group;
		}
		throw new IndexOutOfBoundsException("No parameter at index " + index);
	}

	@Override
	public String[] getAllLocations() {
		// One slot per group, filled with that group's location id, which may be null, before the
		// array goes to Clasz.strings.removeNull.
		String[] locations = new String[groupCount()];
		for (int i = 0; i < groupCount(); i++) {
			locations[i] = castor.getGroup(i).getLocationId();
		}
		return Clasz.strings.removeNull(locations);
	}

	public int getIndex(final String parameterId) {
		// Lookup by parameter id alone only works with exactly one group; with several groups it
		// gives -1 even if the id is unique.
		if (groupCount() == 1) {
			String groupId = getGroupId(0);
			// The array order is parameter id first and group id second, as getIndexOfParameter
			// reads it.
			return getIndexOfParameter(new String[]{parameterId, groupId});
		} else return -1;
	}

	public int indexOfParameter(final String groupId, final String parameterId) {
		return getIndexOfParameter(new String[]{parameterId, groupId});
	}

	@Override
	@Deprecated
	public int getIndexOfParameter(final String[] ids) {
		// A null array or one that does not have exactly two entries gives -1 without searching.
		if (ids == null) return -1;
		if (ids.length != 2) return -1;
		String parameterId = ids[0];
		String groupId = ids[1];
		// Looking up index is very expensive the castor object must be iterated to check id
		ModelParameterComplexType found = null;
		// The break leaves only the inner loop, so the scan goes on through later groups and a
		// later matching group replaces an earlier match. If nothing matches, found stays null for
		// the lookup below.
		for (ModelParameterGroupComplexType group : castor.getGroup()) {
			if (group.getId().equals(groupId)) {
				for (ModelParameterComplexType parameter : group.getModelParameterGroupComplexTypeChoice().getParameter()) {
					if (parameter.getId().equals(parameterId)) {
						found = parameter;
						break;
					}
				}
			}
		}
		return parameters.indexOf(found);
	}

	@Override
	public String getParameterId(final int index) {
		return parameters.get(index).getId();
	}

	@Override
	public String getParameterName(final int index) {
		return parameters.get(index).getName();
	}

	@Override
	public String getParameterDescription(final int index) {
		return parameters.get(index).getDescription();
	}

	@Override
	public Object getParameterValue(int index) {
		return getParameterValue(parameters.get(index));
	}

	private static Object getParameterValue(ModelParameterComplexType type) {
		ModelParameterComplexTypeChoice modelParameterComplexTypeChoice = type.getModelParameterComplexTypeChoice();
		String text = null;
		if (modelParameterComplexTypeChoice.getBoolValue() != null) {
			text = modelParameterComplexTypeChoice.getBoolValue();
		} else if (modelParameterComplexTypeChoice.getDblValue() != null) {
			text = modelParameterComplexTypeChoice.getDblValue();
		} else if (modelParameterComplexTypeChoice.getIntValue() != null) {
			text = modelParameterComplexTypeChoice.getIntValue();
		}
		if (text != null) {
			if (text.startsWith("@") && text.endsWith("@")) return text;
		}
		// Otherwise the set field is parsed. Boolean.parseBoolean gives false for any text other
		// than "true" in any case, while non-numeric double or int text throws
		// NumberFormatException.
		if (modelParameterComplexTypeChoice.getBoolValue() != null) {
			return Boolean.parseBoolean(modelParameterComplexTypeChoice.getBoolValue());
		} else if (modelParameterComplexTypeChoice.getDblValue() != null) {
			return Double.parseDouble(modelParameterComplexTypeChoice.getDblValue());
		} else if (modelParameterComplexTypeChoice.getIntValue() != null) {
			return Integer.parseInt(modelParameterComplexTypeChoice.getIntValue());
		} else if (modelParameterComplexTypeChoice.getStringValue() != null) {
			return modelParameterComplexTypeChoice.getStringValue();
		} else if (modelParameterComplexTypeChoice.getTable() != null) {
			return modelParameterComplexTypeChoice.getTable();
		} else return null;
	}

	@Override
	public void setParameterValue(int index, Object value) {
		setParameterValue(parameters.get(index), value);
	}

	/**
	 * The stored type is chosen by the field already set, not by the value's class. An int field
	 * given Double 2.5 stores "2.5". A value that is not a String for a string field, or not a
	 * table for a table field, throws ClassCastException. A null value leaves the parameter
	 * unchanged.
	 */
	private static void setParameterValue(ModelParameterComplexType type, Object value) {
		if (type == null) throw new IllegalArgumentException("parameter == null");
		if (value == null) return;
		ModelParameterComplexTypeChoice modelParameterComplexTypeChoice = type.getModelParameterComplexTypeChoice();

		if (modelParameterComplexTypeChoice.getBoolValue() != null) {
			modelParameterComplexTypeChoice.setBoolValue(String.valueOf(value));
		} else if (modelParameterComplexTypeChoice.getDblValue() != null) {
			modelParameterComplexTypeChoice.setDblValue(String.valueOf(value));
		} else if (modelParameterComplexTypeChoice.getIntValue() != null) {
			modelParameterComplexTypeChoice.setIntValue(String.valueOf(value));
		} else if (modelParameterComplexTypeChoice.getStringValue() != null) {
			modelParameterComplexTypeChoice.setStringValue((String) value);
		} else if (modelParameterComplexTypeChoice.getTable() != null) {
			modelParameterComplexTypeChoice.setTable((GlobalTableComplexType) value);
		} else if (value instanceof Double) {
			modelParameterComplexTypeChoice.setDblValue(String.valueOf(value));
		} else if (value instanceof String) {
			modelParameterComplexTypeChoice.setStringValue((String) value);
		} else if (value instanceof Integer) {
			modelParameterComplexTypeChoice.setIntValue(String.valueOf(value));
		} else if (value instanceof Boolean) {
			modelParameterComplexTypeChoice.setBoolValue(String.valueOf(value));
		} else if (value instanceof GlobalTableComplexType) {
			modelParameterComplexTypeChoice.setTable((GlobalTableComplexType) value);
		} else
			throw new UnsupportedOperationException("Unsupported value type " + value.getClass());
	}

	@Override
	public String getGroupId(final int index) {
		// Group sizes are summed until the running total passes the index. For groups of 2 and 3,
		// index 3 is not below 2, then is below 5, so the second group's id is returned. An index
		// at or past the total gives null here, where getGroupOfParameter throws.
		int count = 0;
		for (ModelParameterGroupComplexType group : castor.getGroup()) {
			count += group.getModelParameterGroupComplexTypeChoice().getParameterCount();
			if (index < count) return group.getId();
		}
		return null;
	}

	@Override
	public String getXml() {
		// A tree with no groups gives null instead of an XML document. A write failure is logged
		// and also gives null.
		if (castor.getGroupCount() == 0) {
			return null;
		} else {
			try {
				return PiCastorUtils.getXmlText(castor, "parameters", "pi_modelparameters.xsd");
			} catch (IOException e) {
				log.error(e);
				return null;
			}
		}
	}

	@Override
	public int addParameter(String id, String groupId, String name, String description) {
		// Only id and groupId are required, and name and description may be null.
		if (id == null) throw new IllegalArgumentException("id == null");
		if (groupId == null) throw new IllegalArgumentException("groupId == null");

		ModelParameterComplexType parameter = new ModelParameterComplexType();
		parameter.setId(id);
		parameter.setName(name);
		parameter.setDescription(description);
		// The choice starts with no value field set, so the first setParameterValue picks the type
		// from the value's class.
		parameter.setModelParameterComplexTypeChoice(new ModelParameterComplexTypeChoice());

		ModelParameterGroupComplexType group = null;
		// The loop does not break, so if several groups share the id, the last one receives the
		// parameter. A missing group is created and appended after all existing groups.
		for (ModelParameterGroupComplexType g : castor.getGroup()) {
			if (g.getId().equals(groupId)) group = g;
		}
		if (group == null) {
			group = new ModelParameterGroupComplexType();
			group.setId(groupId);
			group.setModelParameterGroupComplexTypeChoice(new ModelParameterGroupComplexTypeChoice());
			castor.addGroup(group);
		}
		group.getModelParameterGroupComplexTypeChoice().addParameter(parameter);
		// The flat list is rebuilt so it keeps group order; the returned index is the new position.
		initParameters();
		// The result is the position in the rebuilt list. Adding to the first of two groups sized
		// 2 and 3 returns 2 and moves the second group's parameters to 3-5.
		return parameters.indexOf(parameter);
	}

	@Override
	public boolean removeParameter(String[] ids) {
		// ids uses the same {parameterId, groupId} layout. The flat list entry is removed first,
		// shifting later indices down by one, and the result is whatever the castor group's
		// removal reports.
		int indexOfParameter = getIndexOfParameter(ids);
		if (indexOfParameter < 0) return false;
		ModelParameterComplexType removed = parameters.remove(indexOfParameter);
		for (ModelParameterGroupComplexType group : castor.getGroup()) {
			if (group.getId().equals(ids[1])) {
				return group.getModelParameterGroupComplexTypeChoice().removeParameter(removed);
			}
		}
		return false;
	}

	@Override
	public void removeAllParameters() {
		// The flat list and the parameters of every castor group are cleared; the groups stay,
		// so groupCount still includes them.
		for (ModelParameterGroupComplexType group : castor.getGroup()) {
			group.getModelParameterGroupComplexTypeChoice().clearParameter();
		}
		parameters.clear();
	}	
}
