/*
 * Fetches the company app's content screens in the background. Each method passes a complete url,
 * used as given, to the inherited getAsync, together with the callback and the class the answer is
 * read into. The methods share no state and differ only in that class.
 */
package cz.seltevex.sluzby.smartfilip.ws;

import cz.seltevex.sluzby.core.ws.RestCallback;
import cz.seltevex.sluzby.core.ws.SluzbyRestClientAsynch;
import cz.seltevex.sluzby.smartfilip.model.NotificationList;
import cz.seltevex.sluzby.smartfilip.model.PhotoGallery;
import cz.seltevex.sluzby.smartfilip.model.article.Article;
import cz.seltevex.sluzby.smartfilip.model.article.ArticleList;
import cz.seltevex.sluzby.smartfilip.model.contact.ContactResult;
import cz.seltevex.sluzby.smartfilip.model.openingTime.OpeningTime;
import cz.seltevex.sluzby.smartfilip.model.priceList.PriceList;

/**
 * Asynchronni klient obsahu firemni aplikace; URL prichazi z konfigurace menu nebo ze serveru.
 */
public class SmartFilipRestClientAsync extends SluzbyRestClientAsynch {

    /**
     * The url must be absolute, since no base address is added here, unlike the config calls of
     * the synchronous client.
     */
    public void getNewsList(String url, RestCallback<ArticleList> callback) {
        getAsync(url, callback, ArticleList.class);
    }

    public void getArticle(String url, RestCallback<Article> callback) {
        getAsync(url, callback, Article.class);
    }

    public void getPriceList(String url, RestCallback<PriceList> callback) {
        getAsync(url, callback, PriceList.class);
    }

    public void getOpeningTime(String url, RestCallback<OpeningTime> callback) {
        getAsync(url, callback, OpeningTime.class);
    }

    public void getContact(String url, RestCallback<ContactResult> callback) {
        getAsync(url, callback, ContactResult.class);
    }

    public void getPhotoGallery(String url, RestCallback<PhotoGallery> callback) {
        getAsync(url, callback, PhotoGallery.class);
    }

    /**
     * NotificationList holds the Message entries that SmartMenuItemHelper.build turns into menu
     * items.
     */
    public void getNotificationList(String url, RestCallback<NotificationList> callback) {
        getAsync(url, callback, NotificationList.class);
    }
}
