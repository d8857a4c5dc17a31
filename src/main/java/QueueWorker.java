final class QueueWorker extends Thread {
   private QueueWorker(byte marker) {
   }

   public final void run() {
      SlideImage q = null;
      synchronized(SlideImage.workerLock()) {
         while(true) {
            try {
               synchronized(SlideImage.pending()) {
                  if (SlideImage.pending().size() <= 0) {
                     if (SlideImage.worker() == this) {
                        SlideImage.clearWorker();
                     }

                     return;
                  }

                  q = (SlideImage)SlideImage.pending().elementAt(0);
               }

               StreamUtil.sleep(5L);
               if (q != null) {
                  if (!q.isFinished() && SlideImage.request(q) != null && !SlideImage.isCancelled(q)) {
                     if (SlideImage.typeOf(SlideImage.request(q)) == 2 && SlideImage.attempts(q) <= 1) {
                        SlideImage.fetchDirect(q);
                     } else {
                        SlideImage.fetch(q);
                     }
                  }

                  synchronized(SlideImage.pending()) {
                     SlideImage.pending().removeElement(q);
                  }
               }
            } catch (Exception ignored) {
            }
         }
      }
   }

   QueueWorker() {
      this((byte)0);
   }
}
