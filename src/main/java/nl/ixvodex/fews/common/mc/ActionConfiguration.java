/*
 * Holds one immutable action configuration and writes it as XML in two shapes. toXmlString wraps
 * the body in a standalone actionxml document. toMultiXmlString wraps it in an eventAction element
 * for the list document that ActionConfigurationUtils.toXml assembles. Both delegate to the
 * private toXml, which chooses the body from actionType and escapes attribute text through
 * escapeXml. Instances come from ActionConfigurationBuilder, and the equality helpers compare the
 * serialized body rather than individual fields.
 */
package nl.ixvodex.fews.common.mc;

import java.sql.Date;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public final class ActionConfiguration implements Comparable<ActionConfiguration> {
    public static final Clasz<ActionConfiguration> clasz = Clasz.get(ActionConfiguration.class);

    private final long entryId;
    private final String mcId;
    private final String actionId;
    private final String name;
    private final String version;
    private final String tagName;
    private final String description;
    private final String creationUserId;
    private final int synchLevel;
    private final long creationTime;

    private final ActionConfigType actionType;
    /**
     * Stored in milliseconds but written to XML in whole seconds, and the parser multiplies by
     * 1000, so 4500 ms is written as 4 and reads back as 4000.
     */
    private final long repeatIntervalMillis;
    /**
     * Null is allowed; a one-off configuration is then written without a cardinaltime element, and
     * so without its reference.
     */
    private final SimpleEquidistantTimeStep cardinalTimeStep;
    /**
     * Long.MIN_VALUE, the builder's default, marks an unset reference and makes toXml omit the
     * reference attribute.
     */
    private final long referenceTime;

    public ActionConfiguration(final long entryId,
                               final String mcId, final String actionId, final String name,
                               final String version,final String tagName,
                               final String description,
                               final String creationUserId,
                               final int synchLevel,
                               final long creationTime,
                               final ActionConfigType actionType,
                               final long repeatIntervalMillis,
                               final SimpleEquidistantTimeStep cardinalTimeStep,
                               final long referenceTime){

        this.entryId = entryId;
        this.mcId = mcId;
        this.actionId = actionId;
        this.name = name;
        this.version = version;
        this.tagName = tagName;
        this.description = description;
        this.creationUserId = creationUserId;
        this.synchLevel = synchLevel;
        this.creationTime = creationTime;
        this.actionType = actionType;
        this.repeatIntervalMillis = repeatIntervalMillis;
        this.cardinalTimeStep = cardinalTimeStep;
        this.referenceTime = referenceTime;
    }

    public long getEntryId() {
        return entryId;
    }

    public ActionConfigType getActionType() {
        return actionType;
    }

    public String getMcId() {
        return mcId;
    }

    public String getActionId() {
        return actionId;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getTaskTag() {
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
     * Same test as ActionConfigurationBuilder.isActive; any synchLevel other than exactly 11 is
     * inactive.
     */
    public boolean isActive(){
        return synchLevel == 11;
    }

    public SimpleEquidistantTimeStep getCardinalTimeStep() {
        return cardinalTimeStep;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public long getReferenceTime() {
        return referenceTime;
    }

    public long getRepeatIntervalMillis() {
        return repeatIntervalMillis;
    }

    private static final TimeParser TIME_PARSER = new TimeParser();
    /**
     * Writes the body chosen by actionType, with each line prefixed by indent. Only ONE_OFF writes
     * the time step, and only ENHANCE_REPEAT_INTERVAL writes the repeat interval. A null
     * actionType makes this switch throw NullPointerException, and with it every serializer and
     * equality helper that calls it.
     */
    private String toXml(String indent) {
        StringBuilder builder = new StringBuilder();
       switch (actionType) {
            case ONE_OFF -> {
                builder.append(indent).append("<oneoff>\n");
                if (cardinalTimeStep != null) {
                    // The time step's maximum step in whole seconds, e.g. 60000 ms becomes 60;
                    // sub-second remainders are dropped.
                    builder.append(indent).append("\t<cardinaltime interval=\"")
                        .append(cardinalTimeStep.getMaximumStepMillis()/1000).append("\"");
                    if(referenceTime != Long.MIN_VALUE){
                        builder.append(" reference=\"").append(TIME_PARSER.formatTime(new Date(referenceTime))).append("\"");
                    }
                    builder.append("/>\n");
                }
                builder.append(indent).append("\t<tag name=\"").append(escapeXml(tagName)).append("\"/>\n");
                builder.append(indent).append("</oneoff>\n");
            }
            case ENHANCE_REPEAT_INTERVAL -> {
                builder.append(indent).append("<enhance>\n");
                builder.append(indent).append("\t<tag name=\"").append(escapeXml(tagName)).append("\"/>\n");
                builder.append(indent).append("\t<repeatinterval interval=\"").
                    append(repeatIntervalMillis / 1000).append("\"/>\n");
                builder.append(indent).append("</enhance>\n");
            }
            case ENHANCE_SUSPEND -> builder.append(indent).append("<enhance>\n")
                .append(indent).append("\t<tag name=\"").append(escapeXml(tagName)).append("\"/>\n")
                .append(indent).append("\t<suspend/>\n")
                .append(indent).append("</enhance>\n");
            case ENHANCE_RESUME -> builder.append(indent).append("<enhance>\n")
                .append(indent).append("\t<tag name=\"").append(escapeXml(tagName)).append("\"/>\n")
                .append(indent).append("\t<resume/>\n")
                .append(indent).append("</enhance>\n");
        }
        return builder.toString();
    }

    /**
     * Writes the fragment used inside an eventActions list, with actionConfigurationId and
     * description on the eventAction element and the body two tabs deep. A null description omits
     * the attribute, while an empty one writes description="".
     */
    public String toMultiXmlString() {
        StringBuilder builder = new StringBuilder();
        builder.append("\t<eventAction actionConfigurationId=\"").append(escapeXml(actionId)).append("\"");
        if(description != null) {
            builder.append(" description=\"").append(escapeXml(description)).append("\"");
        }
        builder.append(">\n");
        builder.append(toXml("\t\t"));
        builder.append("\t</eventAction>\n");
        return builder.toString();
    }

    /**
     * Replaces the five XML predefined entity characters one at a time, e.g. a"b&c becomes
     * a&quot;b&amp;c; null input returns null.
     */
    private static String escapeXml(String text) {
        if (text == null) return null;
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&' -> sb.append("&amp;");
                case '<' -> sb.append("&lt;");
                case '>' -> sb.append("&gt;");
                case '"' -> sb.append("&quot;");
                case '\'' -> sb.append("&apos;");
                default -> sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Xml representation of this action configuration
     * example xml:
     * <pre>{@code
     * <?xml version="1.0" encoding="UTF-8"?>
     * <actionxml type="task">
     *     <oneoff> <!-- |enhance-->
     *        <cardinaltime interval="60" reference="4-6-2021"/> <!-- Optional element timezone? -->
     *        <tag name="mybetatesttag"/>
     *        <repeatinterval interval="4"/> <!-- Not (<oneoff> ) -->
     *        <suspend/> <!-- Not (<oneoff>)-->
     *        <resume/> <!-- Not (<oneoff>)-->
     *    </oneoff>
     * </actionxml>}
     * </pre>
     */
    public String toXmlString() {
        // Unlike toMultiXmlString, this output holds neither the action id nor the description.
        StringBuilder builder = new StringBuilder();
        builder.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        builder.append("<actionxml type=\"task\">\n");
        builder.append(toXml("\t"));
        builder.append("</actionxml>");
        return builder.toString();
    }

    /**
     * Requires equal mcId, actionId and tagName and then an identical body, so a different type,
     * interval or reference also gives false; name, version, description, entryId and creation
     * data are never compared.
     */
    public boolean idEquals(ActionConfiguration object) {
        if (!TextUtils.equals(mcId, object.mcId))
            return false;
        if (!TextUtils.equals(actionId, object.actionId))
            return false;
        if (!TextUtils.equals(tagName, object.tagName))
            return false;
        return toXmlString().equals(object.toXmlString());
    }

    /**
     * Compares only what the body contains, so configurations with different ids or descriptions
     * can match, and for ENHANCE_SUSPEND or ENHANCE_RESUME a differing repeat interval is ignored.
     */
    public boolean contentEquals(ActionConfiguration object) {
        return toXmlString().equals(object.toXmlString());
    }

    @Override
    public int compareTo(ActionConfiguration object) {
        // Orders by actionId alone, so configurations sharing an actionId compare as 0 whatever
        // else differs.
        return actionId.compareTo(object.actionId);
    }
}
