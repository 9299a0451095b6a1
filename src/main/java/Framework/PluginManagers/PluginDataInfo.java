/*
 * Carries one request between the framework, its plug-ins and consoles: the data bytes plus sender
 * and receiver WWN strings, with the same buffer reused for the reply.
 */
package Framework.PluginManagers;

/** A request for a plug-in; the plug-in replaces the buffer with its reply */
public class PluginDataInfo
{
    /**
     * Starts empty, so a fresh request reports a zero data length.
     */
    private byte[] buffer = new byte[0];
    private String senderWWN;
    private String receiverWWN;

    public byte[] getBuffer()
    {
        return buffer;
    }

    public void setBuffer(byte[] buffer)
    {
        this.buffer = buffer;
    }

    public String getSenderWWN()
    {
        return senderWWN;
    }

    public void setSenderWWN(String senderWWN)
    {
        this.senderWWN = senderWWN;
    }

    public String getReceiverWWN()
    {
        return receiverWWN;
    }

    public void setReceiverWWN(String receiverWWN)
    {
        this.receiverWWN = receiverWWN;
    }
}
