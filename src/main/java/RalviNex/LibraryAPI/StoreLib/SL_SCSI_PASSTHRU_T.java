package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * SCSI command pass-through to a device, sent as data of (6,0) with the targetId in the
 * ref; the reply comes back over the same image. Size 64 + dataLength bytes.
 * <pre>
 * offset size name
 * 0      2    targetId           (device id of the target)
 * 2      1    lun
 * 3      1    cdbLength
 * 4      1    scsiStatus         (reply: SCSI status, 0 good)
 * 5      1    flags              (1 data from the device, 2 data to the device)
 * 6      2    timeout            (seconds)
 * 8      16   cdb
 * 24     32   pRequestSenseData  (reply: sense data, first byte 0 = none)
 * 56     4    dataLength
 * 60     4    reserved
 * 64     n    data               (dataLength bytes)
 * </pre>
 */
public class SL_SCSI_PASSTHRU_T
{
    public static final int HEADER_SIZE = 64;

    private byte[] image;
    private short targetId;
    private int scsiStatus;
    private int flags;
    private byte[] cdb;
    private byte[] pRequestSenseData;
    private byte[] data;

    /**
     * Parses the fixed part and as much data as buf holds (at most dataLength bytes).
     */
    public SL_SCSI_PASSTHRU_T(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, HEADER_SIZE);
        // The image is kept so that getByteArray carries lun, cdbLength, timeout and the reserved
        // bytes back unchanged.
        image = b;
        targetId = NetworkToJavaConverter.byteArrayToShort(b, 0);
        scsiStatus = StoreLibBuffer.u8(b, 4);
        flags = StoreLibBuffer.u8(b, 5);
        cdb = StoreLibBuffer.image(b, 8, 16);
        pRequestSenseData = StoreLibBuffer.image(b, 24, 32);
        int length = NetworkToJavaConverter.byteArrayToInt(b, 56);
        // Bytes of buf after the 64-byte fixed part, floored at 0 when offset + 64 passes the end
        // of buf.
        int available = Math.max(0, buf.length - offset - HEADER_SIZE);
        // The data length is min(dataLength, available): a dataLength of 512 with only 100 bytes
        // left gives 100, and a negative dataLength gives 0.
        data = StoreLibBuffer.image(buf, offset + HEADER_SIZE, Math.max(0, Math.min(length, available)));
    }

    public short gettargetId()
    {
        return targetId;
    }

    public int getscsiStatus()
    {
        return scsiStatus;
    }

    public int getflags()
    {
        return flags;
    }

    public byte[] getcdb()
    {
        return cdb;
    }

    public byte[] getpRequestSenseData()
    {
        return pRequestSenseData;
    }

    /**
     * Returns data's length, so this reports the clamped value rather than the dataLength field.
     */
    public int getdataLength()
    {
        return data.length;
    }

    public byte[] getdata()
    {
        return data;
    }

    /**
     * The 64-byte fixed part followed by the data bytes.
     */
    public byte[] getByteArray()
    {
        byte[] b = new byte[HEADER_SIZE + data.length];
        System.arraycopy(image, 0, b, 0, HEADER_SIZE);
        NetworkToJavaConverter.shortTobyteArray(targetId, b, 0);
        b[4] = (byte)scsiStatus;
        b[5] = (byte)flags;
        StoreLibBuffer.putBytes(cdb, b, 8, 16);
        StoreLibBuffer.putBytes(pRequestSenseData, b, 24, 32);
        // dataLength is always written as data's length, which keeps the header consistent with
        // the payload that follows.
        NetworkToJavaConverter.intToByteArray(data.length, b, 56);
        System.arraycopy(data, 0, b, HEADER_SIZE, data.length);
        return b;
    }
}
