/*
 * Holds one modifier value for a single location and attribute under a modifier descriptor, in one
 * of four typed slots, each with its own "unset" marker: null text, NaN number, null Boolean and
 * Long.MIN_VALUE date. The hash handed to Entry comes only from the location and attribute ids, so
 * every modifier for the same pair shares a hash key whatever its descriptor, and equality then
 * adds the descriptor. The NONE singleton leaves every value undefined, reports zero memory and
 * prints as "NONE".
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.config.region.AttributeDef;
import nl.ixvodex.fews.system.data.config.region.Location;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BooleanUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

/**
 * Class that represents attribute modifier. It is smaller than ModifierDescriptor and thus more efficiently to store in memory
 */
public final class AttributeModifier extends Entry implements MemorySizeProvider {
	public static final Clasz<AttributeModifier> clasz = Clasz.get(AttributeModifier.class);
	/**
	 * Shared placeholder; its Entry hash is 0 rather than one derived from ids.
	 */
	public static final AttributeModifier NONE = new AttributeModifier();

	private final ModifierDescriptor modifierDescriptor;
	private final int attributeModifierId;
	private final String locationId;
	private final String attributeId;

	/**
	 * These start at their "unset" markers and stay there until a setter runs, which is what
	 * isEmpty and toString test.
	 */
	private String text = null;
	private double number = Double.NaN;
	private Boolean bool = null;
	private long dateTime = Long.MIN_VALUE;
	private final int synchLevel;

	/**
	 * Orders by the descriptors only; AttributeModifiers sorts with the reverse of this.
	 */
	public static int newToOldComparator(AttributeModifier first, AttributeModifier second) {
		return ModifierDescriptor.newToOldComparator(first.modifierDescriptor, second.modifierDescriptor);
	}

	/**
	 * Creates attribute modifier that represents global NONE (see AttributeModifier.NONE)
	 * For NONE all values are undefined
	 */
	private AttributeModifier() {
		super(0);
		this.modifierDescriptor = ModifierDescriptor.NONE;
		this.number = Double.NaN;
		this.text = null;
		this.locationId = null;
		this.synchLevel = -1;
		this.attributeId = "none";
		this.attributeModifierId = -1;
	}

	public AttributeModifier(
		ModifierDescriptor modifierDescriptor, String locationId, int synchLevel, String attributeId, int attributeModifierId) {

		// The super call must come first, so the hash is computed from the ids before the null
		// checks on the next line run.
		super(calculateHashCode(locationId, attributeId));
		Arguments.require.notNull(modifierDescriptor).notNull(locationId).notNull(attributeId);
		this.attributeModifierId = attributeModifierId;

		this.modifierDescriptor = modifierDescriptor;
		this.locationId = locationId;
		this.text = null;
		this.synchLevel = synchLevel;
		this.attributeId = attributeId;
	}

	public static int calculateHashCode(String locationId, String attributeId) {
		// Both ids are hashed and mixed, then combined as 31 * h(location) + h(attribute), so
		// swapping the two ids generally gives a different key.
		return Entry.hash(31 * Entry.hash(TextUtils.hash32(locationId)) + Entry.hash(TextUtils.hash32(attributeId)));
	}

	public static int calculateHashCode(Location location, AttributeDef attributeDef) {
		// Built from the objects' own hashCode values; AttributeModifiers looks up its set with
		// this overload where it has Location and AttributeDef at hand.
		return Entry.hash(31 * location.hashCode() + attributeDef.hashCode());
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setNumber(double number) {
		// NaN is accepted because it is the "no number" marker; only infinities are rejected.
		Arguments.require.notInfinity(number);
		this.number = number;
	}

	public void setBoolean(Boolean bool) {
		this.bool = BooleanUtils.intern(bool); // TODO: Is the intern call required or even wanted here?
	}

	public void setDateTime(long dateTime) {
		this.dateTime = dateTime;
	}

	@Override public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		// The cheap hash comparison runs first; modifiers with different hashes are never equal here.
		if (hashCode() != obj.hashCode()) return false;
		// Exact class match, so a subclass instance never compares equal.
		if (AttributeModifier.class != obj.getClass()) return false;
		return equals((AttributeModifier)obj);
	}

	public boolean equals(AttributeModifier other) {
		if (this == other) return true;
		if (other == null) return false;
		// Value is not compared; descriptor, location and attribute are.
		return other.modifierDescriptor.equals(modifierDescriptor) && TextUtils.equals(other.locationId, locationId)
			&& TextUtils.equals(other.attributeId, attributeId);
	}

	public ModifierDescriptor getModifierDescriptor() {
		return modifierDescriptor;
	}

	public SystemActivityDescriptor getSystemActivityDescriptor() {
		return modifierDescriptor.getSystemActivityDescriptor();
	}

	public String getText() {
		return text;
	}

	public double getNumber() {
		return number;
	}

	public Boolean getBoolean() {
		return bool;
	}

	public long getDateTime() {
		return dateTime;
	}

	public String getLocationId() {
		return locationId;
	}

	public int getSynchLevel() {
		return synchLevel;
	}

	public String getAttributeId() {
		return attributeId;
	}

	public int getAttributeModifierId() {
		return attributeModifierId;
	}

	public long getMemorySize() {
		if (this == NONE) return 0;
		// Shallow size plus the text, the only slot that holds a separate object counted here.
		return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(text);
	}

	/**
	 * Tests only the slot for the given type, so a modifier holding text still counts as empty
	 * when asked about NUMBER.
	 */
	public boolean isEmpty(AttributeDef.Type type) {
		switch (type) {
			case TEXT: return text == null;
			case NUMBER: return Double.isNaN(number);
			case BOOLEAN: return bool == null;
			case DATETIME: return dateTime == Long.MIN_VALUE;
		}
		// Reached only for an enum constant without a case above.
		throw new RuntimeException("Unknown switch");
	}

	/**
	 * Return true if modifier attribute applies to locationId and attributeId
	 */
	public boolean appliesTo(String locationId, String attributeId) {
		// Ignores the descriptor, so modifiers from different descriptors all apply to the same
		// pair.
		return TextUtils.equals(this.locationId, locationId) && TextUtils.equals(this.attributeId, attributeId);
	}

	@Override public String toString() {
		if (this == NONE) return "NONE";
		// Slots are checked in the order text, Boolean, date, number, so a modifier with nothing
		// set prints as "attr=NaN".
		if (text != null) return attributeId + "=" + text;
		if (bool != null) return attributeId + "=" + bool;
		if (dateTime != Long.MIN_VALUE) return attributeId + "=" + DateUtils.toString(dateTime);
		return attributeId + "=" + number;
	}
}
