package tangram.xml;

import tangram.exception.TngExceptionAbort;

/**
 * Poslucháč importu XML tabuliek: rozhodne, čo s chybou pri vložení záznamu.
 */
public interface XmlTableImportListener
{
	/**
	 * Záznam sa nepodarilo vložiť. Ak metóda skončí normálne, záznam sa vynechá a import pokračuje.
	 * @param table importovaná tabuľka
	 * @param record poradie záznamu v tabuľke (od 1)
	 * @param e chyba záznamu
	 * @throws TngExceptionAbort import sa má prerušiť
	 */
	void recordError(XmlTable table, int record, Exception e) throws TngExceptionAbort;
}//interface
