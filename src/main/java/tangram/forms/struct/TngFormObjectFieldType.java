package tangram.forms.struct;

/**
 * Kind of value of a form field.
 */
public enum TngFormObjectFieldType {
	STRING, AREA, DATE, DECIMAL, INTEGER
}
