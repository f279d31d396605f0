package pdc.de;

/**
 * Text attributes of a label or RT field: font family, style, size and color. Together they
 * are the key of a de2_pvtexttype row (see DEConfig.findPVTextType). Callers may change the
 * fields of the instance they get.
 */
public class PVTextAttribute
{
	public String _name = "Courier";
	public String _style = "plain";
	public String _size = "12";
	public String _color = "white";
}
