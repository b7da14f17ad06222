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
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * Two threads share one bounded queue: InputQueue moves items from a list into it every 50 ms,
 * OutputQueue loads each item's groups from cache or network.
 */
public class QueueProvider {

    private InputQueue inputQueue;
    private OutputQueue outputQueue;
    private ArrayList<String> downloadedUrls = new ArrayList<String>();

    private WeakReference<FragmentActivity> activityWeakReference = null;

    public QueueProvider(WeakReference<FragmentActivity> activity) {
        this.activityWeakReference = activity;

        // Capacity 1024; offer() returns false when full, so extra items are dropped rather than
        // blocking the input thread.
        BlockingQueue queue = new ArrayBlockingQueue(1024);
        inputQueue = new InputQueue(queue);
        (new Thread(inputQueue)).start();
        outputQueue = new OutputQueue(queue);
        (new Thread(outputQueue)).start();

    }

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


    public void insertItem(SmartGroupedChoiceFormItem item){
        if(item!=null)
            inputQueue.insertItem(item);
    }

    /**
     * Runs on the UI thread; does nothing when the cache entry for the item's URL is empty or
     * missing.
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
        public boolean running = true;
        private BlockingQueue queue;

        public OutputQueue(BlockingQueue queue) {
            this.queue = queue;
        }

        /**
         * Busy-polls without sleeping while the queue is empty.
         */
        public void run() {
            while (running) {
                  if (queue.peek() != null) {
                      // The item is only peeked, so it stays at the head until remove() below; the
                      // input thread only ever adds at the tail.
                      final SmartGroupedChoiceFormItem item = (SmartGroupedChoiceFormItem) queue.peek();
                      // A URL seen once in this provider is later read from the preference cache
                      // instead of being fetched again.
                      if(downloadedUrls.contains(item.getGroupsUrl())) {
                          if(QueueProvider.this.activityWeakReference != null) {
                              // get() returns null once the activity is collected, and the
                              // reference itself is only checked for null.
                              activityWeakReference.get().runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {

                                      fetchItemFromCache(item);


                                  }
                              });
                          }


                      } else {

                          final SluzbyRestClient sluzbyRestClient = new SluzbyRestClient();
                          // Blocking call on this worker thread; the URL is marked as downloaded
                          // below whatever the response status.
                          final RestResponse<GroupedChoiceGroups> restResponse = sluzbyRestClient.makeRequestSync(item.getGroupsUrl(), null, RestClient.RequestType.GET, null, null, GroupedChoiceGroups.class);
                          downloadedUrls.add(item.getGroupsUrl());

                          if(QueueProvider.this.activityWeakReference != null) {
                              activityWeakReference.get().runOnUiThread(new Runnable() {
                                  @Override
                                  public void run() {

                                      // getResult() is null for error responses.
                                      item.setGroups(restResponse.getResult().groups);
                                      System.out.println("Downloaded: " + item.getGroupsUrl());

                                  }
                              });
                          }

                      }


                      queue.remove();

                      // The provider stops both threads as soon as the queue drains, so items
                      // inserted later are not processed.
                      if(queue.size() == 0) {
                          stopQueue();
                      }


                  }
            }
        }

        public void terminate() throws InterruptedException {
            running = false;
            // Interrupts the calling thread, not the queue's worker thread; the loops end only
            // through the running flag.
            Thread.currentThread().interrupt();
        }
    }

    private class InputQueue  implements Runnable{
        /**
         * Plain list appended from the caller's thread and drained by this worker.
         */
        public ArrayList<SmartGroupedChoiceFormItem> urls = new ArrayList<SmartGroupedChoiceFormItem>();
        public boolean running = true;
        private BlockingQueue queue;

        public InputQueue(BlockingQueue queue) {
            this.queue = queue;
        }

        public void insertItem (SmartGroupedChoiceFormItem item){
            // Items without a groups URL are never queued.
            if(item.getGroupsUrl() != null) {
                urls.add(item);
            }
        }

        public void run() {
            while (running) {
                try {
                    if(urls.size() > 0) {
                        SmartGroupedChoiceFormItem item = urls.remove(0);
                        Log.d("From list", item.toString());
                        // Moves at most one item per 50 ms tick.
                        queue.offer(item);
                    }
                    Thread.sleep(50);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        public void terminate() throws InterruptedException {
            running = false;
            Thread.currentThread().interrupt();
        }
    }
}
