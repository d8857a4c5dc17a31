public final class WrappedException extends Exception {
   private Throwable cause;

   public WrappedException(String message, XmlReader source, Throwable cause) {
      super((message == null?"":message + " ") + (source == null?"":"(position:" + source.getPositionDescription() + ") ") + (cause == null?"":"caused by: " + cause));
      this.cause = cause;
   }

   public final void printStackTrace() {
      if(this.cause == null) {
         super.printStackTrace();
      } else {
         synchronized(System.err) {
            System.err.println(super.getMessage() + "; nested exception is:");
            this.cause.printStackTrace();
         }
      }
   }
}
