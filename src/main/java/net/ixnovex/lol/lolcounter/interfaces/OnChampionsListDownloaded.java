/*
 * Callback that receives the downloaded champion list response.
 */
package net.ixnovex.lol.lolcounter.interfaces;

import net.ixnovex.lol.lolcounter.gson.ChampionsListResponse;

public interface OnChampionsListDownloaded {
    void OnChampionsListDownloaded(ChampionsListResponse championsList);
}
