package tangram.swing.component.field;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

import tangram.swing.TngValidationError;
import tangram.swing.panel.TngPanel;

class TngFieldStringTest
{
  /** A required field fails the panel's validation while empty or blank. */
  @Test
  void requiredFieldIsValidatedByPanel()
  {
    TngPanel panel = new TngPanel();
    TngFieldString field = new TngFieldString();
    field.setValueCanNull(false);
    panel.add(field);

    for(String value : new String[] {"", "  "})
    {
      field.setString(value);
      TngValidationError errors = new TngValidationError();
      TngPanel.validateAll(panel, errors);
      assertEquals(1, errors.size(), "value '" + value + "'");
      assertSame(field, errors.getComponent(0));
    }

    field.setString("X");
    TngValidationError errors = new TngValidationError();
    TngPanel.validateAll(panel, errors);
    assertEquals(0, errors.size());
  }

  /** Typed text follows the format and the size; a value set from code is kept as it is. */
  @Test
  void typedTextFollowsFormatAndSize()
  {
    TngFieldString field = new TngFieldString();
    field.setValueFormat(TngFieldString.FORMAT_CODE);
    field.setValueSize(4);
    field.replaceSelection("ab c12");
    assertEquals("ABC1", field.getString());

    field.setString("long value");
    assertEquals("long value", field.getString());
  }
}
