package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * How the LDs of a controller map to OS disks, read with (1,12) / (1,21) and dataSize 9220.
 * Size 9220 bytes.
 * <pre>
 * offset size name
 * 0      4    mappedDevicesCount
 * 4      9216 mappedDriveInfo[256]  (mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T, 36 bytes each)
 * </pre>
 */
public class SL_DRIVE_DISTRIBUTION_T
{
    public static final int SIZE = 9220;
    public static final int MAX_DEVICES = 256;

    private mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T[] mappedDriveInfo;

    public SL_DRIVE_DISTRIBUTION_T(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // The count is clamped to 0..256; 256 entries of 36 bytes is 9216, and with the 4-byte
        // count that makes 9220.
        int count = Math.max(0, Math.min(NetworkToJavaConverter.byteArrayToInt(b, 0), MAX_DEVICES));
        mappedDriveInfo = new mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T[count];
        for (int i = 0; i < count; i++)
        {
            mappedDriveInfo[i] = new mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T(b,
                4 + i * mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T.SIZE);
        }
    }

    public int getmappedDevicesCount()
    {
        // Reports the clamped count, not the raw mappedDevicesCount.
        return mappedDriveInfo.length;
    }

    public mappedDriveInfo_SL_DRIVE_DISTRIBUTION_T[] getmappedDriveInfo()
    {
        return mappedDriveInfo;
    }
}
