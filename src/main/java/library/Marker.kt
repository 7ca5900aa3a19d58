package library

/**
 * Marker interface
 */
public interface Marker
