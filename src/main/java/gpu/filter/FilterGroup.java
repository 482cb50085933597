/*
 * Chains filters through intermediate framebuffers. onOutputSizeChanged sizes every child and
 * builds one framebuffer for each step except the last. onDraw depends on it: without framebuffers
 * it draws nothing. Each step's output texture is the next step's input, and the last step draws
 * into whatever framebuffer was bound when onDraw was called.
 */
package gpu.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters in order: each draws into a framebuffer whose texture feeds the next, and the
 * last one draws into whatever framebuffer was bound by the caller.
 */
public class FilterGroup extends Filter {
    private final List<Filter> filters;
    private int[] frameBuffers;
    private int[] frameBufferTextures;
    private final FloatBuffer cube = floatBuffer(CUBE);
    /**
     * The intermediate textures are framebuffer textures, so every step after the first reads them
     * with upright coordinates.
     */
    private final FloatBuffer plainTexture = floatBuffer(TEXTURE_UPRIGHT);

    public FilterGroup() {
        this(new ArrayList<Filter>());
    }

    public FilterGroup(List<Filter> filters) {
        this.filters = filters;
    }

    public void addFilter(Filter filter) {
        filters.add(filter);
    }

    public List<Filter> getFilters() {
        return filters;
    }

    @Override
    protected void onInit() {
        for (Filter filter : filters) {
            filter.init();
        }
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // Old intermediates are deleted first, so a resize does not keep textures of the old size.
        destroyFrameBuffers();
        for (Filter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
        // There is one framebuffer fewer than there are filters: 3 filters need 2 and 1 filter
        // needs none. An empty group gives -1, which is clamped to empty arrays.
        int count = filters.size() - 1;
        frameBuffers = new int[Math.max(count, 0)];
        frameBufferTextures = new int[Math.max(count, 0)];
        for (int i = 0; i < count; i++) {
            GLES20.glGenFramebuffers(1, frameBuffers, i);
            GLES20.glGenTextures(1, frameBufferTextures, i);
            bindNewTexture(frameBufferTextures[i]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, frameBufferTextures[i], 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        if (frameBuffers == null) {
            return;
        }
        // Reading the current binding lets the last step draw wherever the caller pointed, whether
        // the screen or another filter's framebuffer.
        int[] bound = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, bound, 0);
        int input = textureId;
        for (int i = 0; i < filters.size(); i++) {
            boolean last = i == filters.size() - 1;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, last ? bound[0] : frameBuffers[i]);
            if (!last) {
                // Intermediates are cleared to transparent black, so nothing from the previous
                // frame shows through.
                GLES20.glClearColor(0f, 0f, 0f, 0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            }
            // The first step reads the caller's coordinates; later ones read an upright framebuffer.
            filters.get(i).onDraw(input, i == 0 ? cubeBuffer : cube, i == 0 ? textureBuffer : plainTexture);
            if (!last) {
                input = frameBufferTextures[i];
            }
        }
    }

    @Override
    public void destroy() {
        // The framebuffers go first, then each child, then the group's own program.
        destroyFrameBuffers();
        for (Filter filter : filters) {
            filter.destroy();
        }
        super.destroy();
    }

    private void destroyFrameBuffers() {
        if (frameBuffers != null) {
            GLES20.glDeleteTextures(frameBufferTextures.length, frameBufferTextures, 0);
            GLES20.glDeleteFramebuffers(frameBuffers.length, frameBuffers, 0);
            frameBuffers = null;
        }
    }
}
