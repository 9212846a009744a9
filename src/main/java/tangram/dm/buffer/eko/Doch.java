package tangram.dm.buffer.eko;

import tangram.dm.buffer.TngDmBuffer;
import tangram.dm.buffer.TngDmField;

/**
 * Hlavička dokumentu, tabuľka DOCH: kľúč a šablóna formulára.
 */
public class Doch extends TngDmBuffer {

	public TngDmField xx = addField("XX", true);
	public TngDmField sablona = addField("SABLONA", false);

	@Override
	public String getTableName() {
		return "DOCH";
	}
}
