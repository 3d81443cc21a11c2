/*
 * Groups per-location attribute results into one editor result, read by index from 0 to count()
 * minus one. The list passed in is stored as is, so later changes to it stay visible here.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.result;

import java.util.List;

public class MultipleLocationAttributeEditorResult implements EditorResult{

    private List<SingleLocationAttributeEditorResult> singleLocationAttributeEditorResults;

    public MultipleLocationAttributeEditorResult(List<SingleLocationAttributeEditorResult> singleLocationAttributeEditorResults) {
        this.singleLocationAttributeEditorResults = singleLocationAttributeEditorResults;
    }

    public int count(){
        return singleLocationAttributeEditorResults.size();
    }

    public SingleLocationAttributeEditorResult getSingleLocationAttributeEditorResult(int index){
        return singleLocationAttributeEditorResults.get(index);
    }

}
