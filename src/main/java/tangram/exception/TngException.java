package tangram.exception;

/**
 * Základná výnimka knižnice; jej správa sa zobrazuje používateľovi ako obyčajné hlásenie.
 */
public class TngException extends Exception
{
  public TngException()
  {
  }

  public TngException(String message)
  {
    super(message);
  }

  public TngException(String message, Throwable cause)
  {
    super(message, cause);
  }
}
