/*
 * Guards and describes the deletion of a database user's schema for table panels. canBeErased
 * refuses TNGSYS, counts the owner's tables and asks for confirmation, returning true only when
 * the user agrees. getTablesCount runs the same count and falls back to 0 on error.
 */
package bellavo.table;

import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;

public class TablePanelUtils {
	
	public static boolean canBeErased(TngConnection conn,Object owner) {
		try {
			//nemôže sa zmazať TNGSYS
			if (owner!=null && "TNGSYS".equals(owner.toString())) {
				TngSwing.msgWarning(Nat.x("Zmazanie schémy %1 nie je povolené!","TNGSYS"));
				return false;
			}
			// A nonzero count puts a warning naming the owner and the count, e.g. 3 tables, above
			// the confirmation question.
			int count=conn.queryInt("select count(*) from all_tables where owner='"+String.valueOf(owner).replace("'","''")+"'");
			StringBuilder question=new StringBuilder();
			if (count!=0) {
				question.append(Nat.x("VAROVANIE!!!\nV schéme používateľa %1 existujú tabuľky (%2) a budú zmazané!!!",owner,count));
				question.append("\n\n");
			}
			question.append(Nat.x("Naozaj si želáte zmazať používateľa %1?",owner));
			//zopytať sa
			if(!TngSwing.msgAsk(question.toString())) return false;
		}
		catch(Exception e) {
			TngSwing.exceptionShow(Nat.x("Chyba pri mazaní záznamu"),e);
			return false;
		}
		return true;
	}
	
	/**
	 * počet tabuliek používateľa
	 */
	public static int getTablesCount(TngConnection conn,Object owner) {
		int count=0;
		// On failure the stack trace is printed and 0 returned, which looks the same as a schema
		// with no tables.
		try { count=conn.queryInt("select count(*) from all_tables where owner='"+String.valueOf(owner).replace("'","''")+"'");
		}
		catch(Exception e) {e.printStackTrace();}
		return count;
	}

}
