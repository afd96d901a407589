/*
 * Drives the news feed screens end to end against the test server: list, post with a picked image,
 * check the stored image, delete, then list again. Each screen is started from the intent the
 * previous click fired, so the clicks and starts must run in this order. The count goes from 2
 * seeded feeds to 3 after posting and back to 2 after deleting.
 */
package com.zalrelor.closeappbusiness;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrelor.closeappbusiness.activity.AddNewsFeedActivity;
import com.zalrelor.closeappbusiness.activity.DeleteNewsFeedActivity;
import com.zalrelor.closeappbusiness.activity.MyNewsFeedsActivity;
import com.zalrelor.closeappbusiness.other.NewsFeedItem;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class NewsfeedsTest extends AppTest {

    /**
     * Returns as soon as the adapter is set or the topRel view is shown, whichever comes first, so
     * a caller that reads the adapter relies on the feed having loaded.
     */
    private static ListView loaded(final MyNewsFeedsActivity feeds) throws Exception {
        final ListView list = feeds.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null || shown(feeds.findViewById(R.id.topRel)));
        return list;
    }

    @Test
    public void postedNewsfeedIsListedWithItsImageAndCanBeDeleted() throws Exception {
        login();
        MyNewsFeedsActivity feeds = start(MyNewsFeedsActivity.class);
        assertEquals(2, loaded(feeds).getAdapter().getCount());
        feeds.findViewById(R.id.addNewsfeedRel).performClick();
        final AddNewsFeedActivity add = start(AddNewsFeedActivity.class, next(feeds));

        File png = File.createTempFile("feed", ".png");
        byte[] bytes = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
        Files.write(png.toPath(), bytes);
        add.findViewById(R.id.pickImageRel).performClick();
        // Answers the picker intent that the click just fired, passing the temp file's URI as
        // data, as if the user had chosen that file.
        shadowOf(add).receiveResult(next(add), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ((TextView) add.findViewById(R.id.titleTxt)).setText("Fresh doughnuts");
        ((TextView) add.findViewById(R.id.descTxt)).setText("Every Saturday from 7 am.");
        add.findViewById(R.id.postRel).performClick();
        waitFor(() -> add.isFinishing());
        assertEquals(MyNewsFeedsActivity.class.getName(), next(add).getComponent().getClassName());

        feeds = start(MyNewsFeedsActivity.class);
        ListView list = loaded(feeds);
        assertEquals(3, list.getAdapter().getCount());
        // The new post is expected at index 0, ahead of the two seeded feeds.
        NewsFeedItem posted = (NewsFeedItem) list.getAdapter().getItem(0);
        assertEquals("Fresh doughnuts", posted.getTitle());
        try (InputStream in = new URL(posted.getImage()).openStream()) {
            // The "\\A" delimiter matches only at the start of input, so next() returns the whole
            // stream as one token. ISO-8859-1 maps each byte to one char and back, so this round
            // trip gives back exactly the bytes the server sent.
            assertArrayEquals(bytes, new Scanner(in, "ISO-8859-1").useDelimiter("\\A").next().getBytes("ISO-8859-1"));
        }

        // Builds a fresh row view for position 0 and clicks its delete control, which fires the
        // intent that next(feeds) returns.
        list.getAdapter().getView(0, null, list).findViewById(R.id.deleteRel).performClick();
        final DeleteNewsFeedActivity delete = start(DeleteNewsFeedActivity.class, next(feeds));
        assertEquals("Fresh doughnuts", text(delete, R.id.titleTxt));
        delete.findViewById(R.id.delRel).performClick();
        waitFor(() -> text(delete, R.id.mgsTxt).equals("News feed successfully deleted."));

        list = loaded(start(MyNewsFeedsActivity.class));
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Christmas cakes", ((NewsFeedItem) list.getAdapter().getItem(0)).getTitle());
    }
}
