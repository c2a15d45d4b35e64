/*
 * Joins a swatch name and an optional page number into one title; a null name with a number still
 * concatenates, giving "null - 3".
 */
package com.renrito.colorcatch;

/**
 * Title of a swatch page as the colour lists show it: the swatch name and the page number.
 */
public class SwatchPageTitle {

    /** "Name - 3"; without a page number, the swatch name alone. */
    public static String format(Integer pageNumber, String swatchName) {
        if (pageNumber == null) {
            return swatchName;
        }
        return swatchName + " - " + pageNumber;
    }
}
