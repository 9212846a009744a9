package tangram.library;

/**
 * Licencia projektu EDS: počet kariet, dverí a licencií modulu EDS (polia projektu v kľúči, pozri
 * {@link TngLicence2}: KARTY;DVERE;EDS).
 */
public class TngLicence2Eds extends TngLicence2
{
  public int cards;
  public int doors;
  public int eds;

  @Override
  protected String getProject()
  {
    return "EDS";
  }

  @Override
  protected void setFields(String[] fields)
  {
    int i = FIELDS_COMMON;
    cards = Integer.parseInt(fields[i++]);
    doors = Integer.parseInt(fields[i++]);
    eds = Integer.parseInt(fields[i++]);
  }
}
