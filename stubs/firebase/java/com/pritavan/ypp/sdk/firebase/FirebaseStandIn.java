// Stand-in for Firebase sign-in and the Firestore error log, services that can't be had. It
// listens on this machine only: a sign-in with the password call gets a new ID token and refresh
// token, and a document posted to a collection is stored when it carries a current ID token as
// its bearer token, or refused with Firestore's 401 error body when not.
package com.pritavan.ypp.sdk.firebase;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class FirebaseStandIn extends Dispatcher {
    private final MockWebServer server = new MockWebServer();
    private final Set<String> idTokens = ConcurrentHashMap.newKeySet();
    /** Stored documents by collection */
    public final Map<String, List<JsonObject>> documents = new ConcurrentHashMap<>();
    public volatile int signIns, refusals;

    public void start() throws Exception {
        server.setDispatcher(this);
        server.start();
    }

    public void stop() throws Exception {
        server.shutdown();
    }

    /** Where Firestore's documents of a project lie */
    public HttpUrl documentsUrl() {
        return server.url("/v1/projects/sdk/databases/(default)/documents/");
    }

    /** Ends every ID token issued so far, as their expiry does */
    public void expireTokens() {
        idTokens.clear();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        if (path.equals("/v1/accounts:signInWithPassword")) {
            signIns++;
            String idToken = UUID.randomUUID().toString();
            idTokens.add(idToken);
            JsonObject reply = new JsonObject();
            reply.addProperty("idToken", idToken);
            reply.addProperty("refreshToken", UUID.randomUUID().toString());
            reply.addProperty("expiresIn", "3600");
            return new MockResponse().setBody(reply.toString());
        }
        String prefix = documentsUrl().encodedPath();
        if (!path.startsWith(prefix)) {
            return new MockResponse().setResponseCode(404);
        }
        String bearer = String.valueOf(request.getHeader("Authorization"));
        if (!bearer.startsWith("Bearer ") || !idTokens.contains(bearer.substring(7))) {
            refusals++;
            return new MockResponse().setResponseCode(401)
                    .setBody("{\"error\":{\"code\":401,\"message\":\"Invalid token\",\"status\":\"UNAUTHENTICATED\"}}");
        }
        JsonObject document = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject();
        String collection = path.substring(prefix.length());
        document.addProperty("name", path + "/" + UUID.randomUUID());
        documents.computeIfAbsent(collection, name -> new CopyOnWriteArrayList<>()).add(document);
        return new MockResponse().setBody(document.toString());
    }
}
