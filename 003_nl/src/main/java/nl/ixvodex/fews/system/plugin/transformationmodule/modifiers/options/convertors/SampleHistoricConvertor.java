/*
 * Fills a sample-historical function's options from the first parameter group of a module
 * parameter set. It first attaches a new choice and an inner sequence to the function. It then
 * walks the group's parameters and copies each recognised id into the sequence, parsing integer
 * text and a month-day string on the way.
 */
package nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.convertors;

import java.text.ParseException;

import nl.ixvodex.fews.castor.FunctionWithModuleParameterBaseComplexType;
import nl.ixvodex.fews.castor.SampleHistoricalComplexType;
import nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoice;
import nl.ixvodex.fews.castor.SampleHistoricalComplexTypeChoiceSequence;
import nl.ixvodex.fews.castor.pi.ModelParameterComplexType;
import nl.ixvodex.fews.castor.pi.ModelParameterGroupComplexTypeChoice;
import nl.ixvodex.fews.castor.pi.ModelParametersComplexType;
import nl.ixvodex.fews.system.plugin.transformationmodule.modifiers.options.ModuleParameterToFunctionApplier;

import org.exolab.castor.types.GMonthDay;
import org.exolab.castor.types.GYear;

public class SampleHistoricConvertor implements ModuleParameterToFunctionApplier {
	@Override
	public void applyModuleParameterToFunction(final ModelParametersComplexType modelParameters,
	                                           final FunctionWithModuleParameterBaseComplexType function) {
		// The cast is unchecked, so any other function type fails here with a ClassCastException.
		SampleHistoricalComplexType sampleHistorical = (SampleHistoricalComplexType) function;
		// Create first layer of the sample historical options
		final SampleHistoricalComplexTypeChoice complexTypeChoice = new SampleHistoricalComplexTypeChoice();
		sampleHistorical.setSampleHistoricalComplexTypeChoice(complexTypeChoice);
		// Create second layer, with the historical sample options
		final SampleHistoricalComplexTypeChoiceSequence sampleHistoricalComplexTypeChoiceSequence = new SampleHistoricalComplexTypeChoiceSequence();
		complexTypeChoice.setSampleHistoricalComplexTypeChoiceSequence(sampleHistoricalComplexTypeChoiceSequence);

		// Only group 0 is read; any further groups are ignored.
		final ModelParameterGroupComplexTypeChoice modelParameterGroupComplexTypeChoice = modelParameters.getGroup(
				0).getModelParameterGroupComplexTypeChoice();
		for (int i = 0; i < modelParameterGroupComplexTypeChoice.getParameterCount(); i++) {
			final ModelParameterComplexType parameter2 = modelParameterGroupComplexTypeChoice.getParameter(i);
			final String id = parameter2.getId();
			// Ids are matched exactly and case-sensitively, and unknown ids fall to the empty
			// default and are skipped; a null id throws NullPointerException from the string
			// switch.
			switch (id) {
				case "startYear":
					// The integer text goes through Integer.parseInt, so non-numeric text throws
					// NumberFormatException; the year is then split into century and
					// year-of-century for GYear.
					sampleHistoricalComplexTypeChoiceSequence.setStartYear(convertYearToGYear(Integer.parseInt(
							parameter2.getModelParameterComplexTypeChoice().getIntValue())));
					break;
				case "ensembleMemberCount":
					sampleHistoricalComplexTypeChoiceSequence.setEnsembleMemberCount(Integer.parseInt(
							parameter2.getModelParameterComplexTypeChoice().getIntValue()));
					break;
				case "firstEnsembleMemberIndex":
					sampleHistoricalComplexTypeChoiceSequence.setFirstEnsembleMemberIndex(Integer.parseInt(
							parameter2.getModelParameterComplexTypeChoice().getIntValue()));
					break;
				case "startWaterYear":
					final String stringValue = parameter2.getModelParameterComplexTypeChoice().getStringValue();

					try {
						// The string is parsed as a Castor GMonthDay; a parse failure is rethrown
						// unchecked because the interface method declares no checked exceptions.
						sampleHistoricalComplexTypeChoiceSequence.setStartWaterYear(new GMonthDay(stringValue));
					} catch (ParseException e) {
						throw new RuntimeException(e);
					}
					break;
				default:
			}
		}
	}

	/**
	 * Splits a year by integer division: for example, 1987 gives a century of 1987 / 100 = 19 and
	 * a year part of 1987 - 1900 = 87.
	 */
	private static GYear convertYearToGYear(final int year) {
		short centuryPart = (short) (year / 100);
		short yearPart = (short) (year - (centuryPart * 100));
		return new GYear(centuryPart, yearPart);
	}
}
