/*
 * Exercises the kernel's controller jobs directly through the device objects, without the GUI.
 * Each test logs in, picks an adapter by type, fires operation codes on the adapter, its drives,
 * its virtual disks or its configuration through the Controllers helpers, and checks the refreshed
 * objects, the configuration or the code that failure() reports. Tests that change the
 * configuration read config() first and call restore in finally. destroy tears the kernel down
 * after each test.
 */
package RalviNex;

import static RalviNex.Controllers.*;
import static org.junit.jupiter.api.Assertions.*;

import KernelExceptions.VKObjectNotPresentException;
import KernelExceptions.VKOperationFailedException;

import KernelServices.NotifyObject;

import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_CTRL_PROP;
import RalviNex.LibraryAPI.StoreLib.MR_ENCL_LIST;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_FLASH_COMP_INFO;
import RalviNex.LibraryAPI.StoreLib.MR_FOREIGN_CFG_GUIDS;
import RalviNex.LibraryAPI.StoreLib.MR_LD_PROGRESS;
import RalviNex.LibraryAPI.StoreLib.MR_LD_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.MR_PD_PROGRESS;
import RalviNex.LibraryAPI.StoreLib.MR_PR_PROPERTIES;
import RalviNex.LibraryAPI.StoreLib.SL_DRIVE_DISTRIBUTION_T;
import RalviNex.LibraryAPI.StoreLib.SL_PARTITION_INFO_T;
import RalviNex.LibraryAPI.StoreLib.SL_SCSI_PASSTHRU_T;
import RalviNex.Operations.OperationDetails;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASLogicalDrive;
import RalviNex.SASPhysical.SASPhysicalDrive;

import Services.LogXMLParser;
import Services.NetworkToJavaConverter;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The controller jobs through the kernel against the StoreLib stand-in (stubs/controllers):
 * MegaRAID controller 0 with enclosure 252, drives 8-17 (array 0 = 8, 9, 10 holding the RAID 5
 * virtual disks 0 "OS" and 1 "DATA", global spare 11, 12, 13, 16 and 17 unconfigured, 14 and 15 foreign),
 * CD-ROM, tape and BBU; IR controller 0x01000000 with direct-attached drives 0-6.
 * Each test that changes the configuration puts it back.
 */
class ControllerJobsTest
{
    /**
     * The language and country bytes passed to readLogRecord.
     */
    private static final byte[] EN = "en".getBytes(), US = "US".getBytes();

    @AfterEach
    void destroy() throws Exception
    {
        RalviNex.getInstance("127.0.0.1").destroyKernel();
    }

    private static String text(byte[] bytes)
    {
        // Uses the platform charset. trim drops every leading and trailing char up to U+0020, NUL
        // padding included.
        return new String(bytes).trim();
    }

    @Test
    void adaptersAreListedWithTheirDevicesAfterLogin() throws Exception
    {
        SASServer server = login();
        SASAdapter mr = adapter(server, SASAdapter.ADAPTER_SAS_MEGARAID), ir = adapter(server, SASAdapter.ADAPTER_SAS_IR);
        assertEquals(2, server.getAdapterList().length);
        assertEquals("MegaRAID SAS 8708EM2", text(mr.getInformation().getproductName()));
        assertEquals(10, mr.getSASObjectsList(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS).length);
        assertEquals(1, mr.getSASObjectsList(SASAdapter.SAS_OBJECT_PHYSICAL_ENCLOSURES).length);
        assertEquals(1, mr.getSASObjectsList(SASAdapter.SAS_OBJECT_PHYSICAL_CDROM).length);
        assertEquals(1, mr.getSASObjectsList(SASAdapter.SAS_OBJECT_PHYSICAL_TAPE).length);
        SASPhysicalDrive d8 = drive(mr, 8);
        assertEquals("SEAGATE/ST3146855SS/0002", d8.getVendorInfo() + "/" + d8.getProductInfo() + "/" + d8.getProductRevisionLevel());
        assertEquals(24, d8.getState());
        assertEquals(2, d8.getDriveType());
        assertEquals(252, d8.getInformation().getenclDeviceId());
        assertEquals(2, drive(mr, 11).getState());
        assertEquals(0, drive(mr, 12).getState());
        assertEquals(98, mr.getBBUObject().getInformation().getrelativeStateOfCharge());
        assertEquals(1, mr.getSASObjectsList(SASAdapter.SAS_OBJECT_ARRAY).length);
        SASLogicalDrive os = virtualDisk(mr, 0);
        assertEquals("OS", os.getName());
        // 51200 MB at 2048 size units per MB, the same divisor ConfigWizardTest uses.
        assertEquals(51200L * 2048, os.getSize());
        assertEquals(3, os.getState());
        assertEquals("DATA", virtualDisk(mr, 1).getName());

        assertEquals(0x01000000, ir.getCtrlID());
        assertEquals(7, ir.getSASObjectsList(SASAdapter.SAS_OBJECT_PHYSICAL_DISKS).length);
        assertEquals(0, ir.getSASObjectsList(SASAdapter.SAS_OBJECT_PHYSICAL_ENCLOSURES).length);
        // Drives on the IR controller report 0xFFFF as their enclosure, since it has no
        // enclosures.
        assertEquals(0xFFFF, drive(ir, 0).getInformation().getenclDeviceId());
        assertEquals("IR_MIRROR", virtualDisk(ir, 0).getName());
        // The IR controller has no BBU, so asking for one throws.
        assertThrows(VKObjectNotPresentException.class, () -> ir.getBBUObject());
    }

    private static MR_CTRL_PROP props(SASAdapter adapter) throws Exception
    {
        // Operation 1 with no argument returns the controller properties.
        return (MR_CTRL_PROP)fire(adapter, 1, null);
    }

    @Test
    void controllerOperations(@TempDir Path dir) throws Exception
    {
        SASAdapter mr = adapter(login(), SASAdapter.ADAPTER_SAS_MEGARAID);
        fire(mr, 9, null);
        assertEquals(0, props(mr).getalarmEnable());
        fire(mr, 8, null);
        assertEquals(1, props(mr).getalarmEnable());
        fire(mr, 10, null);

        MR_CTRL_PROP before = props(mr);
        // Offset 4 of the properties' byte image is the rebuild rate: writing 60 there reads back
        // as getrebuildRate 60.
        byte[] rates = before.getByteArray();
        rates[4] = 60;
        fire(mr, 2, new MR_CTRL_PROP(rates, 0));
        assertEquals(60, props(mr).getrebuildRate());
        // Each accepted change raises the sequence number by exactly 1.
        assertEquals(before.getseqNum() + 1, props(mr).getseqNum());
        rates[4] = (byte)150;
        assertEquals(3, failure(() -> fire(mr, 2, new MR_CTRL_PROP(rates, 0))));
        fire(mr, 2, before);

        MR_PR_PROPERTIES patrol = mr.getPatrolReadProperties();
        byte[] manual = patrol.getByteArray();
        // Byte 0 of the patrol-read image reads back as opMode.
        manual[0] = 1;
        fire(mr, 16, new MR_PR_PROPERTIES(manual, 0));
        assertEquals(1, mr.getPatrolReadProperties().getopMode());
        fire(mr, 17, null);
        // Operation 17 is expected to put the patrol-read state at 1, and operation 18 to put it
        // back at 0.
        assertEquals(1, mr.getPatrolReadStatus().getstate());
        fire(mr, 18, null);
        assertEquals(0, mr.getPatrolReadStatus().getstate());
        fire(mr, 16, patrol);

        byte[] image = new byte[131072];
        System.arraycopy("DOB2".getBytes(), 0, image, 0, 4);
        System.arraycopy("APP".getBytes(), 0, image, 16, 3);
        // The image length goes into the int at offset 24, and the header offset 64 into the int
        // at 28, where the 12-byte version text starts.
        NetworkToJavaConverter.intToByteArray(131072, image, 24);
        NetworkToJavaConverter.intToByteArray(64, image, 28);
        System.arraycopy("1.40.52-0999".getBytes(), 0, image, 64, 12);
        Path firmware = Files.write(dir.resolve("fw.rom"), image);
        fire(mr, 3, firmware.toString());
        // refresh is needed before the component list shows the new version.
        mr.refresh();
        String app = null;
        for (MR_FLASH_COMP_INFO component : mr.getInformation().getimageComponent_MR_CTRL_INFO())
            app = text(component.getname()).equals("APP") ? text(component.getversion()) : app;
        assertEquals("1.40.52-0999", app);
        Path notFirmware = Files.write(dir.resolve("other.rom"), new byte[131072]);
        // An image with none of these header fields is refused with code 3.
        assertEquals(3, failure(() -> fire(mr, 3, notFirmware.toString())));

        assertEquals(Byte.valueOf((byte)0), fire(mr, 33281, null));
        fire(mr, 33282, Byte.valueOf((byte)1));
        assertEquals(1, mr.getMFCDefaults().getsmartMode());
        fire(mr, 33282, Byte.valueOf((byte)0));
        // Operation 33282 is fired with 1 and then with 0. Afterwards the defaults must report
        // smartMode 1 after the first call and stripe size 7 after the second.
        assertEquals(7, mr.getMFCDefaults().getstripeSize());

        MR_ENCL_LIST enclosures = (MR_ENCL_LIST)fire(mr, 5, null);
        assertEquals(1, enclosures.getcount());
        // One enclosure with 12 slots, and two devices mapped to OS drive numbers.
        assertEquals(12, enclosures.getslotCount()[0]);
        SL_DRIVE_DISTRIBUTION_T distribution = (SL_DRIVE_DISTRIBUTION_T)fire(mr, 12, null);
        assertEquals(2, distribution.getmappedDevicesCount());
        assertEquals(0, distribution.getmappedDriveInfo()[0].getosDriveNumber());
    }

    @Test
    void driveOperations() throws Exception
    {
        SASAdapter mr = adapter(login(), SASAdapter.ADAPTER_SAS_MEGARAID);
        MR_CONFIG_DATA saved = config(mr);
        try
        {
            SASPhysicalDrive d9 = drive(mr, 9), d12 = drive(mr, 12), d13 = drive(mr, 13);
            fire(d9, 2, null);
            // Operation 2 takes the drive to state 16, and operation 1 brings it back to 24.
            assertEquals(16, d9.getState());
            fire(d9, 1, null);
            assertEquals(24, d9.getState());

            fire(d9, 2, null);
            fire(d9, 4, null);
            assertEquals(0, d9.getState());
            // Operation 4 empties the drive's slot in array 0. Masking with 0xFFFF compares the id
            // as unsigned, whatever sign the stored value has.
            assertEquals(0xFFFF, config(mr).getarray()[0].getpdDeviceIds()[1] & 0xFFFF);
            fire(d12, 3, Short.valueOf((short)0));
            assertEquals(16, d12.getState());
            // Operation 3 with array 0 puts drive 12 into the empty slot, and its id appears
            // there.
            assertEquals(12, config(mr).getarray()[0].getpdDeviceIds()[1]);

            fire(d12, 5, null);
            assertEquals(20, d12.getState());
            MR_PD_PROGRESS progress = (MR_PD_PROGRESS)fire(d12, 7, null);
            assertEquals(1, progress.getactive_MR_PD_PROGRESS().getrbld());
            // The rebuild must be under way: its progress below 100 and its estimate above zero.
            assertTrue(progress.getrbld().getprogress() < 100 && progress.getrbld().getEstimatedSecs() > 0);
            // Polls with refreshed() until the rebuild finishes. The OS disk on array 0 must then
            // be back at state 3.
            waitFor(() -> refreshed(d12) == 24);
            assertEquals(3, refreshed(virtualDisk(mr, 0)));

            fire(d12, 2, null);
            fire(d12, 5, null);
            fire(d12, 6, null);
            // Operation 6 must leave the drive at state 16 before operation 1 returns it to 24.
            assertEquals(16, d12.getState());
            fire(d12, 1, null);

            fire(d13, 10, null);
            assertEquals(2, d13.getState());
            fire(d13, 13, null);
            fire(d13, 11, Short.valueOf((short)0));
            // Operation 11 with array 0 adds a second spare whose type is 1. Operation 13 then
            // frees the drive, leaving state 0.
            assertEquals(1, config(mr).getspare()[1].getspareType());
            fire(d13, 13, null);
            assertEquals(0, d13.getState());

            fire(d9, 14, null);
            // After operation 14, the drive's allowed operations must no longer include operation
            // 10.
            assertFalse(d9.getAllAllowedOperations().isOperationAllowed((short)10));
            fire(d9, 15, null);
            fire(d9, 8, null);
            fire(d9, 9, null);
        }
        finally
        {
            restore(mr, saved);
        }
    }

    /**
     * Returns the state after a refresh, or -1 when refresh throws. -1 never equals a state being
     * waited for, so a failed refresh simply counts as not yet.
     */
    private static int refreshed(ISASObject object)
    {
        try
        {
            object.refresh();
        }
        catch (Exception e)
        {
            return -1;
        }
        return object.getState();
    }

    @Test
    void virtualDiskOperations() throws Exception
    {
        SASAdapter mr = adapter(login(), SASAdapter.ADAPTER_SAS_MEGARAID);
        MR_CONFIG_DATA saved = config(mr);
        try
        {
            SASLogicalDrive data = virtualDisk(mr, 1);
            fire(data, 4, null);
            fire(data, 5, null);

            fire(data, 6, null);
            // The progress from operation 8 shows the check started by operation 6 as active, and
            // after operation 7 as no longer active.
            assertTrue(((MR_LD_PROGRESS)fire(data, 8, null)).getactive_MR_LD_PROGRESS().getcc());
            fire(data, 7, null);
            assertFalse(((MR_LD_PROGRESS)fire(data, 8, null)).getactive_MR_LD_PROGRESS().getcc());

            // Operation 9 with TRUE starts an initialization shown as fgi, and operation 10 stops
            // it.
            fire(data, 9, Boolean.TRUE);
            MR_LD_PROGRESS init = (MR_LD_PROGRESS)fire(data, 8, null);
            assertTrue(init.getactive_MR_LD_PROGRESS().getfgi());
            assertTrue(init.getfgi().getprogress() < 100);
            fire(data, 10, null);
            assertFalse(((MR_LD_PROGRESS)fire(data, 8, null)).getactive_MR_LD_PROGRESS().getfgi());

            MR_LD_PROPERTIES properties = data.getInformation().getldConfig().getproperties();
            // The name field is cleared first, so no bytes of the old, longer name remain after
            // "ARCHIVE".
            Arrays.fill(properties.getname(), (byte)0);
            System.arraycopy("ARCHIVE".getBytes(), 0, properties.getname(), 0, 7);
            // The cache policy combines two values: 12 | 1 = 13 reads back as read policy 12 and
            // write policy 1.
            properties.setdefaultCachePolicy((char)(12 | 1));
            fire(data, 2, properties);
            assertEquals("ARCHIVE", data.getName());
            assertEquals(12, data.getReadPolicy());
            assertEquals(1, data.getWritePolicy());

            SL_PARTITION_INFO_T partitions = virtualDisk(mr, 0).getPartitionInfo();
            assertEquals(3, partitions.getPartitionCount());
            // The OS disk reports three partitions, with the first marked bootable.
            assertEquals(1, partitions.getPartitionDetails()[0].getBootIndicator());

            fire(data, 3, null);
            // Operation 3 deletes DATA, leaving one virtual disk.
            assertEquals(1, config(mr).getlogDrvCount());
        }
        finally
        {
            restore(mr, saved);
        }
    }

    @Test
    void configuration() throws Exception
    {
        SASServer server = login();
        SASAdapter mr = adapter(server, SASAdapter.ADAPTER_SAS_MEGARAID), ir = adapter(server, SASAdapter.ADAPTER_SAS_IR);
        MR_CONFIG_DATA saved = config(mr);
        // The starting configuration has 1 array, 2 virtual disks and 1 spare.
        assertEquals("1 2 1", saved.getarrayCount() + " " + saved.getlogDrvCount() + " " + saved.getsparesCount());
        assertEquals(Integer.valueOf(7), fireConfig(mr, 9, null));
        try
        {
            fireConfig(mr, 2, null);
            // After operation 2, the configuration has size 16, which is just the header that
            // configOf also starts with. Operation 9 now answers 5 instead of 7.
            assertEquals(16, config(mr).getsize());
            assertEquals(Integer.valueOf(5), fireConfig(mr, 9, null));
            fireConfig(mr, 1, saved);
            // Operation 1 writes the saved configuration back, and it must read back byte for
            // byte.
            assertArrayEquals(saved.getByteArray(), config(mr).getByteArray());

            assertEquals(1, ((MR_FOREIGN_CFG_GUIDS)fireConfig(mr, 3, null)).getcount());
            MR_CONFIG_DATA foreign = (MR_CONFIG_DATA)fireConfig(mr, 4, null);
            assertEquals("OLD_MIRROR", text(foreign.getld()[0].getproperties().getname()));
            // The import argument is a raw list holding the foreign configuration and then the
            // Short 0.
            ArrayList imported = new ArrayList();
            imported.add(foreign);
            imported.add(Short.valueOf((short)0));
            fireConfig(mr, 6, imported);
            MR_CONFIG_DATA now = config(mr);
            // The import adds one array and the foreign disk, and drive 14 must become state 24.
            // refresh() returning false gives -1 and fails.
            assertEquals("2 3", now.getarrayCount() + " " + now.getlogDrvCount());
            assertEquals(24, drive(mr, 14).refresh() ? drive(mr, 14).getState() : -1);
            assertEquals(0, ((MR_FOREIGN_CFG_GUIDS)fireConfig(mr, 3, null)).getcount());

            assertEquals(1, ((MR_FOREIGN_CFG_GUIDS)fireConfig(ir, 3, null)).getcount());
            // Operation 7 with 0 clears the IR controller's single foreign configuration.
            fireConfig(ir, 7, Short.valueOf((short)0));
            assertEquals(0, ((MR_FOREIGN_CFG_GUIDS)fireConfig(ir, 3, null)).getcount());
        }
        finally
        {
            restore(mr, saved);
        }
    }

    /**
     * Builds a configuration image: a 16-byte header, 80 bytes per array and 240 per virtual disk,
     * with the counts in bytes 4 and 6. Parts are copied back to back from offset 16, so arrays
     * must come before disks. For example, configOf(1, 1, array, raid5) is 336 bytes, with the
     * array at 16 and the disk at 96.
     */
    private static MR_CONFIG_DATA configOf(int arrays, int lds, byte[]... parts)
    {
        byte[] image = new byte[16 + 80 * arrays + 240 * lds];
        image[4] = (byte)arrays;
        image[6] = (byte)lds;
        int at = 16;
        for (byte[] part : parts)
        {
            System.arraycopy(part, 0, image, at, part.length);
            at += part.length;
        }
        return new MR_CONFIG_DATA(image, 0);
    }

    @Test
    void refusedOperationsChangeNothing() throws Exception
    {
        SASServer server = login();
        SASAdapter mr = adapter(server, SASAdapter.ADAPTER_SAS_MEGARAID), ir = adapter(server, SASAdapter.ADAPTER_SAS_IR);
        MR_CONFIG_DATA saved = config(mr);
        // Operations that do not fit the device's current state are refused with 0x32. A second
        // adapter object with ids 9, 9 is refused with 0x0C.
        assertEquals(0x32, failure(() -> fire(drive(mr, 12), 1, null)));
        assertEquals(0x32, failure(() -> fire(drive(mr, 8), 10, null)));
        assertEquals(0x32, failure(() -> fire(drive(mr, 8), 5, null)));
        assertEquals(0x32, failure(() -> fire(drive(mr, 8), 14, null)));
        assertEquals(0x32, failure(() -> fire(virtualDisk(mr, 1), 7, null)));
        assertEquals(0x0C, failure(() -> new SASAdapter(9, 9, server, mr.getReceiverWWN(), SASAdapter.ADAPTER_SAS_MEGARAID, 2)));

        byte[] drivesInUse = saved.getarray()[0].getByteArray();
        drivesInUse[10] = 7;
        byte[] spaceInUse = saved.getld()[1].getByteArray();
        spaceInUse[0] = 9;
        // Each altered array or disk is refused alone with code 3, and the stored configuration
        // must stay byte-identical.
        assertEquals(3, failure(() -> fireConfig(mr, 1, configOf(1, 0, drivesInUse))));
        assertEquals(3, failure(() -> fireConfig(mr, 1, configOf(0, 1, spaceInUse))));
        assertArrayEquals(saved.getByteArray(), config(mr).getByteArray());

        byte[] array = new byte[80], raid5 = new byte[240];
        array[8] = 3;
        array[10] = 1;
        array[12] = 2;
        array[14] = 3;
        array[16] = 4;
        raid5[0] = 1;
        raid5[32] = 5;
        raid5[36] = 3;
        raid5[37] = 1;
        raid5[57] = 1;
        raid5[64] = 1;
        // A hand-built array and RAID 5 disk for the IR controller are refused with code 3, and it
        // keeps its single array.
        assertEquals(3, failure(() -> fireConfig(ir, 1, configOf(1, 1, array, raid5))));
        assertEquals(1, config(ir).getarrayCount());
    }

    private static SL_SCSI_PASSTHRU_T scsiCommand(int target, int operation)
    {
        // A 64-byte request header followed by a 96-byte data buffer. The target sits in byte 0,
        // the command's first byte in byte 8, and the buffer length 96 in both byte 12 and the int
        // at offset 56.
        byte[] command = new byte[64 + 96];
        command[0] = (byte)target;
        command[3] = 6;
        command[5] = 1;
        command[8] = (byte)operation;
        command[12] = 96;
        NetworkToJavaConverter.intToByteArray(96, command, 56);
        return new SL_SCSI_PASSTHRU_T(command, 0);
    }

    @Test
    void scsiPassThrough() throws Exception
    {
        SASAdapter mr = adapter(login(), SASAdapter.ADAPTER_SAS_MEGARAID);
        SL_SCSI_PASSTHRU_T inquiry = mr.scsiPassthruOperation(scsiCommand(8, 0x12));
        // 0x12 is the SCSI INQUIRY command. Bytes 8 to 35 of its data hold the vendor, product and
        // revision fields, padded with spaces.
        assertEquals("SEAGATE ST3146855SS     0002", new String(inquiry.getdata(), 8, 28));

        VKOperationFailedException failed = assertThrows(VKOperationFailedException.class, () -> mr.scsiPassthruOperation(scsiCommand(8, 0x28)));
        assertEquals(4126, failed.GetErrorCode());
        SL_SCSI_PASSTHRU_T sense = (SL_SCSI_PASSTHRU_T)failed.getDetail();
        assertEquals(2, sense.getscsiStatus());
        // The READ(10) command 0x28 fails with error 4126. The detail carries SCSI status 2 (CHECK
        // CONDITION), sense key 5 (ILLEGAL REQUEST) at sense byte 2, and additional sense code
        // 0x20 at byte 12.
        assertEquals(5, sense.getpRequestSenseData()[2]);
        assertEquals(0x20, sense.getpRequestSenseData()[12]);
    }

    @Test
    void driveStateChangeReachesObserversAndEventLog() throws Exception
    {
        SASServer server = login();
        // Registers for the controller's asynchronous events, without which the observers below
        // would get nothing.
        server.RegistrationCommandForAEN();
        SASAdapter mr = adapter(server, SASAdapter.ADAPTER_SAS_MEGARAID);
        SASPhysicalDrive d10 = drive(mr, 10);
        SASLogicalDrive os = virtualDisk(mr, 0);
        // Raw queues filled by the observers on whatever thread delivers the events.
        LinkedBlockingQueue driveEvents = new LinkedBlockingQueue(), diskEvents = new LinkedBlockingQueue();
        d10.addObserver((o, arg) -> driveEvents.add(arg));
        os.addObserver((o, arg) -> diskEvents.add(arg));
        byte[] offline = new byte[4];
        offline[0] = 16;
        try
        {
            // through the adapter, so that only the event refreshes the device objects
            mr.storeLibOperation((byte)2, 4, offline, (short)10, new OperationDetails(1, null));
            // poll returns null after 10 seconds without an event, and the test then fails on that
            // null.
            NotifyObject driveEvent = (NotifyObject)driveEvents.poll(10, TimeUnit.SECONDS);
            assertEquals(0x2000 + 114, driveEvent.getNotifyCode());
            assertEquals(16, ((MR_EVT_DETAIL)driveEvent.getNotifyObject()).getargs_MR_EVT_DETAIL().getpdState_args_MR_EVT_DETAIL().getnewState());
            assertEquals(16, d10.getState());
            assertEquals(0x2000 + 81, ((NotifyObject)diskEvents.poll(10, TimeUnit.SECONDS)).getNotifyCode());
            // The OS disk on the same array must show state 2 once drive 10 is offline.
            assertEquals(2, os.getState());
            waitFor(() -> logged(server, "Controller MegaRAID SAS 8708EM2: Drive 10: state changed from online to offline"));
        }
        finally
        {
            // In finally, so operation 1 returns drive 10 to its state even if an assertion fails.
            fire(d10, 1, null);
        }
    }

    private static boolean logged(SASServer server, String message)
    {
        try
        {
            // Reads 20 records from the start of the log. Any exception counts as not logged, so
            // waitFor keeps polling.
            for (Object entry : server.readLogRecord(0, 20, EN, US))
                if (message.equals(((LogXMLParser)entry).getTagValue("localizedMessage")))
                    return true;
        }
        catch (Exception e)
        {
        }
        return false;
    }
}
