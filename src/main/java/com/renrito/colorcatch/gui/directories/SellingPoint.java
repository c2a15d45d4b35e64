/*
 * Holds one directory entry's name, contact, address and coordinates, orders entries by
 * locationDistance and builds the strings shown elsewhere: a display name, a contact name, a
 * one-line address and a ;;-separated summary. It is Serializable so it can be placed in the
 * bundle that opens the detail screen.
 */
package com.renrito.colorcatch.gui.directories;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.Locale;

import unnamed.StringUtils;

// Selling point is "Point de vente"
public class SellingPoint implements Comparable<SellingPoint>, Serializable {

    public static final long serialVersionUID = 0L; // TODO A changer si la structure de la classe change
    /**
     * Pattern "##.##" keeps at most two fraction digits with no padding zeros: 48.85661 prints as
     * "48.86" and 3.0 as "3"; only toString uses it.
     */
    public final DecimalFormat df = new DecimalFormat("##.##");

    public String type;
    public String name, firstName, lastName;
    public String address, cp, location, state, country;
    public String phone, mobilePhone, fax;
    public String email, webSite, description;
    public double coordinateLat, coordinateLong;
    /**
     * In computeBounds, a value of 0 does not qualify an entry for the 10 to 19 range.
     */
    public float locationDistance;

    /**
     * Smaller distances come first, so sorting with this ordering puts the nearest entry at index
     * 0; equal distances compare as 0.
     */
    @Override
    public int compareTo(SellingPoint another) {
        // For ascending order
        if (this.locationDistance < another.locationDistance) {
            return -1;
        } else if (this.locationDistance > another.locationDistance) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * The company name wins; otherwise it is "lastName firstName", either one alone, or "" when
     * both are empty: lastName "X" and firstName "Y" give "X Y".
     */
    public String getDisplayName() {
        // The company has a name
        if (StringUtils.isNotEmpty(name)) {
            return name;
        }
        String displayName = "";
        if (StringUtils.isNotEmpty(lastName)) {
            displayName = lastName;
            if (StringUtils.isNotEmpty(firstName)) {
                displayName = displayName + " " + firstName;
            }
        }
        else if (StringUtils.isNotEmpty(firstName)) {
            displayName = firstName;
        }

        return displayName;
    }

    /**
     * Only filled when a company name exists; without one getDisplayName already shows the person,
     * so this returns "".
     */
    public String getContactName() {
        // Compute the contact name if the company has a name
        String contactName = "";
        if (StringUtils.isNotEmpty(name)) {
            if (StringUtils.isNotEmpty(lastName)) {
                contactName = lastName;
                if (StringUtils.isNotEmpty(firstName)) {
                    contactName = contactName + " " + firstName;
                }
            }
            else if (StringUtils.isNotEmpty(firstName)) {
                contactName = firstName;
            }
        }
        return contactName;
    }

    /**
     * The country is added only when its display name differs from the default locale's country:
     * with a French default locale, "BE" adds " - Belgique" and "FR" adds nothing.
     */
    public String getFormattedAddress() {
        StringBuilder formattedAddress = new StringBuilder();

        StringUtils.appendAddress(formattedAddress, true, address);

        StringUtils.appendAddress(formattedAddress, false, cp, location);

        if (StringUtils.isNotEmpty(country)) {
            Locale obj = new Locale(Locale.getDefault().getLanguage(), country);
            if (!obj.getDisplayCountry().equals(Locale.getDefault().getDisplayCountry())) {
                StringUtils.append(formattedAddress, " - " + obj.getDisplayCountry());
            }
        }

        return formattedAddress.toString();
    }

    /**
     * Parts are joined with ;; so that, after computeBounds puts the index in front,
     * renderInfoWindow can split them into its three lines.
     */
    public String getAddressSummary() {
        StringBuilder summary = new StringBuilder();

        StringUtils.append(summary, address, ";;");

        StringUtils.appendAddress(summary, false, cp, location);
        if (StringUtils.isNotEmpty(cp) || StringUtils.isNotEmpty(location)) {
            StringUtils.append(summary, ";;");
        }

        if (StringUtils.isNotEmpty(country)) {
            Locale obj = new Locale(Locale.getDefault().getLanguage(), country);
            if (!obj.getDisplayCountry().equals(Locale.getDefault().getDisplayCountry()))
                StringUtils.append(summary, obj.getDisplayCountry());
        }

        return summary.toString();
    }

    @Override
    public String toString() {
        String result = "********** SellingPoint type " + type + " **********\n" +
                "- name = " + name + ", firstName = " + firstName + ", lastName = " + lastName + "\n" +
                "- address = " + address + ", cp = " + cp + ", location = " + location + "\n" +
                "- state = " + state + ", country = " + country + "\n" +
                "- phone = " + phone + ", mobile = " + mobilePhone + ", fax = " + fax + "\n" +
                "- email = " + email + ", webSite = " + webSite + ", desc = " + description + "\n" +
                "- lat = " + df.format(coordinateLat) + ", long = " + df.format(coordinateLong) +
                ", distance = " + df.format(locationDistance);

        return result;
    }
}
