/**
 * Background thread that works through DownloadQueue.pending from the head until the list is
 * empty, holding workerLock the whole time. Each pass peeks at the first item under the pending
 * lock, waits 5 ms, and fetches it unless it is finished, has no request, or is cancelled; then it
 * removes the item. On an empty list it clears the registered worker if that is still this thread,
 * then exits.
 */
final class QueueWorker extends Thread {
   private QueueWorker(byte marker) {
   }

   public final void run() {
      DownloadQueue download = null;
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

                  download = (DownloadQueue)DownloadQueue.pending().elementAt(0);
               }

               StreamUtil.sleep(5L);
               if (download != null) {
                  if (!download.isFinished() && DownloadQueue.request(download) != null && !DownloadQueue.isCancelled(download)) {
                     // Type 2 requests go through fetchDirect while attempts is at most 1; every
                     // other request goes through fetch.
                     if (DownloadQueue.typeOf(DownloadQueue.request(download)) == 2 && DownloadQueue.attempts(download) <= 1) {
                        DownloadQueue.fetchDirect(download);
                     } else {
                        DownloadQueue.fetch(download);
                     }
                  }

                  // Removal comes after the fetch, so if the fetch throws, the exception is
                  // swallowed and the same item is tried again on the next pass.
                  synchronized(DownloadQueue.pending()) {
                     DownloadQueue.pending().removeElement(download);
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
