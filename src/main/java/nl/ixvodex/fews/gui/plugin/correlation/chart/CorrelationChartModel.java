/*
 * Adapts a RegressionEquation to a JFreeChart XY dataset with two series: series 0 is the fitted
 * equation, drawn from the equation's forecast points, and series 1 is the scatter of observed
 * points. Each accessor switches on the series index and delegates to the matching equation
 * method. Any other index yields zero items, null values, EventItem.NONE or a null key.
 */
package nl.ixvodex.fews.gui.plugin.correlation.chart;

import nl.ixvodex.fews.system.plugin.correlation.EventItem;
import nl.ixvodex.fews.system.plugin.correlation.regressionequation.RegressionEquation;

import org.jfree.data.general.DatasetGroup;
import org.jfree.data.xy.AbstractXYDataset;

public class CorrelationChartModel extends AbstractXYDataset
{
    public static final int EQUATION_TYPE = 0;
    public static final int SCATTERPLOT_TYPE = 1;

    private RegressionEquation equation;

    public CorrelationChartModel(RegressionEquation equation)
    {
        if (equation == null)
            throw new NullPointerException("Argument 'equation' is missing");

        this.equation = equation;
    }

    public int getItemCount(int series)
    {
        if (series == EQUATION_TYPE)
        {
            return equation.forecastSize();
        }
        else if (series == SCATTERPLOT_TYPE)
        {
            return equation.size();
        }
        else
        {
            return 0;
        }
    }

    public Number getX(int series, int item)
    {
        if (series == EQUATION_TYPE)
        {
            return equation.getForecastXdata(item);
        }
        else if (series == SCATTERPLOT_TYPE)
        {
            return equation.getXdata(item);
        }
        else
        {
            return null;
        }
    }

    public Number getY(int series, int item)
    {
        if (series == EQUATION_TYPE)
        {
            return equation.getForecastYdata(item);
        }
        else if (series == SCATTERPLOT_TYPE)
        {
            return equation.getYdata(item);
        }
        else
        {
            return null;
        }
    }

    public int getSeriesCount()
    {
        // Fixed at two to match EQUATION_TYPE and SCATTERPLOT_TYPE, so the chart only asks for
        // series 0 and 1.
        return 2;
    }

    public EventItem getSeriesEvent(int series, int item)
    {
        if (series == EQUATION_TYPE)
        {
            // Every point of the equation series maps to the same event, which is requested with
            // index -1 whatever item is asked for.
            return equation.getEventItem(-1);
        }
        else if (series == SCATTERPLOT_TYPE)
        {
            return equation.getEventItem(item);
        }
        else
        {
            return EventItem.NONE;
        }
    }

    public String getSeriesKey(int series)
    {
        if (series == EQUATION_TYPE)
        {
            // The legend label of the fitted line is the equation's own text.
            return equation.equation();
        }
        else if (series == SCATTERPLOT_TYPE)
        {
            return "Correlation events";
        }
        else
        {
            return null;
        }
    }

    public int indexOf(Comparable seriesKey)
    {
        throw new UnsupportedOperationException("indexOf(Comparable seriesKey) not supported yet !");
    }

    /**
     * Reports no dataset group and ignores setGroup, so this dataset keeps no grouping.
     */
    public DatasetGroup getGroup()
    {
        return null;
    }

    public void setGroup(DatasetGroup datasetGroup)
    {
    }
}
