/**
 * Groups the panel classes and gives them the members of Constants.
 */
public interface Panel extends Constants {}
