/*
 * Tests the face clients against a FaceServiceServer started for each test and stopped after it.
 * Its compare and liveness URLs and a key are written into SpUtils first. The network tests send
 * two tiny JPEGs of different colours and check the code, similarity or score the clients parse.
 * The last two tests check the landmark normalising and similarity maths with no server.
 */
package app.verify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.Base64;

import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceLandmark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import standin.FaceServiceServer;
import util.SpUtils;

/** Face compare, liveness and match against the face-service stand-in set in the prefs; the landmark maths local. */
@RunWith(RobolectricTestRunner.class)
public class FaceVerifyTest {
    /** Two different pictures, as Base64. */
    public static final String PICTURE = picture(Color.RED);
    public static final String OTHER = picture(Color.BLUE);
    private FaceServiceServer service;

    /**
     * Makes an 8×8 JPEG of one solid colour, Base64-encoded without line breaks, so red and blue
     * give two different pictures.
     */
    static String picture(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Before
    public void setUp() throws Exception {
        service = new FaceServiceServer(null);
        service.start();
        // The clients read their endpoints and key from these prefs, so they reach the local
        // server only once these are written.
        SpUtils.getInstance().putString("faceCheckUrl", service.url("/compare"));
        SpUtils.getInstance().putString("vivoUrl", service.url("/liveness"));
        SpUtils.getInstance().putString("baiDuAppkey", "key");
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void compareClientReadsCodeMessageAndSimilarity() {
        FaceCompareClient.FaceCompareResult same = FaceCompareClient.compareFaces(PICTURE, PICTURE);
        assertEquals("1", same.code);
        assertEquals("1.0", same.similarity);
        assertEquals("0", FaceCompareClient.compareFaces(PICTURE, OTHER).code);
    }

    @Test
    public void compareClientGivesNullWhenTheServiceIsUnreachable() {
        // Stopping the server first makes the request fail, and compareFaces gives null instead of
        // throwing.
        service.stop();
        assertNull(FaceCompareClient.compareFaces(PICTURE, PICTURE));
    }

    @Test
    public void livenessAndBaiduMatchReadTheirScores() {
        // Any picture is live to the stand-in: the client reads a score, not a failure.
        assertNotNull(VivoFaceLiveness.checkLiveness(PICTURE));
        assertEquals("100", BaiduFaceComparer.compareFaceImages(PICTURE, PICTURE));
        assertEquals("0", BaiduFaceComparer.compareFaceImages(PICTURE, OTHER));
    }

    @Test
    public void landmarksAreRelativeToTheLeftEyeInEyeDistances() {
        // The eyes at (100,50) and (140,80) are 50 apart (a 30-40-50 triangle). The third point,
        // at (150,100), lies (50,50) from the left eye, so after normalising it is (1,1) at index
        // 2.
        Face face = new Face();
        face.getAllLandmarks().add(new FaceLandmark(FaceLandmark.LEFT_EYE, new PointF(100, 50)));
        face.getAllLandmarks().add(new FaceLandmark(FaceLandmark.RIGHT_EYE, new PointF(140, 80)));
        face.getAllLandmarks().add(new FaceLandmark(0, new PointF(150, 100)));
        List<PointF> points = FaceLandmarkNormalizer.normalizeLandmarks(face);
        assertEquals(1.0f, points.get(2).x, 1e-6);
        assertEquals(1.0f, points.get(2).y, 1e-6);
    }

    @Test
    public void similarityFallsWithTheMeanPointDistance() {
        // The point distances are 5 for (0,0) to (3,4) and 0 for the shared (1,1), so the mean is
        // 2.5. The expected 1/3.5 matches 1/(1+mean), and identical lists give 1.
        List<PointF> a = Arrays.asList(new PointF(0, 0), new PointF(1, 1));
        List<PointF> b = Arrays.asList(new PointF(3, 4), new PointF(1, 1));
        assertEquals(1f, FaceSimilarity.calculateSimilarity(a, a), 1e-6);
        assertEquals(1f / 3.5f, FaceSimilarity.calculateSimilarity(a, b), 1e-6);
    }
}
