/*
 * Holds a static helper that turns champion names into the key used for icon files and stored
 * images.
 */
package net.ixnovex.lol.lolcounter;

public class Utils {
    /**
     * Keeps letters, digits, '.', ''' and '-' and drops every other character, so the result serves
     * as a file name and a URL path segment: "Dr. Mundo" gives "Dr.Mundo".
     */
    public static String escapeChampName(String name) {
        return name.replaceAll("[^\\p{L}\\p{N}.'-]", "");
    }
}
