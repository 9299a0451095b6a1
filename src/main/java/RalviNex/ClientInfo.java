package RalviNex;

import Services.NetworkPacket;
import Services.NetworkToJavaConverter;

/**
 * Client identity exchanged with peers as one fixed 512-byte block; each field sits at a fixed
 * offset in that block.
 */
public class ClientInfo
{
    public static final int MAJOR_NUMBER = 1;
    public static final int MINOR_NUMBER = 0;
    public static final int LISTEN_PORT = 0 ;
    public static final int CLIENTINFO_LENGTH = 512 ;

    private int                     MajorNumber = MAJOR_NUMBER;
    private int                     MinorNumber = MINOR_NUMBER;
    private int                     listenPort = LISTEN_PORT;
    private String                  WWN = null;
    private String                  version = "1.17 Build 00";
    private String                  description = "RalviNex:: Core Application Kernel Engine";

   /**
    * Returns the majorNumber of this ClientINfo object.
    * <P>
    *
    * @return int
    */
    public int getMajorNumber()
    {
        return this.MajorNumber;
    }
   /**
    * Sets the majorNumber field of this ClientINfo object.
    * <P>
    *
    */
    public void setMajorNumber(int MajorNumber)
    {
        this.MajorNumber = MajorNumber;
    }

   /**
    * Returns the minorNumber of this ClientINfo object.
    * <P>
    *
    * @return int
    */
    public int getMinorNumber()
    {
        return this.MinorNumber;
    }

   /**
    * Sets the minorNumber field of this ClientINfo object.
    * <P>
    *
    */
    public void setMinorNumber(int MinorNumber)
    {
        this.MinorNumber = MinorNumber;
    }
      
    
   /**
    * Sets the wWN field of this ClientINfo object.
    * <P>
    *
    */
   public void setWWN(String WWN)
   {
       this.WWN = WWN;
   }

    /**
     * Returns the listenPort of this ClientINfo object.
     * <P>
     *
     * @return int
     */
     public int getListenPort()
     {
         return this.listenPort;
     }
    
    /**
     * Sets the listenPort field of this ClientINfo object.
     * <P>
     *
     */
     public void setListenPort(int listenPort)
     {
         this.listenPort = listenPort;
     }

    /**
     * Returns the description of this ClientINfo object.
     * <P>
     *
     * @return String
     */
    public String getDescription()
    {
        return this.description;
    }

    /**
     * Returns the version of this ClientINfo object.
     * <P>
     *
     * @return String
     */
    public String getVersion()
    {
        return this.version;
    }

    public void setVersion(byte bytes[] , int offset , int length)
    {
        this.version = new String( bytes , offset , length );
    }

    public void setDescription(byte bytes[] , int offset , int length)
    {
        this.description = new String( bytes , offset , length );
    }
    
    /**
     * Returns the wWN of this ClientINfo object.
     * <P>
     *
     * @return String
     */
     public String getWWN()
     {
         return this.WWN;
     }

    /**
     * Function name	: getBytes
     * Description      : This method returns the ClientInfo Object in the Byte Format
     * @return          : byte[]
     */
    public byte[] getBytes()
    {
        // Written layout: major at 0, minor at 4, version 8 to 39, listen port at 40, description
        // 44 to 299. Bytes 300 to 511 stay zero, and WWN is not written.
        byte arrayByte[] = new byte[CLIENTINFO_LENGTH];
        int byteIndex = 0;
        NetworkToJavaConverter.intToByteArray(this.MajorNumber , arrayByte);
        byteIndex += 4;

        NetworkToJavaConverter.intToByteArray(this.MinorNumber, arrayByte , byteIndex);
        byteIndex += 4;

        byte versionArray[]        = this.version.getBytes();
        // Version is cut to 32 bytes of the platform default charset; shorter text leaves the rest
        // of its slot zero.
        System.arraycopy(versionArray, 0, arrayByte, byteIndex,
                                                    (versionArray.length >= 32 ? 32 : versionArray.length));
        byteIndex += 32;
        
        NetworkToJavaConverter.intToByteArray(this.listenPort , arrayByte , byteIndex);
        byteIndex += 4;
        
        byte descriptionArray[]    = this.description.getBytes();
        // Description is cut to 256 bytes, so it ends at 44 + 256 = 300, inside the 512-byte
        // block.
        System.arraycopy(descriptionArray, 0, arrayByte, byteIndex,
            (descriptionArray.length >= 256 ? 256 : descriptionArray.length));
        return arrayByte;
    }

    /**
     * Function name	: createInfo
     * Description      : Fills this object from a received client info block.
     * @param           : arrayByte
     * @return          : void
     */
    private void createInfo(byte[] arrayByte)
    {
        // Read layout: major at 0, minor at 4, listen port at 8, WWN from 12, version 36 to 67,
        // description 68 to 323.
        setMajorNumber(NetworkToJavaConverter.byteArrayToInt(arrayByte , 0));
        setMinorNumber(NetworkToJavaConverter.byteArrayToInt(arrayByte , 4));
        setListenPort(NetworkToJavaConverter.byteArrayToInt(arrayByte , 8));
        setWWN(NetworkPacket.convertByteArrayToWWNString(arrayByte,12));
        // The full 32 and 256 bytes become the strings, so any zero padding stays in them as
        // characters.
        this.setVersion(arrayByte , 36, 32 );
        this.setDescription(arrayByte , 68, 256 );
    }

    /**
     * Function name	: Constructor
     * Description      : Default constructor for ClientINfo.
     */
    public ClientInfo()
    {
    }

    /**
     * Always copies 512 bytes from offset, so the source must hold offset + 512 bytes or arraycopy
     * throws IndexOutOfBoundsException; a null array throws NullPointerException.
     */
    public ClientInfo(byte clientinfoByte[] , int offset)
    {
        byte infoArray[]  = new byte[ClientInfo.CLIENTINFO_LENGTH];
        System.arraycopy(clientinfoByte, offset, infoArray, 0, ClientInfo.CLIENTINFO_LENGTH);
        createInfo(infoArray);
    }
}
