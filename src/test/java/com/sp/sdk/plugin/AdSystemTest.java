/*
 * Checks how AdSystem maps the SP_CHANNEL value in MainSDK's game config to an attribution plug-in
 * name. It also checks that game data reaches a plug-in only once a channel names one and AdSystem
 * has been initialized. The test registers itself on the default EventBus for its duration, so
 * every Event posted is recorded as "type/msg".
 */
package com.sp.sdk.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.plugin.interfaces.Event;
import com.sp.sdk.core.MainSDK;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The channel's name picks the attribution plug-in the SDK's events go to. */
@RunWith(RobolectricTestRunner.class)
public class AdSystemTest {
    /**
     * Filled by on() in the order events are posted; package-private and read directly by the
     * test.
     */
    final List<String> events = new ArrayList<>();

    @Subscribe
    public void on(Event event) {
        events.add(event.getType() + "/" + event.getMsg());
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Sets SP_CHANNEL in the shared game config, or removes the key when given null, then asks
     * AdSystem for the channel. The change stays in the global config after the test.
     */
    private String channel(String spChannel) {
        if (spChannel == null) {
            MainSDK.getGameConfig().remove("SP_CHANNEL");
        } else {
            MainSDK.getGameConfig().put("SP_CHANNEL", spChannel);
        }
        return AdSystem.getInstance().getAdChannel(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theChannelNamePicksThePlugin() throws Exception {
        // Examples traced through getAdChannel: "sp_baidu_01" gives "baidu", "Toutiao-2" gives
        // "jrtt", and "books" or a missing key gives "".
        assertEquals("baidu", channel("sp_baidu_01"));
        assertEquals("jrtt", channel("Toutiao-2"));
        assertEquals("", channel("books"));
        assertEquals("", channel(null));
        // With the key removed, getSpChannel also answers "" and not null.
        assertEquals("", AdSystem.getInstance().getSpChannel(RuntimeEnvironment.getApplication()));

        // no plug-in: nothing is forwarded; gdt: the level-up report reaches it
        JSONObject levelUp = new JSONObject().put("dataType", 3).put("level", "5").put("roleName", "r");
        AdSystem.getInstance().upGameData(levelUp);
        // With no plug-in chosen, upGameData posts nothing on the bus.
        assertTrue(events.isEmpty());
        assertEquals("gdt", channel("sp_gdt"));
        // init runs after the channel is set to gdt; then one upGameData posts exactly one event
        // whose type and message are both "upGameData".
        AdSystem.getInstance().init((Application) RuntimeEnvironment.getApplication());
        AdSystem.getInstance().upGameData(levelUp);
        assertEquals("[upGameData/upGameData]", events.toString());
    }
}
