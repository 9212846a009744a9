/*
 * Edits one row of a code-list table that has a code column and a name column, where the table is
 * chosen at run time. setData(connection, table, sizes) stores the connection, swaps in a record
 * buffer bound to that table and sizes the two fields. It must run before the inherited
 * setData(int, String[]), so that loadRecord finds a connection and a bound buffer. Loading copies
 * the buffer's xx and nazov into the two fields, and each save copies them back before writing,
 * then sets the id to a filter on the XX column.
 */
package tangram.swing.panel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;

import tangram.library.Nat;
import tangram.library.TngBufferUni;
import tangram.library.TngConnection;
import tangram.swing.TngSwing;
import tangram.swing.component.TngLabel;
import tangram.swing.component.field.TngFieldString;

public class TngPanelFormUni extends TngPanelForm
{
	private TngConnection connection;
	/**
	 * Used only to build the id filter; the buffer's own table name comes from the setData
	 * parameter it captures.
	 */
	private String       tableName;

	private GridBagLayout gridBagLayout1 = new GridBagLayout();
	private TngLabel              jLabel1 = new TngLabel();
  private TngLabel              jLabel2 = new TngLabel();
	private TngFieldString valueXx      = new TngFieldString();
	private TngFieldString valueNazov   = new TngFieldString();

	/**
	  * Vytvori formular polozky ciselnika s kodom a nazvom.
	  */
	public TngPanelFormUni()
	{
		try
		{
			jbInit();
		}
		catch(Exception e)
		{
			TngSwing.exceptionShow(e);
		}
	}
	private void jbInit() throws Exception
	{
		  setTitle(Nat.x("Položka číselníka"));
      setSize(new Dimension(447, 261));
	    setLayout(gridBagLayout1);

		  jLabel1.setText(Nat.x("Kód"));
      jLabel2.setText(Nat.x("Názov"));

      add(jLabel1  ,  new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
      add(jLabel2  ,  new GridBagConstraints(0, 1, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 3, 3), 0, 0));
		  add(valueXx  ,   new GridBagConstraints(1, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 3, 0), 0, 0));
      add(valueNazov, new GridBagConstraints(1, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 3, 3), 0, 0));

		  // Neither field may be left empty, and the code field uses the code format.
		  valueXx.setValueCanNull(false);
		  valueXx.setValueFormat(TngFieldString.FORMAT_CODE);
      valueNazov.setValueCanNull(false);

		  TngSwing.setOptimalHeight(this);
	  }

	/**
	  * Nastavi pripojenie, tabulku ciselnika a velkosti poli pre kod a nazov.
	  *
	  * @param connection   Databazove pripojenie.
	  * @param tableName Nazov tabulky ciselnika.
	  * @param columnsSize Velkosti poli: x pre kod, y pre nazov.
	  */
	public void setData(TngConnection connection, String tableName, Point columnsSize)
	{
		this.connection = connection;
		this.tableName = tableName;
                         // The anonymous subclass reports the table passed to setData, so one form
                         // class serves any code-list table.
                         record = new TngBufferUni()
                             {
                             @Override
                             public String getTableName() {return tableName;}
                         };

		  valueXx.setValueSize(columnsSize.x);
		  valueNazov.setValueSize(columnsSize.y);
      // Width in columns is capped at 20 while the allowed length is not; size 50 gives 20
      // columns, size 8 gives 8.
      valueNazov.setColumns(columnsSize.y > 20 ? 20 : columnsSize.y);

      TngSwing.setOptimalSize(this);
	}

	/**
	 * Default buffer until setData replaces it with one bound to the chosen table.
	 */
	private TngBufferUni record = new TngBufferUni();

	/**
	  * Nacita zaznam ciselnika podla prveho kluca a zobrazi jeho kod a nazov.
	  *
	  * @return Priznak, ze sa zaznam podarilo nacitat
	  */
	@Override
	protected boolean loadRecord()
	{
		boolean loaded = false;
            try
            {
                  // Only the first key value is used here.
                  if(record.loadOneByPrimaryKey(connection, primaryKeys[0]))
		             {
			              valueXx.setString(record.xx);
		                      valueNazov.setString(record.nazov);
		               loaded = true;
                      }
           }
           catch(Exception e)
	       {
		        TngSwing.exceptionShow(e);
	       }
           return loaded;
     }

	@Override
	protected boolean doInsert() throws Exception
	{
		  fillRecord();
		  // When insert reports false, the id keeps its previous value and doSave passes the false
		  // on.
		  if(!record.insert(connection)) return false;
		  // For table "ST" and code "A1" the id becomes ST.XX='A1'.
		  setId(tableName+".XX='"+record.xx+"'");
		  return true;
	}

	@Override
	public boolean doEdit() throws Exception
	{
		  fillRecord();
		  // Unlike loading, the update receives the whole key array.
		  if(!record.update(connection, primaryKeys)) return false;
		  setId(tableName+".XX='"+record.xx+"'");
		  return true;
	}

     @Override
     protected boolean doCopy() throws Exception
     {
            // A copy writes a new row from the current field values, exactly as an insert does.
            return doInsert();
     }
     /**
	  * Vypise hlasenie, ze zaznam so zadanym kodom uz existuje.
      */
	@Override
    protected boolean uniqueViolation()
	{
		  // Reached from doSave when the write fails on a unique key; it shows the code text as
		  // typed.
		  TngSwing.msgError(Nat.x("Záznam s kódom %1 už existuje", valueXx.getText()));
		  return false;
	}

	/**
	  * Prenesie hodnoty z GUI do zaznamu.
	  */
	private void fillRecord() throws Exception
     {
		record.xx = valueXx.getString();
		record.nazov = valueNazov.getString();
     }
}
