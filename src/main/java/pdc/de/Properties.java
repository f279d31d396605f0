package pdc.de;

/** Custom properties that complains about duplicate keys
 */
public class Properties extends pdc.utils.Properties {

	private static final long serialVersionUID = 1L;

	/**	be informed of a dup key
	 */
	public synchronized Object setProperty(String key, String value) {
		// The return value is the previous value. When it is non-null, the new value has still
		// replaced it, and the overwrite is only reported.
		String o=(String)super.setProperty(key,value);
		if (o!=null) {
			StringBuffer b=new StringBuffer();
			b.append("** pdc.de.Properties insert duplicate key of [");
			b.append(key);
			b.append("] value1=");
			b.append(o);
			b.append(", value2=");
			b.append(value);
			System.out.println(b.toString());
		}
		return o;
	} 

	/**	replace a property without complaints
	 */
	public synchronized Object replaceProperty(String key, String value) {
		// Same store as setProperty but with no report, for deliberate overwrites.
		return super.setProperty(key,value);
	}

}
