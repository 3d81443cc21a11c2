package nl.ixvodex.fews.system.plugin.dataExport;

import ucar.nc2.Dimension;

/**
 * Mutable holder for a domain axis: its dimension, variable name and values, all null until set.
 */
public class DomainAxisVariableProperties
{

	private Dimension domainAxisDimension = null;
	private String domainAxisVariableName = null;
	private float[] domainAxisValues = null;

	/**
	 * Returns the dimension for the domain axis.
	 * @return the domain axis dimension
	 */
	public Dimension getDomainAxisDimension()
	{
		return domainAxisDimension;
	}

	/**
	 * Sets the dimension for the domain axis.
	 * @param domainAxisDimension the domain axis dimension to set
	 */
	public void setDomainAxisDimension(Dimension domainAxisDimension)
	{
		// Dimension and values reject null, but the name setter accepts null.
		if (domainAxisDimension == null)
			throw new IllegalArgumentException("domainAxisDimension is null.");
		this.domainAxisDimension = domainAxisDimension;
	}

	/**
	 * Returns the domain axis variable name.
	 * @return the domain axis variable name
	 */
	public String getDomainAxisVariableName()
	{
		return domainAxisVariableName;
	}

	/**
	 * Sets the domain axis variable name.
	 * @param domainAxisVariableName the domain axis variable name to set
	 */
	public void setDomainAxisVariableName(String domainAxisVariableName)
	{
		this.domainAxisVariableName = domainAxisVariableName;
	}

	/**
	 * Returns the domain axis variable values array.
	 * @return the domain axis variable values
	 */
	public float[] getDomainAxisVariableValues()
	{
		return domainAxisValues;
	}

	/**
	 * Sets the domain axis variable values array.
	 * @param domainAxisValues the domain axis variable values to set
	 */
	public void setDomainAxisVariableValues(float[] domainAxisValues)
	{
		// The array is stored as given, not copied, and the getter returns that same array, so
		// later changes by the caller show through.
		if (domainAxisValues == null)
			throw new IllegalArgumentException("domainAxisValues is null.");
		this.domainAxisValues = domainAxisValues;
	}
}
