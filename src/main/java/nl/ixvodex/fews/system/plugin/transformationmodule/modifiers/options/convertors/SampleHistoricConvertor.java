/*
 * Fills a sample-historical function definition from module parameters. The function object is
 * cast to its concrete type and given a fresh choice and sequence holder. Each parameter of the
 * first parameter group is then matched by id and written into that sequence. Integer parameters
 * are read from their text form, trimmed and parsed, while the water-year start is parsed as a
 * month-day value. Parameters with other ids are ignored, and a repeated id overwrites the earlier
 * value because the later setter call wins.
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
    public void applyModuleParameterToFunction(ModelParametersComplexType parametersComplexType,
                                               FunctionWithModuleParameterBaseComplexType functionWithModuleParameterBaseComplexType) {
        // Passing any other function type fails here with a ClassCastException.
        SampleHistoricalComplexType sampleHistoricalComplexType = (SampleHistoricalComplexType) functionWithModuleParameterBaseComplexType;
        // The new choice and sequence replace whatever the function held before, so a field whose
        // parameter is absent stays unset rather than keeping an old value.
        SampleHistoricalComplexTypeChoice sampleHistoricalComplexTypeChoice = new SampleHistoricalComplexTypeChoice();
        sampleHistoricalComplexType.setSampleHistoricalComplexTypeChoice(sampleHistoricalComplexTypeChoice);
        SampleHistoricalComplexTypeChoiceSequence sampleHistoricalComplexTypeChoiceSequence = new SampleHistoricalComplexTypeChoiceSequence();
        sampleHistoricalComplexTypeChoice.setSampleHistoricalComplexTypeChoiceSequence(sampleHistoricalComplexTypeChoiceSequence);

        // Only the first group is read; parameters in any further groups are never looked at.
        ModelParameterGroupComplexTypeChoice groupComplexTypeChoice = parametersComplexType.getGroup(0).getModelParameterGroupComplexTypeChoice();

        for (int i = 0; i < groupComplexTypeChoice.getParameterCount(); i++) {
            ModelParameterComplexType modelParameterComplexType = groupComplexTypeChoice.getParameter(i);
            final String id = modelParameterComplexType.getId();
            if (id.equals("startYear")) {
                // Surrounding whitespace is trimmed first; any other non-integer text throws
                // NumberFormatException, which also applies to the two integer branches below.
                final int startYear = Integer.parseInt(modelParameterComplexType.getModelParameterComplexTypeChoice().getIntValue().trim());
                final GYear gYear = convertYearToGYear(startYear);
                sampleHistoricalComplexTypeChoiceSequence.setStartYear(gYear);
            } else if (id.equals("ensembleMemberCount")) {
                final int ensembleMemberCount = Integer.parseInt(modelParameterComplexType.getModelParameterComplexTypeChoice().getIntValue().trim());
                sampleHistoricalComplexTypeChoiceSequence.setEnsembleMemberCount(ensembleMemberCount);
            } else if (id.equals("firstEnsembleMemberIndex")) {
                final int firstEnsembleMemberIndex = Integer.parseInt(modelParameterComplexType.getModelParameterComplexTypeChoice().getIntValue().trim());
                sampleHistoricalComplexTypeChoiceSequence.setFirstEnsembleMemberIndex(firstEnsembleMemberIndex);
            } else if (id.equals("startWaterYear")) {
                final String startWaterYear = modelParameterComplexType.getModelParameterComplexTypeChoice().getStringValue();
                try {
                    GMonthDay gMonthDay = new GMonthDay(startWaterYear);
                    sampleHistoricalComplexTypeChoiceSequence.setStartWaterYear(gMonthDay);
                } catch (ParseException e) {
                    // A malformed month-day string is rethrown unchecked, since this method
                    // declares no checked exceptions.
                    throw new RuntimeException(e);
                }

            }
        }

    }

    /**
     * Splits a year into century and year-within-century, e.g. 1985 gives century 19 and 85;
     * integer division truncates toward zero, so -150 gives century -1 and -50.
     */
    private static GYear convertYearToGYear(int year) {
        short century = (short) (year / 100);
        final short shortYear = (short) (year - (century * 100));
        GYear gYear = new GYear(century, shortYear);
        return gYear;
    }
}
