package unnamed;

/**
 * Stand-in for ez-vcard's StringUtils constants: the system's line separator.
 */
public final class TextConstants {
    public static final String NEWLINE = System.getProperty("line.separator");
}
