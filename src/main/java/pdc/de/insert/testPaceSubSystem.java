/*
 * Provides a PaceSubSystem that builds a pdc.cds.CDSFactory from a factory definition, host and
 * port. It hands out CDS instances by name, creating each one on first request and caching it in a
 * Hashtable for later calls.
 */
package pdc.de.insert;

import com.rallazo.ccapi.cds.CDS;
import com.rallazo.ccapi.cds.CDSFactory;

import java.util.HashMap;
import java.util.Hashtable;

import pdc.pace.subsys.PaceSubSystem;

	class testPaceSubSystem implements PaceSubSystem
	{
		/**
		 * These defaults are overwritten by the only constructor.
		 */
		String _fdef = "CsvCDS:FileName=config/factory.csv";
		String _host = "localhost";
		int _port = 20024;
		CDSFactory _fact = null;
		Hashtable _cdss = new Hashtable();

		public testPaceSubSystem(String factdef, String host, int port)
		{
			_fdef = factdef;
			_host = host;
			_port = port;
			_fact = new pdc.cds.CDSFactory(factdef, host, port);
		}

		public CDS getCDS(String name)
		{
			CDS cds = (CDS)_cdss.get(name);
			if (cds == null)
			{
				// If the factory returned null here, Hashtable.put would throw
				// NullPointerException.
				cds = _fact.getCDS(name, true);
				_cdss.put(name, cds);
			}

			return cds;
		}

		public CDSFactory getCDSFactory()
		{ return _fact; }
	
		public HashMap indexCdsByName(java.lang.String cdsname, java.lang.String propname)
		{ return null; }
	}
