package Services;

/**
 * A request's data and, once the command has been processed, its reply. The reply is also
 * written back into the array the packet was made with, as far as it fits.
 */
public class NetworkDataPacket extends NetworkPacket
{
    private byte[] requestBuffer;

    public NetworkDataPacket()
    {
        // An empty request, so setReply copies nothing back.
        this(new byte[0]);
    }

    public NetworkDataPacket(byte[] data)
    {
        super(data);
        requestBuffer = data;
    }

    public byte[] getDataBuffer()
    {
        return dataBuffer;
    }

    public void setReply(byte[] reply)
    {
        // Only min(reply, request) bytes reach the caller's array; the full reply stays in
        // dataBuffer.
        System.arraycopy(reply, 0, requestBuffer, 0, Math.min(reply.length, requestBuffer.length));
        dataBuffer = reply;
    }
}
