/*
 * Holds a fixed number of slider pages and shows one of them at a time in the center of a border
 * layout, serving as the target of navigator step events. loadData fills the first pages from
 * parameter groups and records how many are in use. Updates and enabling are forwarded only to
 * those pages. Page numbers passed to step are 1-based, while currentPageIndex is 0-based.
 */
package nl.ixvodex.fews.gui.plugin.modifiersdisplay.editor.implementation.timeseries.statemodeditor;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class ModStatesSliderPanelsContainer extends JPanel implements NavigatorListener
{
    private final ModStatesSliderPanel[] modStatesSliderPages;
    private final int maxNumberOfPages;
    private int currentNumberOfPages = 0;
    /**
     * Starts at -1, so the first loadData always displays page 0.
     */
    private int currentPageIndex = -1;


    public ModStatesSliderPanelsContainer(int numberOfPages, int numberOfSlidersPerPage)
    {
        init();

        maxNumberOfPages = numberOfPages;
        this.modStatesSliderPages = new ModStatesSliderPanel[maxNumberOfPages];

        for (int i = 0; i < maxNumberOfPages; i++)
        {
            modStatesSliderPages[i] = new ModStatesSliderPanel(numberOfSlidersPerPage);
        }
    }



    private void init()
    {
        setLayout(new BorderLayout());
    }


    public void loadData(SliderPanelListener listener, StateParameters[] parameterGroups)
    {
        if (parameterGroups.length > maxNumberOfPages)
        {
            throw new IllegalStateException("parameterGroups.length > numberOfPages: " + parameterGroups.length + " > " + maxNumberOfPages);
        }

        currentNumberOfPages = parameterGroups.length;

        int total = 0;

        for (int i = 0; i < parameterGroups.length; i++)
        {
            modStatesSliderPages[i].initialize(listener, parameterGroups[i]);
            total += parameterGroups[i].size();
        }

        // If page 0 is already shown it is not re-added: the page object at index 0 is the same
        // one and was just reinitialized in place.
        if (currentPageIndex != 0)
        {
            currentPageIndex = 0;
            displayPage(currentPageIndex);
        }
    }


    public void updateGui()
    {
        for (int i = 0; i < currentNumberOfPages; i++)
        {
            modStatesSliderPages[i].updateGui();
        }
    }


    public void updateMarkers()
    {
        for (int i = 0; i < currentNumberOfPages; i++)
        {
            modStatesSliderPages[i].updateMarkers();
        }
    }


    public void setEnabled(boolean enabled)
    {
        for (int i = 0; i < currentNumberOfPages; i++)
        {
            modStatesSliderPages[i].setEnabled(enabled);
        }
    }


    private void displayPage(int pageNumber)
    {
        removeAll();
        add(modStatesSliderPages[pageNumber], BorderLayout.CENTER);
        updateUI();
    }


    /**
     * @param pageNumber number of pages start at 1 !
     */
    public void step(int pageNumber)
    {
        // Numbers outside 1 to the number of loaded pages are ignored, so a step before loadData
        // does nothing.
        if (pageNumber < 1 || pageNumber > currentNumberOfPages)
        {
            return;
        }
        
        // Page 2 maps to index 1. Stepping to the page already shown does not rebuild the view.
        if (currentPageIndex != pageNumber - 1)
        {
            currentPageIndex = pageNumber - 1;
            displayPage(currentPageIndex);
        }
    }
}
