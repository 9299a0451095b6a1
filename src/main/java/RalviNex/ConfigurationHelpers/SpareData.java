package RalviNex.ConfigurationHelpers;

import RalviNex.LibraryAPI.StoreLib.MR_SPARE;
import RalviNex.SASPhysical.SASPhysicalDrive;

import Services.NetworkToJavaConverter;

import java.util.ArrayList;

/**
 * A new hot spare: global when it serves no array, else dedicated to its arrays.
 */
public class SpareData
{
	private SASPhysicalDrive drive;
	private ArrayList arrays; //ArrayData the spare is dedicated to

	public SpareData(SASPhysicalDrive drive, ArrayList arrays)
	{
		this.drive = drive;
		// The list is copied, so later changes to the caller's list do not change this spare; null
		// gives a global spare.
		this.arrays = (arrays == null) ? new ArrayList() : new ArrayList(arrays);
	}

	public SASPhysicalDrive getSASPhysicalDrive()
	{
		return drive;
	}

	/**
	 * The MR_SPARE of this spare, built at the offsets MR_SPARE documents.
	 */
	MR_SPARE getMRSpare()
	{
		byte[] image = new byte[MR_SPARE.SIZE];
		NetworkToJavaConverter.unsignedShortTobyteArray(drive.getDeviceId(), image, 0);
		// Byte 2 is 1 for a dedicated spare and 0 for a global one; byte 3 holds the number of
		// arrays.
		image[2] = (byte)(arrays.size() > 0 ? 1 : 0);
		image[3] = (byte)arrays.size();
		// At most MR_SPARE.MAX_ARRAYS refs are written, two bytes each starting at offset 4.
		for(int i=0; i<arrays.size() && i<MR_SPARE.MAX_ARRAYS; i++)
		{
			short ref = ((ArrayData)arrays.get(i)).getSLArrayInfoT().getarray().getarrayRef();
			NetworkToJavaConverter.shortTobyteArray(ref, image, 4 + 2 * i);
		}
		return new MR_SPARE(image, 0);
	}
}
