/*
 * Describes an SQL sort column for reports: it displays as its user-facing name and compares equal
 * by SQL name, either to another order or to a plain String.
 */
package tangram.reports;

import tangram.library.TngSqlOrder;

/**
 * Popis zoraďovacej klauzuly SQL
 */
public class TngReportSqlOrder extends TngSqlOrder
{
	public TngReportSqlOrder()
	{
	}
	
	public TngReportSqlOrder(String sqlName, String userName)
	{
		super(sqlName, userName, true);
	}
	
	@Override
	public String toString()
	{
		return userName;
	}
	
	@Override
	public boolean equals(Object o)
	{
		if (o instanceof TngReportSqlOrder)
			return ((TngReportSqlOrder) o).sqlName.equals(sqlName);
		else if (o instanceof String)
			return ((String) o).equals(sqlName);
		else
			return false;
	}
}
