/*
 * Cuts the byte arrays of a set of in-memory resources into lettered segments and numbered
 * sub-blobs, then gzips, sizes and describes them for storage. The constructor walks every array
 * once. It flushes a sub-segment whenever its 8192-byte budget would be exceeded, and starts a new
 * letter once more than 131072 bytes have gone into the current one, up to 'z'. The resulting
 * SubSegment list is ordered by offset and drives every later method. compressSegments sets
 * compressedSize, which the compression ratio and so createResources read, so it should run first
 * unless setCompressedSize is used.
 */
package nl.ixvodex.fews.system.data.runs;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import nl.ixvodex.util.ArrayBuilder;
import nl.ixvodex.util.ByteArrayUtils;
import nl.ixvodex.util.CharArrayBuilder;
import nl.ixvodex.util.Clasz;
import nl.ixvodex.util.IntArrayBuilder;
import nl.ixvodex.util.MemoryBytesSegmentResource;
import nl.ixvodex.util.ObjectArrayUtils;
import nl.ixvodex.util.ReusableGZipOutputStream;
import nl.ixvodex.util.io.ChunkedByteArrayOutputStream;
import nl.ixvodex.util.io.FastDataOutputStream;

public class TimeSeriesBlobUnsavedSegments
{
	/**
	 * Ordered by strictly rising offset; letters never decrease along the array.
	 */
	private final SubSegment[] subSegments;
	/**
	 * Total bytes of all sub-segments, equal to the final running offset.
	 */
	private final int uncompressedSize;
	/**
	 * Number of letters used, or 0 when no bytes were given.
	 */
	private final int segmentCount; // segment names are assigned letters
	/**
	 * Sum of gzip output sizes; reset and rebuilt by compressSegments.
	 */
	private int compressedSize;

	TimeSeriesBlobUnsavedSegments(BytesSegmentResourceWrapper[] resourceWrappers)
	{
		compressedSize = 0;

		ArrayBuilder<SubSegment> segmentBuilder = SubSegment.clasz.newArrayBuilder();

		int segmentOffset = 0;

		char segment = 'a';
		int segmentSize = 0;
		int subSegmentSize = 0;
		int subBlobIndex = 0;

		// Arrays gathered for the sub-segment being built, flushed as one joined array.
		List<byte[]> subSegment = new ArrayList<>();
		for (int i = 0; i < resourceWrappers.length; i++)
		{
			BytesSegmentResourceWrapper resourceWrapper = resourceWrappers[i];
			if (resourceWrapper == null)
				continue;

			MemoryBytesSegmentResource resource = (MemoryBytesSegmentResource) resourceWrapper.getResource();
			for (byte[] segmentBytes : resource.getArrays())
			{
				assert segmentBytes.length > 0;

				// avoid creating too big segments by striding
				if (!subSegment.isEmpty() &&
					segmentSize > 131072L &&
					segment < 'z')
				{
					// Splits only within a wrapper, since the list is emptied at each wrapper end.
					// Example: with 5000-byte arrays each becomes its own sub-segment; before the
					// 28th, segmentSize is 135000 > 131072, so the 27th is flushed as 'a' with
					// subBlobIndex 26 and the next starts 'b' at index 0. Once the letter is 'z'
					// no further split happens.
					byte[] subSegmentBytes = toBytes(subSegment);
					segmentBuilder.add(new SubSegment(i, segmentOffset,
						subSegmentBytes, segment, subBlobIndex));
					subSegment.clear();
					segmentOffset += subSegmentBytes.length;
					segmentSize = 0;
					subSegmentSize = 0;
					subBlobIndex = 0;

					segment++;
				}

				// avoid creating too big subsegments by striding
				if (subSegmentSize > 0 &&
					subSegmentSize + segmentBytes.length > 8192L)
				{
					// Flushes before the array that would push this sub-segment past 8192 bytes; a
					// larger single array still goes alone into one sub-segment, because the check
					// needs subSegmentSize > 0.
					byte[] subSegmentBytes = toBytes(subSegment);
					segmentBuilder.add(new SubSegment(i, segmentOffset,
						subSegmentBytes, segment, subBlobIndex));
					subSegment.clear();
					segmentOffset += subSegmentBytes.length;
					subSegmentSize = 0;
					subBlobIndex++;
				}

				segmentSize += segmentBytes.length;
				subSegmentSize += segmentBytes.length;
				subSegment.add(segmentBytes);
			}

			if (!subSegment.isEmpty())
			{
				// Each wrapper ends its own sub-segment, so arrays of different wrappers are never
				// joined and the next wrapper gets the next subBlobIndex.
				byte[] subSegmentBytes = toBytes(subSegment);
				segmentBuilder.add(new SubSegment(i,segmentOffset,
					subSegmentBytes, segment, subBlobIndex));
				subSegment.clear();
				segmentOffset += subSegmentBytes.length;
				subSegmentSize = 0;
				subBlobIndex++;
			}
		}

		this.uncompressedSize = segmentOffset;
		this.subSegments = segmentBuilder.build();
		// Offsets rise strictly because every flushed array is non-empty.
		for (int i=1; i<subSegments.length; i++)
			assert subSegments[i].offset  > subSegments[i-1].offset;
		// With no bytes the letter stays 'a', so 0 is chosen explicitly.
		this.segmentCount = uncompressedSize == 0 ? 0 : segment - 'a' + 1;
	}

	/**
	 * Returns 0 for null and 1 when no bytes are present. Like the constructor, it splits before an
	 * array once a segment holds more than 131072 bytes, but never before the first array of a wrapper.
	 */
	static int getUnsavedSegmentCount(BytesSegmentResourceWrapper[] resourceWrappers)
	{
		if (resourceWrappers == null)
			return 0;

		char segment = 'a';
		int segmentSize = 0;
		for (BytesSegmentResourceWrapper resourceWrapper : resourceWrappers)
		{
			if (resourceWrapper == null)
				continue;

			MemoryBytesSegmentResource resource = (MemoryBytesSegmentResource) resourceWrapper.getResource();
			boolean subSegmentEmpty = true;
			for (byte[] segmentBytes : resource.getArrays())
			{
				// avoid creating too big segments by striding
				if (!subSegmentEmpty &&
					segmentSize > 131072L &&
					segment < 'z')
				{
					// Same split rule as the constructor; its 8192-byte flushes never change the
					// letter, so they are not needed here.
					segmentSize = 0;
					segment++;
				}

				segmentSize += segmentBytes.length;
				subSegmentEmpty = false;
			}
		}
		return segment - 'a' + 1;
	}

	private static byte[] toBytes(List<byte[]> subSegment)
	{
		byte[] bytes;
		// A single array is returned as is, without copying; several are concatenated.
		if (subSegment.size() == 1)
			bytes = subSegment.get(0);
		else
			bytes = ByteArrayUtils.join(Clasz.byteArrays.newArrayFrom(subSegment));
		assert bytes.length > 0;
		return bytes;
	}

	public void setCompressedSize(int compressedSize)
	{
		this.compressedSize = compressedSize;
	}

	public BytesSegmentsTimeSeriesBlobResource[] createResources(
		TimeSeriesBlobsStorage timeSeriesBlobsStorage, long systemModificationTime, SystemActivityDescriptor defaultManualSystemActivityDescriptor,
		TaskRunDescriptor defaultManualTaskRunDescriptor, boolean isGzip)
	{
		// The count comes from the last sub-segment's subBlobIndex, so at least one sub-segment is
		// required.
		BytesSegmentsTimeSeriesBlobResource[] resources =
			new BytesSegmentsTimeSeriesBlobResource[this.subSegments[this.subSegments.length-1].subBlobIndex+1];
		for (int i=0, count=resources.length; i<count; i++)
			resources[i] = createResource(timeSeriesBlobsStorage, systemModificationTime, defaultManualSystemActivityDescriptor,
				defaultManualTaskRunDescriptor, isGzip, i);
		return resources;
	}

	private BytesSegmentsTimeSeriesBlobResource createResource(
		TimeSeriesBlobsStorage timeSeriesBlobsStorage, long systemModificationTime, SystemActivityDescriptor defaultManualSystemActivityDescriptor,
		TaskRunDescriptor defaultManualTaskRunDescriptor, boolean isGzip, int subBlobIndex)
	{
		// Uses compressedSize as it stands now, so compression should already have run.
		byte gzipCompressionRatio = getAverageGZIPCompressionRatio();
		IntArrayBuilder segmentsOffsets = Clasz.ints.newArrayBuilder();
		CharArrayBuilder segments = Clasz.chars.newArrayBuilder();
		IntArrayBuilder segmentLengths = Clasz.ints.newArrayBuilder();
		IntArrayBuilder subSegments = Clasz.ints.newArrayBuilder();
		for (SubSegment subSegment : this.subSegments)
		{
			if (subSegment.subBlobIndex != subBlobIndex)
				continue;
			segmentsOffsets.add(subSegment.offset);
			segments.add(subSegment.segment);
			// Records the serialized size of the whole lettered segment, not of this sub-segment.
			segmentLengths.add(getSegmentSize(subSegment.segment));
			subSegments.add(subSegment.subSegmentIndex);
		}
		return new BytesSegmentsTimeSeriesBlobResource(timeSeriesBlobsStorage,
			defaultManualTaskRunDescriptor, defaultManualSystemActivityDescriptor,
			isGzip, gzipCompressionRatio, systemModificationTime,
			segmentsOffsets.build(),
			segments.build(),
			segmentLengths.build(),
			subSegments.build());
	}

	public byte getAverageGZIPCompressionRatio()
	{
		// Percent saved by gzip, at least 1: 1000 bytes compressed to 250 give 100 - 25 = 75, and
		// output as large as the input gives 1.
		return uncompressedSize == 0 ? 0 : (byte) Math.max(1, 100 - (compressedSize * 100 / uncompressedSize));
	}

	public int getCompressedSize()
	{
		return this.compressedSize;
	}

	public byte[][] getUncompressedSubSegments(char segment)
	{
		// Filled in offset order, the same order compressSegment writes.
		byte[][] bytes = new byte[getSegmentSubSegmentCount(segment)][];
		int i = 0;
		for (SubSegment subSegment : this.subSegments)
		{
			if (subSegment.segment == segment)
				bytes[i++] = subSegment.bytes;
		}
		return bytes;
	}

	public InputStream[] compressSegments(ReusableGZipOutputStream gzipOutputStream) throws IOException
	{
		// Reset so repeated calls do not add up.
		this.compressedSize = 0;

		InputStream[] inputStreams = new InputStream[segmentCount];
		// One stream per letter from 'a'; the shared gzip stream is pointed at a fresh buffer each
		// time.
		for (int i=0; i<segmentCount; i++)
			inputStreams[i] = compressSegment((char) ('a' + i), gzipOutputStream);
		return inputStreams;
	}

	private InputStream compressSegment(char segment, ReusableGZipOutputStream gzipOutputStream) throws IOException
	{
		ChunkedByteArrayOutputStream outputStream = new ChunkedByteArrayOutputStream(10, 8192);
		gzipOutputStream.setOutputStream(outputStream);
		try (FastDataOutputStream dataOutputStream = new FastDataOutputStream(gzipOutputStream))
		{

			// Uncompressed layout: sub-segment count, then the length and bytes of each;
			// getSegmentSize computes the same total.
			dataOutputStream.writeInt(getSegmentSubSegmentCount(segment));
			for (SubSegment subSegment : this.subSegments)
				if (subSegment.segment == segment)
				{
					dataOutputStream.writeInt(subSegment.bytes.length);
					dataOutputStream.write(subSegment.bytes);
				}
		}
		// Read after the try block has closed the data stream, so the size includes what was
		// flushed on close.
		compressedSize += outputStream.size();
		return outputStream.toInputStream();
	}

	private int getSegmentSize(char segment)
	{
		int size = 0;
		// Example: sub-segments of 100 and 50 bytes give 4 + (4 + 100) + (4 + 50) = 162.
		size += Integer.BYTES;
		for (SubSegment subSegment : subSegments)
		{
			if (subSegment.segment != segment)
				continue;
			size += Integer.BYTES;
			size += subSegment.bytes.length;
		}
		return size;
	}

	public char getLastSegment()
	{
		// Requires at least one sub-segment.
		return subSegments[subSegments.length - 1].segment;
	}

	public int getSegmentCount()
	{
		// Matches segmentCount whenever bytes exist, as letters run from 'a' without gaps.
		return getLastSegment()-'a'+1;
	}

	private int getSegmentSubSegmentCount(char segment)
	{
		int count = 0;
		for (SubSegment subSegment : subSegments)
			if (subSegment.segment == segment)
				count++;
		return count;
	}

	int getSubBlobSubSegmentCount(int subBlobIndex)
	{
		int count = 0;
		for (SubSegment subSegment : subSegments)
			if (subSegment.subBlobIndex == subBlobIndex)
				count++;
		return count;
	}

	void writeSegmentInfo(FastDataOutputStream stream, int subBlobIndex) throws Exception
	{
		// Writes the count, then four columns in sub-segment order: offsets, letters, segment
		// sizes and sub-segment indexes. The same filter keeps all columns aligned, as in
		// createResource.
		stream.writeInt(getSubBlobSubSegmentCount(subBlobIndex));
		ObjectArrayUtils.forEachWhere(subSegments, subSegment -> subSegment.subBlobIndex == subBlobIndex,
			subSegment -> stream.writeInt(subSegment.offset));
		ObjectArrayUtils.forEachWhere(subSegments, subSegment -> subSegment.subBlobIndex == subBlobIndex,
			subSegment -> stream.writeChar(subSegment.segment));
		ObjectArrayUtils.forEachWhere(subSegments, subSegment -> subSegment.subBlobIndex == subBlobIndex,
			subSegment -> stream.writeInt(getSegmentSize(subSegment.segment)));
		ObjectArrayUtils.forEachWhere(subSegments, subSegment -> subSegment.subBlobIndex == subBlobIndex,
			subSegment -> stream.writeInt(subSegment.subSegmentIndex));
	}
}
