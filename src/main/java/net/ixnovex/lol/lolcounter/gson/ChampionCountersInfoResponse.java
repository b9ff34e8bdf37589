/*
 * Holds one champion's counter data in public fields with snake_case names, and nested classes for
 * tips, summoner images and the weak and strong matchups, which share identical fields. Values
 * such as votes, scores and positions are kept as strings. Instead of a stored success flag,
 * getSuccess derives one from the name.
 */
package net.ixnovex.lol.lolcounter.gson;

import java.util.List;

public class ChampionCountersInfoResponse {
    public String champ_name;
    public String champ_image_url;
    public String champ_image_offset;
    public String champ_title;
    public List<GeneralTip> general_tips;
    public List<WeakAgainst> weak_against;
    public List<StrongAgainst> strong_against;
    public List<String> mechanics;
    public List<String> items;
    public List<String> roles;
    public List<String> lanes;
    public List<ImageWithOffset> summoners;

    /**
     * Returns 1 only when champ_name is non-null and non-empty; null or "" gives 0, so a response
     * without a name counts as failed.
     */
    public int getSuccess() {
        return champ_name != null && champ_name.length() > 0 ? 1 : 0;
    }

    public static class GeneralTip {
        public String score;
        public String tip;
    }

    public static class ImageWithOffset {
        public String image_url;
        public String offset;
    }

    public static class WeakAgainst {
        public String image_url;
        public String image_offset;
        public String name;
        public String upvotes;
        public String downvotes;
        public String position;
        public String score;
    }

    public static class StrongAgainst {
        public String image_url;
        public String image_offset;
        public String name;
        public String upvotes;
        public String downvotes;
        public String position;
        public String score;
    }
}
