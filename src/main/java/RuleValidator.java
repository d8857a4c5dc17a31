final class RuleValidator extends Validator {
   private int type = -1;
   private boolean required = false;

   public RuleValidator(int type, boolean required) {
      if (type < 0) {
         throw new IllegalArgumentException("type " + type);
      } else {
         this.type = type;
         this.required = required;
      }
   }

   public final String validate(String input) {
      if (input != null && input.length() != 0) {
         String value;
         switch(this.type) {
         case 0:
            value = input;

            for(int i = 0; i < value.length(); ++i) {
               if (!StreamUtil.isDigit(value.charAt(i))) {
                  return Dictionary.format(Dictionary.digitsError, "");
               }
            }

            return null;
         case 1:
            value = input;

            for(int i = 0; i < value.length(); ++i) {
               if (!StreamUtil.isDigit(value.charAt(i)) && value.charAt(i) != ' ' && value.charAt(i) != '-' && (i > 0 || value.charAt(i) != '+')) {
                  return Dictionary.format(Dictionary.phoneError, "");
               }
            }

            return null;
         case 2:
            if (input.indexOf("@") >= 0 && input.indexOf(".") >= 0) {
               return null;
            }

            return Dictionary.format(Dictionary.emailError, "");
         case 3:
            value = input;
            if (input.length() < 4) {
               return StreamUtil.replace(Dictionary.format(Dictionary.tooShortError, ""), "", "");
            }

            if (value.length() > 24) {
               return StreamUtil.replace(Dictionary.format(Dictionary.tooLongError, ""), "", "");
            }

            if (value.startsWith(".")) {
               return Dictionary.format(Dictionary.dotEdgeError, "");
            }

            if (value.endsWith(".")) {
               return Dictionary.format(Dictionary.dotEdgeError, "");
            }

            for(int i = 0; i < value.length(); ++i) {
               char ch = value.charAt(i);
               if (!StreamUtil.isDigit(ch) && !StreamUtil.isLowerCase(ch) && !StreamUtil.isUpperCase(ch) && ch != '.' && ch != '_') {
                  return Dictionary.format(Dictionary.charsError, "");
               }
            }

            return null;
         case 4:
            value = input;
            if (input.length() < 4) {
               return StreamUtil.replace(Dictionary.format(Dictionary.tooShortError, ""), "", "");
            }

            if (value.length() > 50) {
               return StreamUtil.replace(Dictionary.format(Dictionary.tooLongError, ""), "", "");
            }

            boolean allowed;
            for(int i = 0; i < value.length(); ++i) {
               char ch = value.charAt(i);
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
            return null;
         default:
            throw new IllegalStateException("type " + this.type);
         }
      } else {
         return this.required ? Dictionary.format(Dictionary.requiredError, "") : null;
      }
   }
}
