/*
 * Fetches champion data from the web and caches champion icons on the device. Champion names come
 * from a JSON API first (getChampionByNumber); getChampionsList falls back to scraping a champion
 * list page when the API fails. getCounterData scrapes a per-champion counter page into a
 * ChampionCountersInfoResponse. Pages go through getDocument, which keeps parsed pages in the
 * per-instance docs map, so repeated calls for the same URL on one instance reuse the first
 * download. Icons are saved through saveImageLocally and then recorded in SqlHelper under the
 * escaped champion name.
 */
package net.ixnovex.lol.lolcounter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.ixnovex.lol.lolcounter.gson.ChampionCountersInfoResponse;
import net.ixnovex.lol.lolcounter.gson.ChampionNameByNumber;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class OnlineDataHandler {
	/**
	 * Parsed pages keyed by exact URL; only successful loads are stored, so failures are retried
	 * on the next call.
	 */
	HashMap<String, Document> docs = new HashMap<String, Document>();
	/**
	 * Starts true and is set false the first time the API gives no name; after that this instance
	 * only scrapes.
	 */
	boolean apiAvailable = true;
		
	/**
	 * Counts champion icons on the list page as the img tags whose style is exactly "min-height:
	 * 71px;"; returns -1 when the page cannot be loaded.
	 */
	public int getChampsCount() {
		Document doc = this.getDocument("http://www.mobafire.com/league-of-legends/champions");
		
		if (doc == null)
			return -1;
		
		Elements images = doc.select("img");

		int ret = 0;
		for (Element element : images) {
			if (element.attr("style").equals("min-height: 71px;")) {
				ret++;
			}
		}
		
		return ret;
	}
	
	/**
	 * Asks the API for the champion at a given index, saves its icon and adds it to the database.
	 * Returns the name, null on an unsuccessful reply, parse error, failed icon download or
	 * IOException, and "" if the body string is null.
	 */
	public String getChampionByNumber(Context context, int number)
	{
		SqlHelper sql = new SqlHelper(context);
		
		String ret = "";

	    // Create a new HttpClient and Post Header
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpPost httppost = new HttpPost(ApiConnect.URL + ApiConnect.CHAMPION_BY_NUMBER_URL);
	    httppost.addHeader(new BasicHeader("Content-Type", "application/json"));
	    String result = "";
	    try {
	    	JsonObject json = new JsonObject();
	    	// The request body is a single JSON object holding the number under the API's
	    	// parameter key.
	    	json.addProperty(ApiConnect.CHAMPION_BY_NUMBER_PARAM, number);
	    	Gson gson = new Gson();
	    	String jsonString = gson.toJson(json);
		    StringEntity se = new StringEntity(jsonString, "UTF-8");
		    httppost.setEntity(se);
		    
			HttpResponse response = httpclient.execute(httppost);
		    result = EntityUtils.toString(response.getEntity());
		    
		    if (result == null)
		    	return ret;
		    
		    try {
		    	ChampionNameByNumber jsonResponse = gson.fromJson(result, ChampionNameByNumber.class);
		    	// The reply only counts when success equals 1; any other value makes the caller
		    	// fall back to scraping.
		    	if (jsonResponse != null && jsonResponse.getSuccess() == 1) {
		    		String championName = jsonResponse.getChampionName();
		    		String imageurl = "http://icons.example/imgs/champions_icons/??.png";
		    		// The "??" placeholder is replaced by the escaped name, which is also used as
		    		// the local file name and the image column value.
		    		imageurl = imageurl.replace("??", Utils.escapeChampName(championName));
		    		
					// The database row is written only after the icon is on disk, so a listed
					// champion always has its file name stored.
					if (saveImageLocally(context, imageurl, Utils.escapeChampName(championName)) == false)
						return null;
		    		sql.putChampion(championName, Utils.escapeChampName(championName));
		    		
		    		ret = jsonResponse.getChampionName();
		    	} else {
		    		return null;
		    	}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				return null;
			}		    	
		    
		    
	    } catch (IOException e)
	    {
	    	e.printStackTrace();
	    	return null;
	    }
	    
	    return ret;
	}
	
	/**
	 * Returns the name of the champion at a 0-based index, through the API while it works, else
	 * from the list page. From the page it returns the icon file stem, e.g. src
	 * "/images/champion/icon/ahri.png" gives "ahri", and "" when the index is past the last icon.
	 */
	public String getChampionsList(Context context, int number) {
		SqlHelper sql = new SqlHelper(context);
		String ret = "";
		String retNormal = null;
		if (apiAvailable == true) {
			retNormal = getChampionByNumber(context, number);
		}
		
		// Any null or empty API answer switches this instance to scraping for all later calls.
		if (retNormal != null && retNormal.length() > 0 && apiAvailable)
			return retNormal;
		else
			apiAvailable = false;
		
		Document doc = this.getDocument("http://www.mobafire.com/league-of-legends/champions");

		if (doc == null)
			return null;
		
		Elements images = doc.select("img");

		int counter = 0;
		for (Element element : images) {
			if (element.attr("style").equals("min-height: 71px;")) {
				if (number == counter) {
					String imageurl = "http://www.mobafire.com" + element.attr("src");
					ret = element.attr("src").replace("/images/champion/icon/", "").replace(".png", "");
					imageurl.replace("/", "@");
					// The display name is taken from the sibling element with class "champ-name",
					// and it, not the file stem, is escaped for the stored image name.
					String name = element.parent().getElementsByAttributeValue("class", "champ-name").text();
					
					if (saveImageLocally(context, imageurl, Utils.escapeChampName(name)) == false)
						return null;
					sql.putChampion(name, Utils.escapeChampName(name));
					return ret;
				}
				counter++;
			}
		}
		return ret;
	}
	
	/**
	 * Scrapes the counter page for one champion and maps it into the response object; returns null
	 * when the page cannot be fetched or has no text, which is what a 404 produces through
	 * getDocument.
	 */
	public ChampionCountersInfoResponse getCounterData(Context context, String champion) {
		
		String champEscaped = Utils.escapeChampName(champion);
		
		Map<String, ArrayList<String>> ret = new HashMap<String, ArrayList<String>>();
		ChampionCountersInfoResponse counterData = new ChampionCountersInfoResponse();
		// The URL slug is the escaped name lower-cased with spaces, hyphens, dots and apostrophes
		// removed.
		String docAddress = "http://www.lolcounter.com/champ/" + champEscaped.toLowerCase(Locale.ENGLISH).replace(" ", "").replace("-", "").replace(".", "").replace("'", "");
		Document doc = this.getDocument(docAddress);
		
		if (doc != null && doc.hasText()) {
			ArrayList<String> counterChamps = new ArrayList<String>();
			ArrayList<String> counterChampsPercents = new ArrayList<String>();
			ArrayList<String> counterTips = new ArrayList<String>();
			ArrayList<String> counterSpellsIcon = new ArrayList<String>();
			ArrayList<String> counterSpellsIconsPos = new ArrayList<String>();
			ArrayList<String> counterItemsIcons = new ArrayList<String>();
			ArrayList<String> counterStrats = new ArrayList<String>();
			
			
			// Stats
			String champ_image = doc.select("#championPage > div.block1 > div.champion-stats > div.champ-block > a:nth-child(1) > div").attr("style");
			// The style holds a CSS url(...) and a negative offset; for "url(a.png) 0 -48px;" this
			// yields url "a.png" and offset "48", the text between the first " -" and "px;".
			counterData.champ_image_url = champ_image.substring(champ_image.indexOf("(") + 1, champ_image.indexOf(")"));
			counterData.champ_image_offset = champ_image.substring(champ_image.indexOf(" -") + 2, champ_image.indexOf("px;"));
			counterData.champ_name = doc.select("#championPage > div.block1 > div.champion-stats > div.champ-block > a:nth-child(2) > div").text();
			
			// Number of champions
			int topChampsCount = 7;
						
			// Weak against
			for (Element href : doc.select("div")) {
				if (href.attr("class").equals("block3 _all")) {
					for (Element href2 : href.getElementsByTag("div")) {
						if (href2.attr("class").equals("weak-block")) {
							for (Element href3 : href2.getElementsByTag("div")) {
								if (href3.attr("class").equals("name")) {
									counterChamps.add(href3.text());
								}
								if (href3.attr("class").equals("per-bar")) {
									// The bar width is kept as the percent text, e.g. "width: 62%"
									// becomes "62%", later stripped to "62".
									counterChampsPercents.add(href3.getElementsByTag("div").attr("style").replace("width: ", ""));
									if (--topChampsCount <= 0)
										break;
								}
							}
						}
					}
				}
			}

			// Removes earlier copies of a repeated name together with the percent at the same
			// index, keeping the lists aligned; ["A","B","A"] becomes ["B","A"].
			for (int i = 0; i < counterChamps.size(); i++ ) {				
				for (int j = i + 1; j < counterChamps.size(); j++) {
					if (counterChamps.get(i).equals(counterChamps.get(j))) {						
						counterChamps.remove(i);
						counterChampsPercents.remove(i);
						// Resetting j restarts the inner scan just after i, because removal
						// shifted a new name into position i.
						j = i;
					}
				}
			}
			
			for (Element href : doc.select("div")) {
				if (href.attr("class").equals("summoners")) {					
					for (Element href2 : href.getElementsByTag("div")) {
						if (href2.attr("class").equals("left")) {
							// Entries with a background style are sprite summoner spells cut like
							// the champion image; the others are item icons read from their first
							// img.
							if (href2.attr("style").contains("background")) {
								counterSpellsIcon.add(href2.attr("style").substring(href2.attr("style").indexOf("(") + 1, href2.attr("style").indexOf(")")));
								counterSpellsIconsPos.add(href2.attr("style").substring(href2.attr("style").indexOf(" -") + 2, href2.attr("style").indexOf("px; ")));
							} else {
								counterItemsIcons.add(href2.getElementsByTag("img").get(0).attr("src"));
							}
						}
					}
					// Only the first "summoners" block is read.
					break;
				}
			}
			
			for (Element href : doc.select("div")) {
				if (href.attr("class").equals("mechanics")) {
					for (Element href2 : href.getElementsByTag("div")) {						
						if (href2.attr("class").equals("counter")) {
							counterStrats.add(href2.text());
						}
					}
				}
			}
			
			for (Element href : doc.select("span")) {
				if (href.attr("class").equals("_tip")) {
					counterTips.add(href.text());
				}
			}
			
			ret.put("counterChamps", counterChamps);
			ret.put("counterChampsPercents", counterChampsPercents);
			ret.put("counterSpellsIcon", counterSpellsIcon);
			ret.put("counterSpellsIconsPos", counterSpellsIconsPos);
			ret.put("counterItemsIcons", counterItemsIcons);
			ret.put("counterTips", counterTips);
			ret.put("counterStrats", counterStrats);
		} else {
			return null;
		}
		
		counterData.weak_against = new ArrayList<ChampionCountersInfoResponse.WeakAgainst>();
		counterData.items = ret.get("counterItemsIcons");
		counterData.mechanics = ret.get("counterStrats");
		// Names and percents are paired by index, so the two lists must stay the same length.
		for (int i = 0; i < ret.get("counterChamps").size(); i++) {
			ChampionCountersInfoResponse.WeakAgainst weakAgainst = new ChampionCountersInfoResponse.WeakAgainst();
			weakAgainst.name = ret.get("counterChamps").get(i);
			weakAgainst.score = ret.get("counterChampsPercents").get(i).replaceAll("%", "");
			counterData.weak_against.add(weakAgainst);
		}
		
		counterData.summoners = new ArrayList<ChampionCountersInfoResponse.ImageWithOffset>();
		for (int i = 0; i < ret.get("counterSpellsIcon").size(); i++) {
			ChampionCountersInfoResponse.ImageWithOffset summoner = new ChampionCountersInfoResponse.ImageWithOffset();
			summoner.image_url = ret.get("counterSpellsIcon").get(i);
			summoner.offset = ret.get("counterSpellsIconsPos").get(i);
			counterData.summoners.add(summoner);
		}
		
		counterData.general_tips = new ArrayList<ChampionCountersInfoResponse.GeneralTip>();
		for (int i = 0; i < ret.get("counterTips").size(); i++) {
			ChampionCountersInfoResponse.GeneralTip generalTip = new ChampionCountersInfoResponse.GeneralTip();
			generalTip.tip = ret.get("counterTips").get(i);
			// The page gives no tip score, so every tip gets "1".
			generalTip.score = "1";
			counterData.general_tips.add(generalTip);
		}
		
		return counterData;
	}
	
	/**
	 * Returns the cached or freshly parsed page. A 404 gives an empty, uncached Document; other
	 * IOExceptions and OutOfMemoryError give null. The timeout is 10 seconds.
	 */
	private Document getDocument(String url) {
		Document ret = null;
		if (docs.get(url) != null) {
			ret = docs.get(url);			
		} else {
			try {
				ret = Jsoup.connect(url).timeout(10*1000).get();
				docs.put(url, ret);
			} catch (IOException e) {
				if (e.toString().contains("Status=404")) {
					ret = new Document("");
				} else {
					Log.e("LOL", "cant get document " + url);
				}
			} catch (OutOfMemoryError e) {
				
			}
		}
		return ret;
	}
	
	/**
	 * Downloads an icon into the app files directory under the given name unless that file already
	 * exists, in which case it returns true without a request. Only a failed download or decode
	 * returns false; an exception while writing is printed and the result stays true.
	 */
	public static boolean saveImageLocally(Context context, String url, String name) {
		boolean ret = true;
        File myDir = context.getFilesDir(); 
        myDir.mkdirs();
        File file = new File(myDir, name);
            if (!file.exists ())
            { 
            	
            	Bitmap bmp = getBitmapFromURL(url);
            	if (bmp == null) {
            		ret = false;
            	} else {
	                try {
	                    FileOutputStream out = new FileOutputStream(file);
	                    // Icons are stored as JPEG at quality 40 whatever their source format.
	                    bmp.compress(Bitmap.CompressFormat.JPEG, 40, out);
	                    out.flush();
	                    out.close();
	
	                } catch (Exception e)
	                {
	                    e.printStackTrace();
	                }
            	}
            }
            return ret;
	}
	
	

	/**
	 * Downloads and decodes an image, returning null on IOException or when the bytes do not
	 * decode as a bitmap.
	 */
	public static Bitmap getBitmapFromURL(String src) {
	    Bitmap bitmap = null;
		try {	
				HttpGet req = new HttpGet(URI.create(src));
				HttpClient httpclient = new DefaultHttpClient();
				HttpResponse resp = httpclient.execute(req);
				HttpEntity entity = resp.getEntity();
				// Buffering reads the whole body into memory before decoding.
				BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
				bitmap = BitmapFactory.decodeStream(bufHttpEntity.getContent());
				req.abort();
		} catch (IOException e) {
				e.printStackTrace();
		}
	    return bitmap;
	}
}
