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
               if (!Util.isDigit(value.charAt(i))) {
                  return Texts.format(Texts.digitsError, "");
               }
            }

            return null;
         case 1:
            value = input;

            for(int i = 0; i < value.length(); ++i) {
               if (!Util.isDigit(value.charAt(i)) && value.charAt(i) != ' ' && value.charAt(i) != '-' && (i > 0 || value.charAt(i) != '+')) {
                  return Texts.format(Texts.phoneError, "");
               }
            }

            return null;
         case 2:
            if (input.indexOf("@") >= 0 && input.indexOf(".") >= 0) {
               return null;
            }

            return Texts.format(Texts.emailError, "");
         case 3:
            value = input;
            if (input.length() < 4) {
               return Util.replace(Texts.format(Texts.tooShortError, ""), "", "");
            }

            if (value.length() > 24) {
               return Util.replace(Texts.format(Texts.tooLongError, ""), "", "");
            }

            if (value.startsWith(".")) {
               return Texts.format(Texts.dotEdgeError, "");
            }

            if (value.endsWith(".")) {
               return Texts.format(Texts.dotEdgeError, "");
            }

            for(int i = 0; i < value.length(); ++i) {
               char ch = value.charAt(i);
               if (!Util.isDigit(ch) && !Util.isLowerCase(ch) && !Util.isUpperCase(ch) && ch != '.' && ch != '_') {
                  return Texts.format(Texts.charsError, "");
               }
            }

            return null;
         case 4:
            value = input;
            if (input.length() < 4) {
               return Util.replace(Texts.format(Texts.tooShortError, ""), "", "");
            }

            if (value.length() > 50) {
               return Util.replace(Texts.format(Texts.tooLongError, ""), "", "");
            }

            boolean allowed;
            for(int i = 0; i < value.length(); ++i) {
               char ch = value.charAt(i);
               if (!Util.isDigit(ch) && !Util.isLowerCase(ch) && !Util.isUpperCase(ch) && ch != '.' && ch != '_' && ch != '@' && ch != '#') {
                  allowed = false;
               } else {
                  allowed = true;
               }

               if (allowed == false) {
                  return Texts.format(Texts.charsError, "");
               }
            }

            return null;
         case 5:
            return null;
         default:
            throw new IllegalStateException("type " + this.type);
         }
      } else {
         return this.required ? Texts.format(Texts.requiredError, "") : null;
      }
   }
}
