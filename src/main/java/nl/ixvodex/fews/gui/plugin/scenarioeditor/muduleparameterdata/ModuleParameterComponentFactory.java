/*
 * Picks an editor for a module parameter from which kind of data it holds. Checks run in the order
 * string, boolean, int, double.
 */
package nl.ixvodex.fews.gui.plugin.scenarioeditor.muduleparameterdata;

import nl.ixvodex.fews.castor.ModuleParameterComplexType;
import nl.ixvodex.fews.castor.ModuleParameterDataComplexType;

/**
 * Factory to create components to edit the parameter value of a ModuleParameterComplexType object.
 */

public class ModuleParameterComponentFactory {
	
	/**
	 * Only the static getInstance is meant to be used.
	 */
	private ModuleParameterComponentFactory(){
	}

	public static ModuleParameterComponent getInstance(ModuleParameterComplexType param){
		
		// A null param or null data makes this line throw a NullPointerException. If several data
		// kinds are set, the first in check order wins, so data with both string and int set gives
		// a string editor.
		ModuleParameterDataComplexType paramData = param.getData();
        if (paramData.getStringData() != null) {
            return createStringComponent(param);
        } else if (paramData.getBooleanData() != null) {
            return createBooleanComponent(param);
        } else if (paramData.getIntData() != null) {
            return createIntComponent(param);
        } else if (paramData.getDoubleData() != null) {
            return createDoubleComponent(param);
        } else {
            // Reached only when none of the four data kinds is set.
            throw new IllegalArgumentException("Argument moduleParameterData must have either Boolean, String, Int or Double data.");
        }
	}
	
    private static ModuleParameterComponent createDoubleComponent(ModuleParameterComplexType doubleData) {
        return new DoubleModuleParameterComponent(doubleData);
    }

    private static ModuleParameterComponent createIntComponent(ModuleParameterComplexType intData) {
        return new IntModuleParameterComponent(intData);
    }


    private static ModuleParameterComponent createBooleanComponent(ModuleParameterComplexType booleanData) {
        return new BooleanModuleParameterComponent(booleanData);
    }

    private static ModuleParameterComponent createStringComponent(ModuleParameterComplexType stringData) {
       return new StringModuleParameterComponent(stringData);
    }
}
