/*
 * Checks shareFeedWX through the bridge. With a readable image, the manager starts an activity in
 * the WeChat package that carries the Timeline scene, the title and the image bytes, and it
 * answers listener 6 with success. With a path to no file, it answers failed and starts nothing.
 */
package cn.daldatix.abysshuntercn.socialsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import cn.daldatix.abysshuntercn.AppTestBase;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WeiXinManagerTest extends AppTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private void share(File image) {
        callWithListener("shareFeedWX", "{\"title\":\"My score\",\"path\":\"" + image.getPath() + "\"}", 6);
    }

    @Test
    public void shareFeedWXSendsTitleAndImageToWeChat() throws Exception {
        File png = folder.newFile("score.png");
        // A real 40 by 30 PNG is written because Host.prepare turns off Robolectric's acceptance
        // of invalid image data, so a bitmap decodes only from an actual file.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        share(png);
        assertTrue(lua().toString(), lua().contains("lua listener 6 <- success"));
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.getIntExtra("_wxapi_sendmessagetowx_req_scene", -1));
        assertEquals("My score", sent.getStringExtra("_wxobject_title"));
        assertTrue(sent.getByteArrayExtra("_wximageobject_imageData").length > 0);
    }

    @Test
    public void shareWithoutImageFails() {
        // The file is never created, so the image cannot be read.
        share(new File(folder.getRoot(), "none.png"));
        assertTrue(lua().toString(), lua().contains("lua listener 6 <- failed"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
