package tangram.interfaces;

/**
 * Komponent s textom, ktorému možno automaticky priradiť mnemoniku.
 */
public interface TngMnemonicable
{
  void setMnemonicText(String text);

  String getMnemonicText();

  void setDisplayedMnemonic(int mnemonic);

  int getDisplayedMnemonic();

  /** @return text, z ktorého sa má mnemonika vybrať, null ak ju komponent už má */
  String getTextToResolve();
}
