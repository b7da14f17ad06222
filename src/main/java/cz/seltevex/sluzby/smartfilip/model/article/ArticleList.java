package cz.seltevex.sluzby.smartfilip.model.article;

import cz.seltevex.sluzby.core.model.Cursor;

import java.io.Serializable;
import java.util.List;

/**
 * Článek.
 * Objekt obsahující data číslo z rest api.
 */
public class ArticleList implements Serializable {

    //<editor-fold desc="Atributy">

    private Cursor cursor;
    /**
     * May be null when the response has no articles field. Callers check before iterating.
     */
    private List<ArticleListItem> articles;

    //</editor-fold>

    //<editor-fold desc="Gettery">

    /**
     * @return kurzor
     */
    public Cursor getCursor() {
        // The cursor comes from the same response as the articles and is kept with them for
        // paging.
        return cursor;
    }

    /**
     * @return články
     */
    public List<ArticleListItem> getArticles() {
        return articles;
    }

    //</editor-fold>
}
