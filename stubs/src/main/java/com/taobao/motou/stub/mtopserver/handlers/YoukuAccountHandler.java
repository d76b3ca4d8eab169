// Replacement for the video-site account APIs behind the mtop gateway: the member profile of the
// signed-in user (mtop.youku.vip.xtop.member.profile.get, answered for the login SDK's session)
// and the TV access token for a session token (mtop.alitv.account.youku.psp.token.login). The
// accounts are those of the sign-in server stand-in (PassportServer); none of them has a paid
// membership.
package com.taobao.motou.stub.mtopserver.handlers;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taobao.login4android.Login;
import com.taobao.motou.stub.mtopserver.MtopApiHandler;
import com.taobao.motou.stub.mtopserver.MtopCall;
import com.taobao.motou.stub.mtopserver.MtopFault;
import com.youku.passport.server.PassportServer;

import java.util.UUID;

public class YoukuAccountHandler implements MtopApiHandler {
    static final String API_PROFILE = "mtop.youku.vip.xtop.member.profile.get";
    static final String API_TOKEN = "mtop.alitv.account.youku.psp.token.login";

    private static final int TOKEN_EXPIRE_S = 7 * 24 * 3600;
    private static final int REFRESH_EXPIRE_S = 30 * 24 * 3600;

    @Override
    public String[] apiNames() {
        return new String[]{API_PROFILE, API_TOKEN};
    }

    @Override
    public JsonElement handle(MtopCall call) throws MtopFault {
        if (API_PROFILE.equals(call.api())) {
            return profile();
        }
        return token(call.requireParam("stoken"));
    }

    private JsonElement profile() throws MtopFault {
        if (PassportServer.getInstance().getSessionAccount(Login.getSid()) == null) {
            throw new MtopFault("FAIL_SYS_SESSION_EXPIRED", "Session过期");
        }
        JsonObject data = new JsonObject();
        data.addProperty("is_vip", "0");
        data.add("member_list", new JsonArray());
        JsonObject grade = new JsonObject();
        grade.addProperty("ticket_num", "0");
        data.add("gradeData", grade);
        return data;
    }

    private JsonElement token(String stoken) {
        PassportServer.ServerAccount account = PassportServer.getInstance().getSessionAccount(stoken);
        JsonObject data = new JsonObject();
        if (account == null) {
            data.addProperty("code", PassportServer.CODE_NOT_LOGGED_IN);
            data.addProperty("msg", PassportServer.MSG_NOT_LOGGED_IN);
            return data;
        }
        JsonObject token = new JsonObject();
        token.addProperty("ytid", account.ytid);
        token.addProperty("ytname", account.nick);
        token.addProperty("ytpic", account.avatar);
        token.addProperty("accessToken", "at" + UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("refreshToken", "rt" + UUID.randomUUID().toString().replace("-", ""));
        token.addProperty("expireIn", TOKEN_EXPIRE_S);
        token.addProperty("reExpireIn", REFRESH_EXPIRE_S);
        data.addProperty("code", 0);
        data.addProperty("msg", "ok");
        data.add("data", token);
        return data;
    }
}
