package RalviNex.SASPhysical;

import KernelExceptions.VKNotRespondingException;
import KernelExceptions.VKOperationFailedException;

import RalviNex.SASAdapter.SASAdapter;

/**
 * A CD-ROM drive (SCSI device type 5) of a controller; its information is read as for every physical device.
 */
public class SASCDROM extends SASPhysicalDevice
{
    public SASCDROM(short index, short deviceId, SASAdapter adapter) throws VKNotRespondingException, VKOperationFailedException
    {
        // All reading is done by SASPhysicalDevice. This class only gives CD-ROM drives a type of
        // their own.
        super(index, deviceId, adapter);
    }
}
