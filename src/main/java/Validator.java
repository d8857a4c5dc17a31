/**
 * Base for input checks: validate returns null on success or an error message otherwise, and
 * create always builds a RuleValidator for the given type.
 */
public abstract class Validator {
   public abstract String validate(String input);

   public static final Validator create(int type, boolean required) {
      return new RuleValidator(type, required);
   }
}
