package inews.model;

/**
 * Marks the layout model classes (Page, Box). It declares nothing.
 */
public interface ModelConst {
}
