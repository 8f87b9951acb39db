/*
 * Property keys for ApplicationContext; MainNewUI reads LANG with "fr" as its default.
 */
package org.solridor;

public interface SolridorProperties
{
    String LANG = "lang";
    String ADD_FOLDER = "addFolder";
    String BRANCH = "branch";
}
