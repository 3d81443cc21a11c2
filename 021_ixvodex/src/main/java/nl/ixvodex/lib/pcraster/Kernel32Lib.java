package nl.ixvodex.lib.pcraster;

import java.io.File;

import nl.ixvodex.util.NativeFunction;
import nl.ixvodex.util.SystemUtils;

/**
 * A utility class to access windows-only functions from kernel32.dll
 * kernel32.dll can access system calls such as calls to system heap and process
 * heap for memory allocation purposes.
 * 
 */
public class Kernel32Lib
{
	private static final File KERNEL32_LIB_FILE;

	private static NativeFunction getProcessHeap;
	
	private static NativeFunction heapAlloc;
	
	private static NativeFunction heapReAlloc;

	/** Copies a block of memory. */
	private static NativeFunction rtlMoveMemory;
	
	private static NativeFunction heapFree;

	static // initialize the class
	{
		// On other systems the first use of this class fails with ExceptionInInitializerError,
		// wrapping this exception.
		if ( !SystemUtils.IS_MS_WINDOWS )
			throw new UnsupportedOperationException("Not implemented for " + System.getProperty("os.name"));

		if ( SystemUtils.IS_MS_WINDOWS )
		{
		}

		// A bare file name with no directory, unlike the PCRaster libraries, which are taken from
		// the bin directory.
		KERNEL32_LIB_FILE = new File(System.mapLibraryName("kernel32"));
		
		getProcessHeap = new NativeFunction(KERNEL32_LIB_FILE, "GetProcessHeap");
		heapAlloc = new NativeFunction(KERNEL32_LIB_FILE, "HeapAlloc");
		heapReAlloc = new NativeFunction(KERNEL32_LIB_FILE, "HeapReAlloc");
		rtlMoveMemory = new NativeFunction(KERNEL32_LIB_FILE, "RtlMoveMemory");
		heapFree = new NativeFunction(KERNEL32_LIB_FILE, "HeapFree");
	}

	private Kernel32Lib()
	{
	}

	public static int getProcessHeap()
	{
		return getProcessHeap.invokeInt();
	}
	
	public static int heapAlloc(int heapPtr, int heapFlags, int nBytes)
	{
		// Heap handles and memory pointers are carried as 32-bit ints.
		return heapAlloc.invokeInt(new Integer(heapPtr), new Integer(heapFlags), new Integer(nBytes));
	}
	
	public static int heapReAlloc(int heapPtr, int heapFlags, int heapMemoryPtr, int nBytes)
	{
		return heapReAlloc.invokeInt(new Integer(heapPtr), new Integer(heapFlags), new Integer(heapMemoryPtr), new Integer(nBytes));
	}
	
	/** Copies the contents of the Java floating-point array to the windows' system heap memory block
	for further processing
	*/
	
	public static int copyMemoryPut(int heapMemoryPtr, float[] floatArray)
	{
		// The destination comes first: the heap block receives the array. The byte count is 4 per
		// float, so 256 floats copy 1024 bytes.
		return rtlMoveMemory.invokeInt(new Integer(heapMemoryPtr), floatArray, new Integer(floatArray.length * 4));
	}
	
	/** Copies the contents of the windows' system heap memory to java floating-point memory block
	for further processing
	*/
	public static int copyMemoryRead(int heapMemoryPtr, float[] floatArray)
	{
		// The arguments are reversed relative to copyMemoryPut, so the array receives the heap
		// block.
		return rtlMoveMemory.invokeInt(floatArray, new Integer(heapMemoryPtr), new Integer(floatArray.length * 4));
	}
	
	public static int heapFree(int heapPtr, int heapFlags, int heapMemoryPtr)
	{
		return heapFree.invokeInt(new Integer(heapPtr), new Integer(heapFlags), new Integer(heapMemoryPtr));
	}
}
