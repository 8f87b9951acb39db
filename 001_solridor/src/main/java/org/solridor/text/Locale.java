/*
 * A language the interface can use: the code of its locale/<code>.txt file and the language name
 * that file gives. Locales are equal when their codes are, sort by name, and show their name.
 */
package org.solridor.text;

public class Locale implements Comparable<Locale> {

    private final String localeCode;

    private final String name;

    public Locale(String localeCode, String name) {
        this.localeCode = localeCode;
        this.name = name;
    }

    public String getLocaleCode() {
        return localeCode;
    }

    public int compareTo(Locale other) {
        return String.valueOf(name).compareToIgnoreCase(String.valueOf(other.name));
    }

    public boolean equals(Object o) {
        return (o instanceof Locale) && localeCode.equals(((Locale) o).localeCode);
    }

    public int hashCode() {
        return localeCode.hashCode();
    }

    public String toString() {
        return name;
    }
}
