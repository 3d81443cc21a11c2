/*
 * Models one configured qualifier and lets it act as a collection that holds at most one
 * qualifier. createFromCastor reads a config element, checks its id, finds or creates its group
 * and builds its attributes. It then registers the qualifier in a shared EntrySet, whose size at
 * that moment becomes its index, and recurses into the child elements with itself as parent.
 * Parent and children start unset and are each filled in once through initParent and initChildren,
 * which must happen before initAllLevelChildQualifiers runs. The index also serves as a bit
 * position for the mask tests in addTo and the static containsAny.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.function.Function;

import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

import nl.ixvodex.fews.castor.QualifierComplexType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.EntrySet;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.NullForNone;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Immutable
public final class Qualifier extends ComparableEntry<Qualifier> implements Qualifiers, PersistentIdProvider, AttributesProvider {
	public static final Clasz<Qualifier> clasz = Clasz.get(Qualifier.class);
	public static final Qualifier[] EMPTY_ARRAY = clasz.emptyArray();
	private static final Logger log = LogManager.getLogger();

	/**
	 * NONE is the empty qualifier collection and the end of every parent chain;
	 * ALL_WITHOUT_QUALIFIERS is built the same way but has size 1, and containsAny matches it only
	 * against an empty array.
	 */
	public static final Qualifier NONE = new Qualifier();
	public static final Qualifier ALL_WITHOUT_QUALIFIERS = new Qualifier();

	static {
		// Asserts at class load that no constructor is public, so instances come from the factory
		// methods, Builder or package code.
		assert !ClassUtils.containsPublicConstructor(Qualifier.class);
	}

	/**
	 * Logs and returns null when the id has a UTF length above 64, contains a special character or
	 * is already in qualifiers; a '*' in the id or a null castor or parent throws instead.
	 */
	public static @Nullable Qualifier createFromCastor(final AttributeDefs attributeDefs, final QualifierComplexType castor, final PersistentIds persistentIds, final Qualifier parent, final ConfigFile configFile, final EntrySet<Qualifier> qualifiers, EntrySet<QualifierGroup> qualifierGroups) {
		Arguments.require.
				notNull(castor).
				notNull(parent).
				not(String::contains, "*", castor.getId());

		final String id = TextUtils.intern(castor.getId());
		assert id != null;

		// Called before the constructor below, which reads getPersistentId() and getConfigFile()
		// from the same persistentIds without passing the id.
		persistentIds.map(id);

		if (TextUtils.getUtfLen(id) > 64) {
			log.error("Config.Error: Qualifier id is too long (max 64) %s%n%s", id, configFile);
			return null;
		}
		if (IdsCompressUtils.containsSpecialChar(id)) {
			log.error("Config.Error: @#$ are not allowed in qualifier id %s%n%s", id, configFile);
			return null;
		}
		// Name and short name fall back to the id, and description falls back to an empty string,
		// when the element leaves them out.
		final String name = TextUtils.intern(castor.getName(), id);
		final String shortName = TextUtils.intern(castor.getShortName(), id);
		final String description = TextUtils.intern(castor.getDescription(), "");

		final QualifierGroup group = readGroup(castor.getGroup(), qualifierGroups);

		final Attributes attributes = createAttributesFromCastor(attributeDefs, castor, configFile);

		// The index is the set's size before this qualifier is added, and children are added only
		// afterwards, so qualifiers are numbered depth-first with a parent before its children: a
		// root read into an empty set gets 0 and its first child gets 1.
		final Qualifier qualifier = new Qualifier(id, persistentIds.getPersistentId(), qualifiers.size(), name, shortName, description, group, attributes, configFile, persistentIds.getConfigFile());

		qualifier.initParent(parent);
		try {
			// On a duplicate id extend throws, so the children of this element are never read and
			// null is returned.
			qualifiers.extend(qualifier);
			initChildren(attributeDefs, castor, persistentIds, configFile, qualifiers, qualifier, qualifierGroups);
			return qualifier;
		} catch (DuplicateException e) {
			log.error("Config.Error: qualifier id %s listed twice%n%s", qualifier.id, configFile);
			return null;
		}
	}

	/**
	 * Returns QualifierGroup.NONE when no group id is given; otherwise returns the group with that
	 * id, creating and appending it on first use with the next index, so the third distinct group
	 * id gets index 2.
	 */
	private static QualifierGroup readGroup(@Nullable final String qualifierGroupId, final EntrySet<QualifierGroup> qualifierGroups) {
		if (qualifierGroupId == null)
			return QualifierGroup.NONE;
		final QualifierGroup group = qualifierGroups.get(qualifierGroupId);
		if (group != null) return group;
		final QualifierGroup newGroup = new QualifierGroup(qualifierGroupId, qualifierGroups.size());
		qualifierGroups.extend(newGroup);
		return newGroup;
	}

	/**
	 * Creates each child element recursively with parent as its parent; a childless element gets
	 * NONE as its children so that getChildren does not throw.
	 */
	private static void initChildren(final AttributeDefs attributeDefs, final QualifierComplexType castor, final PersistentIds persistentIds, final ConfigFile configFile, final EntrySet<Qualifier> qualifiers, final Qualifier parent, final EntrySet<QualifierGroup> qualifierGroups) {
		if (castor.getChildCount() == 0) {
			parent.initChildren(NONE);
			return;
		}
		Qualifier[] children = clasz.newArrayFromMapped(castor.getChild(), (QualifierComplexType child) -> Qualifier.createFromCastor(attributeDefs, child, persistentIds, parent, configFile, qualifiers, qualifierGroups));
		parent.initChildren(QualifierUtils.asList(children));
	}

	/**
	 * Must run once, and only after the children of this qualifier and of every descendant are
	 * set, because hasGrandChildren and scanChildren read them. Without grandchildren the list is
	 * just the direct children; otherwise it holds every descendant in depth-first order, so A
	 * with children B and C, where B has child D, gives B, D, C.
	 */
	void initAllLevelChildQualifiers() {
		ExceptionUtils.illegalStateWhen(allLevelChildQualifiers != null, "this.deepChildQualifiers already set");
		if (!hasGrandChildren()) {
			allLevelChildQualifiers = children;
			return;
		}
		ArrayBuilder<Qualifier> allChildren = clasz.newArrayBuilder();
		scanChildren(allChildren);
		assert !allChildren.isEmpty();
		allLevelChildQualifiers = QualifierUtils.asList(allChildren);
	}

	/**
	 * Adds each child, then that child's own descendants, before moving to the next child; a
	 * leaf's children are NONE, whose forEach does nothing.
	 */
	private void scanChildren(final ArrayBuilder<Qualifier> parent) {
		if (children == null) return;
		children.forEach((child) -> {
			parent.add(child);
			child.scanChildren(parent);
		});
	}

	/**
	 * True when at least one direct child has children other than NONE.
	 */
	private boolean hasGrandChildren() {
		if (children.isNone()) return false;
		return children.anyMatch((child) -> !child.children.isNone());
	}

	/**
	 * Starts from an empty Attributes for attributeDefs and adds one attribute per attribute
	 * choice in the element; the lazily formatted label names the qualifier.
	 */
	private static Attributes createAttributesFromCastor(AttributeDefs attributeDefs, final QualifierComplexType castor, final ConfigFile configFile) {
		if (castor.getAttributeChoiceCount() == 0) return new Attributes(attributeDefs, AttributeModifiers.NONE);
		final Attributes attributes = new Attributes(attributeDefs, AttributeModifiers.NONE);
		for (int i = 0, n = castor.getAttributeChoiceCount(); i < n; i++) {
			DataStoreCastorUtils.createAttribute(attributeDefs, castor.getAttributeChoice(i), 4, configFile, attributes, TextUtils.lazyFormat("qualifier %s", castor.getId()));
		}
		return attributes;
	}

	/**
	 * Position in the qualifier set and the bit used by addTo; it is -1 for the two constants and
	 * below -1 for the none-of-group qualifiers of groups.
	 */
	private final int index;
	@NullForNone
	private final String id;
	@Nullable private final String persistentId;
	private final String name;
	private final String shortName;
	private final String description;
	private final QualifierGroup group;
	/**
	 * Not final because unfreezeAttributes may replace the NONE value with a new instance.
	 */
	private Attributes attributes;
	private final ConfigFile configFile;
	private final ConfigFile persistentIdConfigFile;

	/**
	 * Builds the constants with hash 0 and no id; children, all-level children and parent point at
	 * the instance itself, so their getters never throw.
	 */
	@NoneConstructor(ReferencesOtherNones.YES)
	private Qualifier() {
		super(0);
		this.id = null;
		this.persistentId = null;
		this.index = -1;
		this.name = "none";
		this.shortName = "";
		this.description = "";
		this.group = QualifierGroup.NONE;
		this.attributes = Attributes.NONE;
		this.configFile = ConfigFile.NONE;
		this.persistentIdConfigFile = ConfigFile.NONE;
		this.children = this;
		this.allLevelChildQualifiers = this;
		this.parentQualifier = this;
	}

	/**
	 * Used through a Builder factory. Throws IllegalStateException when no id was set, and uses
	 * the id when persistent id, name or short name are missing. The result has no group, parent
	 * NONE and no children, and its attributes are a frozen duplicate() of the builder's.
	 */
	Qualifier(final Builder builder, final int index) {
		super(calculateHashCode(builder.id));
		ExceptionUtils.illegalStateWhen(builder.id == null);
		this.id = TextUtils.intern(builder.id);
		this.persistentId = TextUtils.intern(builder.persistentId, this.id);
		this.index = index;
		this.name = TextUtils.intern(builder.name, builder.id);
		this.shortName = TextUtils.intern(builder.shortName, builder.id);
		this.description = builder.description;
		this.group = QualifierGroup.NONE;
		this.attributes = builder.attributes.duplicate();
		this.attributes.freeze();
		this.configFile = ConfigFile.NONE;
		this.persistentIdConfigFile = ConfigFile.NONE;
		this.parentQualifier = Qualifier.NONE;
		this.initChildren(NONE);
		// With children NONE there are no grandchildren, so the all-level list also becomes NONE.
		this.initAllLevelChildQualifiers();
	}

	@SuppressWarnings("CheckedExceptionNotThrown")
	Qualifier(final String id, final String persistentId, final int index, final String name, final String shortName, final String description, final QualifierGroup group, final Attributes attributes, final ConfigFile configFile, final ConfigFile persistentIdConfigFile) {
		// The checks run inside the super call, so a bad argument throws before any field is set;
		// index -1 is refused because it marks the constants. Parent and children stay unset until
		// initParent and initChildren are called.
		super(Arguments.require.
				notNull(id).
				notNull(persistentId).
				max(64, TextUtils::getUtfLen, id).
				not(IdsCompressUtils::containsSpecialChar, id).
				not(String::contains, "*", id).
				notNull(attributes).
				notEquals(-1, index).
				notNull(configFile).
				toSuper(calculateHashCode(id)));
		this.id = id;
		this.persistentId = persistentId;
		this.index = index;
		this.name = name;
		this.shortName = shortName;
		this.description = description;
		this.group = group;
		this.attributes = attributes;
		this.configFile = configFile;
		this.persistentIdConfigFile = persistentIdConfigFile;

		// Only real attributes are bound to Location.NONE; the NONE instance is left as it is.
		if (!attributes.isNone())
			this.attributes.initLocation(Location.NONE);
	}

	public int getIndex() {
		return index;
	}

	@NullForNone
	@Override
	public String getId() {
		return id;
	}

	@Nullable
	@Override
	public String getPersistentId() {
		return persistentId;
	}

	public String getName() {
		return name;
	}

	public String getShortName() {
		return shortName;
	}

	public String getDescription() {
		return description;
	}

	public QualifierGroup getGroup() {
		return group;
	}

	public Attributes getAttributes() {
		return attributes;
	}

	/**
	 * Returns this qualifier's attributes ready for change: a NONE value is replaced by a new
	 * empty Attributes for attributeDefs, and any other value is unfrozen in place.
	 */
	public Attributes unfreezeAttributes(final AttributeDefs attributeDefs) {
		final Attributes attributes = this.attributes;
		if (attributes.isNone()) {
			final Attributes newAttributes = new Attributes(attributeDefs, AttributeModifiers.NONE);
			this.attributes = newAttributes;
			return newAttributes;
		}
		attributes.unfreeze();
		return attributes;
	}

	@Override
	public Attributes getAttributes(long epochSeconds) {
		return attributes;
	}

	/**
	 * True for a group's synthetic none-of-group qualifier, and also for NONE, because NONE's
	 * group is QualifierGroup.NONE and that group's getNoneOfGroup returns Qualifier.NONE.
	 */
	public boolean isNonOfGroup() {
		return group.getNoneOfGroup() == this;
	}

	@Override
	public String toString() {
		if (this == NONE)
			return "none";
		if (this == ALL_WITHOUT_QUALIFIERS) {
			return "all without qualifiers";
		}
		// Shows only the id when the name equals it, otherwise the name followed by the id, so
		// name Max with id max gives "Max (max)".
		if (TextUtils.internEquals(name, id))
			return id;
		return String.format("%s (%s)", name, id);
	}

	@Override
	public int compareToEntry(final Qualifier other) {
		if (other == this)
			return 0;
		return this.id.compareTo(other.id);
	}

	/**
	 * Throws until initParent has run; the constants return themselves.
	 */
	public Qualifier getParentQualifier() {
		Qualifier parent = parentQualifier;
		if (parent != null) return parent;
		throw new IllegalStateException(String.format("First call initParent for %s", id));
	}

	public Qualifiers getChildren() {
		Qualifiers children = this.children;
		if (children != null) return children;
		throw new IllegalStateException("First call initChildren");
	}

	public Qualifiers getAllLevelChildQualifiers() {
		Qualifiers qualifiers = this.allLevelChildQualifiers;
		if (qualifiers != null) return qualifiers;
		throw new IllegalStateException("First call initAllLevelChildQualifiers");
	}

	public ConfigFile getConfigFile() {
		return configFile;
	}

	@Nullable
	private Qualifier parentQualifier = null;

	/**
	 * May be called only once, with a qualifier other than this one.
	 */
	void initParent(final Qualifier parentQualifier) {
		Arguments.require.notNull(parentQualifier).notSame(parentQualifier, this);
		ExceptionUtils.illegalStateWhen(this.parentQualifier != null, "this.parentQualifier != null");
		this.parentQualifier = parentQualifier;
	}

	boolean isParentQualifierInitialised() {
		return parentQualifier != null;
	}

	/**
	 * Walks up the parents until it reaches NONE; if the walk comes back to this qualifier the
	 * chain is a cycle, which is broken by setting this parent to NONE and returning false. For A
	 * under B and B under A, A's walk reaches B and then A, so A becomes a root. Every ancestor
	 * must already have its parent set.
	 */
	boolean validateParentRecursion() {
		Qualifier qualifier = parentQualifier;
		while (qualifier != NONE) {
			if (qualifier == this) {
				parentQualifier = NONE;
				return false;
			}
			qualifier = qualifier.parentQualifier;
		}
		return true;
	}

	@Nullable
	private Qualifiers children = null;
	@Nullable
	private Qualifiers allLevelChildQualifiers = null;

	boolean isChildrenInitialised() {
		return children != null;
	}

	void initChildren(Qualifiers children) {
		ExceptionUtils.illegalStateWhen(this.children != null, "this.children != null");
		this.children = children;
	}

	public boolean idEquals(@Nullable final String id) {
		return TextUtils.equals(this.id, id);
	}

	boolean idEqualsIgnoreCase(@Nullable final String id) {
		return TextUtils.equalsIgnoreCase(this.id, id);
	}

	public boolean persistentIdEquals(@Nullable final String persistentId) {
		return TextUtils.equals(this.persistentId, persistentId);
	}

	/**
	 * Returns 0 for an object already counted, so shared instances are counted once; otherwise
	 * adds only the shallow size, the description and the attributes.
	 */
	@Override
	public long getMemorySize() {
		return MemorySizeUtils.isAlreadyCounted(this) ? 0 :
				clasz.getShallowMemorySize() +
						MemorySizeUtils.sizeOf(description) +
						attributes.getMemorySize();
	}

	/**
	 * From here on a qualifier acts as a Qualifiers collection: NONE is empty and any other
	 * instance holds just itself, so only index 0 is accepted and NONE throws.
	 */
	@Override
	public Qualifier get(final int index) {
		Arguments.require.equals(0, index);
		if (this == NONE) throw new IllegalArgumentException("isEmpty");
		return this;
	}

	@Override
	public int size() {
		return this == NONE ? 0 : 1;
	}

	@Override
	public boolean contains(final Qualifier qualifier) {
		if (this == NONE) return false;
		return this == qualifier;
	}

	@Override
	public Qualifiers getSubSet(final Constraint<Qualifier> constraint) {
		if (this.isNone()) return NONE;
		if (constraint.isValid(this, Long.MAX_VALUE)) return this;
		return NONE;
	}

	@Override
	public boolean containsAll(QualifierSet qualifiers) {
		int size = qualifiers.size();
		if (size == 0) return true;
		if (size != 1) return false;
		if (this == NONE) return false;
		return qualifiers.get(0) == this;
	}

	@Override
	public boolean containsAny(final Qualifier[] qualifiers) {
		if (isNonOfGroup()) return !containsGroup(qualifiers, this.group);
		if (this == ALL_WITHOUT_QUALIFIERS) return qualifiers.length == 0;
		for (final Qualifier qualifier : qualifiers) {
			if (qualifier == this) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void addTo(final long[] mask) {
		if (this == NONE) return;
		BinaryUtils.setBit(mask, this.index);
	}

	/**
	 * True when every required text is among this qualifier's values for that attribute, looked up
	 * with no task run; an empty requirement gives true.
	 */
	boolean hasAttributeValues(final AttributeText[] requiredAttributeValues) {
		final Attributes attributes = this.attributes;
		for (final AttributeText requiredAttributeValue : requiredAttributeValues) {
			if (!attributes.anyValueEquals(TaskRunDescriptor.NONE, requiredAttributeValue.getAttributeDef(), requiredAttributeValue.getText())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The result runs parallel to entries, and a NONE entry yields null.
	 */
	public static String[] getIds(final Qualifier[] entries) {
		final String[] ids = Clasz.strings.newArray(entries.length);
		for (int i = 0; i < ids.length; i++) {
			ids[i] = entries[i].id;
		}
		return ids;
	}

	static String[] getPersistentIds(final Qualifier[] entries) {
		final String[] persistentIds = Clasz.strings.newArray(entries.length);
		for (int i = 0; i < persistentIds.length; i++) {
			persistentIds[i] = entries[i].persistentId;
		}
		return persistentIds;
	}

	/**
	 * True when any entry's persistent id differs from its id according to TextUtils.internEquals;
	 * false for an empty array.
	 */
	static boolean hasPersistentId(final Qualifier[] entries) {
		for (final Qualifier entry : entries) {
			if (!TextUtils.internEquals(entry.id, entry.persistentId)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Compares groups by identity.
	 */
	static boolean containsGroup(final Qualifier[] qualifiers, final QualifierGroup group) {
		for (final Qualifier qualifier : qualifiers) {
			if (qualifier.group == group) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Counterpart of addTo: true when the index bit of any qualifier is set in mask.
	 */
	public static boolean containsAny(final Qualifier[] qualifiers, final long[] mask) {
		for (final Qualifier qualifier : qualifiers) {
			if (BinaryUtils.isBitSet(mask, qualifier.index)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Hashes the id ignoring case, so ids that differ only in case share a hash code.
	 */
	public static int calculateHashCode(final String id) {
		return hash(TextUtils.hashIgnoreCase(id));
	}

	@Override
	public boolean isNone() {
		return this == Qualifier.NONE;
	}

	@Override
	public <E extends Throwable> void forEach(Consumer<? super Qualifier, E> consumer) throws E {
		if (this == NONE) return;
		consumer.accept(this);
	}

	/**
	 * Collects values and hands the builder to a factory supplied by package code, which creates
	 * the qualifier; an id must be set before build. Description defaults to empty and attributes
	 * to NONE.
	 */
	public final static class Builder {

		private final Function<Builder, Qualifier> factory;

		static {
			assert !ClassUtils.containsPublicConstructor(Builder.class);
		}

		@Nullable
		private String id = null;
		@Nullable
		private String persistentId = null;
		@Nullable
		private String name = null;
		@Nullable
		private String shortName = null;
		private String description = "";
		private Attributes attributes = Attributes.NONE;

		Builder(final Function<Builder, Qualifier> factory) {
			this.factory = factory;
		}

		/**
		 * Applies the same id rules as the main constructor: not null, UTF length of at most 64,
		 * no special character and no '*'.
		 */
		public Builder setId(final String id) {
			Arguments.require.
					notNull(id).
					max(64, TextUtils::getUtfLen, id).
					not(IdsCompressUtils::containsSpecialChar, id).
					not(String::contains, "*", id);
			this.id = id;
			return this;
		}

		public Builder setPersistentId(final String persistentId) {
			Arguments.require.
					notNull(persistentId).
					max(64, TextUtils::getUtfLen, persistentId).
					not(IdsCompressUtils::containsSpecialChar, persistentId).
					not(String::contains, "*", persistentId);
			this.persistentId = persistentId;
			return this;
		}

		public Builder setName(final String name) {
			Arguments.require.notNull(name);
			this.name = name;
			return this;
		}

		public Builder setShortName(final String shortName) {
			Arguments.require.notNull(shortName);
			this.shortName = shortName;
			return this;
		}

		public Builder setDescription(final String description) {
			Arguments.require.notNull(description);
			this.description = description;
			return this;
		}

		public Builder setAttributes(final Attributes attributes) {
			Arguments.require.notNull(attributes);
			this.attributes = attributes;
			return this;
		}

		/**
		 * Each call runs the factory on the builder's current values.
		 */
		public Qualifier build() {
			return factory.apply(this);
		}
	}
}
