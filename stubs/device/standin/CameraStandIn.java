// Stand-in for the phone's camera (android.hardware.Camera) under Robolectric, set for every test in
// src/test/resources/robolectric.properties. Robolectric's own ShadowCamera hands the shot no bytes and
// sends a preview frame only as bytes given to it; this one is a camera with 30 zoom steps and a torch
// that a test points at a picture file: takePicture hands back the file's JPEG, and frame() sends the
// picture to the running preview as one NV21 frame. OpenCvUtils stands in for OpenCV's Android-only
// native Utils.matToBitmap, with which the camera view draws each frame (Debian's OpenCV has no
// Android part); it converts the frame in Java.
package standin;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class CameraStandIn extends ShadowCamera {

    private static volatile byte[] picture = new byte[0];
    private static volatile CameraStandIn previewing;
    private static final AtomicInteger drawn = new AtomicInteger();

    @RealObject
    private Camera camera;

    /** Points the camera at a picture file (a JPEG): the next shot and the next frames show it. */
    public static void show(Path jpeg) {
        try {
            picture = Files.readAllBytes(jpeg);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The camera sees nothing again (a test that showed it a picture calls this at its end). */
    public static void reset() {
        picture = new byte[0];
        previewing = null;
    }

    /** The camera whose preview runs. */
    public static Camera camera() {
        return previewing.camera;
    }

    /** Sends the picture as one preview frame and waits until the camera view has drawn it. */
    public static void frame() {
        final Camera.Size size = previewing.camera.getParameters().getPreviewSize();
        final BufferedImage image;
        try {
            image = ImageIO.read(new ByteArrayInputStream(picture));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // NV21: the luma of each pixel, then the chroma at neutral grey.
        final byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                final int rgb = image.getRGB(x * image.getWidth() / size.width, y * image.getHeight() / size.height);
                nv21[y * size.width + x] = (byte) ((((rgb >> 16) & 255) * 299 + ((rgb >> 8) & 255) * 587 + (rgb & 255) * 114) / 1000);
            }
        }
        final int before = drawn.get();
        previewing.invokePreviewCallback(nv21);
        final long end = System.currentTimeMillis() + 10000;
        while (drawn.get() == before) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the camera view drew no frame");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Implementation
    protected Camera.Parameters getParameters() {
        final Camera.Parameters parameters = super.getParameters();
        if (parameters.get("max-zoom") == null) {
            parameters.set("zoom-supported", "true");
            parameters.set("max-zoom", 30);
            parameters.set("zoom", 0);
            parameters.set("flash-mode-values", "auto,on,off,torch");
        }
        return parameters;
    }

    @Implementation
    protected void startPreview() {
        super.startPreview();
        previewing = this;
    }

    @Implementation
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null) {
            shutter.onShutter();
        }
        if (jpeg != null) {
            jpeg.onPictureTaken(picture.clone(), camera);
        }
    }

    @Implements(Utils.class)
    public static class OpenCvUtils {
        @Implementation
        public static void matToBitmap(Mat mat, Bitmap bitmap, boolean premultiplyAlpha) {
            final Mat rgba = new Mat();
            if (mat.channels() == 1) {
                Imgproc.cvtColor(mat, rgba, Imgproc.COLOR_GRAY2RGBA);
            } else {
                mat.copyTo(rgba);
            }
            final byte[] bytes = new byte[(int) rgba.total() * 4];
            rgba.get(0, 0, bytes);
            final int[] colors = new int[bytes.length / 4];
            for (int i = 0; i < colors.length; i++) {
                colors[i] = 0xff000000 | (bytes[4 * i] & 255) << 16 | (bytes[4 * i + 1] & 255) << 8 | (bytes[4 * i + 2] & 255);
            }
            bitmap.setPixels(colors, 0, rgba.cols(), 0, 0, rgba.cols(), rgba.rows());
            rgba.release();
            drawn.incrementAndGet();
        }
    }
}
