package tangram.exception;

/**
 * Výnimka pri prerušení činnosti používateľom.
 */
public class TngExceptionAbort extends TngException
{
  public TngExceptionAbort()
  {
  }

  public TngExceptionAbort(String message)
  {
    super(message);
  }
}
