package tangram.forms.struct;

/**
 * Text field of a form; a field read from a PDF is a string field.
 */
public class TngFormObjectField extends TngFormObject {

	private TngFormObjectFieldType type = TngFormObjectFieldType.STRING;

	public TngFormObjectFieldType getType() {
		return type;
	}
}
