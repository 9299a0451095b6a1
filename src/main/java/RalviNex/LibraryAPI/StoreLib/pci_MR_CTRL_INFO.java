package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * PCI identity of a controller (pci member of MR_CTRL_INFO). Size 8 bytes.
 * <pre>
 * offset size name
 * 0      2    vendorId
 * 2      2    devId       (unsigned)
 * 4      2    subVendorId
 * 6      2    subDevId    (unsigned)
 * </pre>
 */
public class pci_MR_CTRL_INFO
{
    public static final int SIZE = 8;

    private short vendorId;
    private int devId;
    private short subVendorId;

    public pci_MR_CTRL_INFO(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // vendorId and subVendorId are kept signed, so ids of 0x8000 and above read as negative.
        vendorId = NetworkToJavaConverter.byteArrayToShort(b, 0);
        // devId is read unsigned (0..65535). subDevId at byte 6 is not read.
        devId = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 2);
        subVendorId = NetworkToJavaConverter.byteArrayToShort(b, 4);
    }

    public short getvendorId()
    {
        return vendorId;
    }

    public int getdevId()
    {
        return devId;
    }

    public short getsubVendorId()
    {
        return subVendorId;
    }
}
