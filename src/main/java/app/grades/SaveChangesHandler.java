/*
 * saveChanges returns nothing, so the asking dialog cannot learn whether the save succeeded.
 */
package app.grades;

/**
 * A screen that can save its pending changes when SaveChangesDialog asks.
 */
public interface SaveChangesHandler
{
    void saveChanges();
}
