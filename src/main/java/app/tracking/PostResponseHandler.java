package app.tracking;

import com.android.volley.Response;

/**
 * Answer of the purchase POST; nothing is done with it.
 */
public final class PostResponseHandler implements Response.Listener<String> {
    @Override
    public void onResponse(String response) {
    }
}
