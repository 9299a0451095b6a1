package RalviNex.LibraryAPI.StoreLib;

/**
 * RAID levels a controller supports (raidLevels member of MR_CTRL_INFO); each flag
 * 1 = supported. SRL_03 is the secondary RAID level 3 (spanning, RAID 10/50/60).
 * Size 8 bytes.
 * <pre>
 * offset size name
 * 0      1    raidLevel_0
 * 1      1    raidLevel_1
 * 2      1    raidLevel_5
 * 3      1    raidLevel_1E
 * 4      1    raidLevel_6
 * 5      1    SRL_03
 * 6      2    reserved
 * </pre>
 */
public class raidLevels_MR_CTRL_INFO
{
    public static final int SIZE = 8;

    private int raidLevel_0;
    private int raidLevel_1;
    private int raidLevel_5;
    private int raidLevel_1E;
    private int raidLevel_6;
    private int SRL_03;

    public raidLevels_MR_CTRL_INFO(byte[] buf, int offset)
    {
        // Works on a padded copy, so a short reply reports every level as unsupported.
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        // Each flag is a raw unsigned byte. The reserved bytes 6..7 are not read.
        raidLevel_0 = StoreLibBuffer.u8(b, 0);
        raidLevel_1 = StoreLibBuffer.u8(b, 1);
        raidLevel_5 = StoreLibBuffer.u8(b, 2);
        raidLevel_1E = StoreLibBuffer.u8(b, 3);
        raidLevel_6 = StoreLibBuffer.u8(b, 4);
        // A nonzero SRL_03 means the spanned levels (RAID 10/50/60) can be built on top of the
        // levels above.
        SRL_03 = StoreLibBuffer.u8(b, 5);
    }

    public int getraidLevel_0()
    {
        return raidLevel_0;
    }

    public int getraidLevel_1()
    {
        return raidLevel_1;
    }

    public int getraidLevel_5()
    {
        return raidLevel_5;
    }

    public int getraidLevel_1E()
    {
        return raidLevel_1E;
    }

    public int getraidLevel_6()
    {
        return raidLevel_6;
    }

    public int getSRL_03()
    {
        return SRL_03;
    }
}
