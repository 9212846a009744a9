package tangram.swing.panel;

import java.util.List;

import tangram.dm.buffer.TngDmBuffer;
import tangram.dm.buffer.TngDmField;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;

/**
 * Zakladna trieda formularov, ktore pracuju so zaznamom v datovom bufere <code>TngDmBuffer</code>.
 */
public class TngPanelFormAuto<E extends TngDmBuffer> extends TngPanelForm
{
	/**
	  * Datovy bufer spracovavaneho zaznamu.
	  */
	protected E record;
  /**
    * Ukazatel na instanciu triedy manazera databazoveho spojenia.
    */
  protected TngConnection conn;

  public TngPanelFormAuto()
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

	@Override
  protected void beforeLoadRecord()
  {
    // A new connection and buffer are created on every setData, before loadRecord and the write
    // methods use them. Both base factories throw, so a subclass must override both or setData
    // fails with UnsupportedOperationException.
    conn = createConn();
    record = createRecord();
  }

  /**
   * Vytvori databazove pripojenie formulara. Implicitne vyhodi vynimku.
   */
  protected TngConnection createConn()
  {
    // The message names the generic superclass, for example TngPanelFormAuto with its buffer type.
    throw new UnsupportedOperationException(Nat.x("Formulár %1 nemá definované pripojenie na SQL server",
        getClass().getGenericSuperclass()));
  }

  /**
   * Vytvori datovy bufer zaznamu. Implicitne vyhodi vynimku.
   */
  protected E createRecord()
  {
    throw new UnsupportedOperationException(Nat.x("Formulár %1 nemá definovanú štruktúru záznamu",
        getClass().getGenericSuperclass()));
  }

	@Override
  protected boolean doInsert() throws Exception
  {
		   fillRecord();
		   record.insert(conn);
		   return setId();
  }

  /**
   * Naplni zaznam z GUI a ulozi ho ako kopiu.
   */
	@Override
  protected boolean doCopy() throws Exception
  {
		   fillRecord();
		   record.copy(conn);
		   return setId();
  }

  /**
   * Naplni zaznam z GUI a opravi ho podla hodnot primarneho kluca.
   */
	@Override
  protected boolean doEdit() throws Exception
  {
		   fillRecord();
		   // The row is located by the key values passed to setData, not by values read from the
		   // GUI.
		   record.updateByPrimaryKeys(conn, getPrimaryKeys());
		   return setId();
  }

	/**
	 * Nacita zaznam podla primarneho kluca a prenesie ho do GUI.
	 *
	 * @return Priznak, ze sa zaznam podarilo nacitat
	 */
	@Override
	protected boolean loadRecord()
	{
		boolean loaded = false;
		try
		{
                         if(record.selectByPrimaryKeys(conn, getPrimaryKeys()))
		             {
			              fillGui();
		               loaded = true;
                      }
		}
		catch(Exception e)
		{
      // The exception is shown here, and the false result makes setData also show the loadFailed
      // warning.
      TngSwing.exceptionShow(e);
		}
		return loaded;
	}

  /**
    * Vrati hodnoty primarneho kluca, podla ktorych sa zaznam vybera a opravuje.
    */
	protected Object [] getPrimaryKeys()
	{
		return primaryKeys;
	}

/**
 * Prenesie hodnoty z GUI do zaznamu. Implicitne prazdne.
 */
protected void fillRecord() throws Exception
{
}

	/**
	  * Prenesie hodnoty zaznamu do GUI. Implicitne prazdne.
	  */
	protected void fillGui() throws Exception
	{
	}

  /**
   * Nastavi <code>id</code> podla prveho pola primarneho kluca zaznamu.
   *
   * @return <code>true</code>, zapis uz prebehol; bez primarneho kluca ostane <code>id</code> nenastavene.
   */
  protected boolean setId()
	{
		List <TngDmField> pk = record.getPrimaryFields();
    // Without key fields the id stays unset (the table then reloads all rows), and the save that
    // has already run is reported as done.
    if(pk == null || pk.size() == 0) return true;

    final TngDmField primaryField = pk.get(0);

		// Only the first key field is used. For example, full name T.ID with value 5 gives
		// T.ID='5'.
		setId(primaryField.getFullName()+"='"+primaryField.getValue()+"'");
    return true;
  }

}
