package tangram.xml;

import tangram.library.Nat;
import tangram.swing.TngSwing;

/**
 * Listener pre presenter importu udajov.
 * Ak pride chyba pri importe udaja, komunikuje s uzivatelom, co sa ma urobit.
 */
public class XmlTableImportListenerOne extends XmlTableImportListenerImpl
{
	//================================================================================================
	/** komunikacia s uzivatelom pri dosiahnuti chyby, ako rozlisit viac typov chyb? */
	@Override
	protected XmlTableImportListenerImpl.Choose showError(String message)
	{
		// Option order must match the index checks below: 0 aborts everything, 1 skips similar
		// records.
		String[] options = {Nat.x("Prerušiť import"), Nat.x("Vynechať podobné záznamy"), Nat.x("Vynechať záznam")};
		int option = TngSwing.msgWarning(message, options, 2);
		if (0==option) return Choose.ABORT_ALL;
		if (1==option) return Choose.SKIP_ALL;
		// Any other result, including the third option, skips only this record.
		return Choose.SKIP_RECORD;
	}

}//class
