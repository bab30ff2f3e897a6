/*
 * Declares a parser class that has no fields or methods.
 */
package com.dalnolia.android.triviographyopenteam.sao.parser;

public class TeamLocationsJsonParser {

}
