package pdc.utils;

import pdc.cds.CDS;
import pdc.cds.CDSFactory;

/**
 * This class is used to convert between PSR object types like switches to 
 * breakers.
 * The object will go through the ChangeSwitch table to see which devices
 * are being changed from cds.
 */
public class ChangeSwitch
{
	/** The name of the cds with the device names */
	String _cdsname = null;
	/** The name of the cds that contains the changes */
	String _changecdsnm = null;
	/** the name of the factory */
	String _factoryname = null;
	/** The name of the cds for breakers */
	String _breakercdsnm = null;
	/** The name of the cds for fuses */
	String _fusecdsnm = null;
	/** The name of the cds for disconnect switches */
	String _dcswitchcdsnm = null;
	/** The name of the cds for classes */
	String _classcdsnm = null;
	/** The name of the cds for PSR PVs */
	String _pvpsrcdsnm = null;
	/** The name of the cds for Switches PVs */
	String _pvswitchcdsnm = null;
	/** The name of the cds for breaker PVs */
	String _pvbreakercdsnm = null;
	/** The name of the cds for PV classes */
	String _pvclasscdsnm = null;
	/** The type of conversion to perform */
	String _conversionType = "toswitch";
	/** Use the cache while performing query. */
	boolean _iscache = false;
	/** cds factory */
	CDSFactory _factory = null;
	/** The cds with the device names */
	CDS _cds = null;
	/** The cds that contains the changes */
	CDS _changecds = null;
	/** 
	 * The breaker cds
	 */
	CDS _breakercds = null;
	/** 
	 * Fuse cds
	 */
	CDS _fusecds = null;
	/** 
	 * Disconnect switch cds
	 */
	CDS _dcswitchcds = null;
	/** 
	 * Class cds
	 */
	CDS _classcds = null;
	/** 
	 * psr pv cds
	 */
	CDS _pvpsrcds = null;
	/** 
	 * switch  pv cds
	 */
	CDS _pvswitchcds = null;
	/** 
	 * breaker  pv cds
	 */
	CDS _pvbreakercds = null;
	/** 
	 * class  pv cds
	 */
	CDS _pvclasscds = null;
	
	String[] _sortStrArray;
	long[] _sortLongArray;
	int _sortCount = 0;
	
	
	/**
	 * Creates the converter from command line arguments.
	 */
	public ChangeSwitch(String[] args)
	{
		processOptions(args);
	}

	/**
	 * @param args	command line argument tokens
	 */
	private void processOptions(String[] args)
	{
		for( int i = 0; i < args.length; i++ )
		{
			if( args[i].length() > 0 )
			{
				// A flag counts only when a token follows it. Unknown flags are ignored. The value
				// token is not skipped, so it is examined again as a possible flag.
				if( args[i].charAt(0) == '-' && args.length > i + 1 )
				{
					if( args[i].equalsIgnoreCase("-factoryname") )
						_factoryname = args[i+1];
					else if( args[i].equalsIgnoreCase("-namescds") )
						_cdsname = args[i+1];
					else if( args[i].equalsIgnoreCase("-changecds") )
						_changecdsnm = args[i+1];
					else if( args[i].equalsIgnoreCase("-disconnectswitchcds") || args[i].equalsIgnoreCase("-dcswcds"))
						_dcswitchcdsnm = args[i+1];
					else if( args[i].equalsIgnoreCase("-breakercds") )
						_breakercdsnm = args[i+1];
					else if( args[i].equalsIgnoreCase("-fusecds") )
						_fusecdsnm = args[i+1];
					else if( args[i].equalsIgnoreCase("-classcds") )
						_classcdsnm = args[i+1];
					else if( args[i].equalsIgnoreCase("-pvpsrcds") )
						_pvpsrcdsnm = args[i+1];
					else if( args[i].equalsIgnoreCase("-pvbreakercds") )
						_pvbreakercdsnm = args[i+1];
					else if( args[i].equalsIgnoreCase("-pvswitchcds") )
						_pvswitchcdsnm = args[i+1];
					else if( args[i].equalsIgnoreCase("-pvclasscds") )
						_pvclasscdsnm = args[i+1];
					else if( args[i].equalsIgnoreCase("-conversiontype") || args[i].equalsIgnoreCase("-ct"))
						_conversionType = args[i+1];
					else if( args[i].equalsIgnoreCase("-isCache")) {
						// Any value except "false" turns the cache on.
						_iscache = !args[i+1].equalsIgnoreCase("false");
					}
				}
			}
		}
	}
	
	/**
	 * open the cds's that are to be compared 
	 */
	private boolean openCDS()
	{
		boolean success = false;
		try	{
			// All eleven names are required; one missing name stops the run before the factory is
			// loaded.
			if ( _cdsname == null || _changecdsnm == null || _factoryname == null || 
					_breakercdsnm == null || _dcswitchcdsnm == null || _classcdsnm==null || _fusecdsnm==null ||
					_pvpsrcdsnm == null || _pvbreakercdsnm == null || _pvswitchcdsnm == null || _pvclasscdsnm == null)
			{
				System.out.println("The cds string information was not complete. Exiting."); 
				return success;
			}
			
			_factory = CDSFactory.loadFactory( _factoryname );
			_cds = (CDS)_factory.getCDS(_cdsname,_iscache);
			_changecds = (CDS)_factory.getCDS(_changecdsnm,_iscache);
			_breakercds = (CDS)_factory.getCDS( _breakercdsnm, _iscache);
			_dcswitchcds = (CDS)_factory.getCDS( _dcswitchcdsnm, _iscache);
			_fusecds = (CDS)_factory.getCDS( _fusecdsnm, _iscache);
			_classcds = (CDS)_factory.getCDS( _classcdsnm, _iscache);
			_pvpsrcds = (CDS)_factory.getCDS( _pvpsrcdsnm, _iscache);
			_pvbreakercds = (CDS)_factory.getCDS( _pvbreakercdsnm, _iscache);
			_pvswitchcds = (CDS)_factory.getCDS( _pvswitchcdsnm, _iscache);
			_pvclasscds = (CDS)_factory.getCDS( _pvclasscdsnm, _iscache);
			if ( _factory == null || _factory.getFactoryID() <= 0 ||
					_cds == null || !_cds.isValid() ||
					_changecds == null || !_changecds.isValid() ||
					_classcds == null || !_classcds.isValid() ||
					_breakercds == null || !_breakercds.isValid() ||
					_fusecds == null || !_fusecds.isValid() ||
					_dcswitchcds == null || !_dcswitchcds.isValid() ||
					_pvpsrcds == null || !_pvpsrcds.isValid() ||
					_pvbreakercds == null || !_pvbreakercds.isValid() ||
					_pvswitchcds == null || !_pvswitchcds.isValid() ||
					_pvclasscds == null || !_pvclasscds.isValid())
			{
				success = false;
			}
			else
			{
				success = true;
			}
		}
		catch( Exception ex )
		{
			success = false;
			System.out.println("Error " + ex +" opening factory " + _factoryname + " and/or cds's " + _cdsname + " and " + _changecdsnm);
		}
		return success;
	}
	
	/**
	 * Opens the cds's and runs the requested conversion.
	 * The returned value is always false.
	 */
	public boolean execute()
	{
		boolean success = false;
		if ( openCDS() )
		{
			if ( _conversionType.equalsIgnoreCase("toswitch") )
			{
				toDiscSwitch();
			}
			else if ( _conversionType.equalsIgnoreCase("tobreaker") )
			{
				toBreakers();
			}
			else
			{
				// Any conversion type other than toswitch or tobreaker runs checkConversion, which
				// takes each device's target class from the change cds.
				checkConversion();
			}
		}
		
		return success;
	}
	
	private void toBreakers()
	{
		System.out.println("This function has not yet been implemented");
	}
	
	/**
	 * Looks up the resource specs of the named devices; names not found get 0.
	 * @param cds the cds holding the device names
	 * @param find the device names to look for
	 * @param fcnt the number of names
	 * @param pks receives the resource specs
	 * @return pks
	 */
	private long[] getResourcesFromMainCDS(CDS cds, String[] find, int fcnt, long[] pks)
	{
		// Results are index-aligned with find: pks[i] is the first device named find[i], or 0. pks
		// must hold fcnt entries. Every name in find must be non-null.
		int cnt = (int) cds.getResourceCount();
		long[] specs = new long[cnt];

		cds.getResourceSpecs(specs,0,cnt);
		String[] nms = new String[cnt];
		boolean[] nmnulls = new boolean[cnt];
		cds.getStringValues("DeviceName",specs,cnt,nms,nmnulls);
		
		int k = 0;
		int nk = 0;
		boolean found = false;
		String[] notfound = new String[fcnt];
		for(int i=0;i<fcnt;i++)
		{
			found = false;
			for(int j=0;j<cnt;j++)
			{
				if(find[i].equals(nms[j]))
				{
					pks[k++] = specs[j];
					found = true;
					break;
				}
			}
			if (!found)
			{
				notfound[nk++] = find[i]; 
				pks[k++] = 0;
			}			
		}
		
		return pks;
	}
	
	/**
	 * @param cds the cds to search
	 * @param prop the property to compare
	 * @param nm the value to look for
	 * @return the resource spec of the first match, or 0
	 */
	private long getPKForName(CDS cds, String prop, String nm)
	{
		long pk = 0;
		if ( cds == null || !cds.isValid() || nm == null)
		{
			return pk;
		}
		int cnt = (int) cds.getResourceCount();
		long[] specs = new long[cnt];

		cds.getResourceSpecs(specs,0,cnt);
		String[] values = new String[cnt];
		boolean[] isnull = new boolean[cnt];
		cds.getStringValues(prop,specs,cnt,values,isnull);
		
		for(int i=0;i<cnt;i++)
		{
			if ( values[i].equals(nm) )
			{
				pk = specs[i];
				break;
			}
		}
		return pk;
	}

	/**
	 * Converts every device listed in the change cds from a breaker to a disconnect switch.
	 */
	private void toDiscSwitch()
	{
		// Either class key is 0 when its class name is not present.
		long swclass = getPKForName(_classcds,"ClassName","DisconnectSwitch");
		long pvswclass = getPKForName(_pvclasscds,"ClassName","Switch");
		int cnt = (int) _changecds.getResourceCount();
		long[] specs = new long[cnt];

		_changecds.getResourceSpecs(specs,0,cnt);
		String[] nms = new String[cnt];
		boolean[] nmnulls = new boolean[cnt];
		_changecds.getStringValues("Name",specs,cnt,nms,nmnulls);
		long[] pks = new long[cnt];
		
		pks = getResourcesFromMainCDS(_cds,nms,cnt,pks);
		for(int i=0;i<cnt;i++)
		{
			long res = pks[i];
			// A zero spec marks a name that was not found in the main cds.
			if (res > 0)
			{
				changeDevice(res, _dcswitchcds, _cds, _breakercds, _pvpsrcds, _pvswitchcds, _pvbreakercds, swclass, pvswclass, true);
			}
			else
			{
				System.out.println(i + ") Skiping resource zero");
			}
		}
		// Changes are pushed to the cds's only here, after every device has been handled.
		_breakercds.sync();
		_dcswitchcds.sync();
		_cds.sync();
		_pvbreakercds.sync();
		_pvswitchcds.sync();
		_pvpsrcds.sync();
	}

	/**
	 * Moves a device from delcds to cds and sets its class; when deletepv is set,
	 * its PV is moved from pvdelcds to pvcds as well.
	 * @return true when the PV was moved too
	 */
	private boolean changeDevice( long res, CDS cds, CDS allcds, CDS delcds, CDS pvpsrcds, CDS pvcds, CDS pvdelcds, 
			long classpk, long pvclasspk, boolean deletepv)
	{
		boolean done = false;
		CDS cdsadd = null;
		long added = 0;
		try 
		{
			// The device joins its new type table first and leaves the old one only once it is
			// there. The new row reuses res as its key, so the PSR keeps the same resource spec.
			cdsadd = (CDS)cds.getResourceRequiredProperties();
			if ( cdsadd != null && cdsadd.isValid() )
			{
				if ( cdsadd.getResourceCount() == 0 )
				{
					// An empty required-properties set gets one blank row, so index 0 exists to be
					// filled.
					cdsadd.addResource(null);
				}
				long nres = cdsadd.getResourceSpec(0);
				cdsadd.setLongValue("PK_PowerSystemResource", nres,res);
				added = cds.addResource(cdsadd);
			}
			if ( added <= 0 )
			{
				throw new Exception("The device was not added to its new type table");
			}
			delcds.removeResource(res);
			allcds.setLongValue("FK_Class",res, classpk);
			// A PV failure is caught separately, so the device change above stays in place and
			// false is returned.
			try
			{
				if (deletepv)
				{
					// The PV is found through the device's FK_PVObject and moved under the same
					// key.
					long pvres = pvpsrcds.getLongValue("FK_PVObject",res);
					added = 0;
					cdsadd = (CDS)pvcds.getResourceRequiredProperties();
					if ( cdsadd != null && cdsadd.isValid() )
					{
						if ( cdsadd.getResourceCount() == 0 )
						{
							cdsadd.addResource(null);
						}
						long nres = cdsadd.getResourceSpec(0);
						cdsadd.setLongValue("PK_PVObject", nres, pvres);
						added = pvcds.addResource(cdsadd);
					}
					if ( added <= 0 )
					{
						throw new Exception("The PV was not added to its new type table");
					}
					pvdelcds.removeResource(pvres);
					pvpsrcds.setLongValue("FK_PVClass", res, pvclasspk);
					done = true;
				}
			}
			catch (Exception e) 
			{
				System.out.println(") Error " + e + " PV Does not contain FK_PSR to " + res);
				done = false;
			}
		} 
		catch (Exception ex) 
		{
			System.out.println(") Error " + ex + "No psr device with resource spec " + res);
			done = false;
		}
		
		return done;
	}
	
	/**
	 * Converts each device in the change cds to the class it lists there.
	 */
	private void checkConversion()
	{
		int cnt = (int) _changecds.getResourceCount();
		long[] specs = new long[cnt];

		_changecds.getResourceSpecs(specs,0,cnt);
		String[] nms = new String[cnt];
		String[] chgcl = new String[cnt];
		boolean[] nulls = new boolean[cnt];
		_changecds.getStringValues("Name",specs,cnt,nms,nulls);
		_changecds.getStringValues("ClassName", specs, cnt, chgcl, nulls);
		
		int acnt = (int) _cds.getResourceCount();
		long[] aspecs = new long[acnt];
		String[] aclass = new String[acnt];
		boolean[] anulls = new boolean[acnt];

		_cds.getResourceSpecs(aspecs,0,acnt);
		_cds.getStringValues("ClassName",aspecs,acnt,aclass,anulls);
		
		long[] pks = new long[cnt];
		
		pks = getResourcesFromMainCDS(_cds,nms,cnt,pks);
		long swclass = getPKForName(_classcds,"ClassName","DisconnectSwitch");
		long bkclass = getPKForName(_classcds,"ClassName","Breaker");
		long fsclass = getPKForName(_classcds,"ClassName","Fuse");
		long pvswclass = getPKForName(_pvclasscds,"ClassName","Switch");
		long pvbkclass = getPKForName(_pvclasscds,"ClassName","Breaker");
		for(int i=0;i<cnt;i++)
		{
			long res = pks[i];
			if (res > 0)
			{
				// Any exception for one device is printed and the loop goes on. This includes a
				// device whose current class was not found, which leaves str null.
				try
				{
					// current class of the device in the main cds
					String str = null;
					for(int j=0;j<acnt;j++)
					{
						if (aspecs[j] == res)
						{
							str = aclass[j];
							break;
						}
					}
					// Devices already of the requested class are left alone.
					if (!chgcl[i].equals(str))
					{
						if ( chgcl[i].equals("DisconnectSwitch"))
						{
							if ( str.equals("Breaker"))
							{
								changeDevice(res, _dcswitchcds, _cds, _breakercds, _pvpsrcds, _pvswitchcds, _pvbreakercds, swclass, pvswclass, true);
							}
							else if ( str.equals("Fuse"))
							{
								// Fuses and disconnect switches share the switch PV table and PV
								// class, so between them only the PSR moves and deletepv is false.
								changeDevice(res, _dcswitchcds, _cds, _fusecds, _pvpsrcds, _pvswitchcds, _pvswitchcds, swclass, pvswclass, false);
							}
							else
							{
								System.out.println(i + ") The conversion from " + str + " to " + chgcl[i] + " can not be performed for " + res + ":" + nms[i]);
							}
						}
						else if ( chgcl[i].equals("Breaker"))
						{
							if ( str.equals("DisconnectSwitch"))
							{
								changeDevice(res, _breakercds, _cds, _dcswitchcds, _pvpsrcds, _pvbreakercds, _pvswitchcds, bkclass, pvbkclass, true);
							}
							else if ( str.equals("Fuse"))
							{
								changeDevice(res, _breakercds, _cds, _fusecds, _pvpsrcds, _pvbreakercds, _pvswitchcds, bkclass, pvbkclass, true);
							}
							else
							{
								System.out.println(i + ") The conversion from " + str + " to " + chgcl[i] + " can not be performed for " + res + ":" + nms[i]);
							}
						}
						else if ( chgcl[i].equals("Fuse"))
						{
							if ( str.equals("DisconnectSwitch"))
							{
								changeDevice(res, _fusecds, _cds, _dcswitchcds, _pvpsrcds, _pvswitchcds, _pvswitchcds, fsclass, pvswclass, false);
							}
							else if ( str.equals("Breaker"))
							{
								changeDevice(res, _fusecds, _cds, _breakercds, _pvpsrcds, _pvswitchcds, _pvbreakercds, fsclass, pvswclass, true);
							}
							else
							{
								System.out.println(i + ") The conversion from " + str + " to " + chgcl[i] + " can not be performed for " + res + ":" + nms[i]);
							}
						}
						else
						{
							System.out.println(i + ") No valid class for conversion " + chgcl[i] + " for object " + nms[i]);
						}
					}
				}
				catch (Exception e)
				{
					System.out.println(i + ") Error " + e + " converting " + res + ":" + nms[i]);
				}
			}
		}
		_breakercds.sync();
		_dcswitchcds.sync();
		// The fuse cds is synced here because conversions in this method can move devices into or
		// out of it.
		_fusecds.sync();
		_cds.sync();
		_pvbreakercds.sync();
		_pvswitchcds.sync();
		_pvpsrcds.sync();		
	}
	
	/**
	 * Stop the underlying components. 
	 * This should always be called before the constructor class is destroyed. 
	 */
	public void stop()
	{
		// Cleanup runs only for a factory that was loaded with a positive ID.
		if ( _factory != null && _factory.getFactoryID() > 0) {
			_factory.cleanup();
		}
	}


	/**
	 * Runs the conversion with the given command line options.
	 */
	public static void main(String[] args)
	{
		ChangeSwitch chg = new ChangeSwitch(args);
		// The result is ignored, and stop runs whether or not the cds's opened.
		chg.execute();
		chg.stop();
	}
}
