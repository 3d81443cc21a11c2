/*
 * Holds the metadata of one what-if run definition, which may be a user-built WhatIf or a
 * configured WhatIfScenario, and loads its XML body from the storage only when it is needed. The
 * three public constructors build it from explicit values, from a WhatIf or from a castor-backed
 * WhatIfScenario. Boolean state is packed into one volatile int whose writes go through a
 * synchronized setter. The parsed body is read lazily from storage once and cleared again by
 * updateWith. The descriptor also tracks the latest task run per workflow: one primary slot for
 * the first workflow seen and a copy-on-write array for the others.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.Reader;

import javax.annotation.Nullable;

import nl.ixvodex.fews.castor.WhatIfScenarioDefinitionComplexType;
import nl.ixvodex.fews.system.data.VirtualTime;
import nl.ixvodex.fews.system.data.config.region.WorkflowDescriptor;
import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Bits;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.ComparableEntry;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.MemorySizeProvider;
import nl.ixvodex.util.MemorySizeUtils;
import nl.ixvodex.util.None;
import nl.ixvodex.util.NoneConstructor;
import nl.ixvodex.util.ObjectUtils;
import nl.ixvodex.util.Properties;
import nl.ixvodex.util.ReferencesOtherNones;
import nl.ixvodex.util.SystemUtils;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.XmlUtils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Hash codes come from the user-defined id through calculateHashCode, while fastEquals matches on
 * the generated id only.
 */
public final class WhatIfScenarioDescriptor extends ComparableEntry<WhatIfScenarioDescriptor> implements Expirable, MemorySizeProvider, None {
    public static final Clasz<WhatIfScenarioDescriptor> clasz = Clasz.get(WhatIfScenarioDescriptor.class);    
    private static final Logger log = LogManager.getLogger();

    /**
     * Shared empty instance; its body fields are set to the NONE representations, so the lazy XML
     * load returns early and its null storage is never used.
     */
    public static final WhatIfScenarioDescriptor NONE = new WhatIfScenarioDescriptor();

    //* Fields ------------------------------------------------------- */

    private static final Bits BITS = new Bits();
    /**
     * Each constant is used as a bit mask in flags; a flag is set with | and tested with &.
     */
    public static final int DECORATED_ID_FLAG = BITS.nextInt();
    public static final int VISIBLE_FLAG = BITS.nextInt();
    public static final int VISIBLE_FOR_CURRENT_USER_FLAG = BITS.nextInt();
    public static final int PERSISTENT_FLAG = BITS.nextInt();
    public static final int PENDING_DELETION_FLAG = BITS.nextInt();
    public static final int SAVED_FLAG = BITS.nextInt();
    private static final int DELETED_FLAG = BITS.nextInt();
    private static final int AVAILABLE_FLAG = BITS.nextInt();

    private final String generatedId;
    @Nullable private final String userDefinedId;
    /**
     * Written only through setFlag or a constructor, so bit updates from different threads are not
     * lost.
     */
    private volatile int flags;
    /**
     * Written after construction only through setParentWhatIfId.
     */
    @Nullable private volatile String parentWhatIfId = null;
    private volatile String name;
    private volatile String description;
    private volatile String userId;
    private final long creationTime;
    private volatile long expiryTime;
    private volatile long modificationTime;

    // Storage and representations
    private final WhatIfScenariosStorage storage;
    /**
     * Null means the body is not loaded or was cleared by updateWith; a set value stops
     * tryToLoadWhatIfFromXml from reading storage.
     */
    @Nullable private volatile WhatIfScenario whatIfScenario = null;
    @Nullable private volatile WhatIf whatIf = null;
    /**
     * Set after any load attempt, even a failed one, so a broken or missing blob is not read again
     * until updateWith resets it.
     */
    private volatile boolean triedToLoadXmlFromBlob = false;

    /**
     * Latest run of the first workflow recorded; NONE until one is recorded.
     */
    private volatile TaskRunDescriptor lastTaskRunDescriptor = TaskRunDescriptor.NONE;
    /**
     * Latest run for each other workflow, at most one entry per workflow; replaced by a larger
     * copy when a workflow is added.
     */
    private TaskRunDescriptor[] otherWorkflowsLastTaskRunDescriptors = TaskRunDescriptor.clasz.emptyArray();

    //* Constructors ------------------------------------------------- */

    @NoneConstructor(ReferencesOtherNones.YES)
    private WhatIfScenarioDescriptor() {
        // The empty instance has hash 0 and skips all argument checks.
        super(0);
        generatedId = null;
        userDefinedId = null;
        parentWhatIfId = null;
        name = "none";
        description = "";
        whatIfScenario = WhatIfScenario.NONE;
        whatIf = WhatIf.NONE;
        parentWhatIfId = null;
        userId = null;
        creationTime = Long.MIN_VALUE;
        modificationTime = Long.MIN_VALUE;
        expiryTime = Long.MAX_VALUE;
        storage = null;
        flags = 0;
    }

    /**
     * Create new what-if scenario meta data based on explicitly provided names, description and other meta data.
     */
    public WhatIfScenarioDescriptor(final String generatedId, final String userDefinedId, final String parentWhatIfId, final String name, final String description,
                                    final String userId, final int flags, final long creationTime, final long modificationTime, final long expiryTime,
                                    final WhatIfScenariosStorage storage) {
        // Validates before the super call; the shown checks are a non-null generated id, a name of
        // at most 64 UTF bytes and a user id of at most 30, while the description is not checked.
        super(Arguments.require
                .notNull(generatedId)
                .notNull(name)
                .max(64, TextUtils.getUtfLen(name))
                .notNull(userId)
                .max(30, TextUtils.getUtfLen(userId))
                .toSuper(calculateHashCode(userDefinedId, 0)));

        this.generatedId = generatedId;
        this.userDefinedId = userDefinedId;
        this.parentWhatIfId = parentWhatIfId;
        this.name = name;
        this.description = description;
        this.userId = userId;
        this.flags = flags;
        this.creationTime = creationTime;
        this.modificationTime = modificationTime;
        this.expiryTime = expiryTime;
        this.storage = storage;
    }

    /**
     * Create new what-if scenario meta data based on what if object.
     */
    public WhatIfScenarioDescriptor(final String generatedId, final String parentWhatIfId, final WhatIf whatIf, final WhatIfScenariosStorage storage, final long expiryTime) {
        // All text fields must fit their column limits: id and name 64, description 255, user id
        // 30.
        super(Arguments.require
                .notNull(generatedId)
                .notNull(whatIf)
                .notNull(whatIf.getId())
                .max(64, whatIf.getId().length())
                .notNull(whatIf.getName())
                .max(64, TextUtils.getUtfLen(whatIf.getName()))
                .notNull(whatIf.getDescription())
                .max(255, TextUtils.getUtfLen(whatIf.getDescription()))
                .notNull(whatIf.getUserId())
                .max(30, TextUtils.getUtfLen(whatIf.getUserId()))
                .toSuper(calculateHashCode(whatIf.getId(), 0)));

        this.generatedId = generatedId;
        this.userDefinedId = whatIf.getId();
        this.parentWhatIfId = parentWhatIfId;
        this.description = whatIf.getDescription();
        this.whatIfScenario = null;
        this.whatIf = whatIf;
        this.name = whatIf.getName();
        this.userId = whatIf.getUserId();
        // A descriptor built from a WhatIf starts visible to all users and to the current one,
        // with a decorated id, and it is not marked saved.
        this.flags = VISIBLE_FLAG | VISIBLE_FOR_CURRENT_USER_FLAG | DECORATED_ID_FLAG;
        // Creation uses virtual time while modification uses the wall clock, so both can differ in
        // runs with a shifted system time.
        this.creationTime = VirtualTime.currentTimeMillis();
        this.modificationTime = System.currentTimeMillis();
        this.expiryTime = expiryTime;
        this.storage = storage;
    }

    /**
     * Create new what-if scenario meta data from Castor representation. The generated id is kept,
     * other data is taken from castorized object.
     */
    public WhatIfScenarioDescriptor(final String generatedId, final WhatIfScenario whatIfScenario, final WhatIfScenariosStorage storage, final long expiryTime) {
        super(Arguments.require
                .notNull(generatedId)
                .notNull(whatIfScenario)
                .notNull(whatIfScenario.getCastorObject().getId())
                .max(64, whatIfScenario.getCastorObject().getId().length())
                .notNull(whatIfScenario.getCastorObject().getWhatIfScenarioGroup().getDescription())
                .toSuper(calculateHashCode(whatIfScenario.getCastorObject().getId(), 0)));

        this.generatedId = generatedId;
        this.userDefinedId = whatIfScenario.getCastorObject().getId();
        this.description = whatIfScenario.getCastorObject().getWhatIfScenarioGroup().getDescription();
        this.whatIfScenario = whatIfScenario;
        this.whatIf = null;
        // Truncated to 30 UTF bytes, the same cut used in setWhatIf to compare owners.
        this.userId = TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30);
        // Truncation to 64 bytes keeps the name within the column limit; a blank or missing castor
        // name becomes null.
        this.name = TextUtils.trimToNull(
                TextUtils.leftUtf(
                        TextUtils.defaultIfNull(whatIfScenario.getCastorObject().getName(), ""),
                        64));

        // The castor visibility sets both visibility bits together; persistence and pending
        // deletion are copied as they are.
        int flags = 0;
        if (whatIfScenario.isVisible()) {
            flags |= VISIBLE_FLAG;
            flags |= VISIBLE_FOR_CURRENT_USER_FLAG;
        }
        if (whatIfScenario.isPersistent()) {
            flags |= PERSISTENT_FLAG;
        }
        if (whatIfScenario.isPendingDeletion()) {
            flags |= PENDING_DELETION_FLAG;
        }
        this.flags = flags | DECORATED_ID_FLAG;

        this.creationTime = VirtualTime.currentTimeMillis();
        this.modificationTime = System.currentTimeMillis();
        this.expiryTime = expiryTime;
        this.storage = storage;
    }

    void setParentWhatIfId(@Nullable final String parentWhatIfId) {
        this.parentWhatIfId = parentWhatIfId;
    }

    /**
     * Replacing the body clears SAVED_FLAG, so the descriptor counts as changed until markSaved is
     * called.
     */
    public void setWhatIfXml(final WhatIfScenario whatIfScenario) {
        this.whatIfScenario = whatIfScenario;
        setFlag(SAVED_FLAG, false);
    }

    /**
     * Returns without locking when the bit already has the wanted value; the comparison parses as
     * ((flags & flag) != 0) == value.
     */
    private void setFlag(final int flag, final boolean value) {
        if ((flags & flag) != 0 == value) {
            return;
        }
        // The lock makes the read-modify-write atomic. Example: flags = VISIBLE|SAVED with
        // setFlag(SAVED_FLAG, false) gives flags & ~SAVED, which leaves only VISIBLE.
        synchronized (this) {
            flags = value ? flags | flag : flags & ~flag;
        }
    }

    public void markSaved() {
        setFlag(SAVED_FLAG, true);
    }

    public boolean hasWhatIf() {
        return whatIf != null;
    }

    /**
     * Loads the body first if needed, then prefers the WhatIf properties over the scenario
     * properties; it returns Properties.NONE when neither could be loaded.
     */
    public Properties getProperties() throws Exception {
        if (this == NONE) {
            return Properties.NONE;
        }

        tryToLoadWhatIfFromXml();

        if (whatIf != null) {
            return whatIf.getProperties();
        }
        return whatIfScenario != null
                ? whatIfScenario.getProperties()
                : Properties.NONE;
    }

    /**
     * Null when no body is loaded and the storage gave none.
     */
    @Nullable
    public String getXml() throws Exception {
        tryToLoadWhatIfFromXml();

        if (whatIf != null) {
            return whatIf.getXmlText();
        }
        return whatIfScenario != null
                ? whatIfScenario.getXmlText()
                : null;
    }

    /**
     * Resolution of the row is left entirely to the storage.
     */
    public long getRowId() throws Exception {
        return storage.getRowId(this);
    }

    @SuppressWarnings("TooBroadScope")
    private void tryToLoadWhatIfFromXml() {
        if (triedToLoadXmlFromBlob || (whatIf != null || whatIfScenario != null)) {
            return;
        }
        try {
            try (final Reader xml = storage.getXml(this)) {
                if (xml == null) {
                    markDeleted();
                    log.info("WhatIf is is deleted {}", userDefinedId != null ? userDefinedId : generatedId);
                    return;
                }
                final String xmlText = IOUtils.readAll(xml);
                // The schema name picks the parser: whatIf.xsd yields a WhatIf and any other
                // schema yields a WhatIfScenario.
                if (TextUtils.equals(XmlUtils.getSchemaName(xmlText), "whatIf.xsd")) {
                    whatIf = WhatIf.createFromXmlText(xmlText);
                } else {
                    whatIfScenario = WhatIfScenario.createFromXmlText(xmlText);
                }
            }

        } catch (final Exception e) {
            // Failures are only logged; callers then see a null body and fall back to
            // Properties.NONE or a null result.
            log.error("Loading what-if xml failed {} {}", userDefinedId != null ? userDefinedId : generatedId, e);
        } finally {
            triedToLoadXmlFromBlob = true;
        }
    }

    @Nullable
    public WhatIfScenario getWhatIfScenario() {
        // sometimes getWhatIfScenario could be called without getProperties,
        // so lets be sure that this are loaded from xml always.
        tryToLoadWhatIfFromXml();
        return whatIfScenario;
    }

    @Nullable
    public WhatIf getWhatIf() {
        // A template WhatIf is returned without looking at storage.
        if (whatIf != null && whatIf.isTemplate()) {
            return whatIf;
        }
        // sometimes getWhatIf could be called without getProperties,
        // so lets be sure that these are loaded from xml always.
        tryToLoadWhatIfFromXml();
        return whatIf;
    }

    // Take over the meta data of the given descriptor.
    void updateWith(final WhatIfScenarioDescriptor whatIfScenario) {
        assert isSaved();

        // Update this state instead of replacing so that external reference
        // to this instance stay up-to-day.
        name = whatIfScenario.name;
        description = whatIfScenario.description;

        // Visibility can only be lost here and never regained: visible AND other-visible. Example:
        // this visible and the other hidden gives hidden; this hidden and the other visible stays
        // hidden.
        setFlag(VISIBLE_FLAG, isVisible() && whatIfScenario.isVisible());
        setFlag(VISIBLE_FOR_CURRENT_USER_FLAG, isVisibleForCurrentUser() && whatIfScenario.isVisibleForCurrentUser());
        // Persistence and pending deletion are copied as they are, unlike the visibility bits.
        setFlag(PERSISTENT_FLAG, whatIfScenario.isPersistent());
        setFlag(PENDING_DELETION_FLAG, whatIfScenario.isPendingDeletion());

        expiryTime = whatIfScenario.expiryTime;
        modificationTime = whatIfScenario.modificationTime;
        userId = whatIfScenario.userId;

        // Clear any material we got from reading the actual xml blob.
        this.whatIfScenario = null;
        this.whatIf = null;
        triedToLoadXmlFromBlob = false;
    }

    public void markInvisible() {
        setFlag(VISIBLE_FLAG, false);
        setFlag(VISIBLE_FOR_CURRENT_USER_FLAG, false);
    }

    /**
     * Only a visible descriptor can become persistent; doing so also makes it visible to the
     * current user.
     */
    public void setToPersistent() {
        ExceptionUtils.illegalStateWhen(!isVisible(), "!visible");
        setFlag(PERSISTENT_FLAG, true);
        setFlag(VISIBLE_FOR_CURRENT_USER_FLAG, true);
    }

    public boolean isSaved() {
        return (flags & SAVED_FLAG) != 0;
    }

    public String getGeneratedId() {
        return generatedId;
    }

    @Nullable
    public String getUserDefinedId() {
        return userDefinedId;
    }

    /**
     * Null only for NONE; otherwise the generated id plus an optional $-suffix from the
     * user-defined id.
     */
    @Nullable
    public String getDecoratedId() {
        if (isNone()) {
            return null;
        }
        return generatedId + getIdDecoration();
    }

    /**
     * Needs a non-null userDefinedId whenever DECORATED_ID_FLAG is set. Ids under 10 chars are
     * used whole, e.g. "rainfall" gives "$rainfall". Longer ids keep their first and last five
     * chars, e.g. "riverFloodScenario" gives "$rivernario", which matches the parts
     * calculateHashCode hashes.
     */
    private String getIdDecoration() {
        if (!isIdDecorated()) {
            return "";
        }
        if (userDefinedId.length() < 10) {
            return '$' + userDefinedId;
        }
        return '$' + userDefinedId.substring(0, 5) + userDefinedId.substring(userDefinedId.length() - 5);
    }

    public boolean isIdDecorated() {
        return (flags & DECORATED_ID_FLAG) != 0;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isVisible() {
        return (flags & VISIBLE_FLAG) != 0;
    }

    /**
     * Unlike markInvisible, only the general visibility bit is cleared.
     */
    public void hide() {
        setFlag(VISIBLE_FLAG, false);
    }

    public boolean isVisibleForCurrentUser() {
        return (flags & VISIBLE_FOR_CURRENT_USER_FLAG) != 0;
    }

    public boolean isPersistent() {
        return (flags & PERSISTENT_FLAG) != 0;
    }

    public boolean isPendingDeletion() {
        return (flags & PENDING_DELETION_FLAG) != 0;
    }

    @Override
    public boolean fastEquals(@Nullable WhatIfScenarioDescriptor entry) {
        if (this == entry) {
            return true;
        }
        if (entry == null) {
            return false;
        }
        return TextUtils.equals(generatedId, entry.generatedId);
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public void setModificationTime(final long modificationTime) {
        this.modificationTime = modificationTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(final long expiryTime) {
        this.expiryTime = expiryTime;
    }

    /**
     * Loads the body if needed and returns Long.MAX_VALUE, meaning no end, when there is no
     * WhatIfScenario, including when the body is a WhatIf.
     */
    public long getVisibilityEndTime() {
        final WhatIfScenario whatIfScenario = getWhatIfScenario();
        if (whatIfScenario == null) {
            return Long.MAX_VALUE;
        }
        return whatIfScenario.getVisibilityEndTime();
    }

    @Override
    public String toString() {
        if (this == NONE) {
            return "NONE";
        }
        // A non-empty description is preferred over the generated id as display text.
        if (!description.isEmpty()) {
            return description;
        }
        return generatedId;
    }

    @Override
    public long getMemorySize() {
        // An already counted instance adds 0, so shared descriptors are not counted twice.
        if (MemorySizeUtils.isAlreadyCounted(this)) {
            return 0;
        }
        long memorySize = clasz.getShallowMemorySize();
        memorySize += MemorySizeUtils.sizeOf(generatedId);
        // The name is skipped when it is the very same String instance as the generated id.
        if (!ObjectUtils.same(generatedId, name)) {
            memorySize += MemorySizeUtils.sizeOf(name);
        }
        memorySize += MemorySizeUtils.sizeOf(description);
        memorySize += MemorySizeUtils.sizeOf(whatIfScenario);
        memorySize += MemorySizeUtils.sizeOf(whatIf);
        return memorySize;
    }

    //* ComparableEntry implementation ------------------------------- */

    @Override
    public int compareToEntry(final WhatIfScenarioDescriptor entry) {
        WhatIfScenarioDefinitionComplexType castorObject = whatIfScenario == null ? null : whatIfScenario.getCastorObject();
        String id = castorObject == null ? generatedId : castorObject.getId();
        final String name = castorObject == null ? this.name : castorObject.getName();
        final String label = name != null && !name.isEmpty() ? name : id;
        castorObject = entry.whatIfScenario == null ? null : entry.whatIfScenario.getCastorObject();
        id = castorObject == null ? entry.generatedId : castorObject.getId();
        final String entryName = castorObject == null ? entry.name : castorObject.getName();
        final String entryLabel = entryName != null && !entryName.isEmpty() ? entryName : id;
        return TextUtils.compareCaseInsensitive(label, entryLabel);
    }

    public void setDescription(final String description) {
        this.description = description;
    }

    /**
     * Only a visible descriptor may take a new scenario. The user id becomes the literal "none",
     * and the descriptor is always made visible for the current user. Name, persistence,
     * visibility and pending deletion come from the scenario.
     */
    public void setWhatIfScenario(final WhatIfScenario whatIfScenario) {
        ExceptionUtils.illegalStateWhen(!isVisible(), "!visible");
        this.whatIfScenario = whatIfScenario;
        this.name = whatIfScenario.getCastorObject().getName();
        this.userId = "none";
        setFlag(PERSISTENT_FLAG, whatIfScenario.isPersistent());
        setFlag(VISIBLE_FLAG, whatIfScenario.isVisible());
        setFlag(VISIBLE_FOR_CURRENT_USER_FLAG, true);
        setFlag(PENDING_DELETION_FLAG, whatIfScenario.isPendingDeletion());
    }

    /**
     * Only a visible descriptor may take a new WhatIf. It stays visible for the current user when
     * it is persistent or when the WhatIf owner equals the display name cut to 30 UTF bytes.
     */
    public void setWhatIf(final WhatIf whatIf) {
        ExceptionUtils.illegalStateWhen(!isVisible(), "!visible");
        this.whatIf = whatIf;
        this.name = whatIf.getName();
        this.userId = whatIf.getUserId();
        this.description = whatIf.getDescription();
        setFlag(VISIBLE_FOR_CURRENT_USER_FLAG, isPersistent() || TextUtils.equals(whatIf.getUserId(), TextUtils.leftUtf(SystemUtils.getUserDisplayName(), 30)));
    }

    // Ids of 10 or more characters are hashed on their first and last five characters only.
    public static int calculateHashCode(final String id, final int offset) {
        final int length = id.length() - offset;
        final int hashCode = length < 10
                ? TextUtils.hashIgnoreCase(id, offset, length)
                : TextUtils.hashIgnoreCase(id, offset, 5) +
                  TextUtils.hashIgnoreCase(id, id.length() - 5, 5);
        return hash(hashCode);
    }

    boolean isAvailable() {
        return (flags & AVAILABLE_FLAG) != 0;
    }

    void markAvailable() {
        setFlag(AVAILABLE_FLAG, true);
    }

    void markUnavailable() {
        setFlag(AVAILABLE_FLAG, false);
    }

    public boolean isDeleted() {
        return (flags & DELETED_FLAG) != 0;
    }

    void markDeleted() {
        setFlag(DELETED_FLAG, true);
    }

    @Nullable
    public String getParentWhatIfId() {
        return parentWhatIfId;
    }

    /**
     * A descriptor awaiting deletion is also hidden from everyone.
     */
    public void markPendingDeletion() {
        setFlag(PENDING_DELETION_FLAG, true);
        setFlag(VISIBLE_FLAG, false);
        setFlag(VISIBLE_FOR_CURRENT_USER_FLAG, false);
    }

    /**
     * Drops all run tracking: the primary slot goes back to NONE and the per-workflow array
     * becomes empty.
     */
    public void removeTaskRunDescriptors() {
        lastTaskRunDescriptor = TaskRunDescriptor.NONE;
        otherWorkflowsLastTaskRunDescriptors = TaskRunDescriptor.clasz.emptyArray();
    }

    /**
     * Resets exactly the same state as removeTaskRunDescriptors.
     */
    void clearLastTaskRunDescriptor() {
        lastTaskRunDescriptor = TaskRunDescriptor.NONE;
        otherWorkflowsLastTaskRunDescriptors = TaskRunDescriptor.clasz.emptyArray();
    }

    /**
     * Deleted runs and NONE are ignored. The first run recorded fills the primary slot through a
     * double-checked lock. Force only overrides the completion-time check for the primary
     * workflow. Example: primary workflow A done at 100, then A at 90 is ignored unless forced,
     * and B at 50 is stored in the array.
     */
    void updateLastTaskRunDescriptorWhenNewer(final TaskRunDescriptor taskRunDescriptor, final boolean force) {
        if (this == NONE) {
            return;
        }
        if (taskRunDescriptor.isDeleted()) {
            return;
        }
        final TaskRunDescriptor currentDescriptor = lastTaskRunDescriptor;
        if (currentDescriptor.isNone()) {
            synchronized (this) {
                if (lastTaskRunDescriptor.isNone()) {
                    lastTaskRunDescriptor = taskRunDescriptor;
                    return;
                }
            }
        }
        // For the primary workflow an equal or later completion time replaces the stored run.
        if (currentDescriptor.getTaskDescriptor().workflowIdEquals(taskRunDescriptor.getTaskDescriptor())) {
            synchronized (this) {
                if (lastTaskRunDescriptor.getCompletionTime() <= taskRunDescriptor.getCompletionTime() || force) {
                    lastTaskRunDescriptor = taskRunDescriptor;
                }
            }
            return;
        }
        // Lock-free scan of the current array snapshot; the stored run is rechecked under the lock
        // before replacing, since another thread may have written a newer one.
        TaskRunDescriptor[] _otherWorkflowsLastTaskRunDescriptors = otherWorkflowsLastTaskRunDescriptors;
        for (int i = 0; i < _otherWorkflowsLastTaskRunDescriptors.length; i++) {
            TaskRunDescriptor descriptor = _otherWorkflowsLastTaskRunDescriptors[i];
            if (descriptor.getTaskDescriptor().workflowIdEquals(taskRunDescriptor.getTaskDescriptor())) {
                if (taskRunDescriptor.getCompletionTime() < descriptor.getCompletionTime()) {
                    return;
                }
                synchronized (this) {
                    if (taskRunDescriptor.getCompletionTime() < otherWorkflowsLastTaskRunDescriptors[i].getCompletionTime()) {
                        return;
                    }
                    otherWorkflowsLastTaskRunDescriptors[i] = taskRunDescriptor;
                }
                return;
            }
        }

        // The workflow was not found in the snapshot, so the array is searched again under the
        // lock because another thread may have added it meanwhile.
        synchronized (this) {
            _otherWorkflowsLastTaskRunDescriptors = otherWorkflowsLastTaskRunDescriptors;
            for (int i = 0; i < _otherWorkflowsLastTaskRunDescriptors.length; i++) {
                TaskRunDescriptor descriptor = _otherWorkflowsLastTaskRunDescriptors[i];
                if (descriptor.getTaskDescriptor().workflowIdEquals(taskRunDescriptor.getTaskDescriptor())) {
                    if (taskRunDescriptor.getCompletionTime() < descriptor.getCompletionTime()) {
                        return;
                    }
                    otherWorkflowsLastTaskRunDescriptors[i] = taskRunDescriptor;
                    return;
                }
            }

            // Appends to a resized copy and publishes it last, so unlocked readers never see a
            // half-filled array.
            _otherWorkflowsLastTaskRunDescriptors = TaskRunDescriptor.clasz.resizeArray(_otherWorkflowsLastTaskRunDescriptors, _otherWorkflowsLastTaskRunDescriptors.length + 1);
            _otherWorkflowsLastTaskRunDescriptors[_otherWorkflowsLastTaskRunDescriptors.length - 1] = taskRunDescriptor;
            otherWorkflowsLastTaskRunDescriptors = _otherWorkflowsLastTaskRunDescriptors;
        }
    }

    public TaskRunDescriptor getLastTaskRunDescriptor() {
        return lastTaskRunDescriptor;
    }

    /**
     * Returns NONE when nothing is recorded; otherwise checks the primary slot first and then the
     * other workflows under the lock.
     */
    public TaskRunDescriptor getLastTaskRunDescriptor(final WorkflowDescriptor workflow) {
        final TaskRunDescriptor descriptor = lastTaskRunDescriptor;
        if (descriptor.isNone()) {
            return TaskRunDescriptor.NONE;
        }
        if (workflow.idEquals(descriptor.getTaskDescriptor().getWorkflowId())) {
            return descriptor;
        }
        synchronized (this) {
            for (final TaskRunDescriptor otherDescriptor : otherWorkflowsLastTaskRunDescriptors) {
                if (workflow.idEquals(otherDescriptor.getTaskDescriptor().getWorkflowId())) {
                    return otherDescriptor;
                }
            }
        }
        return TaskRunDescriptor.NONE;
    }

    @Override
    public boolean isNone() {
        return this == NONE;
    }
}
