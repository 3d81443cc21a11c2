/*
 * Describes a what-if scenario: its metadata plus the scenario XML, which is loaded lazily from a
 * storage. A descriptor is either read back from storage, in which case it counts as saved, or
 * built from a new WhatIfScenario, in which case it is unsaved and has no storage. The saved flag
 * is cleared when new XML is set and is set again only through markSaved. The shared NONE instance
 * has no storage and never loads XML. Equality and hashing use only the id.
 */
package nl.ixvodex.fews.system.data.runs;

import nl.ixvodex.fews.system.data.DataStoreException;
import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.ExceptionUtils;
import nl.ixvodex.util.Expirable;
import nl.ixvodex.util.TextUtils;

import org.apache.log4j.Logger;

public final class WhatIfScenarioDescriptor implements Expirable {

    private static final Logger log = Logger.getLogger(WhatIfScenarioDescriptor.class);

    /**
     * Stands for "no what-if scenario"; it has no storage and no XML.
     */
    public static final WhatIfScenarioDescriptor NONE = new WhatIfScenarioDescriptor();

    private final String id;
    private String name;
    private String description;
    private boolean visible;
    private boolean persistent;
    /**
     * Rounded to whole seconds by both public constructors. The storage constructor rejects
     * unrounded values and the new-scenario constructor rounds the current time itself.
     */
    private final long creationTime;
    //mutable
    private long expiryTime;
    private long modificationTime;
    private long localAvailableTime;

    /**
     * Null for newly created descriptors and for NONE. updateWith uses this to decide whether to
     * reload the XML or copy it.
     */
    private final WhatIfScenariosStorage storage;
    /**
     * Cache for the parsed XML. It is filled by getWhatIfScenario, setWhatIfXml or updateWith.
     */
    private WhatIfScenario whatIfXml = null;
    /**
     * Once set, the loader returns null from then on without asking the storage again.
     */
    private boolean loadingXmlFailed = false;
    private boolean saved;

    @SuppressWarnings({"UnusedDeclaration"})
    public WhatIfScenarioDescriptor(final String id,
                                    final String name,
                                    final String description,
                                    final boolean visible,
                                    final boolean persistent,
                                    final long creationTime,
                                    final long modificationTime,
                                    final long expiryTime,
                                    final long localAvailableTime,
                                    final WhatIfScenariosStorage storage) throws DataStoreException {

        if (id == null) {
            throw new IllegalArgumentException("id == null");
        }

        // For example, 1500 is rejected and 2000 is accepted.
        if (creationTime % 1000L != 0L) {
            throw new IllegalArgumentException("creationTime not rounded to whole seconds");
        }

        this.id = id;
        this.name = name;
        this.description = description;
        this.visible = visible;
        this.persistent = persistent;
        this.creationTime = creationTime;
        this.modificationTime = modificationTime;
        this.expiryTime = expiryTime;
        this.localAvailableTime = localAvailableTime;
        this.storage = storage;
        saved = true;
    }

    public WhatIfScenarioDescriptor(final String id, final String description,
                                    final WhatIfScenario whatIfScenario, final long expiryTime) {
        if (id == null) {
            throw new IllegalArgumentException("argument id may not be null. ");
        }

        if (description == null) {
            throw new IllegalArgumentException("argument description may not be null.");
        }

        if (whatIfScenario == null) {
            throw new IllegalArgumentException("argument taskProperties may not be null. ");
        }

        this.id = id;
        this.description = description;
        this.whatIfXml = whatIfScenario;
        this.name = whatIfScenario.getCastorObject().getName();
        this.visible = whatIfScenario.isVisible();
        this.persistent = whatIfScenario.isPersistent();
        // The creation time is the current time rounded to whole seconds, and the modification
        // time starts equal to it. localAvailableTime starts at Long.MIN_VALUE.
        final long now = System.currentTimeMillis();
        creationTime = DateUtils.roundTimeToWholeSeconds(now);
        modificationTime = creationTime;
        this.expiryTime = expiryTime;
        this.localAvailableTime = Long.MIN_VALUE;

        storage = null;
        saved = false;
    }

    private WhatIfScenarioDescriptor() {
        id = "none";
        name = "none";
        description = "";
        creationTime = Long.MIN_VALUE;
        expiryTime = Long.MAX_VALUE;
        modificationTime = Long.MIN_VALUE;
        localAvailableTime = Long.MIN_VALUE;
        storage = null;
        loadingXmlFailed = true;
        saved = true;
    }

    public boolean isNone() {
        // Identity check, so only the shared NONE instance counts.
        return this == NONE;
    }

    /**
     * Scenarios of this version are described by their XML only and carry no WhatIf template.
     */
    public WhatIf getWhatIf() {
        return null;
    }

    public void setWhatIfXml(WhatIfScenario whatIfXml) {
        this.whatIfXml = whatIfXml;
        // New XML makes the descriptor unsaved until markSaved is called.
        saved = false;
    }

    public void markSaved() {
        this.saved = true;
    }

    public WhatIfScenario getWhatIfScenario() {
        if (whatIfXml == null) {
            // Returns null at once after an earlier load threw, so a broken scenario is not parsed
            // again on every call.
            if (loadingXmlFailed) {
                return null;
            }
            try {
                String xmlText = storage.getXml(this);
                // Missing text is logged but does not set loadingXmlFailed, so a later call will
                // try the storage again.
                if (xmlText == null) {
                    log.error("Loading what-if xml failed " + id + ", no WhatIfScenario XML Text available");
                    return null;
                }
                whatIfXml = WhatIfScenario.createFromXmlText(xmlText);
            } catch (DataStoreException e) {
                // A parse or storage failure is logged and flagged, and the method then returns
                // null because whatIfXml was never assigned.
                loadingXmlFailed = true;
                log.error("Loading what-if xml failed " + id + ' ' + ExceptionUtils.getMessage(e), e);
            }
        }
        return whatIfXml;
    }

    public void updateWith(final WhatIfScenarioDescriptor descriptor) {
        // Only a saved descriptor may be refreshed this way. The id and creation time stay as they
        // are and the other metadata is copied over.
        assert saved;
        name = descriptor.name;
        description = descriptor.description;
        visible = descriptor.visible;
        persistent = descriptor.persistent;
        modificationTime = descriptor.modificationTime;
        expiryTime = descriptor.expiryTime;
        localAvailableTime = descriptor.localAvailableTime;
        // Without storage the other descriptor's scenario is taken as it is. With storage the
        // cache is cleared so the next getWhatIfScenario reloads the XML.
        if (storage == null) {
            whatIfXml = descriptor.getWhatIfScenario();
        } else {
            whatIfXml = null;
        }
    }

    public boolean isSaved() {
        return saved;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        // Prefers the name inside the XML. The stored name is used only when no XML is available,
        // and this call may trigger a lazy load.
        WhatIfScenario whatIfScenario = getWhatIfScenario();
        if (whatIfScenario == null) {
            return name;
        }
        return whatIfScenario.getCastorObject().getName();
    }

    public String getDescription() {
        return description;
    }

    public boolean isVisible() {
        return visible;
    }

    public boolean isPersistent() {
        return persistent;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) return true;
        if (o == null) return false;
        // Comparing hash codes first rejects most different ids cheaply. The exact class must then
        // match before the ids are compared.
        if (hashCode() != o.hashCode()) return false;
        if (WhatIfScenarioDescriptor.class != o.getClass()) return false;
        return equals((WhatIfScenarioDescriptor) o);
    }

    public boolean equals(final WhatIfScenarioDescriptor o) {
        if (this == o) return true;
        if (o == null) return false;
        // Two descriptors with the same id are equal even when their names, times or XML differ.
        return TextUtils.equals(id, o.id);
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getLocalAvailableTime() {
        return localAvailableTime;
    }

    public long getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(final long expiryTime) {
        this.expiryTime = expiryTime;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        // An empty description gives just the id. Otherwise the result is "id:description".
        if (description.length() > 0) {
            return id + ':' + description;
        } else {
            return id;
        }
    }

}
