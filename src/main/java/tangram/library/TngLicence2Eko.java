/*
 * Holds the EKO module licence counts, which TngLicence2.setKey fills through setFields once the
 * key's signature, project and common fields are accepted.
 */
package tangram.library;

/**
 * Licencia projektu EKO: počty licencií modulov (polia projektu v kľúči, pozri {@link TngLicence2}:
 * EOS;EKO;SKL;RS;FIN;FAP;POS;OBJ;KAL;ASE;PED;EDI).
 */
public class TngLicence2Eko extends TngLicence2
{
  public int eos;
  public int eko;
  public int skl;
  /** Sklad s modulom RS. */
  public boolean rs;
  public int fin;
  public int fap;
  public int pos;
  public int obj;
  public int kal;
  public int ase;
  public int ped;
  public int edi;

  @Override
  protected String getProject()
  {
    return "EKO";
  }

  @Override
  protected void setFields(String[] fields)
  {
    // Project fields follow the five common ones, so eos is fields[5] and edi is fields[16]; a
    // shorter key throws, and setKey keeps its error.
    int i = FIELDS_COMMON;
    eos = Integer.parseInt(fields[i++]);
    eko = Integer.parseInt(fields[i++]);
    skl = Integer.parseInt(fields[i++]);
    // Only the exact text "1" gives true; "0", empty or any other text gives false without
    // throwing.
    rs = "1".equals(fields[i++]);
    fin = Integer.parseInt(fields[i++]);
    fap = Integer.parseInt(fields[i++]);
    pos = Integer.parseInt(fields[i++]);
    obj = Integer.parseInt(fields[i++]);
    kal = Integer.parseInt(fields[i++]);
    ase = Integer.parseInt(fields[i++]);
    ped = Integer.parseInt(fields[i++]);
    edi = Integer.parseInt(fields[i++]);
  }
}
