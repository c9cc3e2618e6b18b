/**
 * Marker type for the screens and widgets of the game.
 */
public interface Component {}
