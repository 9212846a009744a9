package tangram.reports;

import java.io.Serializable;
import java.util.ArrayList;

import tangram.library.TngParams;

/**
 * Jedna konkrétna zložená varianta, obsahuje všetky nastavenia reportu (v parametroch a nastaveniach)
 */
public class TngReportVariant implements Serializable, Cloneable
{
	private static final long serialVersionUID = 1L;
	
	public String name;								// názov varianty parametrov (alebo zadaný)
	public String reportFileName;					// názov súboru reportu
	public int copies;								// počet kópií pri tlači
	public String orderBy;							// zoraďovacia klauzula SQL
	public boolean orderByReversed;					// otočiť vzostupné alebo zostupné radenie
	public String groupBy;							// skupinovacia klauzula SQL
	public TngParams where;							// parametre WHERE
	public String note;								// poznámka parametrov zadaná používateľom
	
	@Override
	public TngReportVariant clone() throws CloneNotSupportedException
	{
		// Shallow copy except where, which is cloned so that editing the copy's WHERE parameters
		// leaves the original unchanged.
		TngReportVariant clone = (TngReportVariant) super.clone();
		clone.where = (where == null) ? null : (TngParams) where.clone();
		return clone;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	@Override
	public boolean equals(Object o)
	{
		// Variants are identified by name only, and a String equal to the name also matches.
		if (o instanceof TngReportVariant)
			return ((TngReportVariant) o).name.equals(name);
		else if (o instanceof String)
			return ((String) o).equals(name);
		else
			return false;
	}
	
	
	/*
	 * Vráti index varianty s vyhľadaním podľa mena v danom zozname.
	 * Ak nebola varianta nájdená, vráti 0.
	 * 
	 * @param variants Zoznam variant
	 * @param variantName Hľadaný názov varianty
	 * @return Index nájdenej varianty, inak 0
	 */
	public static int getVariantIndexByName(ArrayList<TngReportVariant> variants, String variantName)
	{
		// Returns 0 both when the first variant matches and when nothing matches, including for an
		// empty list, so the first variant serves as the fallback.
		for(int i = 0; i < variants.size(); i++)
		{
			TngReportVariant r = variants.get(i);
			if (r.name.equals(variantName))
				return i;
		}
		return 0;
	}
	
	/*
	 * Vráti variantu s vyhľadaním podľa mena v danom zozname.
	 * Ak nebola varianta nájdená, vráti null.
	 * 
	 * @param variants Zoznam variant
	 * @param variantName Hľadaný názov varianty
	 * @return Varianta, inak null
	 */
	public static TngReportVariant getVariantByName(ArrayList<TngReportVariant> variants, String variantName)
	{
		// Returns the first variant with an exactly matching name, case-sensitive.
		for(int i = 0; i < variants.size(); i++)
		{
			TngReportVariant r = variants.get(i);
			if (r.name.equals(variantName))
				return r;
		}
		return null;
	}
}
