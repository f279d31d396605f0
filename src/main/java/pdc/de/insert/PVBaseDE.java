/*
 * Builds the property entries that describe pictorial-view objects: a generic PVObject record plus
 * specific records (connectors, points, PSR records, labels, real-time fields, displays and
 * parent-child relationships), written into a Properties set under keys of the form alias.field.
 * Records point at one another through reference strings of the form "_$" + alias + ".field". Each
 * object-creating helper therefore calls addPVObject first and then links its specific record to
 * that object's PK_PVObject. addPVPSR is the composite entry point that chains object, connectors,
 * PSR record, label and real-time field. Class, subtype, text-type and station lookups all go to
 * the shared DEConfig.
 */
package pdc.de.insert;

import pdc.de.DEConfig;
import pdc.de.PVTextAttribute;
import pdc.de.Properties;

public abstract class PVBaseDE extends DeBaseObject
{
	//--------------------------------------------------------------------------
	//-- method: addConnector
	//--------------------------------------------------------------------------
	protected void addConnector(Properties p, String parentalias, String alias,
		String classname, String t1, String subtype, String fk_terminal)
	{
		// The connector gets its own PVObject with zero size and point size at the origin. A
		// PVtoPV relationship keyed alias_conn2alias (for example "A_CONN_1_conn2A_CONN_1") then
		// makes it a child of the parent's PVObject.
		addPVObject(p, alias, classname, subtype, "0", "0", "0");
		addRelationship(p, alias, "conn2"+alias, 
			makePVObjReference(parentalias),
			makePVObjReference(alias));

		String pvcalias = alias+"_PVCON";
		setCDSDef(p, pvcalias, "PVConnector");
		// The connector record shares the primary key of its PVObject and names the owning device
		// through the parent's PVObject reference; T1 carries the terminal label, such as "T2".
		p.setProperty(pvcalias+".PK_PVObject", "_$"+alias+"_PVOBJ.PK_PVObject");
		p.setProperty(pvcalias+".T1", t1);
		p.setProperty(pvcalias+".FK_Device1", "_$"+parentalias+"_PVOBJ.PK_PVObject");
		p.setProperty(pvcalias+".direct", "true");
		p.setProperty(pvcalias+".FK_Terminal", fk_terminal);

		// Exactly three PVPoint records, with order 1, 2 and 3, are added per connector, each
		// referencing the connector record's PK_PVObject: for example A_CONN_1_PVPT1 to
		// A_CONN_1_PVPT3.
		for (int ipt = 1; ipt <= 3; ipt++)
		{
			String ptalias = alias+"_PVPT"+ipt;
			setCDSDef(p, ptalias, "PVPoint");
			p.setProperty(ptalias+".FK_PVObject", "_$"+pvcalias+".PK_PVObject");
			p.setProperty(ptalias+".order", String.valueOf(ipt));
		}
	}

	//--------------------------------------------------------------------------
	//-- method: addPVObject
	//--------------------------------------------------------------------------
	protected void addPVObject(Properties p, String alias, String classname,
		String subtype, String height, String width, String ptsize)
	{
		// Places the object at x = y = "0"; only the nine-argument overload lets callers position
		// it.
		addPVObject(p, alias, classname, subtype, height, width, ptsize, "0", "0");
	}

	protected void addPVObject(Properties p, String alias, 
		String classname, String subtype, String height, String width, String ptsize, String x, String y)
	{
		String pvobjalias = alias+"_PVOBJ";
		setCDSDef(p, pvobjalias, "PVObject");
		// The class name is translated to a key by the configuration lookup, but the subtype is
		// stored as given, so callers must already pass a subtype key.
		p.setProperty(pvobjalias+".FK_PVClass", findPVClass(classname));
		p.setProperty(pvobjalias+".FK_PVSubtype", subtype);
		p.setProperty(pvobjalias+".height", height);
		p.setProperty(pvobjalias+".width", width);
		p.setProperty(pvobjalias+".pointSize", ptsize);
		p.setProperty(pvobjalias+".x", x);
		p.setProperty(pvobjalias+".y", y);
	}

	/**
	 * These lookups and setters forward to _config, so the station and system-overview mappings
	 * live in the configuration object rather than in this writer.
	 */
	protected String findPVClass(String classname) { return _config.findPVClass(classname); }
	protected String findPVSubType(String subtype) { return _config.findPVSubType(subtype); }
	protected String findPVStation(String cimstation) { return _config.findPVStation(cimstation); }
	protected String findSOStation(String cimstation) { return _config.findSOStation(cimstation); }

	protected void setNewPVStation(String cimstation, String newpvstation) { _config.setNewPVStation(cimstation, newpvstation); }
	protected void setNewSOStation(String cimstation, String newsostation) { _config.setNewSOStation(cimstation, newsostation); }

	protected String getSystemOverview() { return _config.getSystemOverview(); }
	protected void setSystemOverview(String sover) { _config.setSystemOverview(sover); }

	public PVBaseDE(DEConfig configuration, String ctxadd)
	{
		super(configuration, ctxadd);
	}

	public void addPVPSR(Properties p, String alias, String classname, String fk_parent, String fk_cimpsr, int numconn, String[] terminals,
		String width, String height, String ptsize, String fk_subtype)
	{ addPVPSR(p, alias, classname, fk_parent, fk_cimpsr, numconn, terminals, width, height, ptsize, fk_subtype, "0", "0"); }
	/* fk_parent (nullable) */
	public void addPVPSR(Properties p, String alias, String classname, String fk_parent, String fk_cimpsr, int numconn, String[] terminals,
		String width, String height, String ptsize, String fk_subtype, String x, String y)
	{
		// Built by hand in the same format that makePVObjReference returns.
		String pvobjid = "_$"+alias+"_PVOBJ.PK_PVObject";
		addPVObject(p, alias, classname, fk_subtype, height, width, ptsize, x, y);
		// Without fk_parent, no parentrel relationship is written for this object.
		if (fk_parent != null)
			addRelationship(p, alias, "parentrel", fk_parent, makePVObjReference(alias));

		// One connector is added per terminal, so numconn must not exceed terminals.length or
		// terminals[iconn-1] throws ArrayIndexOutOfBoundsException; numconn 0 adds none. With
		// alias "A" and numconn 2, this yields A_CONN_1 (T1, terminals[0]) and A_CONN_2 (T2,
		// terminals[1]).
		for (int iconn = 1; iconn <= numconn; iconn++)
		{
			String connalias = alias+"_CONN_"+iconn;
			addConnector(p, alias, connalias, "Connector", "T"+iconn, fk_subtype, terminals[iconn-1]);	
		}

		String pvpsralias = alias+"_PVPSR";
		// The PSR record reuses the object's key and ties it to the power system resource
		// fk_cimpsr.
		setCDSDef(p, pvpsralias, "PVPSR");
		p.setProperty(pvpsralias+".PK_PVObject", pvobjid);
		p.setProperty(pvpsralias+".FK_PowerSystemResource", fk_cimpsr);
	
		//-- check for label 
		String pvlabelclass = getPVLabelClass(classname);
		// A label is added only when the configuration maps this class to a label class. Its font
		// attributes come from the configured label text attributes, and it hangs off this
		// object's PVObject reference.
		if (pvlabelclass != null)
		{
			PVTextAttribute tt = _config.getLabelTextAttrib(classname);
			addPVPSRLabel(p, alias+"_PSRLAB", pvobjid, fk_subtype,
				tt._name, tt._style, tt._size, tt._color, pvlabelclass);
		}
		
		String rtclass = findPVRTField(classname);
		// A real-time field is likewise added only for classes with a configured RT field class.
		// Because addPVRTField appends its own suffix, the record ends up keyed
		// alias_RTFIELD_RTFIELD.
		if (rtclass != null)
		{
			PVTextAttribute tt = _config.getRTFieldTextAttrib(classname);
			addPVRTField(p, alias+"_RTFIELD", rtclass, classname, pvobjid, fk_subtype,
				tt._name, tt._style, tt._size, tt._color);
		}
	}
	
	//--------------------------------------------------------------------------
	//-- method: addPVSystemOverview
	//--------------------------------------------------------------------------
	public String addPVSystemOverview(Properties p)
	{
		//-- add display
		String balias = "sysover";
		// Creates a fixed display object of height 1550 and width 2300 under the constant alias
		// "sysover", so a second call on the same Properties reuses the same keys.
		addPVObject(p, balias, "display", "0", "1550", "2300", "0");
		String pvobjid = makePVObjReference(balias);
		String pvdalias = balias+"_DISP";
		setCDSDef(p, pvdalias, "PVDisplay");
		p.setProperty(pvdalias+".PK_PVObject", pvobjid);
		p.setProperty(pvdalias+".name", "* * SystemMap * *");
		p.setProperty(pvdalias+".color", "black");
		p.setProperty(pvdalias+".gridX", "10");
		p.setProperty(pvdalias+".gridY", "10");
		// Returns the display's PVObject reference so callers can parent other objects to it.
		return pvobjid;
	}

	public void addRelationship(Properties p, String alias, String relname, String parent, String child)
	{
		// The relationship key is alias_relname, so one alias can carry several relationships as
		// long as their names differ; parent and child are reference strings.
		String relalias = alias+"_"+relname;
		setCDSDef(p, relalias, "PVtoPV");
		p.setProperty(relalias+".FK_Parent", parent);
		p.setProperty(relalias+".FK_Child", child);
	}
	
	public String findPVTextType(String font, String style, String size, String color)
	{ return _config.findPVTextType(font, style, size, color); }

	public void processDelete(String key) { }

	/**
	 * This is the reference format used throughout for pointing at an alias's PVObject key:
	 * "sysover" gives "_$sysover_PVOBJ.PK_PVObject".
	 */
	public String makePVObjReference(String alias)
	{ return "_$"+alias+"_PVOBJ.PK_PVObject"; }

	protected String[][] getTemplate()
	{
		return null;
	}
		


	//--------------------------------------------------------------------------
	//-- method: addPVLabel 
	//--------------------------------------------------------------------------
	public void addPVLabel(Properties p, String alias, String value, String parent,
		String subtype, String font, String style, String size, String color, String x, String y)
	{
		// Free labels use the fixed class "Label" and take x and y as given, whereas PSR labels
		// and RT fields fall back to built-in positions.
		addPVObject(p, alias, "Label", subtype, "0", "0", "0", x, y);
		String pvobjid = makePVObjReference(alias);
		String labalias = alias+"_LABEL";
		setCDSDef(p, labalias, "PVLabel");
		p.setProperty(labalias+".PK_PVObject", pvobjid);
		p.setProperty(labalias+".fontName", font);
		p.setProperty(labalias+".fontStyle", style);
		p.setProperty(labalias+".fontSize", size);
		p.setProperty(labalias+".color", color);

		// The text goes into a single label row with order 0, which references the label's
		// PVObject.
		String lrowalias = alias+"_PVLROW";
		setCDSDef(p, lrowalias, "PVLabelRow");
		p.setProperty(lrowalias+".FK_PVLabel", pvobjid);
		p.setProperty(lrowalias+".value", value);
		p.setProperty(lrowalias+".order", "0");
	
		addRelationship(p, alias, "label2parent", parent, pvobjid);	
	}

	public void addPVPSRLabel(Properties p, String alias, String parent,
		String subtype, String font, String style, String size, String color, String labelclass)
	{
		// A null class becomes "PSRLabel", and any other name the configuration cannot resolve
		// also falls back to "PSRLabel"; "PSRLabel" itself is kept without a lookup.
		if (labelclass == null) labelclass = "PSRLabel";
		if ((!labelclass.equals("PSRLabel")) && (findPVClass(labelclass) == null)) labelclass = "PSRLabel";
		
		// PSR labels sit at a fixed position of x 30, y 20.
		addPVObject(p, alias, labelclass, subtype, "0", "0", "0", "30", "20");
		String pvobjid = makePVObjReference(alias);
		String labalias = alias+"_LABEL";
		setCDSDef(p, labalias, "PVLabel");
		p.setProperty(labalias+".PK_PVObject", pvobjid);
		p.setProperty(labalias+".fontName", font);
		p.setProperty(labalias+".fontStyle", style);
		p.setProperty(labalias+".fontSize", size);
		p.setProperty(labalias+".color", color);

		// The PVPSRLabel record is keyed by the bare alias, while the object and label records
		// carry the _PVOBJ and _LABEL suffixes.
		setCDSDef(p, alias, "PVPSRLabel");
		p.setProperty(alias+".PK_PVObject", pvobjid);
		p.setProperty(alias+".FK_PowerSystemResource", parent);

		String lrowalias = alias+"_PVLROW";
		setCDSDef(p, lrowalias, "PVLabelRow");
		p.setProperty(lrowalias+".FK_PVLabel", pvobjid);
		p.setProperty(lrowalias+".order", "0");

		addRelationship(p, alias, "label2parent", parent, pvobjid);	
	}
	
	//-- nullable x and y
	public void addPVRTField(Properties p, String alias, String rtclass, String parentclassnm,
		String parent, String subtype, String font, String style, String size, String color)
	{ addPVRTField(p, alias, rtclass, parentclassnm, parent, subtype, font, style, size, color, null, null); }
	
	public void addPVRTField(Properties p, String alias, String rtclass, String parentclassnm,
		String parent, String subtype, String font, String style, String size, String color, String x, String y)
	{
		// The text-type key comes from the combination of font, style, size and colour, and the
		// parent class name is resolved to a class key for FK_PSRClass.
		String tt = findPVTextType(font, style, size, color);
		String parentclass = findPVClass(parentclassnm);
		
		// Null coordinates default to x 30, y 40, distinct from the PSR label's fixed 30, 20.
		String cx = x == null ? "30" : x;
		String cy = y == null ? "40" : y;

		addPVObject(p, alias, rtclass, subtype, "0", "0", "0", cx, cy);
		String pvobjid = makePVObjReference(alias);

		String rtalias = alias+"_RTFIELD";
		setCDSDef(p, rtalias, "PVRTField");
		p.setProperty(rtalias+".PK_PVObject", pvobjid);
		p.setProperty(rtalias+".FK_PVTextType", tt);
		p.setProperty(rtalias+".FK_PowerSystemResource", parent);
		p.setProperty(rtalias+".FK_PSRClass", parentclass);

		addRelationship(p, alias, "label2parent", parent, pvobjid);	
	}

	public String getPVLabelClass(String pvclass) { return _config.getPVLabelClass(pvclass); }
	public String findPVRTField(String pvclass) { return _config.findPVRTField(pvclass); }
}
