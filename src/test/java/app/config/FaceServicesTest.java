package app.config;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FaceServiceServer;
import util.SpUtils;

/** FC-17, FC-19: the systemjx copies of the compare and liveness clients. */
@RunWith(RobolectricTestRunner.class)
public class FaceServicesTest {

    @Test
    public void compareAndLivenessReadTheServiceReplies() throws Exception {
        FaceServiceServer service = new FaceServiceServer(null);
        service.start();
        try {
            SpUtils.getInstance().putString("faceCheckUrl", service.url("/compare"));
            SpUtils.getInstance().putString("vivoUrl", service.url("/liveness"));
            FaceCompare.CompareResult result = FaceCompare.compareFaces(app.verify.FaceVerifyTest.PICTURE, app.verify.FaceVerifyTest.PICTURE);
            assertEquals("1", result.code);
            assertEquals("1.0", result.similarity);
            assertEquals("0", FaceCompare.compareFaces(app.verify.FaceVerifyTest.PICTURE, app.verify.FaceVerifyTest.OTHER).code);
            assertEquals("0.99", LivenessCheck.checkLiveness(app.verify.FaceVerifyTest.PICTURE));
        } finally {
            service.stop();
        }
    }
}
