package RalviNex.ConfigurationHelpers;

import RalviNex.SASAdapter.SASAdapter;

/**
 * Configuration engine of a MegaRAID controller: the RAID levels its controller
 * information lists, spans over several arrays where it supports SRL 03, up to
 * 16 LDs an array, global and dedicated hot spares.
 */
public class ConfigEngine extends BaseConfigEngine
{
	public ConfigEngine(SASAdapter adapter)
		throws ConfigurationNotAllowedException, IlligalConfigOperationException
	{
		super(adapter);
	}

	protected int maxLDsPerArray()
	{
		return 16;
	}

	protected boolean offersLevel(int guiRAIDLevel, int rowSize)
	{
		// A spanned level (bit 0x40) needs SRL 03 in the controller information, and its primary
		// level must be listed too.
		if((guiRAIDLevel & 0x40) != 0 && adapter.getInformation().getraidLevels_MR_CTRL_INFO().getSRL_03() == 0)
			return false;
		return controllerSupports(guiRAIDLevel & 0xBF);
	}
}
