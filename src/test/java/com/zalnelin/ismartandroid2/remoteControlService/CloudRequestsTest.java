package com.zalnelin.ismartandroid2.remoteControlService;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalnelin.stubs.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The cloud requests of RemoteUserService and RemoteDeviceControlService against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudRequestsTest {
    private CloudServer cloud;
    private String cloudUrl;

    static class Reply implements AsyncHttpResponseHandler {
        int status = -1;
        String content;
        Throwable error;

        public void onSuccess(int statusCode, String content) {
            this.status = statusCode;
            this.content = content;
        }

        public void onFailure(Throwable error, String content) {
            this.error = error;
        }

        JSONObject json() throws Exception {
            long end = System.currentTimeMillis() + 10000;
            while (status < 0 && error == null && System.currentTimeMillis() < end) {
                shadowOf(getMainLooper()).idle();
                Thread.sleep(5);
            }
            assertEquals(null, error);
            return new JSONObject(content);
        }
    }

    @Before
    public void startCloud() throws Exception {
        cloud = new CloudServer();
        cloud.start(0, 0);
        cloudUrl = System.getProperty("ismart.cloud.url");
        System.setProperty("ismart.cloud.url", "http://127.0.0.1:" + cloud.getHttpPort() + "/");
    }

    @After
    public void stopCloud() {
        cloud.stop();
        System.setProperty("ismart.cloud.url", cloudUrl);
    }

    private JSONObject login(String name, String pwd) throws Exception {
        Reply r = new Reply();
        RemoteUserService.CheckLogin(name, pwd, r);
        return r.json();
    }

    private void register(String name, String email, String pwd) throws Exception {
        Reply r = new Reply();
        RemoteUserService.RegisterUser(null, email, name, pwd, r);
        assertTrue(r.json().getJSONObject("value").getBoolean("AllowLogin"));
    }

    @Test
    public void uploadedConfigurationComesBackUntilLogOut() throws Exception {
        register("wang", "wang@example.com", "secret1");
        login("wang", "secret1");
        Reply up = new Reply();
        RemoteUserService.UploadUserConfiguration("{\"room\":[{\"name\":\"Hall\"}]}", "1", up);
        assertTrue(up.json().getBoolean("result"));
        Reply down = new Reply();
        RemoteUserService.DownloadUserConfiguration(down);
        JSONObject value = down.json().getJSONObject("value");
        assertEquals("1", value.getString("ClientVersion"));
        assertEquals("Hall", new JSONObject(value.getString("Configuration")).getJSONArray("room").getJSONObject(0).getString("name"));

        Reply logout = new Reply();
        RemoteUserService.LogOut(logout);
        assertTrue(logout.json().getBoolean("result"));
        Reply after = new Reply();
        RemoteUserService.DownloadUserConfiguration(after);
        after.json();
        assertEquals(401, after.status);
    }

    @Test
    public void securityStatusEchoesSeqAndAlarmsReachTheHistory() throws Exception {
        register("sun", "sun@example.com", "secret1");
        login("sun", "secret1");
        Reply up = new Reply();
        RemoteUserService.UploadUserConfiguration("{\"device\":[{\"deviceAddr\":\"D1\",\"name\":\"Door\",\"roomName\":\"Hall\","
                + "\"deviceType\":62001}],\"rl_device_gateway\":[{\"deviceAddr\":\"D1\",\"gatewayAddr\":\"G1\"}]}", "1", up);
        up.json();
        Reply set = new Reply();
        RemoteUserService.setSecurityDeviceStatus("G1", true, "100", set);
        assertEquals(100, set.json().getInt("seq"));
        Reply status = new Reply();
        RemoteUserService.getSecurityStatus(new String[] {"G1", "G2"}, status);
        JSONArray states = status.json().getJSONArray("value");
        assertEquals(1, states.length());
        assertEquals(1, states.getJSONObject(0).getInt("enable"));
        Reply bind = new Reply();
        RemoteUserService.getSecurityBindRealtion(new String[] {"d1"}, bind);
        assertEquals("G1", bind.json().getJSONArray("value").getJSONObject(0).getString("gatewayMac"));

        Reply alert = new Reply();
        com.zalnelin.ismartandroid2.manager.HttpManager.getInstance().SendPostRequest(
                "http://127.0.0.1:" + cloud.getHttpPort() + "/api/security/ReportAlert",
                new java.util.HashMap<String, String>() {{ put("gatewayMac", "G1"); put("devMac", "D1"); }}, alert);
        assertTrue(alert.json().getBoolean("result"));
        Reply history = new Reply();
        RemoteUserService.requestSecurityDeviceAlertHistory(history);
        JSONObject item = history.json().getJSONArray("value").getJSONObject(0);
        assertEquals("Door", item.getString("devName"));
        assertEquals("62001", item.getString("devType"));
    }

    @Test
    public void packageFoundByItsIdAndEncryptedPassword() throws Exception {
        register("qian", "qian@example.com", "secret1");
        login("qian", "secret1");
        Reply wrong = new Reply();
        RemoteUserService.requestPackageInfo("P1001", "0", "qian", wrong);
        assertEquals(100002, wrong.json().getInt("errno"));
        Reply pkg = new Reply();
        RemoteUserService.requestPackageInfo("P1001", "e10adc3949ba59abbe56e057f20f883e", "qian", pkg);
        JSONArray items = pkg.json().getJSONArray("value");
        assertEquals("GATEWAY", items.getJSONObject(0).getString("tp"));
        assertEquals("1", items.getJSONObject(1).getString("ver"));
    }

    @Test
    public void gatewayStatusListsEveryAskedGateway() throws Exception {
        Reply r = new Reply();
        RemoteDeviceControlService.getinstance().GetBoxOnlineStatus(Arrays.asList("G1", "G2"), r);
        JSONArray value = r.json().getJSONArray("value");
        assertEquals(2, value.length());
        assertEquals("127.0.0.1", value.getJSONObject(1).getString("controlServerIP"));
    }
}
