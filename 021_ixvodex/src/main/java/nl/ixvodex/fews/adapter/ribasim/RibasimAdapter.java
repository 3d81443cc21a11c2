/*
 * Holds what both Ribasim adapter steps share: the missing-value marker, a configuration of the
 * Ribasim type, and a reader for lists of series ids.
 */
package nl.ixvodex.fews.adapter.ribasim;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import nl.ixvodex.fews.adapter.AdapterException;
import nl.ixvodex.fews.adapter.ModuleAdapter;
import nl.ixvodex.fews.adapter.ModuleAdapterConfiguration;
import nl.ixvodex.util.io.LineReader;

public abstract class RibasimAdapter extends ModuleAdapter
{
    /**
     * Used as the missing value both when PI series are read in the preprocessor and when they are
     * written in the postprocessor.
     */
    protected final float MISSING= -999;

    @Override protected ModuleAdapterConfiguration initConfigurationFile( File configFile ) throws AdapterException
    {
        return new RibasimAdapterConfiguration( getRootDir(), configFile );
    }

    protected String[] getSeriesIds( String keyFile )
    {
        return getSeriesIds( new File(keyFile) );
    }

    /**
     * Lines starting with '#' are skipped. Only the first comma-separated field of each line is
     * kept, because the buffer has one slot, and single quotes act as the quote character. An
     * IOException becomes an unchecked exception carrying only its message text.
     */
    protected String[] getSeriesIds( File keyFile )
    {
        ArrayList<String> res = new ArrayList<String>();
        try
        {
            LineReader reader = new LineReader( keyFile );
            try
            {
                reader.setCommentLinePrefix( '#' );
                String[] buffer = new String[1];
                while( reader.readLine( ',', '\'', buffer ) != -1 )
                {
                    res.add( buffer[0] );
                }
            }
            finally
            {
                reader.close();
            }
        }
        catch( IOException e )
        {
            throw new RuntimeException( e.toString() );
        }
        return res.toArray( new String[res.size()] );
    }

    /**
     * Narrows the return type to the configuration that initConfigurationFile creates, so the
     * subclasses can use its Ribasim-specific settings without casting.
     */
    @Override
    public RibasimAdapterConfiguration getConfig()
    {
        return ( RibasimAdapterConfiguration ) super.getConfig();
    }
}
