package unnamed;

/**
 * Stand-in for ez-vcard's parse context (the reader's state while a vCard is parsed): only the
 * type is used here.
 */
public class ReaderContext {
}
