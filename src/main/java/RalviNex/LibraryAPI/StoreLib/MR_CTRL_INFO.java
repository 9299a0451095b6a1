/*
 * Parses the fixed 2048-byte controller information block into typed fields, all read once in the
 * constructor and then only returned by getters. The constructor takes the block at the caller's
 * offset through StoreLibBuffer.image and reads every field from that image at the offsets in the
 * layout table, so each offset used below counts from zero. Grouped fields (PCI, interfaces,
 * hardware present, operations, RAID levels, stripe sizes, LD operations, properties) are parsed
 * by their own classes from their start offset, while plain counts and sizes are read here as
 * unsigned values. Configuration code checks the limits and the RAID level flags before it builds
 * arrays and LDs.
 */
package RalviNex.LibraryAPI.StoreLib;

import Services.NetworkToJavaConverter;

/**
 * Controller information, read with (1,0) and dataSize 2048. Strings are zero-padded ASCII.
 * Size 2048 bytes.
 * <pre>
 * offset size name
 * 0      8    pci                        (pci_MR_CTRL_INFO)
 * 8      8    hostInterface              (hostInterface_MR_CTRL_INFO)
 * 16     72   deviceInterface            (deviceInterface_MR_CTRL_INFO)
 * 88     4    imageComponentCount
 * 92     4    reserved
 * 96     576  imageComponent[8]          (MR_FLASH_COMP_INFO, 72 bytes each)
 * 672    80   productName
 * 752    32   serialNo
 * 784    8    hwPresent                  (hwPresent_MR_CTRL_INFO)
 * 792    8    adapterOperations          (adapterOperations_MR_CTRL_INFO)
 * 800    8    raidLevels                 (raidLevels_MR_CTRL_INFO)
 * 808    2    stripeSizeOptions          (stripeSizeOptions_MR_CTRL_INFO)
 * 810    6    ldOperations               (ldOperations_MR_CTRL_INFO)
 * 816    2    maxLDs
 * 818    2    maxArrays
 * 820    2    maxArms                    (drives per array)
 * 822    2    maxSpans                   (spans per LD)
 * 824    2    nvramSize                  (KB)
 * 826    2    flashSize                  (MB)
 * 828    2    memorySize                 (MB)
 * 830    2    memCorrectableErrorCount
 * 832    2    memUnCorrectableErrorCount
 * 834    1    clusterActive
 * 835    5    reserved
 * 840    64   properties                 (MR_CTRL_PROP)
 * 904    1144 reserved
 * </pre>
 */
public class MR_CTRL_INFO
{
    public static final int SIZE = 2048;
    public static final int MAX_IMAGE_COMPONENTS = 8;

    private pci_MR_CTRL_INFO pci;
    private hostInterface_MR_CTRL_INFO hostInterface;
    private deviceInterface_MR_CTRL_INFO deviceInterface;
    private int imageComponentCount;
    private MR_FLASH_COMP_INFO[] imageComponent = new MR_FLASH_COMP_INFO[MAX_IMAGE_COMPONENTS];
    private byte[] productName;
    private byte[] serialNo;
    private hwPresent_MR_CTRL_INFO hwPresent;
    private adapterOperations_MR_CTRL_INFO adapterOperations;
    private raidLevels_MR_CTRL_INFO raidLevels;
    private stripeSizeOptions_MR_CTRL_INFO stripeSizeOptions;
    private ldOperations_MR_CTRL_INFO ldOperations;
    private int maxLDs;
    private int maxArrays;
    private int maxArms;
    private int nvramSize;
    private int flashSize;
    private int memorySize;
    private int memCorrectableErrorCount;
    private int memUnCorrectableErrorCount;
    private int clusterActive;
    private MR_CTRL_PROP properties;

    public MR_CTRL_INFO(byte[] buf, int offset)
    {
        byte[] b = StoreLibBuffer.image(buf, offset, SIZE);
        pci = new pci_MR_CTRL_INFO(b, 0);
        hostInterface = new hostInterface_MR_CTRL_INFO(b, 8);
        deviceInterface = new deviceInterface_MR_CTRL_INFO(b, 16);
        imageComponentCount = NetworkToJavaConverter.byteArrayToInt(b, 88);
        // All eight 72-byte slots are parsed, whatever imageComponentCount says; slot i starts at
        // 96 + 72 * i, so the last one, i = 7, starts at 600 and ends at 672, where productName
        // begins.
        for (int i = 0; i < MAX_IMAGE_COMPONENTS; i++)
        {
            imageComponent[i] = new MR_FLASH_COMP_INFO(b, 96 + i * MR_FLASH_COMP_INFO.SIZE);
        }
        productName = StoreLibBuffer.image(b, 672, 80);
        serialNo = StoreLibBuffer.image(b, 752, 32);
        hwPresent = new hwPresent_MR_CTRL_INFO(b, 784);
        adapterOperations = new adapterOperations_MR_CTRL_INFO(b, 792);
        raidLevels = new raidLevels_MR_CTRL_INFO(b, 800);
        stripeSizeOptions = new stripeSizeOptions_MR_CTRL_INFO(b, 808);
        ldOperations = new ldOperations_MR_CTRL_INFO(b, 810);
        // Each limit is a 2-byte unsigned field read into an int in 0..65535, so none of them
        // comes back negative.
        maxLDs = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 816);
        maxArrays = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 818);
        maxArms = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 820);
        nvramSize = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 824);
        flashSize = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 826);
        memorySize = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 828);
        memCorrectableErrorCount = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 830);
        memUnCorrectableErrorCount = NetworkToJavaConverter.byteArrayToUnsignedShort(b, 832);
        clusterActive = StoreLibBuffer.u8(b, 834);
        properties = new MR_CTRL_PROP(b, 840);
    }

    public pci_MR_CTRL_INFO getpci_MR_CTRL_INFO()
    {
        return pci;
    }

    public hostInterface_MR_CTRL_INFO gethostInterface_MR_CTRL_INFO()
    {
        return hostInterface;
    }

    public deviceInterface_MR_CTRL_INFO getdeviceInterface_MR_CTRL_INFO()
    {
        return deviceInterface;
    }

    public int getimageComponentCount()
    {
        return imageComponentCount;
    }

    public MR_FLASH_COMP_INFO[] getimageComponent_MR_CTRL_INFO()
    {
        return imageComponent;
    }

    /**
     * The 80 raw bytes, zero padding included; the text ends at the first zero byte or at the end
     * of the field.
     */
    public byte[] getproductName()
    {
        return productName;
    }

    public byte[] getserialNo()
    {
        return serialNo;
    }

    public hwPresent_MR_CTRL_INFO gethwPresent_MR_CTRL_INFO()
    {
        return hwPresent;
    }

    public adapterOperations_MR_CTRL_INFO getadapterOperations_MR_CTRL_INFO()
    {
        return adapterOperations;
    }

    /**
     * BaseConfigEngine.controllerSupports treats a nonzero flag here as support for RAID 0, 1, 5,
     * 6 or 1E, and ConfigEngine also needs a nonzero SRL_03 before it offers the spanned levels
     * 10, 50 and 60.
     */
    public raidLevels_MR_CTRL_INFO getraidLevels_MR_CTRL_INFO()
    {
        return raidLevels;
    }

    public stripeSizeOptions_MR_CTRL_INFO getstripeSizeOptions_MR_CTRL_INFO()
    {
        return stripeSizeOptions;
    }

    public ldOperations_MR_CTRL_INFO getldOperations_MR_CTRL_INFO()
    {
        return ldOperations;
    }

    /**
     * BaseConfigEngine.addNewLD refuses a new LD once the LDs read from the controller plus the
     * new ones reach this value; with a limit of 64 and 63 existing LDs, exactly one more can be
     * added.
     */
    public int getmaxLDs()
    {
        return maxLDs;
    }

    /**
     * BaseConfigEngine.createArray reads 0 as no limit, and otherwise refuses a new array once
     * existing plus new arrays reach this count.
     */
    public int getmaxArrays()
    {
        return maxArrays;
    }

    /**
     * BaseConfigEngine.createArray reads 0 as no limit, and otherwise refuses an array with more
     * drives than this.
     */
    public int getmaxArms()
    {
        return maxArms;
    }

    public int getnvramSize()
    {
        return nvramSize;
    }

    public int getflashSize()
    {
        return flashSize;
    }

    public int getmemorySize()
    {
        return memorySize;
    }

    public int getmemCorrectableErrorCount()
    {
        return memCorrectableErrorCount;
    }

    public int getmemUnCorrectableErrorCount()
    {
        return memUnCorrectableErrorCount;
    }

    public int getclusterActive()
    {
        return clusterActive;
    }

    public MR_CTRL_PROP getproperties()
    {
        return properties;
    }
}
