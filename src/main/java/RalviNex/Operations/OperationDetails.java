package RalviNex.Operations;

/**
 * An operation offered on a kernel object: its opcode (0x8000 set for kernel operations), the name
 * and description the console shows, and its parameter (Boolean.TRUE while it still needs the
 * user's input); fireOperation may store its result as the parameter.
 */
public class OperationDetails
{
    private int opcode;
    private String name;
    private String description;
    private Object param;

    public OperationDetails(int opcode, String name, String description, Object param)
    {
        this.opcode = opcode;
        this.name = name;
        this.description = description;
        this.param = param;
    }

    /**
     * Name and description become empty strings, never null.
     */
    public OperationDetails(int opcode, Object param)
    {
        this(opcode, "", "", param);
    }

    public int getOpcode()
    {
        return opcode;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public Object getParam()
    {
        return param;
    }

    /**
     * fireOperation may replace the parameter with its result. Boolean.TRUE means the user's input
     * is still needed.
     */
    public void setParameter(Object param)
    {
        this.param = param;
    }
}
