/*
 * Holds one event action configuration, with all fields final, and renders it as XML that also
 * serves as its comparison key. toXml builds the body for the action type, toXmlString wraps it as
 * a standalone actionxml document, and toMultiXmlString wraps it as an eventAction element for a
 * combined document. idEquals and contentEquals both compare the standalone XML, and ordering uses
 * the action id alone.
 */
package nl.ixvodex.fews.common.mc;

import java.util.Date;

import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.TextUtils;
import nl.ixvodex.util.timeseries.SimpleEquidistantTimeStep;

public class ActionConfiguration implements Comparable<ActionConfiguration> {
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
	 * Stored in milliseconds but written to XML as whole seconds, truncated, so 90500 becomes
	 * "90".
	 */
	private final long repeatIntervalMillis;
	private final SimpleEquidistantTimeStep cardinalTimeStep;
	/**
	 * Long.MIN_VALUE marks an absent reference time, in which case the reference attribute is left
	 * out of the cardinaltime element.
	 */
	private final long referenceTime;

	public ActionConfiguration(final long entryId, final String mcId, final String actionId, final String name,
							   final String version, final String tagName, final String description,
							   final String creationUserId, final int synchLevel, final long creationTime,
							   final ActionConfigType actionType, final long repeatIntervalMillis,
							   final SimpleEquidistantTimeStep cardinalTimeStep, final long referenceTime) {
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

	public long getEntryId() { return entryId; }

	public ActionConfigType getActionType() { return actionType; }

	public String getMcId() { return mcId; }

	public String getActionId() { return actionId; }

	public String getName() { return name; }

	public String getVersion() { return version; }

	public String getTaskTag() { return tagName; }

	public String getDescription() { return description; }

	public String getCreationUserId() { return creationUserId; }

	public int getSynchLevel() { return synchLevel; }

	// synch level 11 marks an active action configuration
	public boolean isActive() { return synchLevel == 11; }

	public SimpleEquidistantTimeStep getCardinalTimeStep() { return cardinalTimeStep; }

	public long getCreationTime() { return creationTime; }

	public long getReferenceTime() { return referenceTime; }

	public long getRepeatIntervalMillis() { return repeatIntervalMillis; }

	/**
	 * Shared by every instance and used only to format the reference time into the cardinaltime
	 * element.
	 */
	private static final TimeParser TIME_PARSER = new TimeParser();

	/**
	 * Every emitted line starts with indent, and nested elements get one extra tab. Action types
	 * other than the four handled cases yield an empty string, so the wrappers then enclose
	 * nothing.
	 */
	private String toXml(final String indent) {
		final StringBuilder s = new StringBuilder();
		switch (actionType) {
			case ONE_OFF:
				s.append(indent).append("<oneoff>\n");
				if (cardinalTimeStep != null) {
					// The interval is the time step's maximum step in seconds, for example 3600000
					// ms is written as "3600".
					s.append(indent).append("\t<cardinaltime interval=\"").append(cardinalTimeStep.getMaximumStepMillis() / 1000L).append("\"");
					if (referenceTime != Long.MIN_VALUE) {
						s.append(" reference=\"").append(TIME_PARSER.formatTime(new Date(referenceTime))).append("\"");
					}
					s.append("/>\n");
				}
				s.append(indent).append("\t<tag name=\"").append(tagName).append("\"/>\n");
				s.append(indent).append("</oneoff>\n");
				break;
			// All three enhance variants write the same tag element and differ only in the child
			// that follows it: repeatinterval, suspend or resume.
			case ENHANCE_REPEAT_INTERVAL:
				s.append(indent).append("<enhance>\n");
				s.append(indent).append("\t<tag name=\"").append(tagName).append("\"/>\n");
				s.append(indent).append("\t<repeatinterval interval=\"").append(repeatIntervalMillis / 1000L).append("\"/>\n");
				s.append(indent).append("</enhance>\n");
				break;
			case ENHANCE_SUSPEND:
				s.append(indent).append("<enhance>\n")
						.append(indent).append("\t<tag name=\"").append(tagName).append("\"/>\n")
						.append(indent).append("\t<suspend/>\n")
						.append(indent).append("</enhance>\n");
				break;
			case ENHANCE_RESUME:
				s.append(indent).append("<enhance>\n")
						.append(indent).append("\t<tag name=\"").append(tagName).append("\"/>\n")
						.append(indent).append("\t<resume/>\n")
						.append(indent).append("</enhance>\n");
				break;
			default:
				break;
		}
		return s.toString();
	}

	/**
	 * Uses two tabs of indent to nest the body inside eventAction; the description attribute
	 * appears only when the description is non-null.
	 */
	public String toMultiXmlString() {
		final StringBuilder s = new StringBuilder();
		s.append("\t<eventAction actionConfigurationId=\"").append(actionId).append("\"");
		if (description != null) {
			s.append(" description=\"").append(description).append("\"");
		}
		s.append(">\n");
		s.append(toXml("\t\t"));
		s.append("\t</eventAction>\n");
		return s.toString();
	}

	public String toXmlString() {
		final StringBuilder s = new StringBuilder();
		s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		s.append("<actionxml type=\"task\">\n");
		s.append(toXml("\t"));
		s.append("</actionxml>");
		return s.toString();
	}

	/**
	 * The XML comparison already covers the tag name and action type, so this adds only the mc id
	 * and action id checks. Fields absent from toXmlString, such as entryId, name, version,
	 * description, creator, synch level and creation time, are ignored.
	 */
	public boolean idEquals(final ActionConfiguration that) {
		if (!TextUtils.equals(this.mcId, that.mcId)) return false;
		if (!TextUtils.equals(this.actionId, that.actionId)) return false;
		if (!TextUtils.equals(this.tagName, that.tagName)) return false;
		if (!this.toXmlString().equals(that.toXmlString())) return false;
		return true;
	}

	/**
	 * Compares only what toXmlString renders, which is the action type, tag, intervals, cardinal
	 * step and reference time, so two configurations for different mc or action ids can still
	 * match.
	 */
	public boolean contentEquals(final ActionConfiguration that) {
		if (!this.toXmlString().equals(that.toXmlString())) return false;
		return true;
	}

	@Override
	public int compareTo(final ActionConfiguration right) {
		// Orders by actionId alone, so configurations of different mc ids that share an action id
		// compare as 0.
		return actionId.compareTo(right.actionId);
	}
}
