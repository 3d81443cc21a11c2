package nl.ixvodex.fews.adapter.delft3d;

import nl.ixvodex.util.Period;
import nl.ixvodex.util.timeseries.TimeSeriesArrays;

/**
 * Pre-adapter for the Delft3D wave module. The individual preparation
 * steps are currently empty.
 */
public class Delft3DWavePreAdapter extends Delft3DModulePreAdapter
{

    /**
     * Create a new instance of Delft3DWavePreAdapter
     * with the given configuration.
     *
     * @param cfg configuration object
     */
    public Delft3DWavePreAdapter(Delft3DAdapterConfiguration cfg)
    {
        // The configuration is kept in the inherited field used by the shared pre-adapter logic.
        config = cfg;
    }

    /**
     * Runs all preparation steps.
     *
     * @return always 0
     */
    public int run(Period period, TimeSeriesArrays arrays)
    {
        // The steps run in this order. Each is empty, so run only returns 0.
        copyFromTemplateDir();
        updateInputFile();
        updateTimeSeriesFiles();
        updateFieldFiles();
        return 0;
    }

    private void copyFromTemplateDir()
    {
    }

    private void updateInputFile()
    {
    }

    private void updateTimeSeriesFiles()
    {
    }

    private void updateFieldFiles()
    {
    }

}
