package net.ixnovex.lol.lolcounter.gson;

/**
 * Champions in LoL have a specific number. This class holds the easy
 * readable champion name for such a number.
 */

public class ChampionNameByNumber {
    /**
     * success stays 0 and championName stays null until their setters are called.
     */
    private int success;
    private String championName;

    public String getChampionName() {
        return championName;
    }

    public void setChampionName(String championsName) {
        championName = championsName;
    }

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
