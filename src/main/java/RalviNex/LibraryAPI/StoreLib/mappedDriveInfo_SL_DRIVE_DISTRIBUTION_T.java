package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * One LD as the host operating system sees it (element of
 * SL_DRIVE_DISTRIBUTION_T.mappedDriveInfo). Size 36 bytes.
 * <pre>
 * offset size name
 * 0      2    driveId        (target id of the LD)
 * 2      2    reserved
 * 4      4    osDriveNumber  (OS disk number, the argument of partition info (0,8))
 * 8      28   osDeviceName   (zero-padded ASCII, e.g. "/dev/sda")
 * </pre>
 */
public class mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T
{
    public static final int SIZE = 36;

    private int driveId;
    private int osDriveNumber;

    public mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // driveId is 2 bytes read unsigned (0..65535). The reserved bytes 2..3 are skipped.
        driveId = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 0);
        // osDriveNumber is read as a signed little-endian int. osDeviceName at byte 8 is not
        // parsed.
        osDriveNumber = NetworkToJavaConverter.byteArrayToInt(b, 4);
    }

    public int getdriveId()
    {
        return driveId;
    }

    public int getosDriveNumber()
    {
        return osDriveNumber;
    }
}
