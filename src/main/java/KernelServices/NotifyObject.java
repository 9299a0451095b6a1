package KernelServices;

/**
 * What a kernel object tells its observers: 4098 a plug-in is gone, 4099 the framework is not
 * reachable, 8193 configuration changed, 8194 device list changed, 0x2000 + code a controller event
 * (the object is then its MR_EVT_DETAIL).
 */
public class NotifyObject
{
    private int notifyCode;
    private Object notifyObject;

    /**
     * Both values are kept as given and are not checked.
     */
    public NotifyObject(int notifyCode, Object notifyObject)
    {
        this.notifyCode = notifyCode;
        this.notifyObject = notifyObject;
    }

    public int getNotifyCode()
    {
        return notifyCode;
    }

    public Object getNotifyObject()
    {
        return notifyObject;
    }
}
