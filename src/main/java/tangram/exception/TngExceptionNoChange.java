package tangram.exception;

/**
 * Výnimka pri ukladaní, keď nie je čo uložiť.
 */
public class TngExceptionNoChange extends TngException
{
  public TngExceptionNoChange()
  {
  }

  public TngExceptionNoChange(String message)
  {
    super(message);
  }
}
