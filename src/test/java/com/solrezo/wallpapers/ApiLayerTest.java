/*
 * Checks the API path from an HTTP body through ResponseDecoder to ResponseParser, using
 * TestServer as the backend. Robolectric supplies the Android classes. TestServer.start runs once
 * for the class, before any test.
 */
package com.solrezo.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import app.config.AppConfig;
import app.model.WallpaperDetail;
import com.utils.ResponseParser;
import crypto.util.ResponseDecoder;
import etc.tool.HttpClientUtils;

@RunWith(RobolectricTestRunner.class)
public class ApiLayerTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void listPageIsFetchedDecodedAndParsedWithPaging() throws Exception {
        ResponseParser first = new ResponseParser();
        // Two parsers read consecutive windows of the same sort: start 0 and start 10, each with
        // count 10.
        assertTrue(first.parseSimpleItems(TestServer.fetch(AppConfig.getListPath + "?sort=newest&start=0&count=10")));
        ResponseParser second = new ResponseParser();
        assertTrue(second.parseSimpleItems(TestServer.fetch(AppConfig.getListPath + "?sort=newest&start=10&count=10")));
        ArrayList<WallpaperDetail> page = first.getItems();
        assertEquals(10, page.size());
        assertFalse(page.get(0).getWallpaperId().isEmpty());
        assertTrue(page.get(0).getCrop240Url().startsWith("http://"));
        // The last item of the first page differs from the first item of the second page, which
        // shows that start really offsets the list.
        assertFalse(page.get(9).getWallpaperId().equals(second.getItems().get(0).getWallpaperId()));
    }

    @Test
    public void detailCarriesImagesFiltersAndRecommendations() throws Exception {
        // The id comes from a live list call, so the detail request asks for an item that exists
        // on the server.
        String id = TestServer.list(AppConfig.getListPath + "?sort=popular&category=all&start=0&count=1").get(0).getWallpaperId();

        ResponseParser detail = new ResponseParser();
        assertTrue(detail.parseFullItems(TestServer.fetch(AppConfig.getDetailPath + "?lang=eng&id=" + id + "&maxcntrecommend=4")));
        WallpaperDetail item = detail.getItems().get(0);
        assertEquals(id, item.getWallpaperId());
        assertFalse(item.getCategoryFilters().isEmpty());
        // The request sets maxcntrecommend to 4, so the image entries must number from one to
        // four.
        assertTrue(item.getImageEntries().size() > 0 && item.getImageEntries().size() <= 4);
        assertTrue(item.getImage960Url().startsWith("http://"));
    }

    @Test
    public void failedRequestAndBadBodyAreReported() throws Exception {
        // A request for a path the server does not have comes back as the string "network_error",
        // not as an exception.
        assertEquals("network_error", HttpClientUtils.requestPostWithFallback(AppConfig.serverUrl + "missing.txt"));
        try {
            // "[]" passes the even-length check, but parsing "[]" as hex throws a
            // NumberFormatException before any decryption, and the catch below accepts it.
            ResponseDecoder.decode("[]", "YOUR_SECRET_KEY");
            throw new AssertionError("a plain body must not decode");
        } catch (Exception expected) {
            // decode_error in the callers
        }
        // A JSON object where an array is expected makes parseSimpleItems return false instead of
        // throwing.
        assertFalse(new ResponseParser().parseSimpleItems("{\"not\":\"an array\"}"));
    }
}
