/*
 * Reads a little-endian binary file made of blocks, each opened by a block id and a two-short
 * length, and turns its data records into time series values for the handler. The loop dispatches
 * on the id and ends when the stream runs out right at a block header. The device block sets
 * locationId and a version flag. The units block registers one header alias per channel, and data
 * records then select a header by that same channel number before each value is applied. The other
 * blocks are read field by field only to move the stream forward, and the config layout depends on
 * the version flag.
 */
package nl.ixvodex.timeseriesparsers;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;

import nl.ixvodex.util.DateUtils;
import nl.ixvodex.util.IOUtils;
import nl.ixvodex.util.io.BinaryParser;
import nl.ixvodex.util.io.LittleEndianDataInputStream;
import nl.ixvodex.util.timeseries.DefaultTimeSeriesHeader;
import nl.ixvodex.util.timeseries.TimeSeriesContentHandler;

import org.apache.log4j.Logger;

public class IdcTimeSeriesParser implements BinaryParser<TimeSeriesContentHandler> {
    private static final Logger log = Logger.getLogger(IdcTimeSeriesParser.class);


    private static final int DF_ID_FILE = 0x0000;	// Filenaam-blok
    private static final int DF_ID_DEVICE= 0x0001;	// Datacarakteristieken
    private static final int DF_ID_DATA = 0x0002;    // Dataset
    private static final int DF_ID_UNITS = 0x0003;	// Omrekeningsblok
    private static final int DF_ID_PROFILE = 0x0004;	// Profielbeschrijving
    private static final int DF_ID_CONFIG = 0x0005;	// Configuratie
    private static final int DF_ID_WL_CONVERTED = 0x0006;	// Kanaal naar WL
    private static final int DF_ID_AIR_COMPENSATED = 0x0007;	// Kanaal CMP v/h Luchtkanaal
    private static final int DF_ID_INFO = 0x0008;	// Statusbyte en keurcriteria

    /**
     * Shared by parse, readBlock and readString, and replaced at the start of each parse call.
     */
    private LittleEndianDataInputStream is = null;
    /**
     * Set by a device block and read by a later units block, so a units block that comes before
     * any device block uses the value left by a previous parse, or null.
     */
    private String locationId;


    public void parse(final BufferedInputStream inputStream, final String virtualFileName, final TimeSeriesContentHandler contentHandler)
            throws Exception {
        int timeZoneOffsetMillis = contentHandler.getDefaultTimeZone().getRawOffset();


        is = new LittleEndianDataInputStream(inputStream);
        int z = 0;
        boolean abVersion0310 = false;
        short amountOfUnits = 0;
        short availableChannels = 0;
        // Filled by the profile block with twelve floats read in order.
        float[] userValArr = new float[12];
        // One header object is changed and passed again for every channel alias the units block
        // creates.
        DefaultTimeSeriesHeader header = new DefaultTimeSeriesHeader();

        while (true) {
            short blockId;
            try {
                // Only this header read is guarded, so EOF here ends parsing normally, while EOF
                // inside a block body escapes as an exception.
                blockId = readBlock();
            } catch (EOFException e) {
                return;
            }
            switch (blockId) {
                case DF_ID_FILE: {
                    //lees naam van het bestand. Kan waarschijnlijk beter
                    String fileName = readString();
                    break;
                }

                case DF_ID_DEVICE: {
                    // The packed word splits into two 16-bit halves and then into bytes. For
                    // example, lw = 0x01020305 gives w1 = 258 (klasse 1, groep 2) and w2 = 0x0305
                    // (jaar 3, week 5).
                    int lw = is.readInt(); int w1 = lw / 65536; int w2 = lw % 65536;
                    int klasse = w1 / 256; int groep = w1 % 256;
                    int jaar = w2 / 256; int week = w2 % 256;

                    // The flag is set for jaar 3 with week 10 or later, or for any jaar above 3.
                    // Jaar 3 week 5 leaves it false, which selects the older config block layout.
                    if (jaar == 3 && week >= 10) {abVersion0310 = true; }

                    if (jaar > 3 ) {abVersion0310 = true; }
                    int sensor = is.readInt();
                    boolean groenLichtAan = is.readBoolean();
                    locationId = readString();
                    log.debug(locationId);
                    String comment = readString();
                    log.debug(comment);
                    break;
                }

                case DF_ID_DATA: {
                    // z is the record count. Each record takes 24 bytes: an 8-byte date, a 1-byte
                    // channel, 3 skipped bytes, a 4-byte float value, a 4-byte fraction and 4 more
                    // skipped bytes. A count of zero or less reads nothing.
                    z = is.readInt();
                    if (z > 0) {
                        for (int i = 0; i < z; i++) {
                            double doubleTime = is.readDouble();
                            long time = DateUtils.toTimeFromMicrosoftComDate(doubleTime);
                            contentHandler.setTime(time);
                            byte channel = is.readByte();
                            // Selects the header registered under this channel byte by the units
                            // block.
                            contentHandler.setTimeSeriesHeader(channel);
                                            IOUtils.skipFully(is, 3);
                            float singleValue = is.readFloat();
                            contentHandler.setValue(singleValue);
                            // Commits the time, header and value set just above as one entry, so
                            // those three calls must come first.
                            contentHandler.applyCurrentFields();
                                            int datatimeFraction = is.readInt();
                            IOUtils.skipFully(is, 4);
                         }
                    }
                    break;
                }

                // Each unit entry is 60 bytes: 1 channel, 7 text, 4 offset, 4 factor, 41
                // description and 3 skipped.
                case DF_ID_UNITS:
                    availableChannels = is.readShort();
                    amountOfUnits = is.readShort();
                    log.debug("availableChannels" + availableChannels);
                    log.debug("amountOfUnits" + amountOfUnits);
                    for (int i = 0; i < amountOfUnits; i++) {
                        byte channel = is.readByte();
                        byte [] text = new byte[7];
                        is.read(text,0,7);
                        float offSet = is.readFloat();
                        float conversionFactor = is.readFloat();
                        byte [] description = new byte[41];
                        is.read(description,0,41);
                        IOUtils.skipFully(is, 3);
                        // Channels 0 to 2 get bar, 3 to 5 get degrees Celsius, and any other
                        // channel an empty unit. For example, channel 4 gets °C.
                        if (channel == 0 || channel == 1 || channel == 2) {
                            header.setUnit("bar");
                        } else if (channel == 3 || channel == 4 || channel == 5) { header.setUnit("\u00b0C");
                        } else { header.setUnit("");
                        }
                        header.setLocationId(locationId);
                        // The parameter id is the channel in decimal, so channel 3 becomes "3".
                        header.setParameterId(Byte.toString(channel));
                        contentHandler.createTimeSeriesHeaderAlias(channel, header);
                    }
                    break;

                // The block holds twelve floats and a channel mask, and each of bits 0x02 through
                // 0x20 that is set adds a pair of floats. For example, mask 0x0006 adds the depth
                // and speed pairs, 16 bytes in all. Bit 0x01 adds nothing.
                case DF_ID_PROFILE: {
                    for (int i = 0; i < userValArr.length; i++) {
                        userValArr[i] = is.readFloat();
                    }
                    availableChannels = is.readShort();
                    if (((int) availableChannels & 0x0002) == 0x0002) {
                        float depth = is.readFloat();
                        float refDepth = is.readFloat();
                    }

                    if (((int) availableChannels & 0x0004) == 0x0004) {
                        float speed = is.readFloat();
                        float refSpeed = is.readFloat();
                    }

                    if (((int) availableChannels & 0x0008) == 0x0008) {
                        float length = is.readFloat();
                        float refLength = is.readFloat();
                    }

                    if (((int) availableChannels & 0x0010) == 0x0010) {
                        float temp = is.readFloat();
                        float refTemp = is.readFloat();
                    }

                    if (((int) availableChannels & 0x0020) == 0x0020) {
                        float conductivity = is.readFloat();
                        float refConductivity = is.readFloat();
                    }
                    break;
                }

                case DF_ID_CONFIG: { //config
                    int ms = is.readInt();
                    int meetInterval = is.readInt();
                    int w = is.readInt();
                    // The high 16 bits give recordedChannels and the low 16 bits give recordModus.
                    int recordedChannels = w / 65536; int recordModus = w % 65536;
                    float meetStartWaarde = is.readFloat();
                    float meetStopWaarde = is.readFloat();

                    // Version 3.10 and later layouts hold an int and a short (6 bytes), and older
                    // ones one int (4 bytes). Without a preceding device block the flag is still
                    // false and the older layout is read.
                    if (abVersion0310) {
                        int eventStartMsecs = is.readInt();
                        short recStartLastOffset = is.readShort();
                    } else {
                        w = is.readInt();
                        short recFixCounter = (short) (w / 65536); short recModProgress = (short) (w % 65536);
                    }
                    // The short is widened to an int and split into high and low bytes.
                    w = is.readShort();
                    short recModChannel = (short) (w / 256); short recSaveCounter = (short) (w % 256);
                    short recDataNum = is.readShort();
                    boolean barUitPasTransducers = is.readBoolean();
                    break;
                }

                case DF_ID_WL_CONVERTED: {
                    boolean convert = is.readBoolean();
                    break;
                }

                case DF_ID_AIR_COMPENSATED: {
                    boolean compensate = is.readBoolean();
                    break;
                }

                case DF_ID_INFO: {
                    byte status = is.readByte();
                    // Ten ints are read only to move past them.
                    for (int i =0; i < 10; i++) {  int sufficientSamplesAvailable = is.readInt();    }
                    short specVersion = is.readShort();
                    break;
                }
            }
        }
    }

    /**
     * Reads the 6-byte block header: the id, then the high and low halves of the body length. For
     * example, w1 = 0 and w2 = 20 give n = 20. The length is only logged, so each case in parse
     * must consume exactly its block body for the next header to line up.
     */
    private short readBlock() throws IOException {
        int n;
        short block;
        short w1, w2;
        block = is.readShort(); w1 = is.readShort(); w2 = is.readShort();
        n = 0x10000 * w1 + w2;
        log.debug("Block          : " + Short.toString(block));
        log.debug("Buffer lengte  : " + Integer.toString(n));
        return block;
    }

    /**
     * Reads a string with a short length prefix and decodes it with the platform default charset.
     * A length of zero or less returns an empty string with no bytes read. If read returns fewer
     * than length bytes, the result is also empty.
     */
    private String readString() throws IOException {
        String retval = "";
        byte[] bytes;
        short length = is.readShort();
        int nob;
        if (length > 0) {
            bytes = new byte[length];
            nob = is.read(bytes, 0, length);
            if (nob == length) { retval = new String(bytes); }
        }
        return retval;
    }
}
