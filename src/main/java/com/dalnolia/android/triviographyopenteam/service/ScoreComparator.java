package com.dalnolia.android.triviographyopenteam.service;

import com.dalnolia.android.triviographyopenteam.model.Team;

import java.util.Comparator;

/**
 * Comparador para ordenar los equipos por puntuacion descendente.
 *
 */
public class ScoreComparator implements Comparator<Team>{
	@Override
    public int compare(Team team1, Team team2) {
        // The arguments are swapped for descending order, so scores 10 and 30 sort as 30, 10. A
        // null score throws.
        return team2.getScore().compareTo(team1.getScore());
    }
}
