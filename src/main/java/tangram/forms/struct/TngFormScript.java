package tangram.forms.struct;

/**
 * Script of a form: "{left} = expression with {name} tokens".
 */
public class TngFormScript {

	private String expression;

	public TngFormScript(String expression) {
		this.expression = expression;
	}

	public String getExpression() {
		return expression;
	}
}
