package RalviNex.LibraryAPI.StoreLib;

import KernelExceptions.VKOperationFailedException;

import Services.NetworkToJavaConverter;

/**
 * StoreLib command packet. The console sends this image to a StoreLib plug-in and the
 * plug-in writes its reply over the same image (status at 0, reply data from 44).
 * Size: 44 + dataSize bytes.
 * <pre>
 * offset size name
 * 0      4    status      (reply: 0 = success)
 * 4      1    cmdType
 * 5      1    opcode
 * 6      2    reserved
 * 8      4    ctrlId      (IR library ids carry 0x01000000)
 * 12     8    ref         (reference: seqNum, GUID or targetId as unsigned short in bytes 0..1)
 * 20     8    cmdParam    (command parameter, see setCmdParamUsage)
 * 28     4    reserved
 * 32     4    dataSize
 * 36     8    reserved
 * 44     n    data        (dataSize bytes)
 * </pre>
 */
public class SimpleCommandPacket
{
    public static final int HEADER_SIZE = 44;

    private int status;
    private byte cmdType;
    private byte opcode;
    private int ctrlId;
    private byte[] ref = new byte[8];
    private byte[] cmdParam = new byte[8];
    private int dataSize;
    private byte[] data;

    /**
     * Packet with dataSize zero bytes of data.
     */
    public SimpleCommandPacket(byte cmdType, byte opcode, int ctrlId, int dataSize)
    {
        this(cmdType, opcode, ctrlId, null, dataSize, null);
    }

    /**
     * Packet with a reference and data. A null ref leaves the reference zero; null data
     * gives dataSize zero bytes; data longer or shorter than dataSize is cut or zero-padded.
     */
    public SimpleCommandPacket(byte cmdType, byte opcode, int ctrlId, byte[] ref, int dataSize, byte[] data)
    {
        this.cmdType = cmdType;
        this.opcode = opcode;
        this.ctrlId = ctrlId;
        StoreLibBuffer.putBytes(ref, this.ref, 0, 8);
        // A negative dataSize becomes 0, so the allocation below cannot throw
        // NegativeArraySizeException.
        this.dataSize = Math.max(0, dataSize);
        this.data = new byte[this.dataSize];
        StoreLibBuffer.putBytes(data, this.data, 0, this.dataSize);
    }

    /**
     * Parses a packet image (header and dataSize bytes of data).
     */
    public SimpleCommandPacket(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, HEADER_SIZE);
        status = NetworkToJavaConverter.byteArrayToInt(b, 0);
        cmdType = b[4];
        opcode = b[5];
        ctrlId = NetworkToJavaConverter.byteArrayToInt(b, 8);
        System.arraycopy(b, 12, ref, 0, 8);
        System.arraycopy(b, 20, cmdParam, 0, 8);
        // A negative dataSize in the image is treated as 0 for the same reason.
        dataSize = Math.max(0, NetworkToJavaConverter.byteArrayToInt(b, 32));
        data = StoreLibBuffer.image(buf, offset + HEADER_SIZE, dataSize);
    }

    /**
     * Sets the 8-byte command parameter (bytes 20..27).
     */
    public void setCmdParamUsage(byte[] param)
    {
        StoreLibBuffer.putBytes(param, cmdParam, 0, 8);
    }

    public byte getcmdType()
    {
        return cmdType;
    }

    public byte getopcode()
    {
        return opcode;
    }

    public int getctrlId()
    {
        return ctrlId;
    }

    public byte[] getref()
    {
        return ref;
    }

    public byte[] getdata()
    {
        return data;
    }

    /**
     * The packet image: 44 header bytes followed by the data.
     */
    public byte[] getByteArray()
    {
        // status is written as well, so a parsed reply that is serialized again keeps its status.
        // The reserved bytes 6..7, 28..31 and 36..43 are always written as zero.
        byte[] b = new byte[HEADER_SIZE + dataSize];
        NetworkToJavaConverter.intToByteArray(status, b, 0);
        b[4] = cmdType;
        b[5] = opcode;
        NetworkToJavaConverter.intToByteArray(ctrlId, b, 8);
        System.arraycopy(ref, 0, b, 12, 8);
        System.arraycopy(cmdParam, 0, b, 20, 8);
        NetworkToJavaConverter.intToByteArray(dataSize, b, 32);
        System.arraycopy(data, 0, b, HEADER_SIZE, dataSize);
        return b;
    }

    /**
     * Throws VKOperationFailedException with the controller's status when it is not 0.
     */
    public static void checkStatus(byte[] reply) throws VKOperationFailedException
    {
        // Reads the status word straight from the raw reply, without parsing the packet.
        int status = NetworkToJavaConverter.byteArrayToInt(reply, 0);
        if(status != 0)
            throw new VKOperationFailedException(status);
    }

    /**
     * The reply data (from offset 44) in a buffer of the given size, zero-filled where the reply is shorter.
     */
    public static byte[] getReplyData(byte[] reply, int size)
    {
        // A negative size throws NegativeArraySizeException. A reply of 60 bytes with size 32
        // copies 16 bytes and leaves 16 zero.
        byte[] data = new byte[size];
        // A reply of 44 bytes or less leaves the buffer all zero and avoids a negative copy
        // length.
        if(reply.length > HEADER_SIZE)
            System.arraycopy(reply, HEADER_SIZE, data, 0, Math.min(size, reply.length - HEADER_SIZE));
        return data;
    }
}
