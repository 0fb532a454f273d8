// Stand-in for the A/B test SDK's com.gomo.abtestcenter.AbtestCenterService (an outside SDK no
// registry serves), under the obfuscated names the app and the news module call. There is no A/B
// server: a request answers, through the success callback, that no experiment is configured for
// any of its tests, so the callers keep their defaults.
package com.gomo.abtestcenter;

import android.content.Context;
import android.util.Log;

import com.android.volley.VolleyError;
import com.gau.utils.net.request.THttpRequest;
import com.gomo.abtestcenter.exception.ParamException;

public class AbtestCenterService {

    private static final String TAG = "AbtestCenterService";

    /**
     * The request callback. a(String) gets the answer's JSON; the other methods are the error
     * callbacks of the SDK's versions (the app's and the news module's), ignored unless
     * overridden.
     */
    public abstract static class a {

        public abstract void a(String response);

        public void a(THttpRequest request, String reason, int errorCode) {
        }

        public void a(THttpRequest request, int errorCode) {
        }

        public void a(VolleyError error) {
        }

        public void a(String response, Exception e) {
        }

        public void a(String response, int statusCode) {
        }
    }

    /** Builds a request; the setters in the order the callers use them. */
    public static class Builder {

        /** Where the request comes from. */
        public enum Entrance {
            MAIN_PACKAGE
        }

        private int[] sids;
        private int cid;
        private int productId;
        private int versionCode;
        private String country;
        private String buyChannel;
        private int userType;
        private Entrance entrance;
        private int installDays;
        private int userMode;
        private String androidId;

        /** The test ids (sids) asked for. */
        public Builder a(int[] sids) {
            this.sids = sids;
            return this;
        }

        public Builder a(int cid) {
            this.cid = cid;
            return this;
        }

        public Builder b(int productId) {
            this.productId = productId;
            return this;
        }

        public Builder c(int versionCode) {
            this.versionCode = versionCode;
            return this;
        }

        /** The SIM or locale country. */
        public Builder a(String country) {
            this.country = country;
            return this;
        }

        public Builder b(String buyChannel) {
            this.buyChannel = buyChannel;
            return this;
        }

        public Builder c(String androidId) {
            this.androidId = androidId;
            return this;
        }

        public Builder d(int userType) {
            this.userType = userType;
            return this;
        }

        public Builder a(Entrance entrance) {
            this.entrance = entrance;
            return this;
        }

        public Builder e(int installDays) {
            this.installDays = installDays;
            return this;
        }

        /** 1 for a user in day mode, 2 otherwise. */
        public Builder f(int userMode) {
            this.userMode = userMode;
            return this;
        }

        public AbtestCenterService a(Context context) {
            return new AbtestCenterService(this, context);
        }
    }

    private final Builder params;
    private final Context context;

    private AbtestCenterService(Builder params, Context context) {
        this.params = params;
        this.context = context;
    }

    /** The request's query, as the SDK would send it. */
    public String a() {
        StringBuilder sidList = new StringBuilder();
        if (params.sids != null) {
            for (int sid : params.sids) {
                if (sidList.length() > 0) {
                    sidList.append(',');
                }
                sidList.append(sid);
            }
        }
        return "abtestcenter/ab?sid=" + sidList + "&cid=" + params.cid + "&pid=" + params.productId
                + "&cversion=" + params.versionCode
                + "&local=" + params.country + "&utm_source=" + params.buyChannel
                + "&user_from=" + params.userType + "&entrance=" + params.entrance
                + "&cdays=" + params.installDays + "&mode=" + params.userMode
                + "&aid=" + params.androidId;
    }

    /**
     * Sends the request; the answer reaches the callback before this returns. Each test asked for
     * comes back under "infos_<sid>" with no experiment (an empty abtest_id and no cfgs); a
     * request for one test carries it under "infos" as well.
     */
    public void a(a callback) throws ParamException {
        if (context == null) {
            throw new ParamException("context is null");
        }
        if (params.sids == null || params.sids.length == 0) {
            throw new ParamException("no sid");
        }
        Log.i(TAG, "request " + a());
        String noExperiment = "{\"abtest_id\":\"\",\"filter_id\":0,\"cfgs\":[]}";
        StringBuilder datas = new StringBuilder();
        for (int sid : params.sids) {
            datas.append(datas.length() == 0 ? "" : ",").append("\"infos_").append(sid).append("\":")
                    .append(noExperiment);
        }
        if (params.sids.length == 1) {
            datas.append(",\"infos\":").append(noExperiment);
        }
        callback.a("{\"success\":true,\"datas\":{" + datas + "}}");
    }

    /** Reports that the user was placed in an experiment of a test; logged, nothing is sent. */
    public static void a(Context context, int productId, int sid, int abtestId, int filterId) {
        Log.i(TAG, "report product=" + productId + " sid=" + sid + " abtest=" + abtestId
                + " filter=" + filterId);
    }
}
