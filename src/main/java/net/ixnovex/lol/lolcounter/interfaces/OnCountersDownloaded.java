/*
 * Callback that receives the counter data downloaded for one champion.
 */
package net.ixnovex.lol.lolcounter.interfaces;

import net.ixnovex.lol.lolcounter.gson.ChampionCountersInfoResponse;

public interface OnCountersDownloaded {
    void OnCountersDownloaded(ChampionCountersInfoResponse championCounters);
}
