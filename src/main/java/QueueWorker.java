final class QueueWorker extends Thread {
   private QueueWorker(byte marker) {
   }

   public final void run() {
      DownloadQueue q = null;
      synchronized(DownloadQueue.workerLock()) {
         while(true) {
            try {
               synchronized(DownloadQueue.pending()) {
                  if (DownloadQueue.pending().size() <= 0) {
                     if (DownloadQueue.worker() == this) {
                        DownloadQueue.clearWorker();
                     }

                     return;
                  }

                  q = (DownloadQueue)DownloadQueue.pending().elementAt(0);
               }

               StreamUtil.sleep(5L);
               if (q != null) {
                  if (!q.isFinished() && DownloadQueue.request(q) != null && !DownloadQueue.isCancelled(q)) {
                     if (DownloadQueue.typeOf(DownloadQueue.request(q)) == 2 && DownloadQueue.attempts(q) <= 1) {
                        DownloadQueue.fetchDirect(q);
                     } else {
                        DownloadQueue.fetch(q);
                     }
                  }

                  synchronized(DownloadQueue.pending()) {
                     DownloadQueue.pending().removeElement(q);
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
