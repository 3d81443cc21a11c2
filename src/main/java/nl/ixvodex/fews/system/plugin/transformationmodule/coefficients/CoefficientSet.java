/*
 * Holds one coefficient set from the configuration together with the time window in which it
 * applies, optional limits and a start and end index, all settable after construction. isValid
 * tests a time against that window with both ends inclusive, and toString renders the window and
 * the marshalled coefficients only when debug logging is on.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.coefficients;

import java.io.StringWriter;

import nl.ixvodex.fews.castor.CoefficientSetBaseComplexType;
import nl.ixvodex.fews.util.converter.Limits;
import nl.ixvodex.util.Period;

import org.apache.log4j.Logger;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * CoefficientSet class represents coefficients that are valid in a time range.
 *
 */
public class CoefficientSet {
	private static final Logger log = Logger.getLogger(CoefficientSet.class);
	private CoefficientSetBaseComplexType coefficientSet = null;
	/**
	 * Both bounds start at 0; the three-argument constructor sets only validUntil, so validFrom
	 * stays 0 unless setValidFrom is called.
	 */
	private long validUntil = 0;
	private long validFrom = 0;
	private Limits limits = null;
	private int start = 0;
	private int end = 0;
	
	@Override
	public String toString()  {
		// With debug off the method returns an empty string without marshalling anything, so
		// building log messages stays cheap.
		if(!log.isDebugEnabled())  {
			return "";
		}
		
		StringBuilder builder = new StringBuilder();
		builder.append("Coefficient set is valid in period:" + new Period(this.validFrom,this.validUntil) + " values are ");
		// Although the period text is already in the builder, an empty string is returned here, so
		// a set without coefficients logs nothing at all, not even its period.
		if(this.coefficientSet == null)  {
			// no string should be added
			return "";
		}
		StringWriter writer = new StringWriter();
		try {
			// If marshalling fails the error is logged and whatever the writer holds so far is
			// still appended.
			this.coefficientSet.marshal(writer);
		} catch (MarshalException e) {
			log.error("MarshalException while trying to unmarshal coefficientSet for logging debug information. Message was: " + e.getMessage(), e);
		} catch (ValidationException e) {
			log.error("ValidationException while trying to unmarshal coefficientSet for logging debug information. Message was: " + e.getMessage(), e);
		}
		builder.append(writer);
		return builder.toString();
	}
	/**
	 * @return the validFrom
	 */
	public long getValidFrom()  {
		return this.validFrom;
	}

	/**
	 * @param validFrom the validFrom to set
	 */
	public void setValidFrom(long validFrom)  {
		this.validFrom = validFrom;
	}

	/**
	 * @return the end
	 */
	public int getEndIndex()  {
		return end;
	}

	/**
	 * @param end the end to set
	 */
	public void setEndIndex(int end)  {
		this.end = end;
	}

	/**
	 * @return the start
	 */
	public int getStartIndex()  {
		return start;
	}

	/**
	 * @param start the start to set
	 */
	public void setStartIndex(int start)  {
		this.start = start;
	}

	public CoefficientSet(){
		;
	}
	
	public CoefficientSet(CoefficientSetBaseComplexType coefficientSet, Limits limits, long validUntil)  {
		this.coefficientSet = coefficientSet;
		this.limits = limits;
		this.validUntil = validUntil;
	}

	public CoefficientSetBaseComplexType getCoefficientSetComplexType() {
		return coefficientSet;
	}

	public void setCoefficientSet(
			CoefficientSetBaseComplexType coefficientSet) {
		this.coefficientSet = coefficientSet;
	}

	public Limits getLimits() {
		return limits;
	}

	public void setLimits(Limits limits) {
		this.limits = limits;
	}
	
	public long getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(long validUntil) {
		this.validUntil = validUntil;
	}

	/**
	 * Both ends are inclusive: with validFrom 100 and validUntil 200, times 100 and 200 are valid
	 * while 99 and 201 are not.
	 */
	public boolean isValid(long time) {
		if(this.validUntil >= time && this.validFrom<= time ) return true;
		return false;
	} 	
}
