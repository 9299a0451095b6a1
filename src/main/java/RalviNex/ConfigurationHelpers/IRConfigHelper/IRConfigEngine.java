package RalviNex.ConfigurationHelpers.IRConfigHelper;

import RalviNex.ConfigurationHelpers.BaseConfigEngine;
import RalviNex.ConfigurationHelpers.ConfigurationNotAllowedException;
import RalviNex.ConfigurationHelpers.IlligalConfigOperationException;
import RalviNex.ConfigurationHelpers.SpareData;
import RalviNex.SASAdapter.SASAdapter;
import RalviNex.SASPhysical.SASPhysicalDrive;

import java.util.ArrayList;

/**
 * Configuration engine of an IR controller: RAID 0 on two or more drives, RAID 1
 * on two, RAID 1E on three or more (as far as the controller lists them), one
 * virtual disk an array, no spans, global hot spares only.
 */
public class IRConfigEngine extends BaseConfigEngine
{
	public IRConfigEngine(SASAdapter adapter)
		throws ConfigurationNotAllowedException, IlligalConfigOperationException
	{
		super(adapter);
	}

	protected int maxLDsPerArray()
	{
		return 1;
	}

	protected boolean offersLevel(int guiRAIDLevel, int rowSize)
	{
		// Spanned levels and RAID 5 and 6 fall to the default, so an IR controller never offers
		// them, whatever its information lists.
		switch(guiRAIDLevel)
		{
			case 0:		return rowSize >= 2 && controllerSupports(0);
			// RAID 1 takes exactly two drives; three or more drives go to RAID 1E.
			case 1:		return rowSize == 2 && controllerSupports(1);
			case 17:	return rowSize >= 3 && controllerSupports(17);
			default:	return false;
		}
	}

	public SpareData addHotSpare(SASPhysicalDrive drive, ArrayList arrays) throws IlligalConfigOperationException
	{
		// A null or empty list is passed on unchanged and makes a global spare.
		if(arrays != null && arrays.size() > 0)
			throw new IlligalConfigOperationException("IR hot spares are global");
		return super.addHotSpare(drive, arrays);
	}
}
