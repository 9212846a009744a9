/*
 * Contract for storing a report's saved variants and the current user's default variant name,
 * keyed by report file name.
 */
package tangram.reports;

import java.util.ArrayList;

public interface TngReportVariantOperator
{
	boolean load(String reportFileName, ArrayList<TngReportVariant> variants);
	boolean save(String reportFileName, ArrayList<TngReportVariant> variants);
	String loadUserDefault(String reportFileName);
	void saveUserDefault(String reportFileName, String variantName);
}
