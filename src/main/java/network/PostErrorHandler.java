package network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * Failure of the purchase POST; it is dropped, the purchase itself is already stored.
 */
public final class PostErrorHandler implements Response.ErrorListener {
    @Override
    public void onErrorResponse(VolleyError error) {
    }
}
