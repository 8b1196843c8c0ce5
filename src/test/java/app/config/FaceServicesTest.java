package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FaceServiceStandIn;
import util.SpUtils;

/** FC-17, FC-19: the systemjx copies of the compare and liveness clients. */
@RunWith(RobolectricTestRunner.class)
public class FaceServicesTest {

    @Test
    public void compareAndLivenessReadTheServiceReplies() throws Exception {
        FaceServiceStandIn service = new FaceServiceStandIn();
        try {
            SpUtils.getInstance().putString("faceCheckUrl", service.url());
            SpUtils.getInstance().putString("vivoUrl", service.url());
            FaceCompare.CompareResult result = FaceCompare.compareFaces("AAAA", "AAAA");
            assertEquals("1", result.code);
            assertEquals("1.0", result.similarity);
            assertEquals("0", FaceCompare.compareFaces("AAAA", "BBBB").code);
            assertEquals("0.99", LivenessCheck.checkLiveness("AAAA"));
        } finally {
            service.stop();
        }
    }
}
