package unnamed;

import ezvcard.parameter.VCardParameters;

/**
 * Stand-in for ez-vcard's VCardParameters as the app's shrunk copy names it: the served ez-vcard
 * parameter map.
 */
public class CardParameters extends VCardParameters {
}
