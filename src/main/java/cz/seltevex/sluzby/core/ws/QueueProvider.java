/*
 * Fills form items with their choice groups in the background, using two worker threads that share
 * a bounded queue. insertItem puts items into a synchronized list, and the input thread moves them
 * into the queue every 50 ms. The output thread takes the item at the head of the queue. If that
 * item's URL was already fetched, it fills the groups from the preference cache on the UI thread.
 * Otherwise it downloads them synchronously and hands the result to the UI thread. Once the queue
 * and the list are both empty, both threads are stopped. After that, the provider must be created
 * again before it can take more work.
 */
package cz.seltevex.sluzby.core.ws;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import cz.seltevex.sluzby.core.PrefManager;
import cz.seltevex.sluzby.core.form.SmartGroupedChoiceFormItem;
import cz.seltevex.sluzby.core.model.GroupedChoiceGroups;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class QueueProvider {

    /**
     * Producer that moves items from the synchronized list into the shared queue.
     */
    private InputQueue inputQueue;
    /**
     * Consumer that processes the queue head and removes it afterwards.
     */
    private OutputQueue outputQueue;
    private Thread inputThread;
    private Thread outputThread;
    /**
     * URLs with a valid download. Only the output thread reads or writes this list, so a plain
     * ArrayList is used.
     */
    private ArrayList<String> downloadedUrls = new ArrayList<String>();

    /**
     * Held weakly so the workers do not keep the activity alive; UI updates are skipped once it is
     * gone.
     */
    private WeakReference<FragmentActivity> activityWeakReference = null;

    public QueueProvider(WeakReference<FragmentActivity> activity) {
        this.activityWeakReference = activity;

        // Capacity 1024, shared by both runnables. The input side offers to it and the output side
        // peeks at and removes from it.
        BlockingQueue queue = new ArrayBlockingQueue(1024);
        inputQueue = new InputQueue(queue);
        inputThread = new Thread(inputQueue);
        inputThread.start();
        outputQueue = new OutputQueue(queue);
        outputThread = new Thread(outputQueue);
        outputThread.start();

    }

    /**
     * Clears both running flags and interrupts both threads. The output thread calls this itself
     * once the work has drained.
     */
    public void stopQueue() {
        try {
            inputQueue.terminate();
            System.out.println("Stopping input thread...");
            outputQueue.terminate();
            System.out.println("Stopping output thread...");
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * A null item is ignored. Items without a groups URL are dropped in InputQueue.insertItem.
     */
    public void insertItem(SmartGroupedChoiceFormItem item){
        if(item!=null)
            inputQueue.insertItem(item);
    }

    /**
     * Runs on the UI thread. It reads the JSON stored for the URL and deserializes it into
     * GroupedChoiceGroups. If nothing is cached, the item is left unchanged.
     */
    private void fetchItemFromCache(SmartGroupedChoiceFormItem item) {
        String jsonString = PrefManager.getCache( item.getGroupsUrl());
        if(!TextUtils.isEmpty(jsonString)) {

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            GroupedChoiceGroups choiceGroups = gson.fromJson(jsonString, GroupedChoiceGroups.class);
            item.setGroups(choiceGroups.groups);
            System.out.println("From cache: " + item.getGroupsUrl());

        }
    }

    private class OutputQueue implements Runnable{
        public volatile boolean running = true;
        private BlockingQueue queue;

        public OutputQueue(BlockingQueue queue) {
            this.queue = queue;
        }

        public void run() {
            // Busy loop with no sleep: it peeks until an item appears and keeps going until
            // running is cleared.
            while (running) {
                  if (queue.peek() != null) {
                      // The item stays at the head of the queue while it is handled and is removed
                      // only after the work below. So queue.size() still counts it during
                      // processing.
                      final SmartGroupedChoiceFormItem item = (SmartGroupedChoiceFormItem) queue.peek();
                      final FragmentActivity activity = activityWeakReference != null ? activityWeakReference.get() : null;
                      if(downloadedUrls.contains(item.getGroupsUrl())) {
                          // get() returns null once the activity is collected; then nothing is shown.
                          if(activity != null) {
                              activity.runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {

                                      fetchItemFromCache(item);


                                  }
                              });
                          }


                      } else {

                          // A URL not yet in downloadedUrls goes through the network even if the
                          // cache holds data for it.
                          final SluzbyRestClient sluzbyRestClient = new SluzbyRestClient();
                          // Blocking call on this worker thread; the URL is marked as downloaded
                          // only when the response is valid, so a failed URL is fetched again.
                          final RestResponse<GroupedChoiceGroups> restResponse = sluzbyRestClient.makeRequestSync(item.getGroupsUrl(), null, RestClient.RequestType.GET, null, null, GroupedChoiceGroups.class);
                          if(restResponse.isValid()) {
                              downloadedUrls.add(item.getGroupsUrl());
                          }

                          // A failed response leaves the item's groups untouched and is not
                          // retried for this item.
                          if(activity != null && restResponse.isValid()) {
                              activity.runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {

                                      item.setGroups(restResponse.getResult().groups);
                                      System.out.println("Downloaded: " + item.getGroupsUrl());

                                  }
                              });
                          }

                      }


                      // Removes the item that was peeked, since only this thread takes items out
                      // of the queue.
                      queue.remove();

                      // The provider stops both threads once the queue and the input list have
                      // drained, so items inserted later are not processed.
                      if(queue.size() == 0 && inputQueue.items.isEmpty()) {
                          stopQueue();
                      }


                  }
            }
        }

        /**
         * Declared to throw InterruptedException, but the body only sets the flag and interrupts
         * the thread.
         */
        public void terminate() throws InterruptedException {
            running = false;
            // Interrupts the queue's worker thread; the loops end through the running flag.
            outputThread.interrupt();
        }
    }

    private class InputQueue  implements Runnable{
        /**
         * Synchronized list appended from the caller's thread and drained by this worker.
         */
        public List<SmartGroupedChoiceFormItem> items = Collections.synchronizedList(new ArrayList<SmartGroupedChoiceFormItem>());
        /**
         * volatile so that the flag set by terminate() on another thread is seen by the run loop.
         */
        public volatile boolean running = true;
        private BlockingQueue queue;

        public InputQueue(BlockingQueue queue) {
            this.queue = queue;
        }

        /**
         * An item whose groups URL is null is silently dropped.
         */
        public void insertItem (SmartGroupedChoiceFormItem item){
            if(item.getGroupsUrl() != null) {
                items.add(item);
            }
        }

        /**
         * Moves at most one item every 50 ms, in insertion order.
         */
        public void run() {
            while (running) {
                try {
                    if(items.size() > 0) {
                        SmartGroupedChoiceFormItem item = items.remove(0);
                        Log.d("From list", item.toString());
                        // offer does not block. If 1024 items are already waiting, it returns
                        // false and this item is not queued.
                        queue.offer(item);
                    }
                    Thread.sleep(50);

                } catch (InterruptedException e) {
                    // An interrupt from terminate() lands here or in sleep. The loop then sees
                    // running as false and ends.
                    e.printStackTrace();
                }
            }
        }

        public void terminate() throws InterruptedException {
            running = false;
            inputThread.interrupt();
        }
    }
}
