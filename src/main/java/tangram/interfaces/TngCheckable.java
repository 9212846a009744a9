package tangram.interfaces;

/**
 * Komponent, ktorý vie skontrolovať svoju hodnotu.
 */
public interface TngCheckable
{
  /** @return text chyby, null ak je hodnota v poriadku */
  String check();
}
