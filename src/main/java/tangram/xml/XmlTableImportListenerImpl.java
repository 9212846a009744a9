package tangram.xml;

import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import tangram.exception.TngExceptionAbort;
import tangram.library.Nat;
import tangram.swing.TngSwing;

/**
 * Poslucháč importu XML tabuliek, ktorý sa pri chybe záznamu pýta používateľa.
 * Podobné chyby (rovnaká tabuľka a rovnaký druh chyby) po voľbe SKIP_ALL vynecháva bez otázky.
 */
public class XmlTableImportListenerImpl implements XmlTableImportListener
{
	/** odpoveď na chybu záznamu */
	public enum Choose
	{
		/** prerušiť celý import */
		ABORT_ALL,
		/** vynechať tento aj podobné záznamy */
		SKIP_ALL,
		/** vynechať tento záznam */
		SKIP_RECORD
	}

	/** druhy chýb, ktoré sa vynechávajú bez otázky */
	private Set<String> skipped = new HashSet<String>();

	//================================================================================================
	public void recordError(XmlTable table, int record, Exception e) throws TngExceptionAbort
	{
		// druh chyby: tabulka a kod chyby databazy, inak trieda vynimky
		String kind = table.name + "/" + (e instanceof SQLException ? "" + ((SQLException)e).getErrorCode() : e.getClass().getName());
		if (skipped.contains(kind)) return;

		Choose choose = showError(Nat.x("Chyba pri importe %1. záznamu tabuľky %2:\n%3", record, table.name, e.getMessage()));
		if (Choose.ABORT_ALL==choose) throw new TngExceptionAbort(Nat.x("Import bol prerušený pri %1. zázname tabuľky %2", record, table.name));
		if (Choose.SKIP_ALL==choose) skipped.add(kind);
	}//end()


	/** 
	 * Komunikacia s uzivatelom pri chybe: Áno vynechá tento aj podobné záznamy, Nie preruší import.
	 */
	protected Choose showError(String message)
	{
		if (TngSwing.msgAsk(message + "\n\n" + Nat.x("Vynechať tento aj podobné záznamy a pokračovať v importe?"))) return Choose.SKIP_ALL;
		return Choose.ABORT_ALL;
	}//end()

}//class
