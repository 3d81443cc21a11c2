/*
 * Collects action configuration fields one setter at a time and turns them into an immutable
 * ActionConfiguration through build, which copies the current values without checking them.
 * ActionConfigurationUtils fills a builder while parsing XML. The copying constructor lets callers
 * start from an existing configuration and change a few fields. Unset fields keep marker defaults:
 * -1 for the entry id and Long.MIN_VALUE for the creation, reference and repeat-interval times.
 */
package nl.ixvodex.fews.common.mc;

import nl.ixvodex.util.Arguments;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public final class ActionConfigurationBuilder {
    public static final Clasz<ActionConfiguration> clasz = Clasz.get(ActionConfiguration.class);

    private long entryId = -1L;
    private String mcId;
    private String actionId;
    private String name;
    private String version;
    private String tagName;
    private String description;
    private String creationUserId;
    private int synchLevel;
    private long creationTime = Long.MIN_VALUE;

    private long repeatIntervalMillis = Long.MIN_VALUE;
    private SimpleEquidistantTimeStep cardinalTimeStep  = null;
    /**
     * Left null until a setter or the parser chooses a type; a configuration built with a null
     * type cannot be serialized.
     */
    private ActionConfigType actionType;
    private long referenceTime = Long.MIN_VALUE;

    public ActionConfigurationBuilder() {
    }

    /**
     * Copies every field, including the type and timing values, by assigning them directly, so the
     * null checks in setActionId and setVersion are not applied to copied values.
     */
    public ActionConfigurationBuilder(ActionConfiguration actionConfiguration) {
        actionId = actionConfiguration.getActionId();
        mcId = actionConfiguration.getMcId();
        name = actionConfiguration.getName();
        tagName = actionConfiguration.getTaskTag();
        version = actionConfiguration.getVersion();
        entryId = actionConfiguration.getEntryId(); // TODO is this needed?
        description = actionConfiguration.getDescription(); // TODO is this needed?
        creationUserId = actionConfiguration.getCreationUserId();
        synchLevel = actionConfiguration.getSynchLevel();
        creationTime = actionConfiguration.getCreationTime();

        actionType = actionConfiguration.getActionType();
        cardinalTimeStep = actionConfiguration.getCardinalTimeStep();
        referenceTime = actionConfiguration.getReferenceTime();
        repeatIntervalMillis = actionConfiguration.getRepeatIntervalMillis();
    }

    public long getEntryId() {
        return entryId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public String getMcId() {
        return mcId;
    }

    public void setMcId(String mcId) {
        this.mcId = mcId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getVersion() {
        return version;
    }

    public String getName() {
        return name;
    }

    public String getTagName() {
        return tagName;
    }

    public String getDescription() {
        return description;
    }

    public String getCreationUserId() {
        return creationUserId;
    }

    public int getSynchLevel() {
        return synchLevel;
    }

    /**
     * Only this setter and setVersion pass their argument through Arguments.require.notNull; all
     * other setters store whatever they get.
     */
    public void setActionId(String actionId) {
        Arguments.require.notNull(actionId);
        this.actionId = actionId;
    }

    public void setSynchLevel(int synchLevel) {
        this.synchLevel = synchLevel;
    }

    /**
     * Uses the same synchLevel test as ActionConfiguration.isActive, so a builder reports the
     * state its built configuration will have.
     */
    public boolean isActive(){
        return synchLevel == 11;
    }

    public void setVersion(String version) {
        Arguments.require.notNull(version);
        this.version = version;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCreationUserId(String creationUserId) {
        this.creationUserId = creationUserId;
    }

    public ActionConfigType getActionType() {
        return actionType;
    }

    public void setCreationTime(long creationTime) {
        this.creationTime = creationTime;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public void setActionType(ActionConfigType actionType) {
        this.actionType = actionType;
    }

    public void setCardinalTimeStep(SimpleEquidistantTimeStep cardinalTimeStep) {
        this.cardinalTimeStep = cardinalTimeStep;
    }

    public void setReferenceTime(long referenceTime) {
        this.referenceTime = referenceTime;
    }

    /**
     * Takes milliseconds; the XML parser passes the interval attribute's seconds multiplied by
     * 1000. The value is serialized only when the type is ENHANCE_REPEAT_INTERVAL.
     */
    public void setEnhanceRepeatIntervalMillis(long repeatIntervalMillis) {
        this.repeatIntervalMillis = repeatIntervalMillis;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }


    /**
     * Each call creates a new configuration from the current field values, so one builder can
     * produce several configurations that differ only in fields set between calls.
     */
    public ActionConfiguration build() {
        //TODO add some verifications? like all options are set? Id cannot be set to null, etc
        return new ActionConfiguration(
                entryId,
                mcId,
                actionId,
                name,
                version,
                tagName,
                description,
                creationUserId,
                synchLevel,
                creationTime,
                actionType,
                repeatIntervalMillis,
                cardinalTimeStep,
                referenceTime);
    }
}
