package unnamed;

/**
 * Stand-in for ez-vcard's VCardProperty under a second shrunk name: the same type as
 * CardProperty.
 */
public abstract class PropertyBase extends CardProperty {
}
