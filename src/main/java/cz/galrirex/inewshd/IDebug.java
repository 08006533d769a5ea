package cz.galrirex.inewshd;

/**
 * Marks the classes that take part in the app's debug logging. It declares nothing.
 */
public interface IDebug {
}
