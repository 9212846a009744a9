package tangram.swing.panel;

import java.sql.SQLException;

import tangram.exception.TngExceptionNoChange;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;
import tangram.swing.TngSwing;
import tangram.swing.TngWaiter;

/**
 * Panel uzivatelskeho rozhrania pre pracu so zaznamom databazovej tabulky.
 * Zaznam je identifikovany hodnotami primarneho kluca.
 * Obsahuje iba metody normovaneho rozhrania k zabezpeceniu toku riadenia a pristupu k datam.
 */
public class TngPanelForm extends TngPanel {

	/**
	  * Identifikator operacie vkladania noveho zaznamu.
	  */
	public static final int OP_INSERT = 1;
	/**
	  * Identifikator operacie opravy existujuceho zaznamu.
	  */
	public static final int OP_EDIT = 2;
	/**
	  * Identifikator operacie vkladania noveho zaznamu s hodnotami zo vzoroveho zaznamu.
	  */
	public static final int OP_COPY = 3;

	/**
	  * Identifikator spravovanej operacie - hodnota z intervalu
	  * (OP_INSERT - OP_COPY).
	  */
	protected int operation;
	/**
	  * Parametre, pomocou ktorych panel formulara moze lokalizovat v databaze a nacitat tie polozky,
	  * ktore sa budu zobrazovat vo formulari.
	  */
    protected String [] primaryKeys;

	/**
	  * Vytvori sablonu panela formulara v stave pripraveneho, ale nezobrazeneho objektu.
	  */
    public TngPanelForm()
    {
      try
      {
        jbInit();
      }
      catch (Exception e)
      {
        TngSwing.exceptionShow(e);
      }
    }

    private void jbInit() throws Exception
    {
    }

	/**
	  * Nastavi operaciu a hodnoty primarneho kluca. Ak nejde o vkladanie, nacita zaznam.
	  * Po uspesnom nacitani doplni titulok formulara podla operacie.
	  *
	  * @param oper      Vykonavana operacia (jedna z hodnot OP_INSERT - OP_COPY).
	  * @param keyValues Hodnoty primarneho kluca zaznamu.
	  * @return true : Platne data boli nacitane a je mozne formular zobrazit,
	  *         false: Nacitanie zaznamu nebolo uspesne (vysledok <code>loadFailed()</code>).
	  */
    public boolean setData(int oper, String [] keyValues)
	{
		// Both fields are set before any hook runs, because beforeLoadRecord, isInsert and
		// loadRecord all read them.
		operation     = oper;
		primaryKeys = keyValues;

		beforeLoadRecord();
		// Insert never calls loadRecord. For edit and copy the base loadRecord returns false, so a
		// subclass that does not override it always ends in loadFailed.
		if(isInsert() || loadRecord())
		{
			afterLoadRecord();
			// The title suffix is added only after a successful load, so a failed load leaves the
			// title unchanged.
			appendTitle();
			return true;
		}
		else return loadFailed();
	}

	private void appendTitle()
	{
		String title = getTitle();
		// The insert text is also used for any operation value other than edit or copy. For
		// example, title "Zákazník" in edit mode becomes "Zákazník - úprava záznamu", and an empty
		// title becomes only the suffix.
		String suffix = Nat.x("nový záznam");
		if(isEdit()) suffix = Nat.x("úprava záznamu"); else if(isCopy()) suffix = Nat.x("kopírovanie záznamu");
		super.setTitle(TngUtilities.isEmpty(title)?suffix:title+" - "+suffix);
	}

	/**
	  * Volane pred nacitanim zaznamu. Implicitne prazdne.
	  */
	protected void beforeLoadRecord()
	{
	}

	/**
	  * Nacita zaznam podla <code>primaryKeys</code> a prenesie jeho hodnoty do GUI.
	  * Implicitne vrati <code>false</code>.
	  *
	  * @return <code>true</code>  : Nacitanie zaznamu sa podarilo,
	  *         <code>false</code> : Nacitanie zaznamu sa nepodarilo.
	  */
	protected boolean loadRecord()
	{
		return false;
	}

	/**
	  * Implicitne vypise standardne hlasenie o tom, ze zaznam bol medzicasom zmeneny alebo zmazany.
	  *
	  * @return <code>false</code> - hlasenie o neuspesnom nacitani zaznamu.
	  */
	protected boolean loadFailed()
	{
		// The warning is shown before returning false, so setData reports failure and the form
		// should not be displayed.
		TngSwing.msgWarning(Nat.x("Záznam bol medzičasom zmenený alebo zmazaný"));
		return false;
	}

	/**
	  * Volane po uspesnom nacitani zaznamu. Implicitne prazdne.
	  */
	protected void afterLoadRecord()
	{
	}

	/**
	  * Pri vlastnej akcii dialogu zavola <code>doCustom()</code>, inak po kontrole unikatnosti
	  * vykona vlozenie, zmenu alebo kopirovanie zaznamu podla operacie.
	  * Porusenie unikatnosti osetri <code>uniqueViolation()</code>, nezmenene data <code>noChange()</code>.
	  *
	  * @return Priznak uspesneho ukoncenia operacie zapisu/opravy.
	  */
	@Override
	public boolean doSave() throws Exception
	{
		// A custom action skips the uniqueness check and the waiter. A failed uniqueness check
		// returns before the waiter starts.
		if(isDlgCustomAction()) return doCustom();
        else if(!checkUnique())  return false;

		// The waiter starts only after the early returns, so the finally block stops only a waiter
		// that was started.
		TngWaiter.start(this);

		try
		{
			switch(operation)
			{
			case OP_INSERT: return               doInsert();
			case OP_EDIT:   return               doEdit();
			case OP_COPY:   return               doCopy();
			// An unknown operation throws here, and the finally block still stops the waiter.
			default: throw new Exception(Nat.x("Nepovolená operácia %1", operation));
			}
		}
		catch(SQLException e)
		{
			// Only unique-key SQL errors become a false result. Other SQL errors and non-SQL
			// exceptions are passed to the caller.
			if(TngConnection.isUniqueViolation(e))
			{
				return uniqueViolation();
			}
			else throw e;
		}
		catch(TngExceptionNoChange e)
		{
			// A write that reports no change is shown with its own message and counts as not
			// saved.
			return noChange(e.getMessage());
		}
		finally
		{
			TngWaiter.stop(this);
		}
	}

	/**
	  * Ak sa udaje zmenili, opyta sa pouzivatela, ci chce pokracovat bez ulozenia zmien.
	  * Pri chybe povoli odstup.
	  *
	  * @return Priznak, ze sa akcia Odstup moze uskutocnit,
    *         inak metoda vrati <code>false</code> - operacia bola odmietnuta.
	  */
	@Override
	public boolean doCancel()
    {
      // Any exception from hasChanged or the question lets the cancel go ahead, so a failing check
      // never blocks closing.
      try
      {
        // With nothing changed, cancel proceeds without asking.
        if(!hasChanged()) return true;

        String msg  = Nat.x("Niektoré položky boli zmenené");
               msg += "\n"+Nat.x("Naozaj si želáte pokračovať bez uloženia zmien?");

        return TngSwing.msgAsk(msg);
      }

      catch(Exception e) {return true;}
    }

	 /**
	   * @return <code>true</code> vtedy, ked operacia zaznamu je vkladanie.
	   */
	 protected boolean isInsert()
	 {
		return operation == OP_INSERT;
	 }

    /**
	   * @return <code>true</code> vtedy, ked operacia zaznamu je uprava.
	   */
	 protected boolean isEdit()
	 {
		return operation == OP_EDIT;
	 }

    /**
	   * @return <code>true</code> vtedy, ked operacia zaznamu je kopirovanie.
	   */
	 protected boolean isCopy()
	 {
		return operation == OP_COPY;
	 }

	 /**
	   * Implementacia Insert operacie. Implicitne vyhodi vynimku.
	   */
    protected boolean doInsert() throws Exception
	 {
		 // This exception is not an SQLException, so it propagates out of doSave.
		 throw new Exception(Nat.x("Formulár nepodporuje operáciu vloženia záznamu"));
    }


	 /**
	   * Implementacia Edit operacie. Implicitne vyhodi vynimku.
	   */
	 protected boolean doEdit() throws Exception
	 {
		 throw new Exception(Nat.x("Formulár nepodporuje operáciu zmeny záznamu"));
    }

	 /**
	   * Implementacia Copy operacie. Implicitne vyhodi vynimku.
	   */
	 protected boolean doCopy() throws Exception
	 {
		 throw new Exception(Nat.x("Formulár nepodporuje operáciu kopírovania záznamu"));
    }

	 /**
	   * Overenie unikatnosti zvolenych hodnot kluca pred ulozenim. Implicitne vrati <code>true</code>.
	   */
	 protected boolean checkUnique() throws Exception
	 {
		 // With no pre-check, duplicates are caught only through the SQL error in doSave.
		 return true;
    }

	 /**
	   * Overenie zmeny udajov od ich povodnej hodnoty.
	   *
      * @return <code>true</code> - niektora polozka formulara bola zmenena. Implicitne <code>false</code>.
	   */
	 protected boolean hasChanged() throws Exception
	 {
		 // With false here, doCancel never asks the user.
		 return false;
    }

	 /**
	   * Pouzivatelsky definovana akcia dialogu. Implicitne vyhodi vynimku.
	   */
	 protected boolean doCustom() throws Exception
	 {
		throw new Exception(Nat.x("Formulár nepodporuje používateľsky definovanú operáciu"));
	 }

	//-------------------------------------------------------------------------

   /**
    * Identifikator zaznamu, ktory formular spracoval.
    */
	private String id = null;


   /**
    * Nastavi identifikator zaznamu v tabulke, ktory spracoval formular.
    * @param id Hodnota identifikatora.
    */
	public void setId(String id)
	{
		// This stays null until a subclass sets it after a successful write.
		this.id = id;
	}

   /**
    * Vrati identifikator zaznamu v tabulke, ktory spracoval formular.
    */
	public String getId()
	{
		return id;
	}

	/**
	 * Implicitne vypise hlasenie, ze zaznam uz existuje.
	 *
	 * @return <code>false</code> vzdy.
	 */
	protected boolean uniqueViolation()
	{
    TngSwing.msgError(Nat.x("Záznam už existuje"));
		return false;
	}

	/**
	 * Implicitne vypise hlasenie o tom, ze nie je co ulozit.
	 *
	 * @param message Slovny popis aktualnej situacie.
	 * @return <code>false</code> vzdy.
	 */
	protected boolean noChange(String message)
	{
		TngSwing.msgOK(message);
		return false;
	}
}
