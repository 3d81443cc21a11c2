/*
 * Holds the index names and type names for searching observed, external forecast, NetCDF storage,
 * products and simulated metadata. Each index has a type constant beside it, and the seamless
 * indexes use their own separate type.
 */
package nl.ixvodex.archive.util.indeces;

/**
 * Only static constants are declared, and code refers to them by class name.
 */
public class Indeces {
   //metadata index and type name constants
   public static final String OBSERVED_METADATA_INDEX = "observedmetadata";
   public static final String OBSERVED_METADATA_TYPE = "search";
   public static final String EXTERNAL_FORECAST_METADATA_INDEX = "externalforecastmetadata";
   public static final String EXTERNAL_FORECAST_SEAMLESS_METADATA_INDEX = "externalforecastmetadata_seamless";
   public static final String NETCDF_STORAGE_METADATA_INDEX = "netcdfstorage";
   public static final String NETCDF_STORAGE_METADATA_TYPE = "search";
   public static final String PRODUCTS_METADATA_INDEX = "productsmetadata";
   public static final String PRODUCTS_METADATA_TYPE = "search";


   /**
    * Both seamless indexes, for external forecasts and for simulations, use this same type name;
    * every other index uses "search".
    */
   public static final String EXTERNAL_FORECAST_SEAMLESS_METADATA_TYPE = "seamless_integration_search";
   public static final String EXTERNAL_FORECAST_METADATA_TYPE = "search";

   public static final String SIMULATED_METADATA_INDEX = "simulatedmetadata";
   public static final String SIMULATED_METADATA_SEAMLESS_INDEX = "simulatedmetadata_seamless";
   public static final String SIMULATED_METADATA_TYPE = "search";
   public static final String SIMULATED_METADATA_SEAMLESS_METADATA_TYPE = "seamless_integration_search";

}
