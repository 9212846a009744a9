package tangram.dm.buffer.eko;

import tangram.dm.buffer.TngDmBuffer;
import tangram.dm.buffer.TngDmField;

/**
 * Položka dokumentu, tabuľka DOCR: dvojica kľúč - hodnota hlavičky xh (DOCH.XX).
 */
public class Docr extends TngDmBuffer {

	public TngDmField xx = addField("XX", true);
	public TngDmField xh = addField("XH", false);
	public TngDmField kluc = addField("KLUC", false);
	public TngDmField hodnota = addField("HODNOTA", false);

	@Override
	public String getTableName() {
		return "DOCR";
	}
}
