/*
 * Renders the camera preview through a swappable filter on a GLSurfaceView, drawing only on
 * request. setCamera installs a new SurfaceTexture whose frames call requestRender. On the GL
 * thread, onDrawFrame attaches that texture and initialises the filter when flagged. It then draws
 * the external camera texture, turned by the orientation coordinates, into an offscreen
 * framebuffer, and runs the filter from there onto the screen. The lock on this guards all state
 * shared between the UI and GL threads; processBitmap runs the same filter in its own EGL context.
 */
package filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import device.CameraHandle;
import gpu.filter.Filter;

/**
 * Draws the camera preview through the current filter into a GLSurfaceView, and runs a filter on
 * a bitmap offscreen. The camera draws into a SurfaceTexture; each frame is turned upright (by the
 * display orientation and mirroring) into a framebuffer, and the filter draws that to the screen.
 */
public class FilterRenderer implements GLSurfaceView.Renderer {
    private static final String OES_SHADER = ""
            + "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform samplerExternalOES inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    private final Context context;
    private GLSurfaceView glSurfaceView;
    private Filter filter = new Filter();
    /**
     * This is the filter whose GL objects exist in the view's context; after setFilter it differs
     * from filter until the next frame re-initialises.
     */
    private Filter drawnFilter;
    /**
     * setFilter, the surface callbacks and processBitmap set this flag; it makes onDrawFrame run
     * init on the filter and pass it the surface size.
     */
    private boolean filterChanged = true;
    private SurfaceTexture surfaceTexture;
    /**
     * The SurfaceTexture starts detached and can only be attached on the GL thread, so this flag
     * records whether onDrawFrame has attached it yet.
     */
    private boolean surfaceTextureAttached;
    private int cameraTexture = -1;
    private Filter cameraFilter;
    private int frameBuffer;
    private int frameTexture;
    private int width;
    private int height;
    private final FloatBuffer cube = Filter.floatBuffer(Filter.CUBE);
    private FloatBuffer cameraTextureCoordinates = Filter.floatBuffer(Filter.TEXTURE);
    private final FloatBuffer upright = Filter.floatBuffer(Filter.TEXTURE_UPRIGHT);

    public FilterRenderer(Context context) {
        this.context = context;
    }

    /**
     * The client version must be set before setRenderer and the render mode only after it; in
     * when-dirty mode, frames are drawn only on requestRender.
     */
    public void setGLSurfaceView(GLSurfaceView view) {
        glSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(this);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public synchronized void setFilter(Filter filter) {
        // A null filter becomes a plain pass-through Filter, so onDrawFrame always has one to
        // draw.
        this.filter = filter == null ? new Filter() : filter;
        filterChanged = true;
        if (glSurfaceView != null) {
            // The view draws only on request, so without this call the new filter would appear
            // only with the next camera frame.
            glSurfaceView.requestRender();
        }
    }

    public synchronized Filter getFilter() {
        return filter;
    }

    public void onPause() {
        if (glSurfaceView != null) {
            glSurfaceView.onPause();
        }
    }

    public void onResume() {
        if (glSurfaceView != null) {
            glSurfaceView.onResume();
        }
    }

    /**
     * Points the camera's preview at this renderer and starts it. orientation is the display
     * orientation in degrees; flipHorizontal mirrors the picture (front camera).
     */
    public void setCamera(CameraHandle.Device device, int orientation, boolean flipHorizontal, boolean flipVertical) {
        // The coordinates and the SurfaceTexture change in one locked block, so onDrawFrame never
        // pairs a new texture with old coordinates.
        synchronized (this) {
            cameraTextureCoordinates = Filter.floatBuffer(textureCoordinates(orientation, flipHorizontal, flipVertical));
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            // SurfaceTexture(boolean) creates a texture attached to no GL context; onDrawFrame
            // later attaches it to cameraTexture.
            surfaceTexture = new SurfaceTexture(false);
            surfaceTextureAttached = false;
            // Each new camera frame asks for a render, and these requests are what drive drawing
            // in when-dirty mode.
            surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture texture) {
                    if (glSurfaceView != null) {
                        glSurfaceView.requestRender();
                    }
                }
            });
        }
        // A failed setPreviewTexture is only logged, and the preview is started either way.
        try {
            device.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Log.e("FilterRenderer", "preview texture", e);
        }
        device.startPreview();
    }

    /** Texture coordinates of the full quad, turned by orientation degrees and mirrored as asked. */
    static float[] textureCoordinates(int orientation, boolean flipHorizontal, boolean flipVertical) {
        float[] turned = Filter.TEXTURE.clone();
        // This reduces any angle to 0..3 quarter turns: 90 gives 1, -90 becomes 270 and gives 3,
        // and 450 gives 1. Angles between quarters round down, so 45 gives 0.
        int steps = ((orientation % 360) + 360) % 360 / 90;
        // Corner order of the strip: bottom-left, bottom-right, top-left, top-right. Turning the
        // picture a quarter clockwise, each corner takes the coordinates of the corner before it
        // counter-clockwise.
        int[] previous = {1, 3, 0, 2};
        // Each pass reads from a copy, so no corner is overwritten before it is read. With 90
        // degrees, one pass turns TEXTURE {0,1, 1,1, 0,0, 1,0} into {1,1, 1,0, 0,1, 0,0}:
        // bottom-left takes the old bottom-right, bottom-right the old top-right, and so on.
        for (int s = 0; s < steps; s++) {
            float[] before = turned.clone();
            for (int i = 0; i < 4; i++) {
                turned[2 * i] = before[2 * previous[i]];
                turned[2 * i + 1] = before[2 * previous[i] + 1];
            }
        }
        // Mirroring swaps the screen's left and right corners (or top and bottom).
        if (flipHorizontal) {
            swapCorners(turned, 0, 1);
            swapCorners(turned, 2, 3);
        }
        if (flipVertical) {
            swapCorners(turned, 0, 2);
            swapCorners(turned, 1, 3);
        }
        return turned;
    }

    private static void swapCorners(float[] corners, int a, int b) {
        for (int k = 0; k < 2; k++) {
            float kept = corners[2 * a + k];
            corners[2 * a + k] = corners[2 * b + k];
            corners[2 * b + k] = kept;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, javax.microedition.khronos.egl.EGLConfig config) {
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // SurfaceTexture needs an external OES texture, so the camera texture is generated as one,
        // with linear filtering.
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        cameraTexture = textures[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, cameraTexture);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        // This pass-through filter samples the external texture; overriding textureTarget makes
        // Filter.onDraw bind its input as external rather than 2D.
        cameraFilter = new Filter(Filter.VERTEX_SHADER, OES_SHADER) {
            @Override
            protected int textureTarget() {
                return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
            }
        };
        cameraFilter.init();
        synchronized (this) {
            // A new surface has a new GL context: the filter's programs are gone with the old one.
            filter.destroy();
            drawnFilter = null;
            // The SurfaceTexture must be attached again, to the new context's texture, on the next
            // frame.
            surfaceTextureAttached = false;
            filterChanged = true;
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
        // This builds an RGBA framebuffer the size of the surface; the camera pass draws into it
        // and the filter reads its texture, so both passes run at the view's size.
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        frameBuffer = ids[0];
        GLES20.glGenTextures(1, ids, 0);
        frameTexture = ids[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTexture);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, frameTexture, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        synchronized (this) {
            filterChanged = true;
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        Filter current;
        FloatBuffer coordinates;
        SurfaceTexture texture;
        // Shared state is read and changed inside the lock, and the GL drawing then runs on local
        // copies outside it.
        synchronized (this) {
            // Attaching has to happen here on the GL thread, where the context is current.
            if (surfaceTexture != null && !surfaceTextureAttached) {
                surfaceTexture.attachToGLContext(cameraTexture);
                surfaceTextureAttached = true;
            }
            if (filterChanged) {
                // The old filter's objects are deleted only when another filter replaced it. init
                // does nothing for a filter that is still initialised, so a plain resize only
                // passes on the new size.
                if (drawnFilter != null && drawnFilter != filter) {
                    drawnFilter.destroy();
                }
                filter.init();
                filter.onOutputSizeChanged(width, height);
                drawnFilter = filter;
                filterChanged = false;
            }
            current = filter;
            coordinates = cameraTextureCoordinates;
            texture = surfaceTextureAttached ? surfaceTexture : null;
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (texture == null) {
            return;
        }
        texture.updateTexImage();
        // First pass: the camera frame, turned and mirrored by the coordinates, is drawn into
        // frameTexture. Second pass: the filter draws that upright texture to the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        cameraFilter.onDraw(cameraTexture, cube, coordinates);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        current.onDraw(frameTexture, cube, upright);
    }

    /**
     * Runs the current filter over bitmap in an offscreen EGL surface of the same size and returns
     * the result as a new bitmap. May be called from any thread.
     */
    public Bitmap processBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // A private display connection, context and pbuffer the size of the bitmap let this run on
        // the calling thread, apart from the GLSurfaceView's context.
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        EGL14.eglChooseConfig(display, new int[]{
                EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8, EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
        EGLContext eglContext = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, w, EGL14.EGL_HEIGHT, h, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(display, surface, surface, eglContext);
        Filter current = getFilter();
        try {
            GLES20.glViewport(0, 0, w, h);
            current.init();
            current.onOutputSizeChanged(w, h);
            int texture = Filter.loadTexture(bitmap);
            // The bitmap's first row is at the top; read back rows start at the bottom.
            current.onDraw(texture, cube, upright);
            // The read-back needs four bytes a pixel, so a 100 by 50 bitmap reads back 20000
            // bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(w * h * 4).order(ByteOrder.nativeOrder());
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            GLES20.glDeleteTextures(1, new int[]{texture}, 0);
            Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            pixels.position(0);
            result.copyPixelsFromBuffer(pixels);
            return result;
        } finally {
            // The filter's objects are deleted in this context, and filterChanged makes
            // onDrawFrame initialise it again in the view's context on the next frame.
            current.destroy();
            synchronized (this) {
                filterChanged = true;
            }
            // The surface and context are made not current before they are destroyed.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, eglContext);
        }
    }
}
