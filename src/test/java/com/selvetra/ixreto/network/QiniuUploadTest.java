/*
 * Uploads a file with the Qiniu UploadManager, using a token from the app's NetworkService, then
 * downloads it back by the key the upload answered and compares the bytes.
 */
package com.selvetra.ixreto.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** An upload through the Qiniu stand-in reaches the backend stand-in, which stores the bytes under the key it answers. */
@RunWith(RobolectricTestRunner.class)
public class QiniuUploadTest {

    /**
     * Starts the server before RetrofitClient loads in this class.
     */
    @BeforeClass
    public static void server() {
        StandIn.server();
    }

    @Test
    public void uploadKeyComesBackAndBytesMatch() throws Exception {
        StandIn.signIn("13800000031", "123456");
        String token = RetrofitClient.getNetworkService().getQiNiuToken().blockingFirst().data;
        byte[] bytes = "上传的图片字节".getBytes(StandardCharsets.UTF_8);
        File file = File.createTempFile("upload", ".jpg");
        Files.write(file.toPath(), bytes);

        // The callback can run on another thread, so its ResponseInfo and JSON reply go into a
        // two-slot array the lambda can write.
        final Object[] done = new Object[2];
        new UploadManager(new Configuration.Builder().zone(new AutoZone(true, null)).build())
                .put(file, null, token, (key, info, response) -> {
                    done[0] = info;
                    done[1] = response;
                });
        // Polls at most 500 times 10 ms, about five seconds, idling the main looper each round so
        // a callback posted there runs; it stops once the info slot is set.
        for (int i = 0; i < 500 && done[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(((ResponseInfo) done[0]).isOK());
        // The key the upload answered is the one the download service must serve the same bytes
        // under.
        String key = ((JSONObject) done[1]).getString("key");
        assertArrayEquals(bytes, RetrofitClient.getDownloadService().getImage(key).blockingLast().body().bytes());
    }
}
