/*
 * Bean for one group: an id, a name, a description, default event matching criteria and a choice
 * object, each in a private field with a plain getter and setter. XML reading, writing and
 * validation go through the static Castor Marshaller, Unmarshaller and Validator. These take the
 * field rules from the descriptor Castor uses for this class. The setters store the given
 * reference directly, including null, so later changes to a passed object are seen through the
 * bean.
 */
package nl.ixvodex.fews.castor;

@SuppressWarnings("all")
public class ThresholdSkillScoreGroupComplexType implements java.io.Serializable {

	private String _id;
	private String _name;
	private String _description;
	private EventMatchingCriteriaComplexType _groupDefaultCriteria;
	private ThresholdSkillScoreGroupComplexTypeChoice _thresholdSkillScoreGroupComplexTypeChoice;

	public ThresholdSkillScoreGroupComplexType() {
	}

	public String getDescription() {
		return this._description;
	}

	public EventMatchingCriteriaComplexType getGroupDefaultCriteria() {
		return this._groupDefaultCriteria;
	}

	public String getId() {
		return this._id;
	}

	public String getName() {
		return this._name;
	}

	public ThresholdSkillScoreGroupComplexTypeChoice getThresholdSkillScoreGroupComplexTypeChoice() {
		return this._thresholdSkillScoreGroupComplexTypeChoice;
	}

	/**
	 * Returns false on any ValidationException from validate, so callers can test validity without
	 * catching the exception.
	 */
	public boolean isValid() {
		try {
			this.validate();
		} catch (org.exolab.castor.xml.ValidationException vex) {
			return false;
		}
		return true;
	}

	public void marshal(final java.io.Writer out)
			throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Marshaller.marshal declares ValidationException, so an invalid group can fail here as
		// well as in validate.
		org.exolab.castor.xml.Marshaller.marshal(this, out);
	}

	public void marshal(final org.xml.sax.ContentHandler handler)
			throws java.io.IOException, org.exolab.castor.xml.MarshalException,
				   org.exolab.castor.xml.ValidationException {
		org.exolab.castor.xml.Marshaller.marshal(this, handler);
	}

	public void setDescription(final String description) {
		this._description = description;
	}

	public void setGroupDefaultCriteria(
			final nl.ixvodex.fews.castor.EventMatchingCriteriaComplexType groupDefaultCriteria) {
		this._groupDefaultCriteria = groupDefaultCriteria;
	}

	public void setId(final String id) {
		this._id = id;
	}

	public void setName(final String name) {
		this._name = name;
	}

	public void setThresholdSkillScoreGroupComplexTypeChoice(
			final nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexTypeChoice thresholdSkillScoreGroupComplexTypeChoice) {
		// The choice object is held as one reference, and this replaces whatever choice object was
		// stored before.
		this._thresholdSkillScoreGroupComplexTypeChoice = thresholdSkillScoreGroupComplexTypeChoice;
	}

	@SuppressWarnings({ "unchecked", "unused" })
	public static nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType unmarshalThresholdSkillScoreGroupComplexType(
			final java.io.Reader reader) throws org.exolab.castor.xml.MarshalException, org.exolab.castor.xml.ValidationException {
		// Builds and fills a new group from the reader's XML, then casts the returned Object to
		// this class.
		return (nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType) org.exolab.castor.xml.Unmarshaller
				.unmarshal(
						nl.ixvodex.fews.castor.ThresholdSkillScoreGroupComplexType.class,
						reader);
	}

	public void validate() throws org.exolab.castor.xml.ValidationException {
		// A fresh Validator is made on each call, so nothing is cached between validations.
		final org.exolab.castor.xml.Validator validator = new org.exolab.castor.xml.Validator();
		validator.validate(this);
	}

}
