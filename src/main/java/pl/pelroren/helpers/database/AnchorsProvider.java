/*
 * Manages "anchors", user-written texts tied to a word ID, both on a remote HTTP API and in a
 * local SQLite database taken from DataBase, through a single lazily created instance. Every
 * server call goes through getStringFromServer, which POSTs form fields together with app and
 * device fields and returns the body text. getJSON and parseJsonDataToArray turn that text into
 * JSON, giving null when it doesn't parse. Downloaded or newly added anchors go into table ZANCHOR
 * through copyAnchorToDB, favourites are rows in ZANCHORVOTE, and a successful vote marks the
 * ZANCHOR row with Z_ENT 66, which isAnchorAllowedToVote reads. The instance shares a reusable
 * anchors list, the _currentState list type and the syncState download flag across its methods.
 */
package pl.pelroren.helpers.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Build;

import co.zenrevio.android.anchors.Anchor;
import co.zenrevio.android.components.PasswordUtilities;
import co.zenrevio.android.shared.application.ZenrevioApplication;
import co.zenrevio.android.shared.application.cards.CardHelper;
import co.zenrevio.android.shared.application.cards.WordData;
import co.zenrevio.android.shared.application.controls.DeviceInformationController;
import co.zenrevio.android.shared.application.controls.Logs;
import co.zenrevio.android.shared.application.controls.settings.SettingsController;
import co.zenrevio.android.shared.application.database.DataBase;
import co.zenrevio.android.shared.application.utilities.AndroidNetworkUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnchorsProvider
{
    /**
     * Database handle fetched once in the constructor; every SQL method here uses it.
     */
    private SQLiteDatabase db = null;
    private Context parent;
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile AnchorsProvider instance = null;
    /**
     * Shared result buffer: getFavouritesAnchors and getAnchors clear it, refill it and return
     * this same list, so a list a caller got earlier changes on the next such call.
     */
    private List<Anchor> anchors;
    /**
     * prepareAnchorsDataFromServer sets OnSynch while downloading and Synch afterwards, even when
     * it stopped on an error.
     */
    private SynchronizeStates syncState = SynchronizeStates.NoSynch;

    private AnchorsProvider(Context parent)
    {
        this.parent = parent;
        anchors = new ArrayList<Anchor>();
        db = DataBase.get().getMemoEditDB();
    }

    public SynchronizeStates getSyncState()
    {
        return syncState;
    }

    public void setSyncState(SynchronizeStates syncState)
    {
        this.syncState = syncState;
    }

    /**
     * Creates the instance on first use under a class lock. A non-null context replaces the stored
     * one; null keeps the current one, and on the very first call null is stored as is.
     */
    public static AnchorsProvider getInstance(Context parent)
    {
        if (instance == null)
            synchronized (AnchorsProvider.class)
            {
                if (instance == null)
                {
                    instance = new AnchorsProvider(parent);
                }
            }
        parent = parent == null ? instance.parent : parent;
        instance.setParent(parent);
        return instance;
    }

    public void setParent(Context parent)
    {

        this.parent = parent;
    }

    /**
     * Chooses the server list type: Newest sends type=newest, while TopRated and Favorite both
     * send type=topRated.
     */
    private AnchorsType _currentState = AnchorsType.TopRated;

    public AnchorsType getCurrentState()
    {
        return _currentState;
    }

    public void setCurrentState(AnchorsType currentState)
    {
        _currentState = currentState;
    }

    /**
     * Reads local favourites by joining ZANCHOR with ZANCHORVOTE on ZANCHORID. A wordID above 0
     * limits the rows to that word, and 0 or less returns favourites for all words. Any query
     * exception is caught with no action, and the shared list is returned with whatever rows were
     * added before it.
     */
    public List<Anchor> getFavouritesAnchors(int wordID)
    {
        anchors.clear();
        String condition = null;
        String[] condData = null;
        if (wordID > 0)
        {
            condition = "ZANCHOR.ZWORDID = ?";
            condData = new String[] {
                String.valueOf(wordID)
            };
        }

        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        queryBuilder.setTables("ZANCHOR , ZANCHORVOTE");
        queryBuilder.appendWhere("ZANCHOR.ZANCHORID = ZANCHORVOTE.ZANCHORID");
        // The whole column list sits in one array element; the builder joins elements with commas,
        // so it yields the same SELECT list as separate elements.
        String[] asColumnsToReturn = new String[] {
            "ZANCHOR.Z_PK , ZANCHOR.Z_ENT, ZANCHOR.Z_OPT, ZANCHOR.ZLANGUAGE_SUFIX, ZANCHOR.ZANCHORID, ZANCHOR.ZWORDID, ZANCHOR.ZVOTES , ZANCHOR.ZADDITIONDATE , ZANCHOR.ZAVERAGEVOTE , ZANCHOR.ZANCHORTEXT , ZANCHOR.ZAUTHORNAME"
        };
        try
        {

            Cursor c = queryBuilder.query(db, asColumnsToReturn, condition, condData, null, null, null);

            if (c.getCount() > 0)
            {
                c.moveToFirst();
                while (!c.isAfterLast())
                {
                    anchors.add(new Anchor(c));
                    c.moveToNext();
                }
            }
            c.close();

        }
        catch (Exception ex)
        {
        }

        return anchors;
    }

    /**
     * Downloads every page for language values 0 and 1 and stores each anchor with copyAnchorToDB.
     * Without internet it returns at once and leaves syncState unchanged.
     */
    public void prepareAnchorsDataFromServer()
    {
        if (!AndroidNetworkUtilities.isInternet())
            return;
        syncState = SynchronizeStates.OnSynch;
        languages:
        for (int i = 0; i < 2; i++)
        {
            // Pages run from 0 upward until one comes back empty; resultSize starts at
            // Integer.MAX_VALUE only so the first page is fetched. For example, if pages 0 and 1
            // hold anchors and page 2 has none, three requests are made for that language. A
            // failed request or an unparsable answer also counts as an empty page.
            for (int page = 0, resultSize = Integer.MAX_VALUE; resultSize > 0; page++)
            {
                try
                {

                    anchors.clear();

                    // Iterates over a private copy of the shared list returned by getAnchors.
                    List<Anchor> pageAnchors = new CopyOnWriteArrayList<Anchor>(getAnchors(page, i));
                    resultSize = pageAnchors.size();

                    for (Anchor anchor : pageAnchors)
                    {

                        copyAnchorToDB(anchor, i);
                    }
                }
                catch (Exception ex)
                {
                    Logs.error(ex);
                    // Any exception, such as insertOrThrow failing, abandons both languages rather
                    // than just the page; syncState still becomes Synch below.
                    break languages;
                }
            }
        }
        syncState = SynchronizeStates.Synch;
        Logs.log("synchro stop");
    }

    /**
     * Fetches one page of anchors for a single word. wordID goes as a POST field, and the type,
     * page, app version and the app's anchor language go as query parameters. Unlike getAnchors it
     * fills a new list, so the shared buffer is untouched. Array elements that are not JSON
     * objects are skipped.
     */
    public List<Anchor> getAnchorsForWord(int wordID, int page)
    {
        List<Anchor> returnData = new ArrayList<Anchor>();
        int langSuffix = CardHelper.get().getAppLangForAnchors();
        ArrayList<NameValuePair> _post = new ArrayList<NameValuePair>();
        _post.add(new BasicNameValuePair("wordID", String.valueOf(wordID)));
        String param = "topRated";
        if (_currentState == AnchorsType.Newest)
            param = "newest";
        JSONArray _pagesData = parseJsonDataToArray("anchors", new String[] {
            "type=" + param, "page=" + String.valueOf(page),
            "app=" + String.valueOf(ZenrevioApplication.getZenrevioVersion().value()),
            "lang=" + String.valueOf(langSuffix)
        }, _post);

        // A null array means the request failed or the answer was not a JSON array, and the result
        // is then empty.
        if (_pagesData != null)
            for (int i = 0; i < _pagesData.length(); i++)
            {
                JSONObject jObj = null;
                try
                {
                    jObj = _pagesData.getJSONObject(i);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                if (jObj != null)
                {
                    returnData.add(new Anchor(jObj));
                }
            }
        return returnData;
    }

    /**
     * Fetches one page of the general anchor list for a language, using the app's anchor language
     * when langSuffix is negative. It fills and returns the shared anchors list.
     */
    public List<Anchor> getAnchors(int page, int langSuffix)
    {
        if (langSuffix < 0)
            langSuffix = CardHelper.get().getAppLangForAnchors();
        anchors.clear();
        String param = "topRated";
        if (_currentState == AnchorsType.Newest)
            param = "newest";
        JSONArray _pagesData = parseJsonDataToArray("anchors", new String[] {
            "type=" + param, "page=" + String.valueOf(page),
            "app=" + String.valueOf(ZenrevioApplication.getZenrevioVersion().value()),
            "lang=" + String.valueOf(langSuffix)
        });

        if (_pagesData != null)
            for (int i = 0; i < _pagesData.length(); i++)
            {
                JSONObject jObj = null;
                try
                {
                    jObj = _pagesData.getJSONObject(i);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }

                if (jObj != null)
                {
                    anchors.add(new Anchor(jObj));
                }
            }
        return anchors;
    }

    /**
     * Counts the user as registered when settings hold both a login name and a password; nothing
     * is checked with the server.
     */
    public boolean amIRegisterUser()
    {
        if (SettingsController.get().getLoginName() != null && SettingsController.get().getLoginPassword() != null)
            return true;
        return false;
    }

    /**
     * Posts the credentials to the login method and reports success only when the answer parses as
     * a JSON object that has a Success key. An empty or non-JSON answer counts as failure. The
     * password goes out exactly as passed in, while registerOnServer hashes it first.
     */
    public boolean loginOnServerTask(String username, String password)
    {
        boolean loggedIn = true;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("login", username));
        nameValuePairs.add(new BasicNameValuePair("password", password));
        // page=-1 is sent on every single-action call here; the list requests use pages from 0.
        String _jsonTxt = getStringFromServer("login", new String[] {
            "page=-1"
        }, nameValuePairs);
        JSONObject json = getJSON(_jsonTxt);
        if (json != null)
        {

            if (!json.has("Success"))
            {
                loggedIn = false;
            }

        }
        else
        {
            loggedIn = false;
        }

        return loggedIn;
    }

    /**
     * Sends a vote with the stored login name and password. When any JSON object comes back, it
     * sets Z_ENT to 66 on the local row, which isAnchorAllowedToVote then reads as already voted.
     * The update changes nothing if the anchor has no local row.
     */
    public boolean voteAnchor(int anchorID, int voteValue)
    {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("login", SettingsController.get().getLoginName()));
        nameValuePairs.add(new BasicNameValuePair("password", SettingsController.get().getLoginPassword()));
        nameValuePairs.add(new BasicNameValuePair("anchorID", String.valueOf(anchorID)));
        nameValuePairs.add(new BasicNameValuePair("vote", String.valueOf(voteValue)));
        String _jsonTxt = getStringFromServer("anchorVote", new String[] {
            "page=-1"
        }, nameValuePairs);
        // Without an answer the anchor stays unvoted, so the vote can be sent again.
        if (getJSON(_jsonTxt) == null)
            return false;

        // db query to update ZANCHOR SET Z_ENT = 66 WHERE ZANCHORID =
        // anchorid
        ContentValues vals = new ContentValues();
        vals.put("Z_ENT", Integer.valueOf(66));
        db.update("ZANCHOR", vals, "ZANCHORID = ?", new String[] {
            String.valueOf(anchorID)
        });

        return true;
    }

    /**
     * Posts a new anchor with the stored credentials, the word ID, both texts of that word, the
     * anchor text and the app's anchor language. The anchor is copied into the local database
     * whether or not the server answered. A true result means only that a JSON object came back.
     */
    public boolean addAnchor(Anchor newAnchor)
    {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("login", SettingsController.get().getLoginName()));
        nameValuePairs.add(new BasicNameValuePair("password", SettingsController.get().getLoginPassword()));
        nameValuePairs.add(new BasicNameValuePair("wordID", String.valueOf(newAnchor.getWordID())));
        // getWordDataById has to find the word, because both of its texts are sent as word_1 and
        // word_2.
        WordData wData = CardHelper.get().getWordDataById(newAnchor.getWordID());
        nameValuePairs.add(new BasicNameValuePair("word_1", wData.getWord11()));
        nameValuePairs.add(new BasicNameValuePair("word_2", wData.getWord12()));

        try
        {
            // UrlEncodedFormEntity encodes every field again, so this value reaches the server
            // encoded twice. If encoding throws, the field is left out of the request.
            nameValuePairs.add(new BasicNameValuePair("anchor_value", URLEncoder.encode(newAnchor.getValue(), "UTF-8")));
        }
        catch (Exception ex)
        {
            Logs.error(ex);
        }
        nameValuePairs.add(new BasicNameValuePair("lang", String.valueOf(CardHelper.get().getAppLangForAnchors())));

        String _jsonTxt = getStringFromServer("anchorAdd", new String[] {
            "page=-1"
        }, nameValuePairs);
        JSONObject json = getJSON(_jsonTxt);

        // -1 makes copyAnchorToDB store the app's current anchor language.
        copyAnchorToDB(newAnchor, -1);

        return json != null;
    }

    /**
     * True when any ZANCHOR row already has this anchor ID.
     */
    private boolean checkIfAnchorCopied(int anchorid)
    {
        Cursor c = db.query("ZANCHOR", null, "ZANCHORID = ?", new String[] {
            String.valueOf(anchorid)
        }, null, null, null);
        boolean copied = c.getCount() > 0;
        c.close();
        return copied;
    }

    /**
     * Stores an anchor keyed by its anchor ID. An existing row gets only its vote count and
     * average refreshed, keeping text, author, date and language. A new row gets every field, and
     * a negative langSuffix means the app's anchor language. A null anchor is ignored, and
     * insertOrThrow passes SQLite errors to the caller.
     */
    private void copyAnchorToDB(Anchor selected, int langSuffix)
    {
        if (selected == null)
            return;
        if (checkIfAnchorCopied(selected.getAnchorID()))
        {
            // already stored: update only the votes
            ContentValues vals = new ContentValues();
            vals.put("ZVOTES", Integer.valueOf(selected.getVotes()));
            vals.put("ZAVERAGEVOTE", Double.valueOf(selected.getVote()));

            db.update("ZANCHOR", vals, "ZANCHORID = ?", new String[] {
                String.valueOf(selected.getAnchorID())
            });
        }
        else
        {
            // not stored yet: insert the whole anchor
            if (langSuffix < 0)
                langSuffix = CardHelper.get().getAppLangForAnchors();
            ContentValues vals = new ContentValues();
            vals.put("ZANCHORID", Integer.valueOf(selected.getAnchorID()));
            vals.put("ZWORDID", Integer.valueOf(selected.getWordID()));
            vals.put("ZVOTES", Integer.valueOf(selected.getVotes()));
            // Stored in seconds because getTime() gives milliseconds; for example, 90000 ms
            // becomes 90.
            vals.put("ZADDITIONDATE", Long.valueOf(selected.getAdded().getTime() / 1000L));
            vals.put("ZAVERAGEVOTE", Double.valueOf(selected.getVote()));
            vals.put("ZANCHORTEXT", selected.getValue());
            vals.put("ZAUTHORNAME", selected.getUser());
            vals.put("ZLANGUAGE_SUFIX", Integer.valueOf(langSuffix));
            db.insertOrThrow("ZANCHOR", null, vals);

        }
    }

    /**
     * Adds a favourite row that holds only the anchor ID; insertOrThrow throws an SQLException if
     * SQLite rejects the row.
     */
    private void addToFavourites(Anchor selected)
    {
        if (selected == null)
            return;

        ContentValues vals = new ContentValues();
        vals.put("ZANCHORID", Integer.valueOf(selected.getAnchorID()));
        db.insertOrThrow("ZANCHORVOTE", null, vals);
        return;
    }

    /**
     * Stores the favourite locally first, then tells the server with only the login name and
     * anchor ID. The answer is parsed but not used, so the result is true whenever addToFavourites
     * did not throw.
     */
    public boolean markFavourite(Anchor anchor)
    {
        boolean marked = true;

        addToFavourites(anchor);

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("login", SettingsController.get().getLoginName()));
        nameValuePairs.add(new BasicNameValuePair("anchorID", String.valueOf(anchor.getAnchorID())));
        String _jsonTxt = getStringFromServer("markFavorite", new String[] {
            "page=-1"
        }, nameValuePairs);
        getJSON(_jsonTxt);

        return marked;
    }

    /**
     * Registers with the password sent as its md5 hash. It returns false when no JSON object comes
     * back or when the Error field equals exists. An answer without an Error key makes getString
     * throw JSONException, which is logged, and the result stays true.
     */
    public boolean registerOnServer(String username, String email, String password) throws Exception
    {
        boolean registered = true;
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("login", username));
        nameValuePairs.add(new BasicNameValuePair("email", email));
        nameValuePairs.add(new BasicNameValuePair("password", PasswordUtilities.md5(password)));
        String _jsonTxt = getStringFromServer("register", new String[] {
            "page=-1"
        }, nameValuePairs);

        JSONObject json = getJSON(_jsonTxt);
        if (json != null)
        {
            try
            {
                String isError = json.getString("Error");
                if (isError != null)
                {
                    if (isError.equals("exists"))
                    {
                        registered = false;
                    }
                }
            }
            catch (JSONException e)
            {
                Logs.error(e);
            }
        }
        else
        {
            registered = false;
        }
        return registered;
    }

    /**
     * Returns null for an empty string, a JSON array or any text that is not a JSON object.
     */
    private JSONObject getJSON(String result)
    {
        JSONObject json = null;
        try
        {
            json = new JSONObject(result);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Builds the device label for the User-Agent. For example, manufacturer acme with model X1
     * gives Acme X1, and a model already starting with the manufacturer, such as acme X1, is
     * capitalized and used alone.
     */
    private String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer))
        {
            return capitalize(model);
        }
        else
        {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases only the first character; null or empty input gives an empty string.
     */
    private String capitalize(String s)
    {
        if (s == null || s.length() == 0)
        {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first))
        {
            return s;
        }
        else
        {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Performs one blocking POST and returns the body text, or an empty string on a non-200 status
     * or any exception. The URL is the anchors.api system property, or a built-in default,
     * followed by t=method and each getData entry; for example, login with page=-1 gives
     * ?t=login&page=-1. The app, language and OS fields are appended to the caller's own list, so
     * that list grows on every call.
     */
    private String getStringFromServer(String method, String[] getData, List<NameValuePair> nameValuePairs)
    {
        StringBuilder builder = new StringBuilder();

        String url = System.getProperty("anchors.api", "http://api.example/API.php") + "?t=" + method;
        for (String _data : getData)
        {
            url += "&" + _data;
        }
        Logs.log("API URL: " + url);
        HttpPost httpPost = new HttpPost(url);
        String _userAgent = "Zenrevio on Android " + getDeviceName() + " device, system version is  "
            + android.os.Build.VERSION.RELEASE;
        httpPost.setHeader("User-Agent", _userAgent);
        HttpParams httpParameters = new BasicHttpParams();

        // Connect and read timeouts are both 5000 ms, so a stalled server fails each phase after
        // about five seconds.
        int timeoutConnection = 5000;
        HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
        int timeoutSocket = 5000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
        HttpClient client = new DefaultHttpClient(httpParameters);
        nameValuePairs.add(new BasicNameValuePair("APP_ID", String.valueOf(ZenrevioApplication.getZenrevioVersion().value())));
        nameValuePairs.add(new BasicNameValuePair("app", String.valueOf(ZenrevioApplication.getZenrevioVersion().value())));
        int _uiLang = 1;
        // UI_LANG is 2 only for Lang_2; every other setting sends 1.
        if (SettingsController.get().getApplicationLanguage() == LanguageSupport.Lang_2)
            _uiLang = 2;
        nameValuePairs.add(new BasicNameValuePair("UI_LANG", String.valueOf(_uiLang)));
        nameValuePairs.add(new BasicNameValuePair("OS_ID", "2"));
        nameValuePairs.add(new BasicNameValuePair("OS_VERSION", DeviceInformationController.get().getDeviceInformation()
            .getSystemVersion()));
        nameValuePairs.add(new BasicNameValuePair("APP_VERSION", DeviceInformationController.get().getDeviceInformation()
            .getApplicationVersion()));
        try
        {
            UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
            // Only fields named password are masked in the log, so the hashed registration
            // password and the anchor text appear as they are.
            for (NameValuePair value : nameValuePairs)
                Logs.log("ENTITY: " + value.getName() + " - "
                    + ("password".equals(value.getName()) ? "***" : value.getValue()));
            entity.setContentEncoding("UTF-8");
            httpPost.setEntity(entity);
        }
        catch (UnsupportedEncodingException e1)
        {
            // If the entity cannot be built, the request is still sent without a body.
            Logs.error(e1);
        }

        try
        {
            HttpResponse response = client.execute(httpPost);
            StatusLine statusLine = response.getStatusLine();
            int statusCode = statusLine.getStatusCode();
            if (statusCode == 200)
            {
                HttpEntity entity = response.getEntity();
                InputStream content = entity.getContent();
                // The reader uses the platform default charset, UTF-8 on Android. readLine drops
                // line breaks, so a multi-line answer is joined into one line.
                BufferedReader reader = new BufferedReader(new InputStreamReader(content));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    builder.append(line);
                }
                reader.close();
            }
            else
            {
                Logs.log("API Answer: " + statusCode);
            }
        }
        catch (ClientProtocolException e)
        {
            Logs.error(e);
        }
        catch (IOException e)
        {
            Logs.error(e);
        }
        catch (Exception ex)
        {
            Logs.error(ex);
        }
        // A new client is built for each call, and shutting down its connection manager releases
        // its connections.
        client.getConnectionManager().shutdown();

        if (builder.length() > 0)
        {
            // strip a leading character outside Latin-1, such as a byte order mark
            if (builder.charAt(0) > 255)
                builder.deleteCharAt(0);

        }
        Logs.log("API Answer: " + builder.toString());
        return builder.toString(); // Server answer
    }

    /**
     * Sends a fresh empty POST list, which getStringFromServer then fills with the app and device
     * fields.
     */
    private JSONArray parseJsonDataToArray(String command, String[] getData)
    {
        return parseJsonDataToArray(command, getData, new ArrayList<NameValuePair>());
    }

    /**
     * Returns null when the answer is empty or not a JSON array.
     */
    private JSONArray parseJsonDataToArray(String command, String[] getData, ArrayList<NameValuePair> _postData)
    {
        JSONArray _obj = null;
        String _jsonTxt = getStringFromServer(command, getData, _postData);
        try
        {
            _obj = new JSONArray(_jsonTxt);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return _obj;
    }

    public enum AnchorsType
    {
        Newest, TopRated, Favorite
    }

    /**
     * Progress of prepareAnchorsDataFromServer, exposed through getSyncState.
     */
    public enum SynchronizeStates
    {
        OnSynch, Synch, NoSynch
    }

    /**
     * Looks up the anchor's Z_ENT and returns false only when it is 66, the value voteAnchor
     * writes. An anchor with no local row is inserted with all fields and the app's anchor
     * language, and the method returns true, so a later voteAnchor has a row to mark.
     */
    public boolean isAnchorAllowedToVote(Anchor selected)
    {
        boolean isAllowed = true;

        Cursor c = db.query("ZANCHOR", new String[] {
            "Z_ENT"
        }, "ZANCHORID = ?", new String[] {
            String.valueOf(selected.getAnchorID())
        }, null, null, null);

        if (c.getCount() < 1)
        {
            isAllowed = true;
            int langSuffix = CardHelper.get().getAppLangForAnchors();
            ContentValues vals = new ContentValues();
            vals.put("ZANCHORID", Integer.valueOf(selected.getAnchorID()));
            vals.put("ZWORDID", Integer.valueOf(selected.getWordID()));
            vals.put("ZVOTES", Integer.valueOf(selected.getVotes()));
            vals.put("ZADDITIONDATE", Long.valueOf(selected.getAdded().getTime() / 1000L));
            vals.put("ZAVERAGEVOTE", Double.valueOf(selected.getVote()));
            vals.put("ZANCHORTEXT", selected.getValue());
            vals.put("ZAUTHORNAME", selected.getUser());
            vals.put("ZLANGUAGE_SUFIX", Integer.valueOf(langSuffix));
            db.insertOrThrow("ZANCHOR", null, vals);
        }
        else
        {
            c.moveToFirst();
            // Column 0 is Z_ENT, the only column requested.
            if (c.getInt(0) == 66)
                isAllowed = false;
            else
            {
                isAllowed = true;
            }
        }
        c.close();
        return isAllowed;
    }
}
