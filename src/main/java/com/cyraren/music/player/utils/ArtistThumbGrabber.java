/*
 * Looks up an artist's picture through the Spotify search API and shows it with Picasso. Creating
 * an instance queues a Volley GET right away. On success the JSON reply is stored, and the object
 * then runs itself as an AsyncTask: the background step picks an image URL and the main-thread
 * step loads it. One constructor serves a grid by writing the URL onto an Artist and drawing it
 * into the row at a given position. The other serves a single ImageView, given just an artist
 * name.
 */
package com.cyraren.music.player.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyraren.music.player.R;
import com.cyraren.music.player.data.Artist;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistThumbGrabber extends AsyncTask<Void , Void , Boolean> implements Response.Listener<JSONObject> , Response.ErrorListener
{
    private Context context;
    /**
     * Filled by onResponse just before execute, so doInBackground reads it without a null check.
     */
    private JSONObject response;
    private Artist artist;
    private String artistName;
    private String thumbURL;
    private GridLayoutManager layoutManager;
    private int position;
    private RequestQueue requestQueue;
    private static final String API_URL = "https://api.spotify.com/v1/search";
    private ImageView imageView;

    public ArtistThumbGrabber(Context context, RequestQueue requestQueue, String artistName, ImageView imageView)
    {
        this.context = context;
        this.requestQueue = requestQueue;
        this.artistName = artistName;
        this.imageView = imageView;
        // The request is sent from the constructor, so callers never call execute themselves; that
        // happens only after a successful reply.
        postRequest();
    }

    public ArtistThumbGrabber(Context context, RequestQueue requestQueue, Artist artist, GridLayoutManager layoutManager, int position)
    {
        this.context = context;
        this.requestQueue = requestQueue;
        this.artist = artist;
        this.layoutManager = layoutManager;
        this.position = position;
        postRequest();
    }

    private void postRequest()
    {
        List<NameValuePair> params = new ArrayList<>();
        if(artist != null)
        {
            params.add(new BasicNameValuePair("q", artist.getArtist()));
        }
        else
        {
            params.add(new BasicNameValuePair("q", artistName));
        }
        params.add(new BasicNameValuePair("type", "artist"));
        // Form-encodes the pairs, so a name with a space such as "Red Sky" becomes
        // q=Red+Sky&type=artist.
        String paramString = URLEncodedUtils.format(params, "utf-8");
        String url = API_URL + "?" + paramString;
        // This object is both the success and the error listener; Volley delivers both on the main
        // thread, which is where AsyncTask.execute must be called.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, this, this);
        requestQueue.add(request);
    }

    @Override
    protected Boolean doInBackground(Void... params)
    {
        Boolean result ;
        try
        {
            // Only the first search hit is used; when there are no hits, getJSONObject(0) throws
            // JSONException, which turns into a false result.
            JSONArray images = response.getJSONObject("artists").getJSONArray("items").getJSONObject(0).getJSONArray("images");
            if(artist != null)
            {
                String imageURL = getOptimalImage(images);
                if (imageURL != null)
                {
                    artist.setArtistThumbURL(imageURL);
                    result = true;
                }
                else
                {
                    result = false;
                }
            }
            else
            {
                // The single-view mode takes the first listed image without any size matching.
                thumbURL =  images.getJSONObject(0).getString("url");
                if(thumbURL!=null)
                {
                    result = true;
                }
                else
                {
                    result = false;
                }
            }

        } catch (JSONException e)
        {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    // Picks the image whose smaller side is closest to the preferred size for this screen density
    private String getOptimalImage(JSONArray images) throws JSONException
    {
        int preferredImageSize = getPreferredImageSize();
        int smallestDifference = Integer.MAX_VALUE;
        String optimalImageURL = null;

        for (int i = 0; i < images.length(); i++)
        {
            JSONObject image = images.getJSONObject(i);
            int curWidth = image.getInt("width");
            int curHeight = image.getInt("height");
            // Distance uses the shorter side. At hdpi the target is 204, so images of 640, 300 and
            // 64 pixels score 436, 96 and 140, and the 300-pixel one wins. The strict comparison
            // keeps the earlier image on ties.
            int difference = Math.abs(preferredImageSize - Math.min(curWidth, curHeight));

            if (smallestDifference > difference)
            {
                smallestDifference = Math.abs(preferredImageSize - Math.min(curWidth, curHeight));
                optimalImageURL = image.getString("url");
            }

        }
        // An empty images array returns null, which makes the task report false.
        return optimalImageURL;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean)
    {
        // Grid mode only draws when the position is still between the first and last visible rows,
        // so a reply for a row that has scrolled away leaves the grid untouched; the Boolean
        // result is not consulted.
        if(layoutManager!=null)
        {
            if (position >= layoutManager.findFirstVisibleItemPosition() && position <= layoutManager.findLastVisibleItemPosition())
            {
                View view = layoutManager.findViewByPosition(position);
                ImageView artistImage = (ImageView) view.findViewById(R.id.artist_thumb);
                // Picasso shows no_cover_small while loading and on failure.
                Picasso.with(context).load(artist.getArtistThumbURL()).placeholder(R.drawable.no_cover_small).error(R.drawable.no_cover_small).into(artistImage);
            }
        }
        else if(imageView!=null)
        {
            Picasso.with(context).load(thumbURL).into(imageView);
        }
    }

    @Override
    public void onResponse(JSONObject response)
    {
        this.response = response;
        // An AsyncTask instance can only run once, so this expects a single reply per grabber.
        execute();
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // In grid mode the artist is marked not_supported; in single-view mode nothing happens on
        // error, and in both modes the task never runs.
        if (artist != null)
        {
            artist.setArtistThumbURL("not_supported");
        }
    }

    private int getPreferredImageSize()
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        // Densities without a case, such as xxhdpi, fall back to 408. Each size scales the mdpi
        // value of 136 by the density ratio, for example xhdpi gives 136 × 2 = 272.
        int returnedSize = 408;
        switch (dpi)
        {
            case DisplayMetrics.DENSITY_HIGH:
                returnedSize = 204;
                break;
            case DisplayMetrics.DENSITY_LOW:
                returnedSize = 102;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                returnedSize = 136;
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                returnedSize = 272;
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                returnedSize = 544;
                break;

        }
        return returnedSize;
    }

}
