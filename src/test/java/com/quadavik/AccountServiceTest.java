/*
 * Registers a new phone account through the app's API client and completes it with the SMS code
 * the server last recorded for that phone. It then checks that a wrong password is refused and
 * that the right password signs in and leaves a current user with a positive uid. Each step awaits
 * its reply before the next call starts.
 */
package com.quadavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.bellatro.client.android.service.User;

/** Signing up and signing in through the app's API client against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountServiceTest {

    @Test
    public void registeredAccountSignsInAndWrongPasswordIsRefused() throws Exception {
        // Backend hands out numbers from one counter, so each call gets a number no earlier call
        // in this JVM used.
        String phone = Backend.newPhone();
        Backend.Reply<Object> register = new Backend.Reply<Object>();
        Backend.app().register(phone, "secret1", register);
        assertEquals("success", ((JSONObject) register.await().result).getJSONObject("Message").getString("Level"));

        Backend.Reply<Object> improve = new Backend.Reply<Object>();
        // Must follow the awaited register call: lastCode reads the code the server stored for
        // this phone when it registered.
        Backend.app().improveRegisterUserInfo(phone, "张三", Backend.start().lastCode(phone), "secret1", improve);
        improve.await();

        Backend.Reply<Object> wrong = new Backend.Reply<Object>();
        Backend.app().login(phone, "nope123", wrong);
        wrong.await();
        // A refusal passes either as a client error or as a reply whose Message level is "error".
        assertTrue(wrong.error != null || "error".equals(((JSONObject) wrong.result).getJSONObject("Message").getString("Level")));

        Backend.Reply<Object> login = new Backend.Reply<Object>();
        Backend.app().login(phone, "secret1", login);
        assertEquals("success", ((JSONObject) login.await().result).getJSONObject("Message").getString("Level"));
        User user = Backend.app().getCurrentUser();
        assertNotNull(user);
        assertTrue(user.uid > 0);
    }
}
