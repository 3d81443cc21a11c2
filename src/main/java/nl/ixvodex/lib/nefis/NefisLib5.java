package nl.ixvodex.lib.nefis;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.ixvodex.util.App;
import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;

/**
 * Java bindings to the native NEFIS library. Each native Fortran routine is wrapped by a static method.
 */
public class NefisLib5
{
    /**
     * Naming schemes for native entry points; SelectFortranName picks between them from
     * FORTRAN_NAMES.
     */
    private static final int FTN_ALL_UPPERCASE = 1;
    private static final int FTN_LOWERCASE_UNDERSCORE = 2;
    private static int FORTRAN_NAMES;
    private static int STR_LEN_PASS;
    private static final File NEFIS_LIB_FILE;
    private static final int BY_REF = 1;

    /**
     * The size of the nefis structure in number of integers.
     */
    public static final int DESCRIPTOR_LENGTH = 2993;

    /**
     * Five-entry sequence used by the overloads that take no sequence of their own; the length
     * matches the five-slot dimension arrays used throughout this package.
     */
    public static final int[] DEFAULT_SEQUENCE;
    public static NativeFunction dllOpenFile;
    public static NativeFunction dllCloseFile;

    private static NativeFunction dllFlushDataFile;
    private static NativeFunction dllGetHeaderDataFile;
    private static NativeFunction dllGetFirstGroupName;
    private static NativeFunction dllGetNextGroupName;
    private static NativeFunction dllFlushDefinitionFile;
    private static NativeFunction dllGetHeaderDefinitionFile;
    private static NativeFunction dllGetElementNames;
    private static NativeFunction dllGetNumericElements;
    private static NativeFunction dllPutNumericElements;
    private static NativeFunction dllGetStringElements;
    private static NativeFunction dllPutStringElements;
    private static NativeFunction dllGetNefisGroupDefName;
    private static NativeFunction dllGetCountInFreeDimension;
    private static NativeFunction dllGetFirstIntegerAttrib;
    private static NativeFunction dllGetNextIntegerAttrib;
    private static NativeFunction dllGetFirstRealAttrib;
    private static NativeFunction dllGetNextRealAttrib;
    private static NativeFunction dllGetFirstStringAttrib;
    private static NativeFunction dllGetNextStringAttrib;
    private static NativeFunction dllGetGroupDefinition;
    private static NativeFunction dllGetErrorString;
    private static NativeFunction dllGetElementDefinition;

    private static String getBinDir()
    {
        File f = App.isInitialized() ? App.getBinDir() : new File( "" );
        return f.getAbsoluteFile().getAbsolutePath();
    }

    /**
     * FORTRAN_NAMES and STR_LEN_PASS must be set before any NativeFunction below is built, because
     * SelectFortranName reads the first and every constructor takes the second.
     */
    static
    {
        if ( SystemUtils.IS_MS_WINDOWS )
        {
            STR_LEN_PASS = BY_REF;
            FORTRAN_NAMES = FTN_ALL_UPPERCASE;
        }
        else
        {
            STR_LEN_PASS = 2;
            FORTRAN_NAMES = FTN_LOWERCASE_UNDERSCORE;
        }

        NEFIS_LIB_FILE = new File( "nefis5" );

        DEFAULT_SEQUENCE = new int[]{1, 2, 3, 4, 5};

        // Each entry point is resolved once, when the class loads; on Windows the decorated name
        // is kept and only uppercased, elsewhere it becomes a lowercase name ending in an
        // underscore.
        dllOpenFile = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_CRENEF@36" ), BY_REF, STR_LEN_PASS );
        dllCloseFile = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_CLSNEF@4" ), BY_REF, STR_LEN_PASS );
        dllFlushDataFile = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_FLSDAT@4" ), BY_REF, STR_LEN_PASS );
        dllGetHeaderDataFile = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_GETHDT@12" ), BY_REF, STR_LEN_PASS );
        dllGetFirstGroupName = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQFST@20" ), BY_REF, STR_LEN_PASS );
        dllGetNextGroupName = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQNXT@20" ), BY_REF, STR_LEN_PASS );
        dllFlushDefinitionFile = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_FLSDEF@4" ), BY_REF, STR_LEN_PASS );
        dllGetHeaderDefinitionFile = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_GETHDF@12" ), BY_REF, STR_LEN_PASS );
        dllGetElementNames = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQCEL@24" ), BY_REF, STR_LEN_PASS );
        dllGetNumericElements = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_GETELT@36" ), BY_REF, STR_LEN_PASS );
        dllPutNumericElements = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_PUTELT@32" ), BY_REF, STR_LEN_PASS );
        dllGetStringElements = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_GETELS@40" ), BY_REF, STR_LEN_PASS );
        dllPutStringElements = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_PUTELS@36" ), BY_REF, STR_LEN_PASS );
        dllGetNefisGroupDefName = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQDAT@20" ), BY_REF, STR_LEN_PASS );
        dllGetCountInFreeDimension = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQMXI@16" ), BY_REF, STR_LEN_PASS );
        dllGetFirstIntegerAttrib = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQFIA@24" ), BY_REF, STR_LEN_PASS );
        dllGetNextIntegerAttrib = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQNIA@24" ), BY_REF, STR_LEN_PASS );
        dllGetFirstRealAttrib = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQFRA@24" ), BY_REF, STR_LEN_PASS );
        dllGetNextRealAttrib = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQNRA@24" ), BY_REF, STR_LEN_PASS );
        dllGetFirstStringAttrib = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQFSA@28" ), BY_REF, STR_LEN_PASS );
        dllGetNextStringAttrib = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQNSA@28" ), BY_REF, STR_LEN_PASS );
        dllGetGroupDefinition = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQGRP@32" ), BY_REF, STR_LEN_PASS );
        dllGetErrorString = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_NEFERR@12" ), BY_REF, STR_LEN_PASS );
        dllGetElementDefinition = new NativeFunction( NEFIS_LIB_FILE, SelectFortranName( "_INQELM@56" ), BY_REF, STR_LEN_PASS );
    }

    private NefisLib5()
    { //prevent instantiation
    }

    /**
     * Maps a decorated name to the scheme chosen in the static block; any value other than
     * FTN_ALL_UPPERCASE takes the lowercase path.
     */
    private static String SelectFortranName( String aName )
    {
        int beginning;
        int end;
        switch( FORTRAN_NAMES )
        {
            case FTN_ALL_UPPERCASE:
                return aName.toUpperCase();
            default:
                beginning = 0;
                // Everything from '@' onward is dropped, so "@4" never reaches the lowercase name;
                // a name without '@' is kept whole.
                end = aName.indexOf( "@" );

                // Only a leading '_' is skipped; any other first character stays in the result.
                if ( aName.charAt( beginning ) == '_' ) beginning = 1;

                if ( end < 0 ) end = aName.length();

                return aName.substring( beginning, end ).toLowerCase() + "_";
        }
    }

    //opens the designated data and definition files, and returns 0 on success, or an error code on failure.
    //subsequent access to the .DAT and .DEF files is by the descriptor.
    /**invoke crenef*/
    public static int openFile( int[] aDataFileDescriptor, String aDataFileName, String aDefinitionFileName )
    {
        // Fills aDataFileDescriptor, which every later call then passes back in, so the array must
        // stay alive and unchanged while the files are open.
        return dllOpenFile.invokeInt( aDataFileDescriptor,
                                      new StringBuffer( aDataFileName ),
                                      new StringBuffer( aDefinitionFileName ),
                                      new StringBuffer( "N" ),
                                      new StringBuffer( "u" ) );
    }

    //closes the designated files, and returns 0 on success, or an error code on failure.
    public static int closeFile( final int[] df )
    {
        return dllCloseFile.invokeInt( df );
    }

    //writes any pending data in the data blocks, and returns 0 on success, or an error code on failure.
    public static int flushDataFile( int[] aDataFileDescriptor )
    {
        return dllFlushDataFile.invokeInt( aDataFileDescriptor );
    }

    //retrieves the contents of the .DAT file's header block, and returns 0 on success, or an error
    //code on failure.
    public static int getHeaderDataFile( int[] aDataFileDescriptor, StringBuffer aStringBuffer )
    {
        // Output buffer: at least 60 characters of room are reserved before the native routine
        // writes the header into it.
        aStringBuffer.ensureCapacity( 60 );
        return dllGetHeaderDataFile.invokeInt( aDataFileDescriptor, aStringBuffer );
    }

    //retrieves the name of the first group in the .DAT file, and returns 0 on success, or an error code on failure.
    public static int getFirstGroupName( int[] aDataFileDescriptor, StringBuffer aName, StringBuffer aGroupDefinitionName )
    {
        // Reserves room for a 16-character group name before the native call writes it.
        aName.ensureCapacity( 16 );
        return dllGetFirstGroupName.invokeInt( aDataFileDescriptor, aName, aGroupDefinitionName );
    }

    //retrieves the name of the next group in the .DAT file, and returns 0 on success, or an error code on failure.
    public static int getNextGroupName( int[] aDataFileDescriptor, StringBuffer aName, StringBuffer aGroupDefinitionName )
    {
        aName.ensureCapacity( 16 );
        return dllGetNextGroupName.invokeInt( aDataFileDescriptor, aName, aGroupDefinitionName );
    }

    //writes any pending data in the definition blocks, and returns 0 on success, or an error code on failure.
    public static int flushDefinitionFile( int[] aDefinitionFileDescriptor )
    {
        return dllFlushDefinitionFile.invokeInt( aDefinitionFileDescriptor );
    }

    //retrieves the contents of the .DEF file's header block, and returns 0 on success, or an
    //error code on failure.
    public static int getHeaderDefinitionFile( int[] definitionFileDescriptor, StringBuffer aStringBuffer )
    {
        aStringBuffer.ensureCapacity( 60 );
        return dllGetHeaderDefinitionFile.invokeInt( definitionFileDescriptor, aStringBuffer );
    }

    //retrieves the names of the elements of the designated group, and returns 0 on success, or an error code on failure.
    public static int getElementNames( int[] aDefinitionFileDescriptor, StringBuffer groupName, int[] aCount, StringBuffer aNamesArray[] )
    {
        return dllGetElementNames.invokeInt( aDefinitionFileDescriptor, groupName, aCount, aNamesArray );
    }

    /**
     * Despite its name, this walks the groups of the data file: each pass adds a group name and,
     * when elementTypes is not null, that group's definition name.
     */
    public static void fillElementNamesAndTypes( int[] def, List<String> elementNames, List<String> elementTypes )
    {
        StringBuffer aGroupName = new StringBuffer( 16 );
        StringBuffer aDefinitionName = new StringBuffer( 16 );
        // Loops until the first or next call returns non-zero, which both ends the walk and hides
        // any real error; an empty file adds nothing.
        for( int err = dllGetFirstGroupName.invokeInt( def, aGroupName, aDefinitionName );
             err == 0;
             err = dllGetNextGroupName.invokeInt( def, aGroupName, aDefinitionName ) )
        {
            // The two buffers are reused on every pass, so their text is copied into a new String
            // before the next call overwrites them.
            elementNames.add( aGroupName.toString() );
            if ( elementTypes != null ) elementTypes.add( aDefinitionName.toString() );
        }
    }

    public static List<String> getGroupNames( final int[] fileDescriptor )
    {
        List<String> groupNames = new ArrayList<String>();
        // Passing null skips collecting the definition names.
        fillElementNamesAndTypes( fileDescriptor, groupNames, null );
        return groupNames;
    }

    //retrieves the contents of the designated values of the designated elements of the designated group, and returns 0 on
    //success, or an error code on failure.
    public static int getNumericElements( int[] def, String name, String elementName, int[] lpRangesArray, int[] sequenceArray, int bufferSize, Object buffer )
    {
        return dllGetNumericElements.invokeInt( def, name, elementName, lpRangesArray, sequenceArray, new Integer( bufferSize ), buffer );
    }

    public static int getNumericElements( int[] def, final String name, final String elementName, final int[] ranges, final int bufferSize, final Object buffer )
    {
        // bufferSize counts 4-byte values and is scaled to bytes here, so 10 floats give 40; the
        // overload above passes its size unscaled.
        return dllGetNumericElements.invokeInt( def, name, elementName, ranges, DEFAULT_SEQUENCE, Integer.valueOf( bufferSize * 4 ), buffer );
    }

    //places the designated values and of the designated elements of the designated group in the data file, and returns 0 on
    //success, or an error code on failure.
    public static int putNumericElements( int[] def, String aGroupName, String anElementName, int[] aLpRangesArray, int[] aSequenceArray, Object aBuffer )
    {
        return dllPutNumericElements.invokeInt( def, aGroupName, anElementName, aLpRangesArray, aSequenceArray, aBuffer );
    }

    //retrieves the contents of the designated values of the designated elements of the designated group, and returns 0 on
    //success, or an error code on failure.
    public static int getStringElements( final int[] def, final String groupName, final String elementName, final int[] rangesArray, final int[] sequenceArray, final int aBufferSize, final StringBuffer[] aBuffer )
    {
        return dllGetStringElements.invokeInt( def, groupName, elementName, rangesArray, sequenceArray, Integer.valueOf( aBufferSize ), aBuffer );
    }

    public static int getStringElements( final int[] def, final String name, final String elementName, final int bufferSize, final Object buffer )
    {
        // Reads with an all-ones selector and the default sequence; bufferSize counts strings and
        // is scaled by 40 per string, so 3 strings give 120.
        return dllGetStringElements.invokeInt( def, name, elementName, newCellSelector(), DEFAULT_SEQUENCE, Integer.valueOf( bufferSize * 40 ), buffer );
    }

    //places the designated values and of the designated elements of the designated group in the data file, and returns 0 on
    //success, or an error code on failure.
    public static int putStringElements( int[] def, int[] dat, String aGroupName, String anElementName, int[] aLpRangesArray, int[] aSequenceArray, Object aBuffer )
    {
        return dllPutStringElements.invokeInt( def, dat, aGroupName, anElementName, aLpRangesArray, aSequenceArray, aBuffer );
    }

    //retrieves the name of the nefis element definition used to define the elements of the designated group, and returns 0
    //on success, or an error code on failure.
    public static int getNefisGroupDefName( int[] aDataFileDescriptor, String aGroupName, String aNefisTableDefName )
    {
        return dllGetNefisGroupDefName.invokeInt( aDataFileDescriptor, aGroupName, aNefisTableDefName );
    }

    //retrieves the current number of values in the free dimension of the designated group, and returns 0 on success, or an
    //error code on failure.
    public static int getCountInFreeDimension( int[] def, String GroupName, int[] aCount )
    {
        return dllGetCountInFreeDimension.invokeInt( def, GroupName, aCount );
    }

    //retrieves the first integer attribute key value for the designated attribute in the data file, and returns 0
    //on success, or an error code on failure.
    public static int getFirstIntegerAttrib( int[] aDataFileDescriptor, String aGroupName, String aAttributeName, int[] aValue )
    {
        return dllGetFirstIntegerAttrib.invokeInt( aDataFileDescriptor, aGroupName, aAttributeName, aValue );
    }

    //retrieves the next integer attribute key value for the designated attribute in the data file, and returns 0
    //on success, or an error code on failure.
    public static int getNextIntegerAttrib( int[] aDataFileDescriptor, String aGroupName, String aAttributeName, int[] aValue )
    {
        return dllGetNextIntegerAttrib.invokeInt( aDataFileDescriptor, aGroupName, aAttributeName, aValue );
    }

    //retrieves the first real attribute key value for the designated attribute in the data file, and returns 0
    //on success, or an error code on failure.
    public static int getFirstRealAttrib( int[] aDataFileDescriptor, String aGroupName, String aAttributeName, float[] aValue )
    {
        return dllGetFirstRealAttrib.invokeInt( aDataFileDescriptor, aGroupName, aAttributeName, aValue );
    }

    //retrieves the next real attribute key value for the designated attribute in the data file, and returns 0
    //on success, or an error code on failure.
    public static int getNextRealAttrib( int[] aDataFileDescriptor, String aGroupName, String aAttributeName, float[] aValue )
    {
        return dllGetNextRealAttrib.invokeInt( aDataFileDescriptor, aGroupName, aAttributeName, aValue );
    }

    //retrieves the first string attribute key value for the designated attribute in the data file, and returns 0
    //on success, or an error code on failure.
    public static int getFirstStringAttrib( int[] aDataFileDescriptor, String aGroupName, String aAttributeName, StringBuffer aValue )
    {
        aValue.ensureCapacity( 16 );
        return dllGetFirstStringAttrib.invokeInt( aDataFileDescriptor, aGroupName, aAttributeName, aValue );
    }

    //retrieves the next string attribute key value for the designated attribute in the data file, and returns 0
    //on success, or an error code on failure.
    public static int getNextStringAttrib( int[] aDataFileDescriptor, String aGroupName, String aAttributeName, StringBuffer aValue )
    {
        aValue.ensureCapacity( 16 );
        return dllGetNextStringAttrib.invokeInt( aDataFileDescriptor, aGroupName, aAttributeName, aValue );
    }

    //retrieves the definition of the designated group, and returns 0 on success, or an error code on failure.
    public static int getGroupDefinition( int[] def, StringBuffer group, StringBuffer cell, int[] dimCounts, int[] dimSeqs )
    {
        // dims holds 5, matching the five-slot dimCounts and dimSeqs arrays that callers pass in.
        int[] dims = new int[1];
        dims[0] = 5;
        group.ensureCapacity( 16 );
        cell.ensureCapacity( 16 );
        return dllGetGroupDefinition.invokeInt( def, group, cell, dims, dimCounts, dimSeqs );
    }

    //retrieves the current error string for Nefis.
    public static String getErrorString()
    {
        // A print flag of 0 is passed, and the routine's return code is discarded; only the text
        // in the 1024-character buffer is returned.
        int[] printFlag = new int[1];
        StringBuffer errorString = new StringBuffer( 1024 );
        printFlag[0] = 0;

        dllGetErrorString.invokeInt( printFlag, errorString );
        return errorString.toString();
    }

    //retrieves the definition of the designated element of the designated group, and returns 0 on success, or an error code on failure.
    public static int getElementDefinition( int[] aDefinitionFileDescriptor,
                                            StringBuffer aName,
                                            StringBuffer anElementType,
                                            int[] aSize,
                                            StringBuffer aQuantity,
                                            StringBuffer aUnit,
                                            StringBuffer aDescription,
                                            int[] aDimensionCount,
                                            int[] aCountsArray )
    {
        // Output buffers get room reserved before the native routine fills them; aName is an
        // input, so it is trimmed so its capacity equals its length instead.
        anElementType.ensureCapacity( 16 );
        aQuantity.ensureCapacity( 16 );
        aUnit.ensureCapacity( 16 );
        aDescription.ensureCapacity( 64 );
        aName.trimToSize();
        return dllGetElementDefinition.invokeInt( aDefinitionFileDescriptor, aName, anElementType, aSize, aQuantity, aUnit, aDescription, aDimensionCount, aCountsArray );
    }

    /**
     * Fifteen entries, all 1; used as the range array when a caller has no narrower selection.
     */
    public static int[] newCellSelector()
    {
        int[] ret = new int[15];
        Arrays.fill( ret, 1 );
        return ret;
    }

    /**
     * Returns the number of values in one element: the product of its dimension sizes, stopping at
     * the first zero. For dimensions {3, 4, 0, 0, 0} it returns 12. It returns 0 when the
     * definition cannot be read, and 1 when the first dimension is already 0.
     */
    public static int getElementSize( int[] dsc, String aName )
    {
        StringBuffer elementName = new StringBuffer( 8 ); /*NEFIS_MAX_ELEMENT_NAME*/
        StringBuffer elementType = new StringBuffer( 8 );
        int[] size = new int[1];
        StringBuffer quantity = new StringBuffer( 16 ); /*NEFIS_MAX_ELEMENT_QUANTITY*/
        StringBuffer unit = new StringBuffer( 16 ); /*NEFIS_MAX_ELEMENT_UNIT*/
        StringBuffer description = new StringBuffer( 64 ); /*NEFIS_MAX_ELEMENT_DESCRIPTION*/
        int[] elmndm = new int[1];
        // Passed in as 5, the length of elmdms; the loop below reads this slot again after the
        // call.
        elmndm[0] = 5; /*NEFIS_MAX_ELEMENT_DIMENSIONS*/
        int[] elmdms = new int[5]; /*NEFIS_MAX_ELEMENT_DIMENSIONS*/
        elementName.append( aName );

        int err = getElementDefinition( dsc, elementName, elementType, size, quantity, unit, description, elmndm, elmdms );
        int res = 0;
        if ( err == 0 )
        {
            res = 1;
            for( int i = 0; i < elmndm[0]; i++ )
                if ( elmdms[i] != 0 )
                    res *= elmdms[i];
                else
                    break;
        }
        return res;
    }
}
