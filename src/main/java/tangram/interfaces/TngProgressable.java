package tangram.interfaces;

/**
 * Objekt, ktorý zobrazuje priebeh dlhšej činnosti.
 */
public interface TngProgressable
{
  void setProgressMax(int max);

  void setProgressValue(int value);

  void addProgressValue(int value);

  void setProgressStatus(String status);
}
