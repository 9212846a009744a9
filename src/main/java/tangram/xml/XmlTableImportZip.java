package tangram.xml;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import tangram.interfaces.TngProgressable;
import tangram.library.Nat;
import tangram.library.TngConnection;
import tangram.library.TngUtilities;

/** Importer XML tabuliek ZIP */
public final class XmlTableImportZip
{
	//================================================================================================
	/**
	 * Naplni zoznam dostupnych XML tabuliek v zipe.
	 */
	public static void getXmlTables(
		File fileZip,
		List<XmlTable> tables)
	throws Exception
	{
		ZipFile zipFile = null;
		try 
		{
			zipFile = new ZipFile(fileZip);
			getXmlTables(zipFile, tables);
		}
		finally {
			
			// Runs even when reading fails, and copes with null if the constructor threw.
			closeSafeZipFile(zipFile);
		}		
	}//end()
	
	
	/**
	 * Naplni zoznam dostupnych XML tabuliek v zipe.
	 */
	public static void getXmlTables(
		ZipFile zipFile, 
		List<XmlTable> tables)
	throws Exception
	{
		// The caller's list is replaced, not appended to.
		tables.clear();
		ArrayList<String> tableNames = new ArrayList<String>();
		getTables(zipFile, tableNames);
		
		for (int i=0; i<tableNames.size(); i++)
		{
			tables.add(getXmlTable(zipFile, tableNames.get(i)));
		}		
	}//end()
	

	/**
	 * Naplni zoznam nazvov tabuliek, ktore existuju v zipe.
	 * Nazvy su kratke, napr. ADR nie ADR.XML.
	 */
	public static void getTables(ZipFile zipFile, List<String> tableNames)
	throws Exception
	{
		tableNames.clear();
		
		Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
		while (zipEntries.hasMoreElements()) 
		{
			ZipEntry zipEntry = zipEntries.nextElement();
			String upperName = zipEntry.getName().toUpperCase();
			if (!upperName.endsWith(".XML")) continue;
			// Drops the four-character ".XML" suffix, so "adr.xml" becomes "ADR". Any directory
			// prefix stays in the name, uppercased.
			tableNames.add(TngUtilities.strCutEnd(upperName, 4));
		}
	}//end()
	

	//================================================================================================
	/**
	 * Vyhlada XML strukturu tabulky v zipe 
	 * @param tableName ine ako <code>structure</code> - musim si vyhladat xml reader
	 * @return vrati nacitanu <code>XmlTable</code> alebo null, ak takata tabulka neexistuje.
	 */
	public static XmlTable getXmlTable(
		ZipFile zipFile,
		String tableName)
	throws Exception
	{
		BufferedReader reader = getReader(zipFile, tableName);
		if (null==reader) return null;
		
		try {
		
			return XmlTableImport.readXmlTable(reader);
        } 
		finally 
		{
			closeSafe(reader);
		}
	}//end()
	
	
	
	/**  
	 * Importuje zoznam tabuliek dat zo zipu.
	 */
	public static void importTables(
		File fileZip,
		List<XmlTable> tables,
		boolean overwrite,
		TngConnection connection,
		XmlTableImportListener listener,
		TngProgressable progress
		)
	throws Exception
	{
		ZipFile zipFile = null;
		try 
		{
			zipFile = new ZipFile(fileZip);
			
			int count = tables.size();
			for (int i=0; i<count; i++)
			{
				XmlTable table = tables.get(i);
				
				progress.setProgressStatus(Nat.x("Import tabuľky %1 (%2/%3)", table.name, (i+1), count));
				// The maximum is reset to 0 for each table before its data is read.
				progress.setProgressMax(0);  // pri nacitavani najskor
				
				importTable(zipFile, table, overwrite, connection, listener, progress);
			}
		}
		finally {
			
			closeSafeZipFile(zipFile);
		}
	}//end()
	
	
	/**  
	 * Importuje tabulku dat zo zipu.
	 */
	public static void importTable(
		File fileZip,
		XmlTable table,
		boolean overwrite,
		TngConnection connection,
		XmlTableImportListener listener,
		TngProgressable progress
		)
	throws Exception
	{
		ZipFile zipFile = null;
		try 
		{
			zipFile = new ZipFile(fileZip);
			importTable(zipFile, table, overwrite, connection, listener, progress);
		}
		finally {
			
			closeSafeZipFile(zipFile);
		}
	}//end()
	
	
	/**  
	 * Importuje tabulku dat zo zipu.
	 */
	public static void importTable(
		ZipFile zipFile,
		XmlTable table,
		boolean overwrite,
		TngConnection connection,
		XmlTableImportListener listener,
		TngProgressable progress
		)
	throws Exception 
	{
        BufferedReader reader = getReader(zipFile, table.name);
        // Unlike getXmlTable, which returns null, a missing entry is an error here.
        if (null==reader) throw new Exception(Nat.x("ZIP súbor %1 neobsahuje tabuľku %2", zipFile.getName(), table.name));
        
        try
        {
            // Each table entry begins with its structure, so it is read and discarded first to
            // leave the reader at the data; otherwise the structure would be parsed as records.
            XmlTableImport.readXmlTable(reader); // preskocim zhodnu strukturu
            XmlTableImport.importTable(reader, table, overwrite, connection, listener, progress);
        } 
        finally {
            
            closeSafe(reader);
        }
	}//end()


	/** 
	 * Vrati text. prud pre zadanu tabulku. 
	 * @param tableName bez koncovky  	 
	 */
	public static BufferedReader getReader(ZipFile zipFile, String tableName)
	throws Exception
	{
		tableName = tableName.toUpperCase();
		String xmlFile = tableName + ".XML";
		
		Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
		while (zipEntries.hasMoreElements()) 
		{
			ZipEntry zipEntry = zipEntries.nextElement();
			// Names match case-insensitively, and the first matching entry wins.
			if (zipEntry.getName().equalsIgnoreCase(xmlFile))
			{
				// Entries are decoded as windows-1250. The reader depends on the open ZipFile, so
				// the zip must stay open until the reader is closed.
				return new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry), "windows-1250"));
			}
		}
		
		return null;
	}//end()
	
	
	//================================================================================================
	/** bezpecne zatvori zip, chyby ignoruje */
	public static void closeSafeZipFile(ZipFile zipFile)
	{
		if (null==zipFile) return;
		try {zipFile.close();}catch(IOException e){}
	}//end()
	
	
	/** bezpecne zatvori prud, chyby ignoruje */
	private static void closeSafe(Closeable closeable)
	{
		if (null==closeable) return;
		// Close failures are swallowed so they never hide an exception already thrown in the try
		// block.
		try {closeable.close();}catch(Exception e){}
	}//end()

}//class
