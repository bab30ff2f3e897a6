/*
 * Holds the app-wide state that PersistenceManager stores as one serialized string and reads back:
 * the current company, game event, game, team and a flag for whether game completion was reported.
 * Callers read it, change fields through the setters, then save the whole object again.
 */
package com.dalnolia.android.triviographyopenteam.common;

import com.dalnolia.android.triviographyopenteam.model.Company;
import com.dalnolia.android.triviographyopenteam.model.Game;
import com.dalnolia.android.triviographyopenteam.model.GameEvent;
import com.dalnolia.android.triviographyopenteam.model.Team;

import java.io.Serializable;

public class Settings implements Serializable {

    /**
     * Stored strings are read back through Java serialization, so changing this value makes
     * previously saved settings fail to deserialize.
     */
    private static final long serialVersionUID = -4079752511950172473L;

    private Company company;
    private GameEvent gameEvent;
    private Game game;
    private Team team;
    /**
     * Boxed, so it can hold null through the setter even though a new instance starts at false.
     */
    private Boolean gameCompletedReported;
    

    /**
     * Only fresh instances run this; deserialized ones take the flag from the stored data.
     */
    public Settings() {
        gameCompletedReported = false;
    }
    
    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public GameEvent getGameEvent() {
        return gameEvent;
    }

    public void setGameEvent(GameEvent gameEvent) {
        this.gameEvent = gameEvent;
    }
    
    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public Team getTeam() {
        return team;
    }

    public void setTeam(Team team) {
        this.team = team;
    }
    
    public Boolean getGameCompletedReported() {
        return gameCompletedReported;
    }

    
    public void setGameCompletedReported(Boolean gameCompletedReported) {
        this.gameCompletedReported = gameCompletedReported;
    }

}
