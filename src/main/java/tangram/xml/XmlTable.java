package tangram.xml;

import java.sql.JDBCType;
import java.util.ArrayList;
import java.util.List;

/**
 * Tabuľka XML exportu: meno, cieľ v databáze a štruktúra (stĺpce a ich typy), ktorou sa
 * začína jej záznam v ZIP súbore.
 */
public class XmlTable
{
	/** meno tabuľky veľkými písmenami, zhodné s menom záznamu ZIP bez .XML */
	public String name;
	/** schéma tabuľky */
	public String schema;
	/** tabuľka pre SQL, "SCHEMA"."TABULKA" */
	public String sqlTable;
	/** počet záznamov uložený so štruktúrou */
	public int rows;
	/** mená stĺpcov v poradí hodnôt záznamu */
	public List<String> columns = new ArrayList<String>();
	/** typy stĺpcov, rovnako ako columns */
	public List<JDBCType> types = new ArrayList<JDBCType>();
}//class
