/*
 * Plays a recorded video from the videos tab and checks that its chat is tied to the same room
 * through the stub server. A viewer joined to room 308 sends a chat line before the video screen
 * opens, and a like after the host has joined. Both must show up as chat rows prefixed with the
 * viewer's name. The player's private field is read by reflection to check the media address.
 */
package com.star.livecloud.rooms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshChatListView;

import java.lang.reflect.Field;

import org.junit.Test;

import stubserver.StubServer;
import tcking.github.com.giraffeplayer.GiraffePlayer;

import com.star.livecloud.R;
import com.star.livecloud.activity.LiveVideoActivity;
import com.star.livecloud.demo.RoomMainActivity;

/** From the room lists: a video of the videos tab plays, with the chat of its video room. */
public class RoomVideoPlayTest extends RoomsTestBase {

    /**
     * Counts only message rows, because the adapter of a list with headers or footers counts those
     * views too.
     */
    private static int rows(ListView chat) {
        return chat.getAdapter().getCount() - chat.getHeaderViewsCount() - chat.getFooterViewsCount();
    }

    private static String line(ListView chat, int i) {
        // Row i is shifted past the header views, matching the count that rows() gives.
        return ((TextView) chat.getAdapter().getView(chat.getHeaderViewsCount() + i, null, chat).findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void aVideoPlaysWithTheChatOfItsVideoRoom() throws Exception {
        RoomMainActivity home = signInToRoomHome();
        row(tab(home, 2), "308").findViewById(R.id.lobtnPlay).performClick();
        Viewer viewer = viewer("video", "v1001-3e8d", "308");
        viewer.send("{\"type\":\"video_say\",\"content\":\"蒙版那段再讲讲\"}");

        LiveVideoActivity video = start(next(home));
        Field f = LiveVideoActivity.class.getDeclaredField("player");
        f.setAccessible(true);
        // The player is private, so reflection reads it; its URL must end in the room's media
        // file.
        assertTrue(((GiraffePlayer) f.get(video)).getUrl().endsWith("/media/308.mp4"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
        ListView chat = ((PullToRefreshChatListView) video.findViewById(R.id.lvList)).getRefreshableView();
        // The line sent before the screen opened must still arrive, as the only row.
        waitFor(() -> chat.getAdapter() != null && rows(chat) == 1);
        assertEquals("李华：蒙版那段再讲讲", line(chat, 0));
        waitFor(() -> StubServer.hostInRoom("308"));   // the host logs in to the chat off the main thread
        // The like is sent only after the host is in the room, so it is not lost.
        viewer.send("{\"type\":\"video_like\"}");
        waitFor(() -> rows(chat) == 2);
        assertEquals("李华：" + str(R.string.activity_live_camera_praised_to_the_anchor), line(chat, 1));
        viewer.closeBlocking();
    }
}
