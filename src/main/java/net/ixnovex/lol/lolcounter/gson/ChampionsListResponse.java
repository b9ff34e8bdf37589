/*
 * Holds a list of champion name strings and an integer success flag, each read and set through
 * plain getters and setters.
 */
package net.ixnovex.lol.lolcounter.gson;

import java.util.List;

public class ChampionsListResponse {
    private int success;
    private List<String> championsList;

    public List<String> getChampionsList() {
        return championsList;
    }

    public void setChampionsList(List<String> championsList) {
        this.championsList = championsList;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
