/*
 * Holds one slider page per parameter group, all created up front, and shows one page at a time in
 * its centre. loadData binds the groups to the first pages and switches to the first page. step,
 * called by a navigator with 1-based page numbers, swaps the page that is shown. The update,
 * climatology and enable calls go to every loaded page, not only the visible one, so a hidden page
 * is already current when it is shown.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.statemodeditor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ModStatesSliderPanelsContainer extends JPanel implements NavigatorListener {

    private final ModStatesSliderPanel[] modStatesSliderPages;

    private final int maxNumberOfPages;
    private final int maxNumberPageParameters;

    private int currentNumberOfPages = 0;
    /**
     * Set to -1 before any data is loaded, so the first loadData always displays page 0.
     */
    private int currentPageIndex = -1;
    /**
     * Sum of the group sizes from the last loadData; for example, groups of 3 and 4 parameters
     * give 7.
     */
    private int currentNumberOfParameters = 0;

    private StateParameters[] parameterGroups;

    public ModStatesSliderPanelsContainer(final int maxNumGroupsPerModel, final int maxNumParametersPerGroup) {
        init();
        maxNumberOfPages = maxNumGroupsPerModel;
        maxNumberPageParameters = maxNumParametersPerGroup;
        modStatesSliderPages = new ModStatesSliderPanel[maxNumberOfPages];
        for (int i = 0; i < maxNumberOfPages; i++) {
            modStatesSliderPages[i] = new ModStatesSliderPanel(maxNumberPageParameters);
        }
    }

    private void init() {
        setLayout(new BorderLayout());
    }

    public void loadData(final SliderPanelListener listener, final StateParameters[] parameterGroups) {
        if (parameterGroups.length > maxNumberOfPages) {
            throw new IllegalStateException("parameterGroups.length > numberOfPages: " + parameterGroups.length + " > " + maxNumberOfPages);
        }
        this.parameterGroups = parameterGroups;
        currentNumberOfPages = parameterGroups.length;
        currentNumberOfParameters = 0;
        for (int i = 0; i < parameterGroups.length; i++) {
            modStatesSliderPages[i].initialize(listener, parameterGroups[i]);
            currentNumberOfParameters += parameterGroups[i].size();
        }
        // If page 0 is already shown, the same panel object stays in place, so it does not need to
        // be added again.
        if (currentPageIndex != 0) {
            currentPageIndex = 0;
            displayPage(0);
        }
    }

    // Updates value and markers:
    public void updateGui() {
        for (int i = 0; i < currentNumberOfPages; i++) {
            modStatesSliderPages[i].updateGui();
        }
    }
    
    
    // Updates markers only:
    public void updateMarkers() {
        for (int i = 0; i < currentNumberOfPages; i++) {
            modStatesSliderPages[i].updateMarkers();
        }
    }


    public void showClimatology(final long time) {
        for (int i = 0; i < currentNumberOfPages; i++) {
            modStatesSliderPages[i].showClimatology(time);
        }
    }

    public void showClimatology(final boolean show) {
        for (int i = 0; i < currentNumberOfPages; i++) {
            modStatesSliderPages[i].showClimatology(show);
        }
    }

    public void showOriginalValues(final boolean show) {
        for (int i = 0; i < currentNumberOfPages; i++) {
            modStatesSliderPages[i].showOriginalValues();
        }
    }

    @Override
    public void setEnabled(final boolean enabled) {
        for (int i = 0; i < currentNumberOfPages; i++) {
            modStatesSliderPages[i].setEnabled(enabled);
        }
    }

    private void displayPage(final int pageIndex) {
        // Removes the previous page before adding the new one, so that only one page sits in the
        // centre.
        removeAll();
        add(modStatesSliderPages[pageIndex], BorderLayout.CENTER);
        updateUI();
    }

    @Override
    public void step(final int pageNumber) {   // pageNumber: 1..numberOfPages
        // Numbers outside 1..currentNumberOfPages are ignored. For example, with two pages step(3)
        // leaves the view unchanged and step(2) shows index 1.
        if (pageNumber < 1 || pageNumber > currentNumberOfPages) {
            return;
        }
        if (currentPageIndex != pageNumber - 1) {
            currentPageIndex = pageNumber - 1;
            displayPage(currentPageIndex);
        }
    }
}
