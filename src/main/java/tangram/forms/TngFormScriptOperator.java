package tangram.forms;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;

import tangram.forms.struct.TngFormObject;
import tangram.forms.struct.TngFormScript;
import tangram.forms.visual.TngFormComponent;
import tangram.library.TngUtilities;

/**
 * Operátor skriptov formulára
 *
 */
public class TngFormScriptOperator {
  
  private static Pattern pattern;

  /**
   * Marks objects named on a left side as script targets and objects named on a right side as
   * inputs. Scripts look like "{a} = {b} + {c}".
   */
  public static void initialize(List<TngFormScript> formScripts, List<TngFormObject> formObjects) {
    
    for(TngFormScript formScript : formScripts) {
      
      String[] parts = new String[2];
      getParts(parts, formScript.getExpression());

      // neplatny skript sa preskoci
      if(TngUtilities.isEmpty(parts[0]) || TngUtilities.isEmpty(parts[1])) { continue; } 
      
      List<String> partLeftTokens = initializeGetPartTokens(parts[0]);
      List<String> partRightTokens = initializeGetPartTokens(parts[1]);

      initializePart(partLeftTokens, true, formObjects);
      initializePart(partRightTokens, false, formObjects);
    }
  }

  /**
   * Rozdeli vyraz podla prveho '=' na lavu a pravu stranu
   */
  private static void getParts(String[] parts, String expression) {
    
    if(TngUtilities.isEmpty(expression)) { return; }

    int indexOfEquals = expression.indexOf('=');
    // Splits on the first '=': "{a} = {b}*2" gives "{a}" and "{b}*2". With no '=', or '=' as the
    // last character, both parts stay null.
    if(indexOfEquals != -1 && indexOfEquals != expression.length() - 1) {
      parts[0] = expression.substring(0, indexOfEquals).trim();
      parts[1] = expression.substring(indexOfEquals + 1).trim();
    }
  }
  
  /**
   * Vytiahni zo stringu tokeny, t.j. casti vo formate {token}
   */
  private static List<String> initializeGetPartTokens(String part) {
    
    // JAVA compile pattern once only
    if(pattern == null) {
      // The reluctant .*? makes "{a}+{b}" yield tokens a and b, not one "a}+{b".
      pattern = Pattern.compile("\\{.*?\\}");
    }
    
    List<String> tokens = new ArrayList<String>();
    Matcher matcher = pattern.matcher(part);
    while(matcher.find()) {
      tokens.add(matcher.group(0).replace("{", "").replace("}", ""));
    }
    
    return tokens;
  }
  
  private static void initializePart(List<String> tokens, boolean left, List<TngFormObject> formObjects) {
    
    for(String token : tokens) {
      for(TngFormObject formObject : formObjects) {
        
        // Names match case-insensitively, and one token may mark several objects.
        if(formObject.getName().equalsIgnoreCase(token)) {
          if(left) {
            formObject.setScriptLeft(true);
          }
          else {
            formObject.setScriptRight(true);
          }
        }
      }
    }
  }
  
  /**
   * Vykonaj vsetky skripty
   * API v aplikacii pouzit tuto metodu
   */
  public static void execute(List<TngFormScript> formScripts, List<TngFormComponent> formComponents) {
    
    for(TngFormScript formScript : formScripts) {
      
      String[] parts = new String[2];
      getParts(parts, formScript.getExpression());
      
      // neplatny skript sa preskoci
      if(TngUtilities.isEmpty(parts[0]) || TngUtilities.isEmpty(parts[1])) { continue; } 

      // LeftTokens - lava strana musi obsahovat prave jeden token
      List<String> partLeftTokens = initializeGetPartTokens(parts[0]);
      // Scripts whose left side has zero or several tokens are skipped, as invalid scripts are.
      if(partLeftTokens.size() != 1){
        continue;
      }
      
      // vysledok nastav kazdemu komponentu s nazvom laveho tokenu
      for(TngFormComponent formComponent : formComponents) {
        if(formComponent.getFormObject().getName().equalsIgnoreCase(partLeftTokens.get(0))) {
          
           // Scripts run in list order, so a later script sees results set by earlier ones.
           executeSingle(formComponents, formComponent, parts[1]);
        }
      }
    }
  }
  
  public static void executeSingle(final List<TngFormComponent> formComponents, final TngFormComponent leftComponent, final String right) {
    
    /*
     * Vyraz na spocitanie vysledku, tokeny {nazov} sa nahradia cislom z komponentu
     */
    String toExec = right;
    List<String> partRightTokens = initializeGetPartTokens(right);
    
    for(String token : partRightTokens) {
      for(TngFormComponent formComponent : formComponents) {
        if(formComponent.getFormObject().getName().equalsIgnoreCase(token)) {
          
          String value = formComponent.getValue();
          
          // nenumericka alebo prazdna hodnota sa berie ako 0
          BigDecimal valueBd = TngUtilities.numberOrZero(TngUtilities.stringToNumber(value));
          
          // Every occurrence is replaced. With b = "3", "{b}*2" becomes "3*2"; a non-numeric or
          // empty b gives "0*2".
          toExec = toExec.replace("{" + token + "}", String.valueOf(valueBd));
        }
      }
    }
    
    ScriptEngineManager factory = new ScriptEngineManager();
    // A new engine is created per call. getEngineByName returns null when the runtime has no
    // JavaScript engine registered.
    ScriptEngine engine = factory.getEngineByName("JavaScript");
    try {

      Object result = engine.eval(toExec);
      
      // nastav vysledok; necislo (Infinity, NaN) da prazdnu hodnotu
      leftComponent.setValue(Objects.toString(TngUtilities.stringToNumber(result == null ? null :result.toString()), null));
      
    } catch (ScriptException e) {
      
      // chybny skript: vysledok sa vymaze, nezostane stara hodnota
      leftComponent.setValue(null);
      e.printStackTrace();
    }    
  }
}
