package RalviNex;

import static RalviNex.Controllers.*;
import static org.junit.jupiter.api.Assertions.*;

import KernelServices.NotifyObject;

import RalviNex.ConfigurationHelpers.ArrayData;
import RalviNex.ConfigurationHelpers.ArrayHoleData;
import RalviNex.ConfigurationHelpers.AssistedConfigEngine;
import RalviNex.ConfigurationHelpers.AssistedConfigRAIDLevelAndSizeInfo;
import RalviNex.ConfigurationHelpers.ConfigEngine;
import RalviNex.ConfigurationHelpers.ConfigurationNotAllowedException;
import RalviNex.ConfigurationHelpers.IRConfigHelper.IRConfigEngine;
import RalviNex.ConfigurationHelpers.IlligalConfigOperationException;
import RalviNex.ConfigurationHelpers.LDData;
import RalviNex.ConfigurationHelpers.RAIDLevelAndSize;
import RalviNex.LibraryAPI.StoreLib.MR_CONFIG_DATA;
import RalviNex.LibraryAPI.StoreLib.MR_EVT_DETAIL;
import RalviNex.LibraryAPI.StoreLib.MR_LD_CONFIG;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASLogical.SASLogicalDrive;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The configuration engine against the simulated controllers (stubs/controllers): MegaRAID with
 * unconfigured drives 12, 13, 16, 17 (and 14, 15 of the foreign group), IR with unconfigured
 * drives 2, 3 and 6 and room for one more virtual disk. Each test puts the configuration back.
 */
class ConfigEngineTest
{
    @AfterEach
    void destroy() throws Exception
    {
        RalviNex.getInstance("127.0.0.1").destroyKernel();
    }

    /**
     * The engine methods take an ArrayList, and Arrays.asList alone is fixed size, so the items
     * are copied into a mutable list.
     */
    private static ArrayList list(Object... items)
    {
        return new ArrayList(Arrays.asList(items));
    }

    /**
     * A one-element list with the array's hole 0, the form that the LDData constructor takes.
     */
    private static ArrayList holes(ArrayData array)
    {
        return list(new ArrayHoleData(array, 0));
    }

    @Test
    void guidedVirtualDisksOnMegaRAID() throws Exception
    {
        SASServer server = login();
        server.RegistrationCommandForAEN();
        SASAdapter mr = adapter(server, SASAdapter.ADAPTER_SAS_MEGARAID);
        MR_CONFIG_DATA saved = config(mr);
        LinkedBlockingQueue events = new LinkedBlockingQueue();
        // Collects every notification from the adapter, so the end of the test can look for the
        // event raised after the commit.
        mr.addObserver((o, arg) -> events.add(arg));
        try
        {
            // RAID level 5 and two virtual disks, in the same argument order that
            // GuidedConfigDialog uses.
            AssistedConfigEngine engine = new AssistedConfigEngine(mr, 5, 2);
            ArrayList offers = engine.getRAIDLevelAndSize();
            assertEquals(1, offers.size());
            AssistedConfigRAIDLevelAndSizeInfo raid5 = (AssistedConfigRAIDLevelAndSizeInfo)offers.get(0);
            assertEquals(5, raid5.getRaidLevel());
            raid5.setLDNumber(engine.getHintLDNumber());
            engine.createLogicalDrives(raid5);
            ArrayList lds = new ArrayList(engine.getNewlyCreatedLDs());
            assertEquals(2, lds.size());
            for (int i = 0; i < 2; i++)
            {
                LDData ld = (LDData)lds.get(i);
                ld.setStripeSize((byte)8);
                ld.setPolicy((byte)12, (byte)1, (byte)96, (byte)0, (byte)2);
                ld.setInitState((byte)1);
                ld.setName("GUIDED_" + i);
            }
            // The two disks split the RAID 5 maximum evenly; rounding may lose less than 8.
            assertTrue(Math.abs(raid5.getMaxSize() - 2 * ((LDData)lds.get(0)).getSize()) < 8);
            engine.commit();

            assertEquals(saved.getarrayCount() + 1, mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY).size());
            assertEquals(saved.getlogDrvCount() + 2, mr.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).size());
            for (int i = 0; i < 2; i++)
            {
                LDData ld = (LDData)lds.get(i);
                SASLogicalDrive vd = virtualDisk(mr, ld.getLDID());
                MR_LD_CONFIG made = vd.getInformation().getldConfig();
                assertEquals("GUIDED_" + i, vd.getName());
                // Each committed value must match its setter above: level 5, stripe size 8, init
                // state 1, and the last policy argument, 2, as the disk cache policy.
                assertEquals("5 8 1 2", made.getparams().getPRL() + " " + made.getparams().getstripeSize() + " "
                    + made.getparams().getinitState() + " " + made.getproperties().getdiskCachePolicy());
                // The first three policy arguments come back as the read, default write and IO
                // cache policies.
                assertEquals("12 1 96", vd.getReadPolicy() + " " + vd.getDefaultWritePolicy() + " " + vd.getIOCachePolicy());
                // A RAID 5 span of n drives holds data on n - 1 of them, and dividing by 2048
                // gives the units of getSize. For example, 4 drives of 2048000 blocks give 2048000
                // * 3 / 2048 = 3000.
                assertEquals(ld.getSize(), made.getspan()[0].getnumBlocks() * (made.getparams().getnumDrives() - 1) / 2048);
            }
            boolean raised = false;
            // Each poll waits up to 10 seconds. The loop ends at the first matching event, or when
            // a poll times out and returns null.
            for (Object event; !raised && (event = events.poll(10, TimeUnit.SECONDS)) != null;)
                raised = ((NotifyObject)event).getNotifyCode() == 8193 && ((NotifyObject)event).getNotifyObject() instanceof MR_EVT_DETAIL
                    && ((MR_EVT_DETAIL)((NotifyObject)event).getNotifyObject()).getcode() == 75;
            assertTrue(raised);
        }
        finally
        {
            restore(mr, saved);
        }
    }

    @Test
    void manualVirtualDiskOnIR() throws Exception
    {
        SASServer server = login();
        SASAdapter ir = adapter(server, SASAdapter.ADAPTER_SAS_IR);
        MR_CONFIG_DATA saved = config(ir);
        try
        {
            IRConfigEngine engine = new IRConfigEngine(ir);
            ArrayData array = engine.createArray(list(drive(ir, 2), drive(ir, 3)));
            assertEquals(list(array), engine.getArraysWithFreeSpaceRemaining());
            ArrayList levels = engine.getPossibleRAIDLevelAndSize(list(array));
            assertEquals(2, levels.size());
            RAIDLevelAndSize raid1 = (RAIDLevelAndSize)levels.get(1);
            assertEquals(1, raid1.getGUIRAIDLevel());
            assertTrue(raid1.getMaxSize() > 60000 && raid1.getMaxSize() <= 70007 && raid1.getMinSize() < 100);

            LDData ld = new LDData(holes(array), (byte)1, 20000, engine, (byte)0);
            engine.addNewLD(ld);
            assertEquals(20000, ld.getSize());
            // Once one virtual disk exists, the array is no longer offered even though space
            // remains, which matches the IR controller having room for only one more.
            assertTrue(engine.getArraysWithFreeSpaceRemaining().isEmpty());
            ld.deleteNewLD();
            assertTrue(engine.getNewlyCreatedLDs().isEmpty());
            // Deleting the uncommitted disk must give back the whole RAID 1 maximum.
            assertEquals(raid1.getMaxSize(), ((RAIDLevelAndSize)engine.getPossibleRAIDLevelAndSize(list(array)).get(1)).getMaxSize());
            ld = new LDData(holes(array), (byte)1, 30000, engine, (byte)0);
            engine.addNewLD(ld);
            engine.addHotSpare(drive(ir, 6), null);
            engine.commit();

            assertEquals(saved.getlogDrvCount() + 1, ir.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_LOGICAL_DEVICE).size());
            SASLogicalDrive vd = virtualDisk(ir, ld.getLDID());
            assertEquals(1, vd.getInformation().getldConfig().getparams().getPRL());
            // getSize is in blocks: 61440000 / 2048 = 30000.
            assertEquals(30000, vd.getSize() / 2048);
            assertEquals(saved.getarrayCount() + 1, ir.getSASObjectsArrayList(SASAdapter.SAS_OBJECT_ARRAY).size());
            assertEquals(24, drive(ir, 2).getState());
            assertEquals(2, drive(ir, 6).getState());
        }
        finally
        {
            restore(ir, saved);
        }
    }

    @Test
    void refusedHoleGivesBackTheSpaceTaken() throws Exception
    {
        // Nothing is committed in this test, so nothing needs restoring.
        SASAdapter mr = adapter(login(), SASAdapter.ADAPTER_SAS_MEGARAID);
        ConfigEngine engine = new ConfigEngine(mr);
        ArrayData first = engine.createArray(list(drive(mr, 12), drive(mr, 13)));
        ArrayData raid0 = engine.createArray(list(drive(mr, 16), drive(mr, 17)));
        new LDData(holes(raid0), (byte)0, 1000, engine, (byte)0);
        long free = new ArrayHoleData(first, 0).getFreeSpaceTotalSizeInBlocks();
        ArrayList both = list(new ArrayHoleData(first, 0), new ArrayHoleData(raid0, 0));
        // Level 65, shown as RAID 10 by raidLevelText, over both holes with 1000000 is refused.
        // The next line checks that the first array's free space is as it was before the attempt.
        assertThrows(IlligalConfigOperationException.class, () -> new LDData(both, (byte)65, 1000000, engine, (byte)0));
        assertEquals(free, new ArrayHoleData(first, 0).getFreeSpaceTotalSizeInBlocks());
        assertThrows(IlligalConfigOperationException.class, () -> new LDData(both, (byte)65, 1000000, engine, (byte)0, (byte)7));
        assertEquals(free, new ArrayHoleData(first, 0).getFreeSpaceTotalSizeInBlocks());
    }

    @Test
    void rulesRefuse() throws Exception
    {
        SASServer server = login();
        SASAdapter ir = adapter(server, SASAdapter.ADAPTER_SAS_IR);
        IRConfigEngine engine = new IRConfigEngine(ir);
        ArrayData three = engine.createArray(list(drive(ir, 2), drive(ir, 3), drive(ir, 6)));
        assertThrows(IlligalConfigOperationException.class, () -> new LDData(holes(three), (byte)1, 1000, engine, (byte)0));
        engine.deleteEveryThing();
        ArrayData two = engine.createArray(list(drive(ir, 2), drive(ir, 3)));
        assertThrows(IlligalConfigOperationException.class, () -> new LDData(holes(two), (byte)5, 1000, engine, (byte)0));
        // 80000 is above the two-drive RAID 1 maximum, which the manual test bounds at 70007.
        assertThrows(IlligalConfigOperationException.class, () -> new LDData(holes(two), (byte)1, 80000, engine, (byte)0));
        LDData ld = new LDData(holes(two), (byte)1, 1000, engine, (byte)0);
        assertThrows(IlligalConfigOperationException.class, () -> ld.setName("SIXTEEN_LETTERS_"));

        // RAID 0 with 63 virtual disks must be refused, and it must leave no new disks on the
        // engine.
        AssistedConfigEngine guided = new AssistedConfigEngine(adapter(server, SASAdapter.ADAPTER_SAS_MEGARAID), 0, 63);
        AssistedConfigRAIDLevelAndSizeInfo raid0 = (AssistedConfigRAIDLevelAndSizeInfo)guided.getRAIDLevelAndSize().get(0);
        raid0.setLDNumber(guided.getHintLDNumber());
        assertThrows(IlligalConfigOperationException.class, () -> guided.createLogicalDrives(raid0));
        assertTrue(guided.getNewlyCreatedLDs().isEmpty());

        // A view-only login must stop a ConfigEngine from being built at all.
        server.login("admin", "admin123", SASServer.VIEW_ONLY_ACCESS);
        assertThrows(ConfigurationNotAllowedException.class, () -> new ConfigEngine(adapter(server, SASAdapter.ADAPTER_SAS_MEGARAID)));
    }
}
