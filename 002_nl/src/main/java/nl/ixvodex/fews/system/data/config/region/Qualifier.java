/*
 * Holds configured qualifiers as a parent/child tree, and lets each qualifier also act as a
 * Qualifiers collection of at most one element. createFromCastor checks the id, builds the
 * attributes and registers the qualifier in the shared EntrySet, whose size before extending
 * becomes the index. It then recurses into the castor children, passing itself as their parent.
 * The tree links (parent, children, all-level children) are set after construction by init methods
 * that throw when called twice, and their getters throw until set. The NONE and
 * ALL_WITHOUT_QUALIFIERS sentinels are recognised by identity, and Builder makes qualifiers on the
 * fly through a supplied factory.
 */
package nl.ixvodex.fews.system.data.config.region;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import nl.ixvodex.fews.castor.QualifierComplexType;
import nl.ixvodex.fews.system.data.config.DataStoreCastorUtils;
import nl.ixvodex.fews.system.data.config.files.ConfigFile;
import nl.ixvodex.fews.system.data.runs.AttributeModifiers;
import nl.ixvodex.fews.system.data.runs.Entry;
import nl.ixvodex.fews.system.data.runs.EntrySet;
import nl.ixvodex.fews.system.data.runs.TaskRunDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.BinaryUtils;
import nl.ixvodex.util.ClassUtils;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.DuplicateException;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

/**
 * Definition of a qualifier.
 * <p/>
 * A qualifier has an unique id within the configuration. A qualifier can have attributes which
 * can be used to describe meta information.
 * <p/>
 * Qualifier also has a group.
 * When no group is defined, by default, qualifier gets assigned to the reserved 'none' group.
 * <p/>
 * A qualifier has a parent - child structure.
 * A qualifier is also a {@link Qualifiers} collection containing only itself (or nothing for {@link #NONE}).
 */
public final class Qualifier
        extends Entry
        implements Qualifiers, Comparable<Qualifier>, PersistentIdProvider,
        AttributesProvider {
    /**
     * Used below to build qualifier arrays from mapped castor children and to give the shallow
     * size in getMemorySize.
     */
    public static final Clasz<Qualifier> clasz = Clasz.get(
            Qualifier[]::new);
    private static final Logger log = Logger.getLogger(Qualifier.class);
    /**
     * Built by the private no-arg constructor, so its parent, children and all-level children are
     * itself and its index is -1. Its size() is 0, which lets loops over a leaf's children end at
     * once and lets parent walks in validateParentRecursion stop on it.
     */
    public static final Qualifier NONE = new Qualifier();
    /**
     * Built by the same no-arg constructor as NONE, so all its fields match NONE's. It differs
     * only by identity, as tested in toString and containsAny.
     */
    public static final Qualifier ALL_WITHOUT_QUALIFIERS = new Qualifier();

    /**
     * Returns null, after logging a config error, when the id is longer than 64 in UTF length,
     * contains a special character or is already in the entry set. It throws through Arguments
     * when castor or the parent is null or the id contains '*'. The index is the entry set size
     * before this qualifier is added, and the parent is added before its children, so indexes
     * follow depth-first pre-order: root A with children B (leaf) and C gets A=0, B=1, C=2.
     */
    public static Qualifier createFromCastor(
            final AttributeDefs attributeDefs,
            final QualifierComplexType castor,
            final PersistentIds persistentIds,
            final Qualifier parentQualifier,
            final ConfigFile configFile,
            final EntrySet<Qualifier> qualifierEntrySet) {
        Arguments.require.notNull(castor).notNull(parentQualifier).not(
                String::contains, "*", castor.getId());
        final String id = TextUtils.intern(castor.getId());
        assert id != null;
        // The persistent id read in the constructor call below is taken from persistentIds after
        // this map call for the same id.
        persistentIds.map(id);
        // The limit counts UTF length, not chars, so an id of fewer than 64 characters can still
        // fail when it has multi-byte characters.
        if (TextUtils.getUtfLen(id) > 64) {
            log.error("Config.Error: Qualifier id is too long (max 64) "
                    + id + '\n' + configFile);
            return null;
        }
        if (IdsCompressUtils.containsSpecialChar(id)) {
            log.error("Config.Error: @#$ are not allowed in qualifier id " + id
                    + '\n' + configFile);
            return null;
        }
        String name = TextUtils.intern(castor.getName(), id);
        String shortName = TextUtils.intern(castor.getShortName(), id);
        String description = TextUtils.intern(castor.getDescription(), "");
        final Attributes attributes = createAttributesFromCastor(attributeDefs, castor, configFile);
        // Castor-built qualifiers always get QualifierGroup.NONE here.
        Qualifier qualifier = new Qualifier(
                id, persistentIds.getPersistentId(),
                qualifierEntrySet.size(), name, shortName, description,
                QualifierGroup.NONE,
                attributes, configFile, persistentIds.getConfigFile());
        // The parent must be set exactly once, and initParent throws on a second call.
        qualifier.initParent(parentQualifier);
        try {
            // The duplicate check happens before the children are built, so a repeated id stops
            // that subtree. A child that is itself a duplicate catches the exception in its own
            // call and returns null instead of throwing here.
            qualifierEntrySet.extend(qualifier);
            initChildren(attributeDefs, castor, persistentIds, configFile, qualifierEntrySet,
                    qualifier);
        }
        catch (final DuplicateException ignore) {
            log.error("Config.Error: qualifier id " + qualifier.id
                    + " listed twice\n" + configFile);
            return null;
        }
        return qualifier;
    }

    /**
     * A childless castor element gets NONE, the empty collection, as its children, which
     * hasGrandChildren tests by identity. Otherwise each castor child is built by a recursive
     * createFromCastor with this qualifier as parent.
     */
    private static void initChildren(
            final AttributeDefs attributeDefs,
            final QualifierComplexType castor,
            final PersistentIds persistentIds,
            final ConfigFile configFile,
            final EntrySet<Qualifier> qualifierEntrySet,
            final Qualifier qualifier) {
        if (castor.getChildCount() == 0) {
            qualifier.initChildren(Qualifier.NONE);
            return;
        }
        qualifier.initChildren(QualifierUtils.asList(
                clasz.newArrayFromMapped(
                        castor.getChild(),
                        qualifierComplexType -> createFromCastor(
                                attributeDefs, qualifierComplexType, persistentIds,
                                qualifier, configFile, qualifierEntrySet))));
    }

    /**
     * The children of this qualifier must be set first, because hasGrandChildren reads them. When
     * no child has children of its own, the children collection is reused as is, which is NONE for
     * a leaf. Otherwise the descendants are listed depth-first: A with children B (child D) and C
     * gives B, D, C.
     */
    public void initAllLevelChildQualifiers() {
        if (this.allLevelChildQualifiers != null) {
            throw new IllegalStateException(
                    "this.deepChildQualifiers already set");
        }
        if (!hasGrandChildren()) {
            this.allLevelChildQualifiers = this.children;
            return;
        }
        final List<Qualifier> deepChildQualifiers = new ArrayList<>();
        scanChildren(deepChildQualifiers);
        // Reached only when hasGrandChildren found a child with children, so at least that child
        // was added.
        assert (!deepChildQualifiers.isEmpty());
        this.allLevelChildQualifiers = QualifierUtils.asList(
                deepChildQualifiers);
    }

    /**
     * Adds each child and then that child's own subtree before moving to the next sibling. A
     * leaf's children is NONE with size 0, so the loop stops there. An uninitialised (null)
     * children field is skipped.
     */
    private void scanChildren(final List<Qualifier> deepChildQualifiers) {
        if (this.children == null) {
            return;
        }
        for (int i = 0, s = this.children.size(); i < s; i++) {
            final Qualifier child = this.children.get(i);
            deepChildQualifiers.add(child);
            child.scanChildren(deepChildQualifiers);
        }
    }

    /**
     * True as soon as one direct child has a children collection other than NONE. A leaf (children
     * == NONE) answers false without looping.
     */
    private boolean hasGrandChildren() {
        if (this.children == Qualifier.NONE) {
            return false;
        }
        for (int i = 0, s = this.children.size(); i < s; i++) {
            final Qualifier child = this.children.get(i);
            if (child.children != Qualifier.NONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both branches start from an empty Attributes with AttributeModifiers.NONE. Each attribute
     * choice is added into it by DataStoreCastorUtils, with "qualifier %1$s" and the id given for
     * its messages.
     */
    private static Attributes createAttributesFromCastor(
            final AttributeDefs attributeDefs,
            final QualifierComplexType complexType,
            final ConfigFile configFile) {
        if (complexType.getAttributeChoiceCount() == 0) {
            return new Attributes(attributeDefs, AttributeModifiers.NONE);
        }
        else {
            Attributes attributes = new Attributes(
                    attributeDefs, AttributeModifiers.NONE);
            for (int i = 0,
                 s = complexType.getAttributeChoiceCount(); i < s; i++) {
                DataStoreCastorUtils.createAttribute(
                        attributeDefs, complexType.getAttributeChoice(i),
                        4, configFile, attributes,
                        "qualifier %1$s", complexType.getId());
            }
            return attributes;
        }
    }

    // none constructor
    private Qualifier() {
        // Both sentinels pass 0 as the Entry hash, whereas the other constructors pass hash(id).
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
        // The self-references make the sentinel its own empty children, all-level children and
        // parent, so none of the tree getters throw for it.
        this.children = this;
        this.allLevelChildQualifiers = this;
        this.parentQualifier = this;
    }

    /**
     * Special constructor to create qualifiers on the fly. They are always handled as
     * children of qualifier NONE.
     * Only small set of fields can be initialized (id, persistent id, name, short name, description and attributes)
     */
    Qualifier(final Builder builder,
              final int index) {
        super(Qualifier.hash(builder.id));
        // Only the id is required from the builder, and the other builder fields have defaults or
        // fall back on the id.
        if (builder.id == null) {
            throw new IllegalStateException("id == null");
        }
        this.id = TextUtils.intern(builder.id);
        this.persistentId = TextUtils.intern(builder.persistentId, id);
        this.index = index;
        this.name = TextUtils.intern(builder.name, builder.id);
        this.shortName = TextUtils.intern(builder.shortName, builder.id);
        this.description = builder.description;
        this.group = QualifierGroup.NONE;
        // The attributes are frozen right after being set here. unfreezeAttributes is the way to
        // edit them later.
        this.attributes = builder.attributes.clone();
        this.attributes.freeze();
        this.configFile = ConfigFile.NONE;
        this.persistentIdConfigFile = ConfigFile.NONE;
        // The parent and children are assigned before initAllLevelChildQualifiers, because it
        // reads the children. With children NONE, hasGrandChildren is false, so the all-level
        // children also become NONE.
        this.parentQualifier = NONE;
        this.initChildren(NONE);
        this.initAllLevelChildQualifiers();
    }

    Qualifier(
            final String id,
            final String persistentId,
            final int index,
            final String name,
            final String shortName,
            final String description,
            final QualifierGroup group,
            final Attributes attributes,
            final ConfigFile configFile,
            final ConfigFile persistentIdConfigFile) {
        super(Qualifier.hash(id));
        // Checks the same id rules as createFromCastor and Builder.setId. Index -1 is rejected
        // because it marks the sentinels, and addTo uses the index as a bit position.
        Arguments.require.notNull(id).notNull(persistentId)
                .max(64, TextUtils::getUtfLen, id)
                .not(IdsCompressUtils::containsSpecialChar, id).not(
                String::contains, "*", id).notNull(attributes).notEquals(-1,
                index).notNull(configFile);
        this.id = id;
        this.persistentId = persistentId;
        this.index = index;
        this.name = name;
        this.shortName = shortName;
        this.description = description;
        this.group = group;
        this.attributes = attributes;
        // The shared Attributes.NONE is not given a location. Only a qualifier's own Attributes
        // instance is initialised with Location.NONE.
        if (this.attributes != Attributes.NONE) {
            this.attributes.initLocation(Location.NONE);
        }
        this.configFile = configFile;
        this.persistentIdConfigFile = persistentIdConfigFile;
    }

    /**
     * Returns the zero-based index of this qualifier
     * in the set of qualifiers. The first qualifier
     * has index 0.
     *
     * @return the index, -1 for the none qualifiers.
     */
    public int getIndex() {
        return index;
    }

    @Override
    public String getId() {
        return id;
    }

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
     * When the attributes are the shared Attributes.NONE, they are replaced by a new empty
     * instance instead of unfreezing the shared one, which is why the attributes field is not
     * final.
     */
    public Attributes unfreezeAttributes(final AttributeDefs attributeDefs) {
        if (this.attributes == Attributes.NONE) {
            this.attributes = new Attributes(attributeDefs,
                    AttributeModifiers.NONE);
        }
        else {
            this.attributes.unfreeze();
        }
        return this.attributes;
    }

    /**
     * The time argument is ignored, and the same attributes as getAttributes() are returned.
     */
    public Attributes getAttributes(final long now) {
        return attributes;
    }

    /**
     * True when this qualifier is the "none" member of its own group, as reported by the group.
     */
    public boolean isNonOfGroup() {
        return group.getNoneOfGroup() == this;
    }

    @Override
    public boolean equals(final Object o) {
        return this == o;
    }

    public boolean equals(final Qualifier qualifier) {
        return this == qualifier;
    }

    @Override
    public String toString() {
        // Sentinels are checked first because their id is null.
        if (this == NONE) {
            return "none";
        }
        if (this == ALL_WITHOUT_QUALIFIERS) {
            return "all without qualifiers";
        }
        // Reference comparison: only the id is printed when name is the very same String object as
        // id, otherwise "name (id)".
        if (this.name == this.id) {
            return id;
        }
        return name + " (" + id + ')';
    }

    @Override
    public int compareTo(final Qualifier other) {
        // Identity gives 0 first, then qualifiers are ordered by their id strings.
        if (other == this) {
            return 0;
        }
        return this.id.compareTo(other.id);
    }

    /* Extended Qualifier Module Related Functions */

    /**
     * Field declaring the parent qualifier of the this qualifier
     */
    private Qualifier parentQualifier = null;

    /**
     * Field declaring the child qualifier of the this qualifier
     * A Qualifier CAN have none or many children
     */
    private Qualifiers children = null;

    /**
     * Field declaring the child-of-child deep structure qualifier the this qualifier,
     * all level children. A Qualifier CAN have none or many children
     */
    private Qualifiers allLevelChildQualifiers = null;

    /**
     * Throws until initParent has run. The sentinels return themselves.
     */
    public Qualifier getParentQualifier() {
        if (this.parentQualifier != null) {
            return this.parentQualifier;
        }
        throw new IllegalStateException(
                "First call initParent for " + this.id);
    }

    /**
     * Throws until initChildren has run, and a leaf returns NONE.
     */
    public Qualifiers getChildren() {
        if (this.children != null) {
            return children;
        }
        throw new IllegalStateException("First call initChildren");
    }

    /**
     * Returns qualifiers for whole deep family structure (children of children etc.)
     */
    public Qualifiers getAllLevelChildQualifiers() {
        if (this.allLevelChildQualifiers != null) {
            return allLevelChildQualifiers;
        }
        throw new IllegalStateException(
                "First call initAllLevelChildQualifiers");
    }

    /**
     * Config file where the qualifier id is defined.
     * Is {@link ConfigFile#NONE} for qualifiers constructed on the fly.
     */
    private final ConfigFile configFile;
    private final ConfigFile persistentIdConfigFile;

    public ConfigFile getConfigFile() {
        return configFile;
    }

    /**
     * The LinkedHashSet keeps the order: definition file, persistent-id file, then attribute
     * files, with repeats dropped. When both files are the same object, only one entry appears.
     */
    public ConfigFile[] getConfigFiles() {
        final Set<ConfigFile> configFiles = new LinkedHashSet<>(1);
        if (this.configFile != ConfigFile.NONE) {
            configFiles.add(this.configFile);
        }
        if (this.persistentIdConfigFile != ConfigFile.NONE) {
            configFiles.add(this.persistentIdConfigFile);
        }
        getConfigFiles(attributes, configFiles);
        return ConfigFile.clasz.newArrayFrom(configFiles);
    }

    /**
     * A null attributes object adds nothing.
     */
    private static void getConfigFiles(final Attributes attributes,
                                       final Set<ConfigFile> configFiles) {
        if (attributes == null) {
            return;
        }
        Collections.addAll(configFiles, attributes.getConfigFiles());
    }

    /**
     * Rejects null and this qualifier itself, and may be called only once.
     */
    void initParent(final Qualifier parent) {
        Arguments.require.notNull(parent).notSame(parent, this);
        if (this.parentQualifier != null) {
            throw new IllegalStateException("this.parentQualifier != null");
        }
        this.parentQualifier = parent;
    }

    boolean isParentQualifierInitialised() {
        return parentQualifier != null;
    }

    /**
     * Checks that this qualifier is not one of its own ancestors.
     * When it is, the parent is reset to {@link #NONE}.
     *
     * @return <code>true</code> if no ancestor is the same.
     */
    boolean validateParentRecursion() {
        Qualifier ancestor = this.parentQualifier;
        while (ancestor != NONE) {
            if (ancestor == this) {
                this.parentQualifier = NONE;
                return false;
            }
            ancestor = ancestor.parentQualifier;
        }
        return true;
    }

    boolean isChildrenInitialised() {
        return children != null;
    }

    /**
     * May be called once. NONE is passed for a leaf.
     */
    public void initChildren(final Qualifiers children) {
        if (this.children != null) {
            throw new IllegalStateException("this.children != null");
        }
        this.children = children;
    }

    public boolean idEquals(final String id) {
        return TextUtils.equals(this.id, id);
    }

    public boolean persistentIdEquals(final String persistentId) {
        return TextUtils.equals(this.persistentId, persistentId);
    }

    private final int index;
    private final String id;
    private final String persistentId;
    private final String name;
    private final String shortName;
    private final String description;
    private final QualifierGroup group;
    /**
     * Not final because unfreezeAttributes may swap in a new instance.
     */
    private Attributes attributes;

    /**
     * Counts the shallow size, the description and the attributes. The refs map is passed on to
     * the attributes, and NONE reports 0.
     */
    public long getMemorySize(final IdentityHashMap<Object, Object> refs) {
        if (this == NONE) {
            return 0;
        }
        return clasz.getShallowMemorySize() + MemorySizeUtils.sizeOf(
                description) + attributes.getMemorySize(refs);
    }

    /* Qualifiers interface implementation */

    @Override
    public Qualifier get(final int i) {
        // Index 0 is the only valid position, and NONE has no element at all.
        Arguments.require.equals(0, i);
        if (this == NONE) {
            throw new IllegalArgumentException("isEmpty");
        }
        return this;
    }

    @Override
    public int size() {
        if (this == NONE) {
            return 0;
        }
        return 1;
    }

    @Override
    public boolean contains(final Qualifier qualifier) {
        if (this == NONE) {
            return false;
        }
        return this == qualifier;
    }

    public int indexOf(final Qualifier qualifier) {
        if (this == NONE) {
            return -1;
        }
        if (this == qualifier) {
            return 0;
        }
        return -1;
    }

    public Qualifiers getSubSet(final Constraint<Qualifier> constraint) {
        // Long.MAX_VALUE is passed as the time for the constraint. The result is this qualifier or
        // the empty NONE.
        return constraint.isValid(this, Long.MAX_VALUE) ? this : NONE;
    }

    public boolean containsAll(final QualifierSet qualifierSet) {
        // An empty set is always contained. A set of two or more can never be contained, since
        // this collection holds at most one qualifier.
        final int size = qualifierSet.size();
        if (size == 0) {
            return true;
        }
        if (size != 1) {
            return false;
        }
        if (this == NONE) {
            return false;
        }
        return qualifierSet.get(0) == this;
    }

    @Override
    public boolean containsAny(final Qualifier[] qualifiers) {
        // For a group's "none" member, the match is the absence of any qualifier of that group:
        // with group G, [X in G] gives false and [] gives true.
        if (isNonOfGroup()) {
            return !containsGroup(qualifiers, group);
        }
        // Matches only an empty qualifier array.
        if (this == ALL_WITHOUT_QUALIFIERS) {
            return qualifiers.length == 0;
        }
        for (final Qualifier q : qualifiers) {
            if (q == this) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void addTo(final long[] qualifiers) {
        // NONE is skipped, since its index is -1 and cannot be a bit position.
        if (this == NONE) {
            return;
        }
        // Sets the bit at this qualifier's entry-set index, so the same bit positions are used by
        // the static containsAny.
        BinaryUtils.setBit(qualifiers, index);
    }

    public long getMemorySize() {
        return 0L;
    }

    /**
     * Every given text must match some value of its attribute definition, with
     * TaskRunDescriptor.NONE passed to the check. An empty array returns true.
     */
    public boolean hasAttributeValues(final AttributeText[] attributeTexts) {
        final Attributes attributes = this.attributes;
        for (final AttributeText attributeText : attributeTexts) {
            if (!attributes.anyValueEquals(TaskRunDescriptor.NONE,
                    attributeText.getAttributeDef(), attributeText.getText())) {
                return false;
            }
        }
        return true;
    }

    public static String[] getIds(final Qualifier[] qualifiers) {
        final String[] ids = Clasz.strings.newArray(qualifiers.length);
        for (int i = 0; i < ids.length; i++) {
            ids[i] = qualifiers[i].id;
        }
        return ids;
    }

    public static String[] getPersistentIds(final Qualifier[] qualifiers) {
        final String[] ids = Clasz.strings.newArray(qualifiers.length);
        for (int i = 0; i < ids.length; i++) {
            ids[i] = qualifiers[i].persistentId;
        }
        return ids;
    }

    /**
     * Compares references, so a persistent id counts as distinct only when it is not the very same
     * String object as the id.
     */
    public static boolean hasPersistentId(final Qualifier[] qualifiers) {
        for (final Qualifier qualifier : qualifiers) {
            if (qualifier.id != qualifier.persistentId) {
                return true;
            }
        }
        return false;
    }

    public static boolean containsGroup(final Qualifier[] qualifiers,
                                        final QualifierGroup group) {
        for (final Qualifier q : qualifiers) {
            if (q.group == group) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any qualifier's index bit is set in the combined bit array filled by addTo.
     */
    public static boolean containsAny(final Qualifier[] qualifiers,
                                      final long[] combinedQualifiers) {
        for (final Qualifier qualifier : qualifiers) {
            if (BinaryUtils.isBitSet(combinedQualifiers, qualifier.index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects fields for an on-the-fly qualifier. build() hands this builder to the factory given
     * at construction, which creates the Qualifier from the builder's fields. setId must be called
     * before build, since the Qualifier constructor throws when id is null.
     */
    public static final class Builder {
        private final Function<Builder, Qualifier> factory;
        private String id = null;
        private String persistentId = null;
        private String name = null;
        private String shortName = null;
        /**
         * The description defaults to an empty string and the attributes to Attributes.NONE, so
         * both are non-null even when never set.
         */
        private String description = "";
        private Attributes attributes = Attributes.NONE;

        Builder(final Function<Builder, Qualifier> factory) {
            this.factory = factory;
        }

        public Builder setId(final String id) {
            Arguments.require.notNull(id)
                    .max(64, TextUtils::getUtfLen, id)
                    .not(IdsCompressUtils::containsSpecialChar, id)
                    .not(String::contains, "*", id);
            this.id = id;
            return this;
        }

        public Builder setPersistentId(final String persistentId) {
            Arguments.require.notNull(persistentId)
                    .max(64, TextUtils::getUtfLen, persistentId)
                    .not(IdsCompressUtils::containsSpecialChar, persistentId)
                    .not(String::contains, "*", persistentId);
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

        public Qualifier build() {
            return factory.apply(this);
        }

        static {
            // Checked only when assertions are enabled, and ensures the builder keeps no public
            // constructor.
            assert !ClassUtils.containsPublicConstructor(Builder.class);
        }
    }

    static {
        // Checked only when assertions are enabled, and ensures qualifiers have no public
        // constructor, so they are made only through createFromCastor, Builder or package code.
        assert !ClassUtils.containsPublicConstructor(Qualifier.class);
    }
}
