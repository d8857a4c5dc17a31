/**
 * Checks text input by rule type and returns null when it is accepted or a message from Dictionary
 * when it is not. Empty input is decided by the required flag before the type is consulted. Types
 * 0 to 4 check digits, a phone-like form, an email-like form, and two length-bounded character
 * sets; type 5 accepts anything. Every check scans the whole string and returns at the first
 * failing rule.
 */
final class RuleValidator extends Validator {
   private int type = -1;
   private boolean required = false;

   public RuleValidator(int type, boolean required) {
      // Negative types fail at construction. Types above 5 construct but throw
      // IllegalStateException on the first non-empty validate.
      if (type < 0) {
         throw new IllegalArgumentException("type " + type);
      } else {
         this.type = type;
         this.required = required;
      }
   }

   public final String validate(String input) {
      // Null or empty input is an error only when required and is otherwise accepted, whatever the
      // type.
      if (input != null && input.length() != 0) {
         switch(this.type) {
         case 0:
            for(int i = 0; i < input.length(); ++i) {
               if (!StreamUtil.isDigit(input.charAt(i))) {
                  return Dictionary.format(Dictionary.digitsError, "");
               }
            }

            return null;
         case 1:
            for(int i = 0; i < input.length(); ++i) {
               // Allows digits, spaces and hyphens anywhere, and a plus sign only at index 0. For
               // example, +7 900-12 passes, while 7+1 fails at index 1.
               if (!StreamUtil.isDigit(input.charAt(i)) && input.charAt(i) != ' ' && input.charAt(i) != '-' && (i > 0 || input.charAt(i) != '+')) {
                  return Dictionary.format(Dictionary.phoneError, "");
               }
            }

            return null;
         case 2:
            // Only checks that both characters occur somewhere, in any order, so a.b@c passes.
            if (input.indexOf("@") >= 0 && input.indexOf(".") >= 0) {
               return null;
            }

            return Dictionary.format(Dictionary.emailError, "");
         case 3:
            // Requires length 4 to 24, letters, digits, dot and underscore, and no dot at either
            // end. The checks run in order, so the first failing rule picks the message: .ab is
            // reported as too short.
            if (input.length() < 4) {
               return StreamUtil.replace(Dictionary.format(Dictionary.tooShortError, ""), "", "");
            }

            if (input.length() > 24) {
               return StreamUtil.replace(Dictionary.format(Dictionary.tooLongError, ""), "", "");
            }

            if (input.startsWith(".")) {
               return Dictionary.format(Dictionary.dotEdgeError, "");
            }

            if (input.endsWith(".")) {
               return Dictionary.format(Dictionary.dotEdgeError, "");
            }

            for(int i = 0; i < input.length(); ++i) {
               char ch = input.charAt(i);
               if (!StreamUtil.isDigit(ch) && !StreamUtil.isLowerCase(ch) && !StreamUtil.isUpperCase(ch) && ch != '.' && ch != '_') {
                  return Dictionary.format(Dictionary.charsError, "");
               }
            }

            return null;
         case 4:
            if (input.length() < 4) {
               return StreamUtil.replace(Dictionary.format(Dictionary.tooShortError, ""), "", "");
            }

            if (input.length() > 50) {
               return StreamUtil.replace(Dictionary.format(Dictionary.tooLongError, ""), "", "");
            }

            boolean allowed;
            for(int i = 0; i < input.length(); ++i) {
               char ch = input.charAt(i);
               // Like type 3, but up to 50 characters, with @ and # also allowed and no rule about
               // dots at the ends.
               if (!StreamUtil.isDigit(ch) && !StreamUtil.isLowerCase(ch) && !StreamUtil.isUpperCase(ch) && ch != '.' && ch != '_' && ch != '@' && ch != '#') {
                  allowed = false;
               } else {
                  allowed = true;
               }

               if (allowed == false) {
                  return Dictionary.format(Dictionary.charsError, "");
               }
            }

            return null;
         case 5:
            // Any non-empty input passes.
            return null;
         default:
            throw new IllegalStateException("type " + this.type);
         }
      } else {
         return this.required ? Dictionary.format(Dictionary.requiredError, "") : null;
      }
   }
}
