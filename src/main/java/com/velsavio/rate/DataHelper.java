/*
 * Stores strings and String-to-Integer maps in Android SharedPreferences, one value per archive
 * name. Maps are turned into JSON text and saved through the string save, and reading parses that
 * text back into a HashMap. A missing context or rejected input is logged and reported as false,
 * an empty string or an empty map.
 */
package com.velsavio.rate;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.velsavio.framework.Velsavio;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataHelper {

	/**
	 * Read once, when the class is first loaded, and never reassigned in this class, so if no
	 * activity existed by then, every save and read here stays disabled.
	 */
	private static Context _context = Velsavio.getActivity();

	/**
	 * Returns true only when the context exists, both strings are non-empty and commit succeeds.
	 * The archive name is both the preferences file name and the key inside it, so each file holds
	 * one value.
	 */
	public static boolean saveStringInSharedPreferences(String archiveFileName, String dataString)
	{
		boolean saveSuccess = false;
		
		if(_context == null)
		{
			Log.d("Rate DataHelper", "Java:saveStringListData -> Context is not yet set! Please call setContext(Context) before using Rate!");
		}
		else if(!archiveFileName.equals(""))
		{
			if(!dataString.equals(""))
			{
				SharedPreferences prefs = _context.getSharedPreferences( archiveFileName, Context.MODE_PRIVATE );
				SharedPreferences.Editor editor = prefs.edit(); 

				editor.putString( archiveFileName, dataString );

				// commit writes synchronously and reports whether it succeeded, which is what the
				// returned boolean needs.
				saveSuccess = editor.commit();

				if(saveSuccess == true)
				{
					Log.d("Rate DataHelper", "Java:saveStringListData -> PrefName:"+archiveFileName+" Storing "+dataString);
				}
			}
			else
			{
				Log.d("Rate DataHelper", "Java:saveStringListData -> received an empty string");
			}
		}
		else 
		{
			Log.d("Rate DataHelper", "Java:saveStringListData -> received empty SharedPreference filename ");
		}
		
		return saveSuccess;
	}
	
	/**
	 * An empty map is not written, so any earlier stored value is kept and false is returned.
	 * Example: a map holding launches to 3 is stored as the text {"launches":3}.
	 */
	public static boolean saveMapInSharedPreferences(String archiveFileName, Map<String, Integer> dataDic)
	{
		boolean saveSuccess = false;
		
		// DATA COPY, PREPARATION OF SAVE //
		if(!(dataDic.isEmpty()))
		{
			JSONObject dataDicJSONObj = new JSONObject(dataDic);
			String serializedDataDic = dataDicJSONObj.toString();
			
			saveSuccess = saveStringInSharedPreferences(archiveFileName,serializedDataDic);
		}
		else 
		{
			Log.d("Rate DataHelper", "Java:saveData -> received an empty map");
		}
		
		return saveSuccess;
	}
	
	/**
	 * Returns an empty string when the context is missing, the name is empty or nothing is stored,
	 * so callers cannot tell those cases apart.
	 */
	public static String readStringFromSharedPreferences(String archiveName)
	{
		String retStoredDataString = "";
		
		if(_context == null)
		{
			Log.d("Rate DataHelper", "Java:retrievePersistentSPString -> Context is not yet set! Please call setContext(Context) before using Rate!");
		}
		else if(!archiveName.equals(""))
		{
			SharedPreferences sp;
			sp = _context.getSharedPreferences(archiveName, Context.MODE_PRIVATE);
			
			retStoredDataString = sp.getString(archiveName, "");
			Log.d("Rate DataHelper", "Java:retrievePersistentSPString -> "+archiveName+" stores: "+retStoredDataString);
		}
		else 
		{
			Log.d("Rate DataHelper", "Java:retrievePersistentSPString received empty SharedPreference string filename");
		}
		
		return retStoredDataString;
	}
	
	public static Map<String, Integer> readMapFromSharedPreferences(String archiveName)
	{
		Map<String, Integer> retDataDic = new HashMap<String, Integer>();
		// DATA RETRIEVAL, DATA PARSING //
		String serializedDataDic = readStringFromSharedPreferences(archiveName);	
		if(!(serializedDataDic.equals("")))
		{
			JSONObject jsonDataDicObj = new JSONObject();
			
			try
			{
				jsonDataDicObj = new JSONObject(serializedDataDic);
			}
			catch(JSONException e)
			{
				//Handle faulty JSON string
				Log.d("Rate DataHelper", "Java:readMapDataFromArchiveName received a faulty map string! Returning empty map.");
				// Malformed text yields an empty map rather than a partial one.
				return retDataDic;
			}
			
			Iterator<String> iter = jsonDataDicObj.keys();
			
			while(iter.hasNext())
			{
				String key = iter.next();
				// If reading a key fails, the key is still put with 0.
				Integer value = 0;
				try
				{
					// The cast expects each stored value to be an Integer.
					value = (Integer)jsonDataDicObj.get(key);
				}
				catch(JSONException e)
				{
					//Handle faulty JSON value
					Log.d("Rate DataHelper", "Java:readMapDataFromArchiveName received a faulty value!");
					e.printStackTrace();
				}
				
				retDataDic.put(key, value);
			}
		}
		else
		{
			Log.d("Rate DataHelper", "Java:readMapDataFromArchiveName received an empty map");
		}
		
		return retDataDic;
	}
	
	/**
	 * Logs each entry as {key value}, or a single line when the map is empty.
	 */
	public static void printMap(Map mp) {
	    Iterator it = mp.entrySet().iterator();
	    if(mp.isEmpty())
	    {
	    	Log.d("Rate DataHelper", "Empty map :(");
	    }
	    else
	    {
	    	Log.d("Rate DataHelper", "Printing map! ");
	    	while (it.hasNext()) {
	    		Map.Entry pair = (Map.Entry)it.next();
	    		Log.d("Rate DataHelper", "{"+pair.getKey() + " " + pair.getValue()+"} ");
	    	}
	    }
	}
}
