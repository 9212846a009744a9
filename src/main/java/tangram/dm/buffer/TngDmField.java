package tangram.dm.buffer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Stĺpec vyrovnávacej pamäte riadku tabuľky. Hodnotu nastavenú cez setValue zapíše insert alebo
 * update až po ohlásení zmeny (propertyChange), napr. z komponentu, ktorý ju upravuje.
 */
public class TngDmField implements PropertyChangeListener {

	private TngDmBuffer buffer;
	private String name;
	private boolean primary;
	private String value;
	private boolean changed;

	/**
	 * @param buffer vyrovnávacia pamäť, ktorej je stĺpec
	 * @param name meno stĺpca
	 * @param primary stĺpec je časťou primárneho kľúča
	 */
	TngDmField(TngDmBuffer buffer, String name, boolean primary) {
		this.buffer = buffer;
		this.name = name;
		this.primary = primary;
	}

	/**
	 * @return meno stĺpca
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return meno stĺpca s menom tabuľky, napr. DOCR.XH
	 */
	public String getFullName() {
		return buffer.getTableName() + "." + name;
	}

	boolean isPrimary() {
		return primary;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	boolean isChanged() {
		return changed;
	}

	void setChanged(boolean changed) {
		this.changed = changed;
	}

	/**
	 * Ohlásenie zmeny hodnoty: stĺpec sa zapíše najbližším insert alebo update.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		changed = true;
	}
}
