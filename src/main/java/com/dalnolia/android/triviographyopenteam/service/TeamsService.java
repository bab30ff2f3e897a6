/*
 * Holds the team list and the current team in the AppData singleton and forwards team updates to
 * TeamsSao. saveTeams with rememberOldScore records the current team's score before and after the
 * list is replaced. It re-resolves the current team by code from the new list. getAll returns only
 * teams whose last location update falls within the game event's timeout, with the current team
 * always placed first.
 */
package com.dalnolia.android.triviographyopenteam.service;

import android.content.Context;

import com.dalnolia.android.triviographyopenteam.common.AppData;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.model.GameTeamQuiz;
import com.dalnolia.android.triviographyopenteam.model.Team;
import com.dalnolia.android.triviographyopenteam.sao.TeamsSao;
import com.dalnolia.android.triviographyopenteam.sao.model.TeamUpdateRequest;
import com.dalnolia.android.triviographyopenteam.sao.model.TeamUpdateResponse;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

public class TeamsService {

	public static void clearAll() {
		AppData.getInstance().setActualTeam(null);
		AppData.getInstance().setTeams(null);
	}
	
	public static void saveTeams(List<Team> teams) {
		AppData.getInstance().setTeams(teams);
	}

	
	/**
	 * With rememberOldScore true, a current team must already be set, because its score is read
	 * before the list is replaced. If the new list lacks that team's code, no new score is
	 * recorded.
	 */
	public static void saveTeams(List<Team> teams, List<GameTeamQuiz> myGameTeamQuizzes, boolean rememberOldScore) {
		if(rememberOldScore){
			int oldScore = getActualTeam().getScore();
			AppData.getInstance().setOldScore(oldScore);
		}
		
		saveTeams(teams);

		if(rememberOldScore){
			// Looks the team up in the fresh list, so the stored current team becomes the updated
			// object carrying the new score.
			Team actualTeam = TeamsService.get(AppData.getInstance().getActualTeam().getCode());
			if(actualTeam != null){
				actualTeam.setGameTeamQuizzes(myGameTeamQuizzes);
				AppData.getInstance().setActualTeam(actualTeam);
				
				int newScore = getActualTeam().getScore();
				AppData.getInstance().setNewScore(newScore);
			}
		}
	}
	
	/**
	 * Linear search by code over the saved list; returns null when no team matches. The saved list
	 * must be non-null.
	 */
	public static Team get(int code) {
		for(Team team : AppData.getInstance().getTeams()){
			if(team.getCode() == code){
				return team;
			}
		}
		
		return null;
	}
	
	
	/**
	 * Devolvemos sólo los equipos que tienen actividad menos a los minutos de diferencia parametrizados en el GE.
	 * @return
	 */
	public static List<Team> getAll() {
		List<Team> teams =  AppData.getInstance().getTeams();
		if(teams == null){
			// With no saved list, null is returned rather than an empty list.
			return null;
		}
		GameEvent gameEvent = GameEventsService.get();
		// A timeout of zero or less disables filtering, and the full saved list is returned.
		if(gameEvent.getMaxTeamTimeout() > 0){
			List<Team> teamsWithoutTimeout = new ArrayList<Team>(); 
			// Added without a timeout check, so the current team is kept even when stale;
			// getActualTeam must be non-null here.
			teamsWithoutTimeout.add(getActualTeam());
			//Para cada equipo comprobar difefencia
			for(Team team : teams){
				if(team.getCode().intValue() != getActualTeam().getCode().intValue()){					
					if(team.getLastLocationUpdate() != null){
						// Age in whole minutes from now in UTC. For example, an update 150 seconds
						// ago gives 2, which is kept if the timeout is 2 or more. Teams with no
						// location update are dropped.
						long diference = (Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() - team.getLastLocationUpdate().getTimeInMillis()) / 1000 / 60;
						if(diference <= gameEvent.getMaxTeamTimeout()){
							teamsWithoutTimeout.add(team);
						}
					}
				}
			}
			
			return teamsWithoutTimeout;
		}
		
		return teams;
	}

	public static Team getActualTeam() {
		return AppData.getInstance().getActualTeam();
	}

	public static void setActualTeam(Team actualTeam) {
		AppData.getInstance().setActualTeam(actualTeam);
	}

	public static TeamUpdateResponse updateTeam(Context context, TeamUpdateRequest teamUpdateRequest) throws UnsupportedEncodingException, Exception{
		return TeamsSao.updateTeam(context, teamUpdateRequest);
	}	
}
