/*
 * Represents one module parameter as a property-sheet row, identified by parameter id and group
 * id. A root is built from the parameter's metadata. A child is built from a root: it copies the
 * root's metadata and starting value and keeps the root as its parent, so the original value stays
 * available. isModified compares a child with its parent. readFromObject and writeToObject copy
 * the value from or to a ParametersModel entry found by id and group.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.parametermodeditor;

import com.l2fprod.common.propertysheet.AbstractProperty;
import com.l2fprod.common.propertysheet.Property;

public class ParameterProperty extends AbstractProperty {
	private final String parameterId;
	private final String displayName;
	private final String description;
	private final String groupId;
	private final Class type;
	private final ParameterProperty originalProperty;

	public ParameterProperty(final ParameterProperty originalProperty) {
		if (originalProperty == null)
			throw new IllegalArgumentException("originalParameter == null");
		this.originalProperty = originalProperty;
		this.parameterId = this.originalProperty.parameterId;
		this.displayName = this.originalProperty.displayName;
		this.description = this.originalProperty.description;
		this.groupId = this.originalProperty.groupId;
		this.type = this.originalProperty.type;
		// The child starts equal to its parent, so isModified is false until its value is changed.
		setValue(this.originalProperty.getValue());
	}
	
	public ParameterProperty(final String parameterId, final String parameterName, final String description,
			final String groupId, final Class type) {
		if (parameterId == null)
			throw new IllegalArgumentException("parameterId == null");
		this.description = description;
		// A missing name falls back to the id, and a missing type falls back to String.
		this.displayName = parameterName == null ? parameterId : parameterName;
		this.groupId = groupId;
		this.parameterId = parameterId;
		this.type = type == null ? String.class : type;
		this.originalProperty = null;
	}

	@Override
	public String getName() {
		return parameterId;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public String getShortDescription() {
		return description;
	}

	public Class getType() {
		return type;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public String getCategory() {
		return groupId;
	}
	
	@Override
	public Property getParentProperty() {
		return originalProperty;
	}

	@Override
	public void readFromObject(final Object o) {
		if (o instanceof ParametersModel) {
			final int idx = ((ParametersModel)o).getIndexOfParameter(new String[]{parameterId, groupId});
			// -1 means no entry with this id and group; any argument that is not a
			// ParametersModel, including null, is rejected too.
			if (idx == -1)
				throw new IllegalArgumentException("ParameterModel does not contain parameter with id " + parameterId);
			setValue(((ParametersModel)o).getParameterValue(idx));
		} else {
			if (o == null)
				throw new IllegalArgumentException("o == null");
			else
				throw new IllegalArgumentException("Argument must be of type ParametersModel! Found type "
						+ o.getClass());
		}
	}

	@Override
	public void writeToObject(final Object o) {
		if (o instanceof ParametersModel) {
			final int idx = ((ParametersModel)o).getIndexOfParameter(new String[]{parameterId, groupId});
			if (idx == -1)
				throw new IllegalArgumentException("ParameterModel does not contain parameter with id " + parameterId);
			((ParametersModel)o).setParameterValue(idx, getValue());
		} else {
			if (o == null)
				throw new IllegalArgumentException("o == null");
			else
				throw new IllegalArgumentException("Argument must be of type ParametersModel! Found type "
						+ o.getClass());
		}
	}
	
	@Override
	public void setValue(Object newValue) {
		super.setValue(newValue);
	}
	
	public boolean isModified() {
		// Roots are never reported as modified.
		if (originalProperty == null)
			return false;
		// Null-safe comparison: parent 1.0 and child 2.0 gives true, both null gives false, and
		// parent null with child 0.0 gives true.
		return originalProperty.getValue() == null ? getValue() != null
				: !originalProperty.getValue().equals(getValue());
	}
}
