package unnamed;

/**
 * Stand-in for the Play services ClientSettings under the app's shrunk name: the settings a
 * client is built with (none are read here).
 */
public class fc {
}
