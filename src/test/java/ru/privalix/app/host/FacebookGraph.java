package ru.privalix.app.host;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestBatch;
import com.facebook.GraphResponse;

/**
 * Stand-in of Facebook's Graph service (registered in robolectric.properties): every request the
 * Facebook SDK sends, which would go to Facebook's hosts, is answered here. "me" answers with the
 * Facebook account the `facebook` step put on the phone, only the fields the request asks for; the
 * SDK's own requests (app settings, app events) get an empty object. No Facebook host is called.
 */
@Implements(className = "com.facebook.GraphRequest$Companion", isInAndroidSdk = false)
public class FacebookGraph {
    /** The phone's Facebook account: id, e-mail, first name, last name; null when none was put there. */
    static volatile String[] account;

    @Implementation
    public List<GraphResponse> executeBatchAndWait(GraphRequestBatch requests) {
        List<GraphResponse> responses = new ArrayList<>();
        for (GraphRequest request : requests) {
            responses.add(answer(request));
        }
        // Callbacks run with the responses before returning, so callers waiting on a callback get
        // their answer.
        GraphRequest.Companion.runCallbacks$facebook_core_release(requests, responses);
        return responses;
    }

    private static GraphResponse answer(GraphRequest request) {
        if (!"me".equals(request.getGraphPath())) {
            return new GraphResponse(request, null, "{}", new JSONObject());
        }
        // Read once, so all four fields come from the same array even if the step replaces it
        // meanwhile.
        String[] a = account;
        if (a == null) {
            // Error 190 with type OAuthException, so the SDK treats the login as invalid.
            return new GraphResponse(request, null, new FacebookRequestError(190, "OAuthException", "No such account"));
        }
        try {
            JSONObject all = new JSONObject().put("id", a[0]).put("email", a[1]).put("first_name", a[2])
                    .put("last_name", a[3]).put("name", (a[2] + " " + a[3]).trim());
            // Without a "fields" parameter only id and name are sent. Unknown fields are left out,
            // and spaces after commas are ignored.
            String fields = request.getParameters().getString("fields", "id,name");
            JSONObject me = new JSONObject();
            for (String field : fields.split(",")) {
                if (all.has(field.trim())) {
                    me.put(field.trim(), all.get(field.trim()));
                }
            }
            return new GraphResponse(request, null, me.toString(), me);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
