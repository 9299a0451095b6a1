/*
 * Converts sizes between 512-byte blocks and megabytes, where one megabyte is 2048 blocks; BLK2MB
 * truncates, so 4095 blocks give 1.
 */
package Services;

public class KernelConstants
{
    public static final long BLOCK_SIZE = 512;
    public static final long BLOCKS_PER_MB = 1024 * 1024 / BLOCK_SIZE;

    public static long BLK2MB(long blocks)
    {
        return blocks / BLOCKS_PER_MB;
    }

    public static long MB2BLK(long mb)
    {
        return mb * BLOCKS_PER_MB;
    }
}
