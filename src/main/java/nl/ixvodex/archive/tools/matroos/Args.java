package nl.ixvodex.archive.tools.matroos;

/**
 * The name=value arguments of MatroosMetaDataGenerator.
 */
enum Args {
    rootdir, statistics, overwrite, subdirpattern
}
